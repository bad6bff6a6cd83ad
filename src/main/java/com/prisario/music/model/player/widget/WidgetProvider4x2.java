package com.prisario.music.model.player.widget;

/** The 4x2 widget. */
public class WidgetProvider4x2 extends WidgetProvider {
}
