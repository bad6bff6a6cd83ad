/*
 * Keeps one saved setup per widget classify in AppSettings and redraws the home-screen widgets
 * from it. getWidgetItem rebuilds a classify's style from the saved string, and saveWidgetItem
 * writes it back and calls updateWidgets. updateWidgets builds one RemoteViews per provider from
 * that setup and from AudioController's current song, play state, mode and queue. As a
 * MusicStateListener, it redraws when the music, list, playlist or play state changes.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.List;

import app.dialog.menu.MusicStateListener;
import artwork.ArtworkPaths;
import dialog.ArtworkDialog;
import helper.AppSettings;
import media.music.musicplayer.R;
import player.control.AudioController;
import playmode.PlayModeUtil;
import theme.ThemeSkin;

/**
 * The widgets' saved setups (one per classify: style, background and opacity) and their drawing:
 * every bound widget of the app's providers shows AudioController's song and state, and is drawn
 * again when that state changes.
 */
public class WidgetManager implements MusicStateListener {
    /**
     * Broadcast actions sent by the widget buttons, each addressed by class name to the widget's
     * own provider.
     */
    public static final String ACTION_PLAY_PAUSE = "media.music.musicplayer.widget.PLAY_PAUSE";
    public static final String ACTION_NEXT = "media.music.musicplayer.widget.NEXT";
    public static final String ACTION_PREVIOUS = "media.music.musicplayer.widget.PREVIOUS";
    public static final String ACTION_MODE = "media.music.musicplayer.widget.MODE";
    private static final int[] ICONS = {R.id.widget_previous, R.id.widget_next, R.id.widget_play,
            R.id.widget_pause, R.id.widget_mode};

    private final Context context;

    public WidgetManager(Context context) {
        this.context = context;
    }

    /** The saved setup of the classify, else its default style; saved as "style,background index,alpha". */
    public WidgetConfig getWidgetItem(String classify) {
        // getWidgetStyles builds new objects on each call, so the background copied into below
        // belongs only to this call's style and changing it touches no other config.
        List<WidgetStyle> styles = WidgetHelper.getWidgetStyles(context, classify);
        WidgetStyle style = styles.get(0);
        String saved = AppSettings.getInstance().getString("widget_" + classify, null);
        if (saved != null) {
            String[] parts = saved.split(",");
            for (WidgetStyle s : styles) {
                if (s.getId().equals(parts[0])) {
                    style = s;
                }
            }
            List<WidgetBackground> backgrounds = WidgetHelper.getWidgetBackgrounds(true, true);
            // The index counts the list from getWidgetBackgrounds(true, true): 0 is the light
            // colour, 1 the dark colour and 2 to 7 the pictures. An index of -1 is written when
            // the background was not in that list; it keeps the style's default background but
            // still applies the saved alpha.
            int index = Integer.parseInt(parts[1]);
            if (index >= 0 && index < backgrounds.size()) {
                style.getBackground().copyFrom(backgrounds.get(index));
            }
            style.getBackground().setAlpha(Float.parseFloat(parts[2]));
        }
        return new WidgetConfig(classify, style);
    }

    public void saveWidgetItem(WidgetConfig item) {
        WidgetBackground background = item.getStyle().getBackground();
        // indexOf uses WidgetBackground.equals, which ignores alpha, so a dark colour at 0.5
        // opacity still finds index 1 and is saved as "4*1_dark,1,0.5".
        int index = WidgetHelper.getWidgetBackgrounds(true, true).indexOf(background);
        AppSettings.getInstance().putString("widget_" + item.getClassify(),
                item.getStyle().getId() + "," + index + "," + background.getAlpha());
        updateWidgets();
    }

