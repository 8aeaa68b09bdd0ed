/*
 * Runs on IntentService's worker thread to set the alarms again through StaticFunctions.setAlarms,
 * passing on whether the call is due to boot. It takes its own partial wake lock for the work,
 * then releases the lock left by Boot_recever, and frees its own lock at the end.
 */
package quavero.medicinereminder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class Boot_set_alarms_service extends IntentService {

    public Boot_set_alarms_service() {
        super("Boot_set_alarms_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean due_boot = intent.getBooleanExtra("INTENT_EXTRA_BOOLEAN_DUE_BOOT", false);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context
                .POWER_SERVICE);
        PowerManager.WakeLock bootWakeLock = null;
        if (powerManager != null) {
            bootWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "CheckDataWakeLock");
            // Taken before the receiver's lock is released, so a wake lock is held throughout; the
            // 7 minute timeout bounds it if the release below is never reached.
            bootWakeLock.acquire(7 * 60 * 1000L);
        }
        //release the wake lock taken by the boot receiver
        if (Boot_recever.bootWakeLock != null && Boot_recever.bootWakeLock.isHeld()) {
            Boot_recever.bootWakeLock.release();
            Boot_recever.bootWakeLock = null;
        }
        // A false result from setAlarms starts another pass; each pass calls it once in the loop
        // test and once in the body, and after the fourth pass counter reaches 4 and the loop
        // stops even if every call returned false.
        int counter = 0;
        //sometimes at the booting there is problem of loading deveice please attion to it
        while(!StaticFunctions.setAlarms(this, due_boot)){
            StaticFunctions.setAlarms(this , due_boot);
            counter ++;
            if (counter > 3)
                break;
        }



        if (bootWakeLock != null && bootWakeLock.isHeld())
            bootWakeLock.release();
    }
}
