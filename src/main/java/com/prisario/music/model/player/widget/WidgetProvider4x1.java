package com.prisario.music.model.player.widget;

/** The 4x1 widget. */
public class WidgetProvider4x1 extends WidgetProvider {
}
