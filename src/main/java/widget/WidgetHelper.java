package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

/**
 * The app's widgets: one per classify ("2*1", "4*1", "3*2", "4*2", "4*3", "4*4", "List"), each
 * with its provider, its styles and the backgrounds a widget can take.
 */
public class WidgetHelper {
    private static final String PROVIDER_PACKAGE = "com.prisario.music.model.player.widget.";
    private static final String[] CLASSIFIES = {"2*1", "4*1", "3*2", "4*2", "4*3", "4*4", "List"};
    private static final int[] TITLES = {R.string.widget_title_2x1, R.string.widget_title_4x1,
            R.string.widget_title_3x2, R.string.widget_title_4x2, R.string.widget_title_4x3,
            R.string.widget_title_4x4, R.string.widget_title_list};
    private static final int[] PICTURES = {R.drawable.bg_001, R.drawable.bg_002, R.drawable.bg_003,
            R.drawable.bg_004, R.drawable.bg_005, R.drawable.bg_006};

    /** The provider class of a classify, e.g. WidgetProvider4x1 for "4*1", WidgetProviderList for "List". */
    public static String getProvider(String classify) {
        return PROVIDER_PACKAGE + "WidgetProvider" + classify.replace("*", "x");
    }

    public static List<WidgetItem> getWidgetItems() {
        List<WidgetItem> items = new ArrayList<>();
        for (int i = 0; i < CLASSIFIES.length; i++) {
            items.add(new WidgetItem(TITLES[i], CLASSIFIES[i], R.drawable.default_pic_v, getProvider(CLASSIFIES[i])));
        }
        return items;
    }

    /** The classify of a bound widget, from its provider; null when the id is not one of ours. */
    public static String getWidgetClassify(Context context, int widgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
        if (info == null || info.provider == null) {
            return null;
        }
        for (String classify : CLASSIFIES) {
            if (getProvider(classify).equals(info.provider.getClassName())) {
                return classify;
            }
        }
        return null;
    }

    /** Plain light and dark colours first, then pictures, as each flag asks. */
    public static List<WidgetBackground> getWidgetBackgrounds(boolean withColors, boolean withPictures) {
        List<WidgetBackground> list = new ArrayList<>();
        if (withColors) {
            list.add(createLight());
            list.add(createDark());
        }
        if (withPictures) {
            for (int picture : PICTURES) {
                list.add(new WidgetBackground(1, picture, true, 1f));
            }
        }
        return list;
    }

    private static WidgetBackground createLight() {
        return new WidgetBackground(0, R.drawable.widget_bg_light, false, 0.8f);
    }

    private static WidgetBackground createDark() {
        return new WidgetBackground(0, R.drawable.widget_bg_dark, true, 0.6f);
    }

    /** A light and a dark style for the classify; the first is the default. */
    public static List<WidgetStyle> getWidgetStyles(Context context, String classify) {
        int layout = getLayoutId(classify);
        List<WidgetStyle> list = new ArrayList<>();
        list.add(new WidgetStyle(classify + "_light", classify, layout, R.drawable.widget_bg_light, createLight()));
        list.add(new WidgetStyle(classify + "_dark", classify, layout, R.drawable.widget_bg_dark, createDark()));
        return list;
    }

    public static WidgetStyle getDefaultStyle(Context context, String classify) {
        return getWidgetStyles(context, classify).get(0);
    }

    public static int getLayoutId(String classify) {
        if ("List".equals(classify)) {
            return R.layout.widget_list;
        }
        if ("2*1".equals(classify) || "4*1".equals(classify)) {
            return R.layout.widget_small;
        }
        return R.layout.widget_large;
    }
}
