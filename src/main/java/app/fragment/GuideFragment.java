/*
 * Shows an overlay guide that animates two sample items to demonstrate a vertical or a horizontal
 * layout, picked by the "orientation" argument. getLayoutId reads that argument into the field, so
 * it must run before onViewReady and onStart, which both branch on the stored value. onViewReady
 * sizes the horizontal items and wires the dismiss button. onStart and onStop start and clear the
 * looping animations, so they run only while the fragment is started.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.menu.MusicBaseFragment;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.ScreenUtils;

import helper.MusicSetUtil;

public class GuideFragment extends MusicBaseFragment implements View.OnClickListener {
    private View item1View, item2View;
    // 2 selects the vertical guide, 1 the horizontal one
    private int orientation;

    public static GuideFragment newInstance(int ori) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", ori);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // With no arguments, or no "orientation" key, the value defaults to 2, so a bare
        // GuideFragment shows the vertical guide.
        if (null != getArguments()) {
            orientation = getArguments().getInt("orientation", 2);
        } else {
            orientation = 2;
        }
        // Only the value 2 selects the vertical layout; every other value falls back to the
        // horizontal one.
        int layoutId = R.layout.fragment_gide_horizontal;
        if (orientation == 2) {
            layoutId = R.layout.fragment_gide_vertical;
        }
        return layoutId;
    }

    @Override
    public void onViewReady(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (orientation == 2) {
            ((TextView) rootView.findViewById(R.id.music_item_artist1)).setText(MusicSetUtil.getArtistName(0));
            ((TextView) rootView.findViewById(R.id.music_item_artist2)).setText(MusicSetUtil.getArtistName(0));
        }
        // Consuming every touch on the root keeps taps from reaching views under the overlay, so
        // only the guide button dismisses it.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        item1View = rootView.findViewById(R.id.gide_item_1);
        item2View = rootView.findViewById(R.id.gide_item_2);
        if (orientation == 1) {
            // The cell width splits the screen into equal columns after removing one 8dp gap per
            // column plus one. On a 1080px phone where 8dp is 24px, that gives (1080 - 24*4) / 3 =
            // 328px square items.
            int column = ScreenUtils.isTablet(activity) ? 6 : 3;
            int size = (ScreenUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 8) * (column + 1)) / column;
            int padding = DensityUtils.dpToPx(activity, 4);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.topMargin = padding;
            params.rightMargin = padding;
            item1View.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(size, size);
            params.bottomMargin = padding;
            params.leftMargin = padding;
            params.topMargin = padding;
            params.rightMargin = padding;
            item2View.setLayoutParams(params);
        }
        rootView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startHorizontalAnimation() {
        // Offsets are fractions of the item's own size: item2 slides left by one width while item1
        // slides right by one, so the two appear to swap places. Each cycle lasts 1500ms after a
        // 2000ms start offset and repeats until the animation is cleared.
        TranslateAnimation item2Animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        item2Animation.setInterpolator(new AccelerateDecelerateInterpolator());
        item2Animation.setRepeatCount(Animation.INFINITE);
        item2Animation.setDuration(1500);
        item2Animation.setStartOffset(2000);

        TranslateAnimation item1Animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        item1Animation.setInterpolator(new AccelerateDecelerateInterpolator());
        item1Animation.setDuration(1500);
        item1Animation.setRepeatCount(Animation.INFINITE);
        item1Animation.setStartOffset(2000);

        item1View.startAnimation(item1Animation);
        item2View.startAnimation(item2Animation);
    }

    protected void startVerticalAnimation() {
        // This is the same swap as the horizontal version but along Y: item2 moves up by its own
        // height and item1 down by its own height.
        TranslateAnimation item2Animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        item2Animation.setInterpolator(new AccelerateDecelerateInterpolator());
        item2Animation.setRepeatCount(Animation.INFINITE);
        item2Animation.setDuration(1500);
        item2Animation.setStartOffset(2000);

        TranslateAnimation item1Animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        item1Animation.setInterpolator(new AccelerateDecelerateInterpolator());
        item1Animation.setDuration(1500);
        item1Animation.setRepeatCount(Animation.INFINITE);
        item1Animation.setStartOffset(2000);

        item1View.startAnimation(item1Animation);
        item2View.startAnimation(item2Animation);
    }

    @Override
    public void onClick(View v) {
        handleBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any leftover animation is dropped before the pair is restarted, so both items begin from
        // their rest positions in step.
        item1View.clearAnimation();
        item2View.clearAnimation();
        if (orientation == 1) {
            startHorizontalAnimation();
        } else {
            startVerticalAnimation();
        }
    }

    @Override
    public void onStop() {
        // Animations are cleared before the base onStop, so the infinite loops do not keep running
        // once the fragment has stopped.
        item1View.clearAnimation();
        item2View.clearAnimation();
        super.onStop();
    }
}
