package com.prisario.music.model.player.widget;

/** The 4x3 widget. */
public class WidgetProvider4x3 extends WidgetProvider {
}
