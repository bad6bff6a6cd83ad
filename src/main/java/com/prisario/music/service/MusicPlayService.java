/*
 * Runs the playback notification and turns its buttons into player calls. Other code calls
 * sendAction, which starts or reaches the service; onStartCommand maps the intent's action to an
 * AudioController call and then rebuilds the notification through updateNotification. That method
 * always enters the foreground and then leaves it again whenever PlaybackStatus reports no
 * playback, so a paused notification can be swiped away, and its delete intent sends the exit
 * action that stops the service. The static running flag, true from onCreate to onDestroy, lets
 * sendAction choose between a plain start and a foreground start.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.ServiceCompat;

import com.prisario.music.entity.Music;

import audio.PlaybackStatus;
import helper.AppSettings;
import media.music.musicplayer.R;
import player.control.AudioController;

/**
 * Keeps playback alive: a foreground service while music plays, with a media notification whose
 * buttons come back here as actions. When playback pauses the service leaves the foreground and
 * the notification stays, dismissible. The exit action removes the notification and stops the
 * service.
 */
public class MusicPlayService extends Service {
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_STYLE = "ACTION_NOTIFICATION_STYLE";
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_PLAY_PAUSE = "opraton_action_play_pause";
    public static final String ACTION_NEXT = "opraton_action_next";
    public static final String ACTION_PREVIOUS = "opraton_action_previous";
    public static final String ACTION_CLOSE = "opraton_action_close";

    private static final String CHANNEL_ID = "music_playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static and volatile so that sendAction and isRunning, called from any thread without an
     * instance, see the value set in onCreate and cleared in onDestroy.
     */
    private static volatile boolean running;

    private NotificationManager notificationManager;

    // Headphones unplugged: pause instead of playing through the speaker
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    public static boolean isServiceRunning() {
        return running;
    }

    /**
     * Delivers the action to the service. A service that is not running is started only while
     * music plays, as a foreground service; the exit action never starts it.
     */
    public static void sendAction(Context context, String action) {
        // The action travels as the intent's action string and is read back in onStartCommand.
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        try {
            // A running service only needs the intent delivered, so a plain start is enough here.
            if (running) {
                context.startService(intent);
            } else if (!ACTION_EXIT.equals(action) && PlaybackStatus.isPlaying()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (IllegalStateException e) {
            // The system refused a start from the background; the next action tries again
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // Exit is handled before the controller is touched: it drops the foreground state, removes
        // the notification and stops, without rebuilding anything.
        if (ACTION_EXIT.equals(action)) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            notificationManager.cancel(NOTIFICATION_ID);
            stopSelf();
            return START_NOT_STICKY;
        }
        AudioController controller = AudioController.getInstance();
        if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            controller.playPrevious();
        } else if (ACTION_CLOSE.equals(action)) {
            controller.stopAndExit(true);
        }
        // Every other action, including an unknown or null one, rebuilds the notification so its
        // play or pause button and texts follow the new player state.
        updateNotification();
        // START_NOT_STICKY: the system does not recreate the service after killing it; the next
        // sendAction starts it again.
        return START_NOT_STICKY;
    }

    /**
     * startForeground runs on every update, so a start through startForegroundService is always
     * answered; a paused player then leaves the foreground and keeps the notification.
     */
    private void updateNotification() {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Detaching keeps the notification on screen; notify reposts it under the same id so the
        // non-ongoing version built for a paused player replaces the ongoing one.
        if (!PlaybackStatus.isPlaying()) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, MusicPlayService.class).setAction(action);
        // Each action gets its own request code from its string's hash; FLAG_UPDATE_CURRENT
        // refreshes an existing intent for that code instead of keeping an old one.
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification.Action action(int icon, int title, String action) {
        return new Notification.Action.Builder(Icon.createWithResource(this, icon),
                getString(title), actionIntent(action)).build();
    }

    private Notification buildNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = PlaybackStatus.isPlaying();
        // On O and later the builder must name the channel that onCreate created.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // Ongoing only while playing, so the user can dismiss a paused notification; dismissing
        // fires the delete intent, which sends the exit action.
        builder.setSmallIcon(R.drawable.vector_main_play)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setSubText(music.getAlbumName())
                .setShowWhen(false)
                .setOngoing(playing)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDeleteIntent(actionIntent(ACTION_EXIT))
                .addAction(action(R.drawable.vector_main_play_previous, R.string.notification_previous, ACTION_PREVIOUS))
                .addAction(playing
                        ? action(R.drawable.vector_main_pause, R.string.notification_pause, ACTION_PLAY_PAUSE)
                        : action(R.drawable.vector_main_play, R.string.notification_play, ACTION_PLAY_PAUSE))
                .addAction(action(R.drawable.vector_main_play_next, R.string.notification_next, ACTION_NEXT))
                .addAction(action(R.drawable.vector_artwork_close, R.string.notification_close, ACTION_CLOSE));
        // The old style is the plain notification with its action row, without the media style.
        if (!AppSettings.getInstance().getBoolean("use_old_notification", false)) {
            // The actions were added in the order previous, play or pause, next, close, so indices
            // 0, 1 and 2 put the first three in the compact view and leave close out.
            builder.setStyle(new Notification.MediaStyle()
                    .setMediaSession(controller.getRemoteController().getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2));
        }
        // The launch intent can be null; the notification then has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Colorizing exists only from O on, so older versions skip the setting.
            builder.setColorized(AppSettings.getInstance().getBoolean("use_color_notification", false));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a sendAction arriving during teardown no longer uses the plain
        // start path.
        running = false;
        unregisterReceiver(noisyReceiver);
        notificationManager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all control goes through start commands.
        return null;
    }
}
