package fab;

import media.music.musicplayer.R;

/**
 * Attribute set and indices that FloatingActionButton reads from its layout attributes.
 */
public final class FabStyleable {
    public static final int[] ATTRS = R.styleable.FloatingActionButton;
    public static final int SHADOW_RADIUS = R.styleable.FloatingActionButton_cfabShadowRadius;
    public static final int SHADOW_DX = R.styleable.FloatingActionButton_cfabShadowDx;
    public static final int SHADOW_DY = R.styleable.FloatingActionButton_cfabShadowDy;
    public static final int SHADOW_COLOR = R.styleable.FloatingActionButton_cfabShadowColor;
    public static final int NORMAL_COLOR = R.styleable.FloatingActionButton_cfabNormalColor;
    public static final int PRESSED_COLOR = R.styleable.FloatingActionButton_cfabPressedColor;
    public static final int RIPPLE_COLOR = R.styleable.FloatingActionButton_cfabRippleColor;
    public static final int IMAGE_SIZE = R.styleable.FloatingActionButton_cfabImageSize;
    public static final int IMAGE = R.styleable.FloatingActionButton_cfabImage;

    private FabStyleable() {
    }
}
