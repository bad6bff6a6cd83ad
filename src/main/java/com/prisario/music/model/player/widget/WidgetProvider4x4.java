package com.prisario.music.model.player.widget;

/** The 4x4 widget. */
public class WidgetProvider4x4 extends WidgetProvider {
}
