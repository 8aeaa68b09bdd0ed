package quavero.medicinereminder;

import android.app.Notification;

/**
 * Defaults used when a preference is unset, plus the notification channel ids.
 */
class PrefDefaults {
    final String OreoAlarmChannel_id = "1";
    final String OreoOthersChannel_id = "2";

    ///Non preference related values
    //used by the alarm service to locally inform that it has started.
    final String ALARM_SERVICE_START_ACTION = "ALARM_SERVICE_START_ACTION";
    final String INTENT_EXTRA_BOOLEAN_DUE_BOOT = "INTENT_EXTRA_BOOLEAN_DUE_BOOT";
    final boolean FullScreenAlarmPREF_KEY_default = true;
    final int NOTE_PRIORITY_PREF_KEY_default = Notification.PRIORITY_MAX;
    //When true, the alarm plays a sound
    final boolean sound_alarm_pref_key_default = true;
    /**
     * The alarm period in minutes.
     */
    final float ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY_default = 1;
    final boolean vibration_alarm_pref_key_default = true;
    /**
     * The percentage of the alarm stream's maximum volume, from 0 to 100.
     */
    final int default_alarm_sound_volume = 50;
    final boolean enable_lights_default = true;
}
