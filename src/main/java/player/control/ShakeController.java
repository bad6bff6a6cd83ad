/*
 * Skips to the next track when the accelerometer reports a strong enough jolt while music plays.
 * The enabled state and level start from AppSettings and change through setEnabled and setLevel.
 * registered tracks whether the listener is attached, so repeated setEnabled calls do nothing.
 */
package player.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import helper.AppSettings;
import util.ActivityStackManager;

/**
 * Plays the next song when the phone is shaken while music plays. The level (0 to 1) sets the
 * sensitivity: the higher it is, the lighter the shake that counts.
 */
public class ShakeController implements SensorEventListener {
    private static final long MIN_INTERVAL = 1000;
    private static ShakeController instance;

    private final SensorManager sensorManager;
    private float level;
    private boolean registered;
    private long lastShake;

    private ShakeController() {
        sensorManager = (SensorManager) ActivityStackManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        level = AppSettings.getInstance().getShakeLevel();
        setEnabled(AppSettings.getInstance().isShakeChangeMusic());
    }

    public static synchronized ShakeController getInstance() {
        if (instance == null) {
            instance = new ShakeController();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        // Without a sensor service, or when the requested state already holds, nothing changes.
        if (sensorManager == null || enabled == registered) {
            return;
        }
        if (enabled) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // registered stays false when the device has no accelerometer or registration fails,
            // so a later setEnabled(true) tries again.
            registered = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /**
     * Acceleration beyond gravity needed for a shake, from 25 m/s2 at level 0 to 10 at level 1.
     */
    private float getThreshold() {
        // The level is clamped to 0..1 first; for example, level 0.5 gives 25 - 7.5 = 17.5.
        return 25f - 15f * Math.max(0f, Math.min(1f, level));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude minus standard gravity, so a phone lying still reads about 0.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // A single shake yields many readings above the threshold; MIN_INTERVAL lets it skip only
        // one track per second.
        if (force > getThreshold() && now - lastShake > MIN_INTERVAL && AudioController.getInstance().isPlaying()) {
            lastShake = now;
            AudioController.getInstance().playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
