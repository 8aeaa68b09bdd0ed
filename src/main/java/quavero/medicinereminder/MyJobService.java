/*
 * Job that sets the medicine alarms again on a worker thread, then makes sure a three-hourly
 * repeating job is scheduled. onStartJob returns true because the work continues on that thread,
 * which calls jobFinished itself. A job run under the boot job id passes due_boot to the alarm
 * setup. After the alarms, the row count of medicine_data decides what happens next: zero rows
 * ends the job without scheduling, and any other result, including an unreadable database,
 * schedules the repeating job if it is not already pending.
 */
package quavero.medicinereminder;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.File;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
    Context context = this;
    JobParameters service_jobParameters;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        service_jobParameters = jobParameters;
        final boolean due_boot = (jobParameters.getJobId() == StaticFunctions.BOOT_JOB_ID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // Each pass calls setAlarms and, on false, calls it once more right away. Count
                // runs 0 through 3, so there are at most 4 passes and 8 calls; a true from the
                // first call of a pass ends the loop.
                do {
                    boolean result = StaticFunctions.setAlarms(context, due_boot);
                    if (result) {
                        break;
                    } else {
                        //retry
                        StaticFunctions.setAlarms(context, due_boot);
                    }
                    count++;
                } while (count <= 3);
                //Check if database exist
                Cursor cursor = null;
                SQLiteDatabase database = null;

                try {
                    File databaseFile = new File(context.getFilesDir(), "app_database");
                    database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                    cursor = database.rawQuery("select rowid, * from medicine_data", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -1 marks a database or query that could not be opened, kept apart from 0. Only 0
                // skips scheduling.
                int records_count = -1;
                if (cursor != null) {
                    records_count = cursor.getCount();
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
                if (records_count == 0) {
                    jobFinished(service_jobParameters, false);
                    return;
                }
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                boolean should_schedule = true;
                // Scanning the pending jobs keeps a second repeating job from being scheduled.
                for (JobInfo ji : jobScheduler.getAllPendingJobs()) {
                    if (ji.getId() == StaticFunctions.REPEATING_JOB_ID) {
                        should_schedule = false;
                        break;
                    }
                }
                if (should_schedule) {
                    ComponentName serviceName = new ComponentName(context, MyJobService.class);
                    // The repeating job reuses this service. 60 * 60 * 1000 * 3 = 10,800,000 ms,
                    // which is three hours.
                    JobInfo.Builder builder = new JobInfo.Builder(StaticFunctions.REPEATING_JOB_ID, serviceName);
//                periodic run every three hours
                    builder.setPeriodic((60 * 60 * 1000 * 3));
                    jobScheduler.schedule(builder.build());
                }
                jobFinished(service_jobParameters, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Asks the scheduler to retry when the job is stopped early; the worker thread is not
        // interrupted.
        return true;
    }
}
