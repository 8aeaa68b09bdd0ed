/*
 * Reacts to the boot-completed broadcast by getting the app's alarms set up again. On API 21 and
 * later it schedules MyJobService through JobScheduler. On older versions it takes a partial wake
 * lock, keeps it in the static bootWakeLock, and starts Boot_set_alarms_service with a flag
 * marking the call as due to boot; that service releases the lock once it holds its own.
 */
package quavero.medicinereminder;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

public class Boot_recever extends BroadcastReceiver {
    /**
     * Shared with Boot_set_alarms_service, which releases it and sets it back to null; while it is
     * non-null, a further broadcast takes no new lock.
     */
    static PowerManager.WakeLock bootWakeLock = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android OS is Lollipop or Above so we Need to Schedule a Job

                ComponentName serviceComponent =
                        new ComponentName(context, MyJobService.class);
                // Scheduling again with the same id replaces the pending job.
                JobInfo.Builder builder = new JobInfo.Builder(StaticFunctions.BOOT_JOB_ID, serviceComponent);
                // A latency of 0 with a 30000 ms deadline lets the job start at once and forces it
                // to run within 30 seconds.
                builder.setMinimumLatency(0); // wait at least
                builder.setOverrideDeadline(30000); // maximum delay
                JobScheduler jobScheduler =
                        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } else {

                if (bootWakeLock == null) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context
                            .POWER_SERVICE);
                    if (powerManager != null) {
                        bootWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "CheckDataWakeLock");
                        // The 7 minute timeout (7 * 60 * 1000 ms) frees the lock even if the
                        // service never releases it.
                        bootWakeLock.acquire(7 * 60 * 1000L);
                    }
                }
                Intent i =  new Intent(context, Boot_set_alarms_service.class);
                i.putExtra("INTENT_EXTRA_BOOLEAN_DUE_BOOT", true);
                context.startService(i);
            }
        }
    }
}
