package com.prisario.music.model.player.widget;

/** The 2x1 widget. */
public class WidgetProvider2x1 extends WidgetProvider {
}
