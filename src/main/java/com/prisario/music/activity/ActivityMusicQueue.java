package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import media.music.musicplayer.R;

import app.fragment.QueueFragment;

public class ActivityMusicQueue extends BaseActivity {



	public static void launch(Context context) {
		AndroidUtil.start(context, ActivityMusicQueue.class);
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {

		// Runs only on first creation; after recreation, restored fragments would otherwise be
		// joined by a duplicate QueueFragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, QueueFragment.newInstance(), QueueFragment.class.getSimpleName()).commit();
		}
	}



	@Override
	protected int getLayoutId() {
		return R.layout.activity_music_queue;
	}
}
