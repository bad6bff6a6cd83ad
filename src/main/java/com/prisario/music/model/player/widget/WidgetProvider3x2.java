package com.prisario.music.model.player.widget;

/** The 3x2 widget. */
public class WidgetProvider3x2 extends WidgetProvider {
}
