// Stand-in for the native ad header of the artist list: this build loads no ads, so its row is empty.
package com.prisario.music.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

/**
 * The header row a native ad would fill. No ad is loaded: the row is an empty, zero-height view and
 * the albums given for the ad's artwork are only kept.
 */
public class MusicSetAdBanner {

    private final FrameLayout view;
    private List albums;

    public MusicSetAdBanner(BaseActivity activity) {
        view = new FrameLayout(activity);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        view.setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    public void setData(List albums) {
        this.albums = albums;
    }
}
