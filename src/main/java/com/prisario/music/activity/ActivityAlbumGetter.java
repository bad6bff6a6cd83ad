/*
 * Lets the user pick an image from an online search for a keyword and returns the chosen URL to
 * the calling activity. start launches it for a result with the keyword extra, which initData
 * reads. initView then shows a searching dialog and runs the presenter with this activity as its
 * callback. onSearchResult fills the grid adapter and dismisses the dialog. A tap on a cell
 * finishes the activity with that cell's URL under "imageUrl".
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import util.CollectionUtils;
import util.ConfigUtils;
import util.DisplayUtils;
import util.StatusBarUtils;

import java.util.List;

import media.music.musicplayer.R;

import cache.CacheUtils;
import artwork.ImageSearchPresenter;
import artwork.ImageSearchResult;
import artwork.NetImageSearcher;
import app.image.ImageLoader;
import common.DialogHelper;

public class ActivityAlbumGetter extends BaseActivity
        implements AdapterView.OnItemClickListener, ImageSearchPresenter.ImageSearchCallback {

    private TextView emptyText;
    private AlbumImageAdapter adapter;
    private GridView gridView;
    private ViewFlipper viewFlipper;
    private String searchKeyword;
    private ImageSearchPresenter presenter;

    /**
     * Builds the two description strings into one text where only the second part links to the
     * presenter's source URL; for example, if s1 has 10 characters and s2 has 5, the span covers
     * 10 to 15. The link only becomes clickable because initView gives the TextView a
     * LinkMovementMethod.
     */
    private CharSequence createDescription(ImageSearchPresenter presenter) {
        String s1 = getString(R.string.net_picture_description_1);
        String s2 = getString(R.string.net_picture_description_2);
        SpannableString text = new SpannableString(s1 + s2);
        URLSpan urlSpan = new URLSpan(presenter.getSourceUrl());
        text.setSpan(urlSpan, s1.length(), s1.length() + s2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarPadding(findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        emptyText = findViewById(R.id.empty_text);
        gridView = (GridView) findViewById(R.id.grid);
        // landscape is inherited from the base class; the same 6 or 4 column rule is applied again
        // on each orientation change.
        gridView.setNumColumns(landscape ? 6 : 4);
        gridView.setOnItemClickListener(this);
        adapter = new AlbumImageAdapter(getLayoutInflater());
        gridView.setAdapter(adapter);
        TextView desc = (TextView) findViewById(R.id.album_getter_description);
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        // The dialog is shown before the search starts, so onSearchResult's dismissAll can close
        // it, and the callback is set before search() so the result reaches this activity.
        showSearchingDialog();
        presenter = new NetImageSearcher(searchKeyword);
        desc.setText(createDescription(presenter));
        presenter.setCallback(this);
        presenter.search();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The key must match the one start writes. When the extra is missing, this returns true
        // without calling the base initData.
        searchKeyword = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        if (searchKeyword == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // gridView is only assigned in initView, so the null check skips the update if that has
        // not run yet.
        if (gridView != null) {
            gridView.setNumColumns(ConfigUtils.isLandscape(newConfig) ? 6 : 4);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the running search, and the cache is cleared here as well as after each result.
        if (presenter != null) {
            presenter.cancel();
        }
        CacheUtils.clear();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The URL is handed back under "imageUrl" with RESULT_OK to whoever called start, through
        // startActivityForResult.
        String imageUrl = adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("imageUrl", imageUrl);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSearchResult(ImageSearchResult result) {
        CacheUtils.clear();
        dialog.BaseDialog.dismissAll(this);
        if (adapter != null) {
            adapter.setItems(result.getUrls());
            // An error code of 0 selects search_net_image_failed and any other code selects
            // get_net_data_failed. This text only shows when the flipper switches to child 1.
            if (result.getErrorCode() == 0) {
                emptyText.setText(R.string.search_net_image_failed);
            } else {
                emptyText.setText(R.string.get_net_data_failed);
            }
            // Child 1 is shown when the result list is empty, and child 0 (the grid) otherwise.
            viewFlipper.setDisplayedChild(adapter.getCount() == 0 ? 1 : 0);
        }
    }

    public static void start(Activity context, String keyword, int requestCode) {
        Intent intent = new Intent(context, ActivityAlbumGetter.class);
        intent.putExtra("KEY_SEARCH_KEYWORD", keyword);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * items stays null until setItems runs, so the count comes from CollectionUtils.size rather
     * than items.size().
     */
    private static class AlbumImageAdapter extends BaseAdapter {

        private List<String> items;
        private final LayoutInflater inflater;

        private AlbumImageAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused. The cast requires the item layout's root view to be an
            // ImageView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_album_getter_item, null);
            }
            ImageLoader.load((ImageView) convertView, getItem(position));
            return convertView;
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Pressing back while the searching dialog is up leaves the whole activity, not just the
     * dialog. Returning true consumes that key.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void showSearchingDialog() {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.newBuilder(this);
        builder.message = getString(R.string.searching);
        builder.messageSize = DisplayUtils.dpToPx(this, 16.0F);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.hasButtons = false;
        builder.onKeyListener = (d, keyCode, event) -> onDialogKey(d, keyCode, event);
        DialogHelper.show(this, builder);
    }

    /**
     * Applies the same column rule as onConfigurationChanged, using the orientation flag the base
     * class passes in.
     */
    @Override
    protected void onConfigChanged(boolean orientationLand) {
        {
            if (gridView != null) {
                gridView.setNumColumns(orientationLand ? 6 : 4);
            }
        }
    }
}
