/*
 * Plays a looping alarm sound and a vibration pattern for a medicine reminder, shows it as a
 * foreground notification, and stops itself after a configured period. onCreate reads the
 * preferences, takes a time-limited partial wake lock, starts the player and vibrator, and posts a
 * runnable that stops the service when the period ends. onStartCommand builds the notification
 * from the start intent's extras. The first command promotes the service to foreground; later
 * commands post their own notifications. onDestroy undoes everything onCreate set up and clears
 * the pending stop, so the service can end early, for example on dismiss, without the runnable
 * firing afterwards.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

public class MediaPlayerAndVibratorService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is true only while an alarm instance is
     * alive; being static, any class in the package can read it.
     */
    static boolean service_running = false;
    final String ALARM_WAKE_LOCK_TAG_STRING = "ALARM_WAKE_LOCK";
    /**
     * Null when sound is off or the player could not be created; onDestroy releases it and sets it
     * back to null.
     */
    volatile MediaPlayer mediaPlayer;
    Uri alarm_sound_uri;
    volatile Vibrator vibrator;
    /**
     * Becomes true once the first onStartCommand has called startForeground; it decides whether a
     * later command posts a separate notification instead.
     */
    boolean service_has_notification = false;
    PowerManager.WakeLock wakeLock;
    Runnable auto_stop_service_runnable;
    BroadcastReceiver screenOffBroadcastReceiver;
    Handler handler;
    /**
     * Notification id of the foreground notification, replaced by the first start's request code.
     * After stopForeground(true) removes that notification, the auto-stop runnable reposts
     * service_notification under the same id.
     */
    int service_notification_request_code = 1;
    /**
     * Alarm length in milliseconds, computed in onCreate; it times both the wake lock and the
     * auto-stop runnable.
     */
    long alarm_period = 1;
    boolean full_screen_alarm;
    boolean vibration_alarm;
    SharedPreferences sharedPreferences;
    /**
     * First notification built, kept so the auto-stop runnable can post it again after the
     * foreground notification is removed.
     */
    Notification service_notification;
    AudioManager audioManager;
    /**
     * Alarm stream volume saved before it is changed. It is restored only when audioManager is
     * set, which happens only after a player was created.
     */
    int original_stream_volume = 0;

    public MediaPlayerAndVibratorService() {
        //Nothing to do
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service_running = true;
        PrefDefaults prefDefaults = new PrefDefaults();
        // Local broadcast that tells in-process listeners the alarm has started; it is sent before
        // any preference is read.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(prefDefaults.ALARM_SERVICE_START_ACTION));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Resources resources = this.getResources();
        //Get service period pref
        float period = 1;
        // Lookup order: the float preference first, then the string preference parsed as a float,
        // else one minute. A string that fails to parse keeps the value 1.
        if (sharedPreferences.contains(resources.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY))) {
            period = sharedPreferences.getFloat(resources.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY), prefDefaults.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY_default);
        } else if (sharedPreferences.contains(resources.getString(R.string.alarm_period_pref_key))) {
            String alarm_period_string = sharedPreferences.getString(resources.getString(R.string.alarm_period_pref_key), "1");
            try {
                period = Float.parseFloat(alarm_period_string);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Alarm minimum period is 0.02 minutes, about one second
        if (period < 0.02f) period = 0.02f;
        //convert period to milliseconds multiply by 60 first to force calculation with float
        alarm_period = (long) (period * 60.0f) * 1000;
        //Acquire wake lock
        wakeLock = ((PowerManager) this.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ALARM_WAKE_LOCK_TAG_STRING);
        // The lock outlasts the alarm by 5 s, so the auto-stop runnable can run before the lock
        // lapses. Example: period 1.5 gives (long)(90.0) * 1000 = 90000 ms, and the lock times out
        // at 95000 ms. The minimum 0.02 gives (long)1.2 = 1, which is 1000 ms.
        wakeLock.acquire(alarm_period + 5 * 1000);
        //START MediaPlayer
        alarm_sound_uri = getMediaPlayerAlarmSoundUri();
        boolean sound_alarm = sharedPreferences.getBoolean(this.getResources().getString(R.string.sound_alarm_pref_key), prefDefaults.sound_alarm_pref_key_default);

        // onStartCommand reads this preference again itself rather than using this field.
        full_screen_alarm = sharedPreferences.getBoolean(this.getResources().getString(R.string.FULL_SCREEN_ALARM_PREF_KEY), prefDefaults.FullScreenAlarmPREF_KEY_default);

        if (sound_alarm) {
            // create returns null if the URI cannot be prepared. In that case nothing plays and
            // the stream volume is not touched. From API 21 the player is made on the alarm
            // stream, whose volume is set below.
            mediaPlayer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? MediaPlayer.create(this, alarm_sound_uri, null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build(),
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId()) : MediaPlayer.create(this, alarm_sound_uri);
            if (mediaPlayer != null) {
                // Loops until onDestroy releases the player, so the alarm length is set by the
                // auto-stop timer, not by the sound.
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(1, 1);
                mediaPlayer.start();
                //Set alarm sound volume
                audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
                // The volume is read after the player has started but before the stream volume is
                // changed, so onDestroy can put back the user's own level.
                original_stream_volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                float max_stream_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                // The preference is a percentage, 50 by default. With a stream maximum of 7 and
                // 50, the ratio is 0.5 and the final volume is 3.5, which the int cast truncates
                // to 3.
                float alarm_volume = this.sharedPreferences.getInt(this.getResources().getString(R.string.ALAR_VOLUME_INT_PREF_KEY), prefDefaults.default_alarm_sound_volume);
                float ratio = alarm_volume / 100.0f;
                float final_volume = max_stream_volume * ratio;
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) final_volume, 0);
            }
        }
        //END MediaPlayer
        //START Vibrator
        vibration_alarm = sharedPreferences.getBoolean(this.getResources().getString(R.string.vibration_alarm_pref_key), prefDefaults.vibration_alarm_pref_key_default);
        if (vibration_alarm) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Timings alternate delay and on-time in milliseconds: start at once, 500 on, 2000
            // off, 500 on, 2000 off, 500 on. Repeat index 4 makes the pattern loop from the second
            // 2000 ms pause, so it buzzes every 2.5 s until it is cancelled.
            long[] timings = {0, 500, 2000, 500, 2000, 500};
            vibrator.vibrate(timings, 4);
            // When the screen turns off, vibration switches to a sparser loop: a 1 s delay, then
            // 500 ms on every 7.5 s. The receiver is registered only when vibration is on, which
            // is why onDestroy checks it for null.
            screenOffBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (vibrator != null) {
                        vibrator.cancel();
                        long[] timings = {1000, 500, 7000, 500, 7000, 500};
                        vibrator.vibrate(timings, 4);
                    }
                }
            };
            registerReceiver(screenOffBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        //END Vibrator
        handler = new Handler();
        auto_stop_service_runnable = new Runnable() {
            @Override
            public void run() {
                // Removing the ongoing foreground notification and then reposting the stored one
                // under the same id leaves a plain reminder once the alarm stops.
                stopForeground(true);
                if (service_notification != null) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(service_notification_request_code, service_notification);
                }
                stopSelf();
            }
        };
        // Runs on the main looper after alarm_period; onDestroy removes it if the service ends
        // first.
        handler.postDelayed(auto_stop_service_runnable, alarm_period);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefDefaults prefDefaults = new PrefDefaults();
        // The request code serves as the notification id and as the request code of every
        // PendingIntent made here, so separate reminders keep separate intents.
        // FLAG_UPDATE_CURRENT replaces the extras when a code is reused.
        int request_code = intent.getIntExtra("requestcode", 1);
        final boolean fullScreen = sharedPreferences.getBoolean(this.getResources().getString(R.string.FULL_SCREEN_ALARM_PREF_KEY), prefDefaults.FullScreenAlarmPREF_KEY_default);
        // The two branches build the same notification, except this one forces maximum priority
        // and adds a full-screen intent, while the other takes its priority from a preference.
        if (fullScreen) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, prefDefaults.OreoAlarmChannel_id);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            //Set title
            Resources resources = this.getResources();
            builder.setContentTitle(resources.getString(R.string.app_name));
            //Set content text and content info
            String medicine_name = intent.getStringExtra("medicine_name");
            String patient_name = intent.getStringExtra("patient_name");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(medicine_name).append(" ").append(resources.getString(R.string.time));
            builder.setTicker(stringBuilder);
            builder.setContentText(stringBuilder);
            builder.setContentInfo(patient_name);
            Intent stop_alarm_intent = new Intent(this, StopAlarmSoundServiceReceiver.class);
            stop_alarm_intent.putExtra("requestcode", request_code);
            // The Dismiss action sends a broadcast to StopAlarmSoundServiceReceiver carrying this
            // request code.
            PendingIntent stop_alarm_pending_intent = PendingIntent.getBroadcast(this, request_code, stop_alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //Set small icon (On lollipop small icon is color by the system so setSmallIcon expects transparent image)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notification);
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            //setIntent for add action star activity
            Intent details_activity_intent = new Intent();
            details_activity_intent.setClass(this, ShowNotDetailsActivity.class);
            // All extras of the start intent are copied, so the details screen gets the same
            // medicine data.
            details_activity_intent.putExtras(intent);
            details_activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent details_pending_intent = PendingIntent.getActivity(this, request_code, details_activity_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_details, getResources().getString(R.string.details), details_pending_intent);
            builder.addAction(R.drawable.ic_dismiss, getResources().getString(R.string.dismiss), stop_alarm_pending_intent);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM);
            //The main difference between full screen intent and normal pending intent is this methods
            Intent fullScreenIntent = new Intent(this, ActivityFullScreenIntent.class);
            fullScreenIntent.putExtras(details_activity_intent);
            // Uses the same request code as the details PendingIntent, but it targets a different
            // activity class, so the two do not replace each other.
            PendingIntent full_screen_pending_intent = PendingIntent.getActivity(this, request_code, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setFullScreenIntent(full_screen_pending_intent, true);
            // Notification sound from a bundled raw resource, separate from the MediaPlayer sound
            // chosen in onCreate.
            builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.alarm_tone));
            //SET LIGHT
            boolean enable_lights = sharedPreferences.getBoolean(this.getResources().getString(R.string.ENABLE_ALARM_LIGHT_BOOLEAN_PREF_KEY), prefDefaults.enable_lights_default);
            if (enable_lights) {
                builder.setLights(Color.RED, 500, 1000);
            }
            //Initialize notification
            if (service_notification == null) {
                // Built before setOngoing(true) is called below, so the stored copy that the
                // auto-stop runnable reposts is not ongoing.
                service_notification = builder.build();
            }
            // A start while the service already runs: that reminder gets its own non-ongoing
            // notification under its own request code, and the foreground notification stays as it
            // is.
            if (service_has_notification) {
                builder.setOngoing(false);
                //set time to now because we will notify again at the end
                builder.setWhen(System.currentTimeMillis());
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(request_code, builder.build());
            } else {
                builder.setOngoing(true);
                // Remembered so the auto-stop runnable reposts the notification under the id that
                // stopForeground removed.
                service_notification_request_code = request_code;
                startForeground(request_code, builder.build());
                service_has_notification = true;
            }
        } else {//NO full screen intent
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, prefDefaults.OreoAlarmChannel_id);
            //Set priority
            int PRIORITY = this.sharedPreferences.getInt(this.getResources().getString(R.string.NOTE_PRIORITY_PREF_KEY), prefDefaults.NOTE_PRIORITY_PREF_KEY_default);
            builder.setPriority(PRIORITY);
            //Set title
            Resources resources = this.getResources();
            builder.setContentTitle(resources.getString(R.string.app_name));
            //Set content text and content info
            String medicine_name = intent.getStringExtra("medicine_name");
            String patient_name = intent.getStringExtra("patient_name");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(medicine_name).append(" ").append(resources.getString(R.string.time));
            builder.setTicker(stringBuilder);
            builder.setContentText(stringBuilder);
            builder.setContentInfo(patient_name);
            Intent stop_alarm_intent = new Intent(this, StopAlarmSoundServiceReceiver.class);
            stop_alarm_intent.putExtra("requestcode", request_code);
            PendingIntent stop_alarm_pending_intent = PendingIntent.getBroadcast(this, request_code, stop_alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //Set small icon (On lollipop small icon is color by the system so setSmallIcon expects transparent image)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notification);
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            //setIntent for add action star activity
            Intent details_activity_intent = new Intent();
            details_activity_intent.setClass(this, ShowNotDetailsActivity.class);
            details_activity_intent.putExtras(intent);
            details_activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent details_pending_intent = PendingIntent.getActivity(this, request_code, details_activity_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_details, getResources().getString(R.string.details), details_pending_intent);
            builder.addAction(R.drawable.ic_dismiss, getResources().getString(R.string.dismiss), stop_alarm_pending_intent);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM);
            builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.alarm_tone));
            //SET LIGHT
            boolean enable_lights = sharedPreferences.getBoolean(this.getResources().getString(R.string.ENABLE_ALARM_LIGHT_BOOLEAN_PREF_KEY), prefDefaults.enable_lights_default);
            if (enable_lights) {
                builder.setLights(Color.RED, 500, 1000);
            }
            //Initialize notification
            if (service_notification == null) {
                service_notification = builder.build();
            }
            // Same first-versus-later start handling as in the full-screen branch.
            if (service_has_notification) {
                builder.setOngoing(false);
                //set time to now because we will notify again at the end
                builder.setWhen(System.currentTimeMillis());
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(request_code, builder.build());
            } else {
                builder.setOngoing(true);
                service_notification_request_code = request_code;
                startForeground(request_code, builder.build());
                service_has_notification = true;
            }
        }
        //set start flag to START_NOT_STICKY to ensure that this service is never restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // The player is released before the stream volume is restored, so the sound does not
            // briefly play at the user's original level.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (screenOffBroadcastReceiver != null) {
            unregisterReceiver(screenOffBroadcastReceiver);
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, original_stream_volume, 0);
        }

        if (wakeLock != null) {
            // The timed acquire may already have lapsed, and releasing an unheld wake lock throws,
            // hence the isHeld check.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        // Drops the pending stop when the service ends early, so stopSelf and the repost do not
        // run after destruction.
        handler.removeCallbacks(auto_stop_service_runnable);
        service_running = false;
        super.onDestroy();
    }

    /**
     * Returns the chosen ringtone URI only if it can be opened; otherwise the system default alarm
     * alert URI. An empty preference or a FileNotFoundException falls back to the default, while
     * any other exception keeps the parsed URI.
     */
    private Uri getMediaPlayerAlarmSoundUri() {
        String selected_alarm_ringtone_uri_string = sharedPreferences.getString(this.getResources().getString(R.string.select_alarm_sound_pref_key), "");
        Uri alarm_sound_uri_temp;
        if (selected_alarm_ringtone_uri_string.isEmpty()) {
            alarm_sound_uri_temp = Settings.System.DEFAULT_ALARM_ALERT_URI;
        } else {
            alarm_sound_uri_temp = Uri.parse(selected_alarm_ringtone_uri_string);
            try {
                // Opening and at once closing a stream checks that the URI is readable without
                // keeping a handle.
                getContentResolver().openInputStream(alarm_sound_uri_temp).close();
            } catch (FileNotFoundException fe) {
                alarm_sound_uri_temp = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (alarm_sound_uri_temp == null) {
            alarm_sound_uri_temp = Settings.System.DEFAULT_ALARM_ALERT_URI;
        }
        return alarm_sound_uri_temp;
    }

    /**
     * Lets in-process clients that bind get this service instance directly; onBind returns a new
     * binder on each call.
     */
    public class ServiceBinder extends Binder {
        MediaPlayerAndVibratorService getService() {
            return MediaPlayerAndVibratorService.this;
        }
    }
}
