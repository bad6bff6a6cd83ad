package com.prisario.music.model.player.widget;

/** The List widget. */
public class WidgetProviderList extends WidgetProvider {
}
