package o8;

import media.music.musicplayer.R;

/**
 * The styleable arrays and attribute indexes of the translucent bar layouts (declared in
 * values/group_D.xml).
 */
public final class TranslucentStyleable {
    public static final int[] TranslucentBarConstraintLayout = R.styleable.TranslucentBarConstraintLayout;
    public static final int allowStatusBarPadding = R.styleable.TranslucentBarConstraintLayout_allowStatusBarPadding;
    public static final int allowNavigationBarPadding = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPadding;
    public static final int allowNavigationBarPaddingLeft = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingLeft;
    public static final int allowNavigationBarPaddingRight = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingRight;
    public static final int allowNavigationBarPaddingBottom = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingBottom;
    public static final int allowLandscapeDisplayCutout = R.styleable.TranslucentBarConstraintLayout_allowLandscapeDisplayCutout;
    public static final int statusBarColor = R.styleable.TranslucentBarConstraintLayout_statusBarColor;
    public static final int navigationBarColor = R.styleable.TranslucentBarConstraintLayout_navigationBarColor;

    public static final int[] TranslucentBarLinearLayout = R.styleable.TranslucentBarLinearLayout;
    public static final int allowStatusBarPaddingLinear = R.styleable.TranslucentBarLinearLayout_allowStatusBarPadding;
    public static final int allowNavigationBarPaddingLinear = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPadding;
    public static final int allowNavigationBarPaddingLeftLinear = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingLeft;
    public static final int allowNavigationBarPaddingRightLinear = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingRight;
    public static final int allowNavigationBarPaddingBottomLinear = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingBottom;
    public static final int allowLandscapeDisplayCutoutLinear = R.styleable.TranslucentBarLinearLayout_allowLandscapeDisplayCutout;
    public static final int statusBarColorLinear = R.styleable.TranslucentBarLinearLayout_statusBarColor;
    public static final int navigationBarColorLinear = R.styleable.TranslucentBarLinearLayout_navigationBarColor;

    private TranslucentStyleable() {
    }
}
