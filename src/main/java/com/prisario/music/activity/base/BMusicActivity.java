package com.prisario.music.activity.base;

import com.prisario.base.activity.BActivity;

/**
 * The activity type the music menu dialogs are hosted by. BaseActivity extends it, so every
 * screen of the app can host them.
 */
public abstract class BMusicActivity extends BActivity {
}