    /** Draws every bound widget of every provider. */
    public void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // All bound widgets of one provider get the same views, built once per provider, and
        // buildViews reads the saved setup again on each call.
        for (WidgetItem item : WidgetHelper.getWidgetItems()) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, item.getProvider()));
            if (ids != null && ids.length > 0) {
                manager.updateAppWidget(ids, buildViews(item.getSize(), item.getProvider()));
            }
        }
    }

    private RemoteViews buildViews(String classify, String provider) {
        WidgetStyle style = getWidgetItem(classify).getStyle();
        WidgetBackground background = style.getBackground();
        boolean dark = background.isDark();
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        RemoteViews views = new RemoteViews(context.getPackageName(), style.getLayoutId());
        views.setImageViewResource(R.id.widget_background_image, background.getImageRes());
        // The 0 to 1 opacity becomes an image alpha from 0 to 255: the light default 0.8 gives 204
        // and the dark default 0.6 gives 153.
        views.setInt(R.id.widget_background_image, "setImageAlpha", Math.round(background.getAlpha() * 255));
        views.setTextViewText(R.id.widget_title, music.getTitle());
        views.setTextViewText(R.id.widget_artist, music.getArtist());
        views.setTextColor(R.id.widget_title, style.getColor(R.id.widget_title, dark));
        views.setTextColor(R.id.widget_artist, style.getColor(R.id.widget_artist, dark));
        for (int icon : ICONS) {
            views.setInt(icon, "setColorFilter", style.getColor(icon, dark));
        }
        // The flipper shows child 1 while playing and child 0 otherwise.
        views.setDisplayedChild(R.id.widget_flipper_play_pause, controller.isPlaying() ? 1 : 0);
        views.setImageViewResource(R.id.widget_mode, PlayModeUtil.getModeIcon(controller.getAudioMode()));
        // Only the large layout, used by 3*2, 4*2, 4*3 and 4*4, has a cover; a custom artwork file
        // for the song takes precedence over the fallback resource.
        if (style.getLayoutId() == R.layout.widget_large) {
            File custom = ArtworkDialog.getCustomArtworkFile(context, music);
            if (custom.exists()) {
                views.setImageViewBitmap(R.id.widget_cover, BitmapFactory.decodeFile(custom.getPath()));
            } else {
                views.setImageViewResource(R.id.widget_cover, ArtworkPaths.getPath(true));
            }
        }
        views.setOnClickPendingIntent(R.id.widget_previous, action(provider, ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_play, action(provider, ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.widget_pause, action(provider, ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.widget_next, action(provider, ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.widget_mode, action(provider, ACTION_MODE));
        // Tapping the background opens the app's launch activity, if the package has one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.widget_background_image, PendingIntent.getActivity(context, 0,
                    launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if ("List".equals(classify)) {
            List<Music> queue = (List<Music>) controller.getPlayList(false);
            // The position shown is one-based: current index 2 in a queue of 10 shows "3/10".
            views.setTextViewText(R.id.widget_queue_info, (controller.getCurrentIndex() + 1) + "/" + queue.size());
            views.setTextColor(R.id.widget_queue_info, style.getColor(R.id.widget_queue_info, dark));
            // Collection items in RemoteViews exist only from Android 12, so on older systems the
            // queue list gets no adapter here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RemoteViews.RemoteCollectionItems.Builder items = new RemoteViews.RemoteCollectionItems.Builder();
                for (int i = 0; i < queue.size(); i++) {
                    RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_queue_item);
                    row.setTextViewText(R.id.widget_title, queue.get(i).getTitle());
                    row.setTextViewText(R.id.widget_artist, queue.get(i).getArtist());
                    row.setTextColor(R.id.widget_title, style.getColor(R.id.widget_title, dark));
                    row.setTextColor(R.id.widget_artist, style.getColor(R.id.widget_artist, dark));
                    // Item ids are queue positions, and one view type is enough because every row
                    // uses the same layout.
                    items.addItem(i, row);
                }
                views.setRemoteAdapter(R.id.widget_queue, items.setViewTypeCount(1).build());
            }
        }
        return views;
    }

    private PendingIntent action(String provider, String action) {
        Intent intent = new Intent(action).setClassName(context, provider);
        // Each action gets its own request code from its hash, so the buttons' PendingIntents do
        // not replace one another, while play and pause share one. Intents for different providers
        // differ by component, so they also stay separate.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Song, list, playlist and play-state changes redraw every widget, while the theme, event and
     * play-mode callbacks do nothing here.
     */
    @Override
    public void onMusicListChanged() {
        updateWidgets();
    }

    @Override
    public void applyThemeSkin(ThemeSkin themeSkin) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        updateWidgets();
    }

    @Override
    public void onEventReceived(Object obj) {
    }

    @Override
    public void onPlaylistChanged() {
        updateWidgets();
    }

    @Override
    public void onPlayModeChanged(int progress) {
    }

    @Override
    public void onMusicChanged(Music music) {
        updateWidgets();
    }
}
