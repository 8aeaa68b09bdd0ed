/*
 * Stops MediaPlayerAndVibratorService whenever a broadcast arrives. If the intent carries a
 * "requestcode" extra, it also cancels the notification posted under that id.
 */
package quavero.medicinereminder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopAlarmSoundServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1 = new Intent(context, MediaPlayerAndVibratorService.class);
        context.stopService(intent1);
        // Without the extra only the sound stops, and the notification remains.
        if(intent.hasExtra("requestcode")){
            int requestCode = intent.getIntExtra("requestcode", 1);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(requestCode);
        }
    }
}
