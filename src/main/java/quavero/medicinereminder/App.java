package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();


        // Notification channels exist only from API 26. Older versions skip this block.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {




            PrefDefaults defaults=new PrefDefaults();//get defaults

            Resources res=getResources();

            //create alarm channel
            //create new Notification Channel
            String alarm_channel_name=res.getString(R.string.alarm_note_name);
            // Notifications must be posted with ids "1" and "2" to use these channels. Once a
            // channel exists, its sound and importance stay as first created, so changing them
            // needs a new id.
            NotificationChannel note_alarm=new NotificationChannel(defaults.OreoAlarmChannel_id, alarm_channel_name,NotificationManager.IMPORTANCE_HIGH);
            //set description
            note_alarm.setDescription(res.getString(R.string.oreo_alaem_channel_description));
            //set the alarm tone as the channel sound
            Uri notificationSound = Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.alarm_tone);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            note_alarm.setSound(notificationSound, audioAttributes);
            note_alarm.enableLights(true);
            note_alarm.setLightColor(Color.RED);

            String others_channel_name=res.getString(R.string.others_note_name);
            //low importance channel without vibration or lights for the other notifications
            NotificationChannel note_others=new NotificationChannel(defaults.OreoOthersChannel_id, others_channel_name,NotificationManager.IMPORTANCE_LOW);
            note_others.enableVibration(false);
            note_others.enableLights(false);
            note_others.setDescription(res.getString(R.string.oreo_others_channel_description));

            //create NotificationManager and create notification channels
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(note_alarm);//if the channel already exists->this method will do nothing(that doesnt update the existing channel setting)
            notificationManager.createNotificationChannel(note_others);

        }
    }
}
