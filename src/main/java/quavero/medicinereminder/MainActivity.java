/*
 * Shows the list of patients and their medicines, read from an SQLite database file that is copied
 * from the app's assets on first run. The database is read on a worker thread, and the rows are
 * handed to the UI thread, which fills the list adapter. After the first load, the code schedules
 * or cancels background alarm work depending on whether any medicine exists. It also moves an old
 * alarm-period preference to a float key, and warns the user with dialogs when notifications or
 * the alarm notification channel are blocked. The static database_changed flag makes onResume
 * reload the list, and a local broadcast receiver registered between onResume and onPause reacts
 * to alarms that start while this screen is in front.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose fields carry state across lifecycle callbacks: the list data, the ad flag and the
 * flag that re-checks the notification channel after the user returns from system settings.
 */
public class MainActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Both are assigned and changed on the UI thread; the loading thread fills a list of its own.
     */
    volatile my_adapter adapter;
    volatile ArrayList<patient> patients;
    /**
     * Set in onCreate before prepare_list runs, because the worker thread opens the database by
     * this path; static, so every instance and any code in the package see the same value.
     */
    static String database_path_String;
    /**
     * Reset to false in onCreate, because the list is loaded there anyway; when it is true at
     * onResume, the list is cleared and read again, then the flag is cleared. It is static and not
     * private, so any code in the package can set it.
     */
    static boolean database_changed;
    /**
     * Assigned in onCreateOptionsMenu, where it receives the share intent built by
     * getshare_intent.
     */
    ShareActionProvider mShareActionProvider;
    ProgressBar progressBar;
    /**
     * Created once, on the first onResume, and reused; it is registered in onResume and
     * unregistered in onPause, so it only fires while this screen is in the foreground.
     */
    BroadcastReceiver alarm_start_receiver;
    AdsManager adsManager;
    /**
     * Configured in onCreate as a non-cancelable wait dialog; the list load shows progressBar
     * instead.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View adView = findViewById(R.id.adView);
        // The ad manager gets the banner view and an ad unit string, and start() is called right
        // away, so ads begin loading during onCreate.
        adsManager = new AdsManager(this, adView, "ca-app-pub-0000000000000000/0000000000");
        adsManager.start();

        // Restores whether an interstitial was already shown, so recreating the activity, for
        // example on rotation, does not reset the flag and show another one on the next
        // navigation.
        if (savedInstanceState != null)
            is_interstitial_displayed = savedInstanceState.getBoolean("ads");

        database_changed = false;

        PrefDefaults prefDefaults = new PrefDefaults();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Resources resources = getResources();

        // One-time migration: the old key stores the alarm period as a string, and it is rewritten
        // as a float under the new key. For example, "3" becomes 3.0f. If parsing fails (for
        // example "1.5", which Integer.parseInt rejects), the value stays 1.
        if (sharedPreferences.contains(resources.getString(R.string.alarm_period_pref_key))) {
            String alarm_period_String = sharedPreferences.getString(resources.getString(R.string.alarm_period_pref_key), "1");
            float frequency = 1;
            try {
                frequency = Integer.parseInt(alarm_period_String);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The old key is removed in every case, so this branch runs at most once per install,
            // even when the new key already exists.
            editor.remove(resources.getString(R.string.alarm_period_pref_key));

            // An existing float value takes precedence over the migrated one and is never
            // overwritten.
            if (!sharedPreferences.contains(resources.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY)))
                editor.putFloat(resources.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY), frequency);

            // apply() writes asynchronously; the removal and the put land together as one edit.
            editor.apply();
        }

        //check if this is the first time the application start by looking if the database existed
        final File db_file = new File(getFilesDir(), "app_database");

        // progress bar
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setCancelable(false);
        listView = findViewById(R.id.listView1);
        // A tap opens the edit/delete screen for that entry, passing every field of the patient
        // object as an extra, so that screen needs no database read to show it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                patient p = (patient) parent.getItemAtPosition(position);
                Intent i = new Intent(MainActivity.this, Delet_medicine_or_modify.class);
                i.putExtra("patient_name", p.patient_nameString);
                i.putExtra("medicine_name", p.medicine_nameString);
                i.putExtra("days", p.daysString);
                i.putExtra("times_of_take", p.timesString);
                i.putExtra("dose", p.doseString);
                // This is the only int extra; the receiving screen must read it as an int, while
                // all other fields are strings.
                i.putExtra("number_doses_per_day", p.number_of_doses_per_day);
                i.putExtra("how_take", p.how_takeString);
                i.putExtra("notes", p.notesString);
                startActivity(i);

                // An interstitial is attempted only until one has been shown; displayInterstitial
                // stores whether showing succeeded, so a failed attempt lets the next navigation
                // try again.
                if (!is_interstitial_displayed)
                    displayInterstitial();

            }
        });

        progressBar = findViewById(R.id.progressBar1);

        // A fresh list with adapter still null, so the first prepare_list creates the adapter over
        // this list.
        patients = new ArrayList<>();

        // The database file exists only after a successful first copy, so this branch runs on
        // first start or after a failed copy.
        if (!db_file.exists()) {
            try {//extract the database from assets folder and save it
                db_file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(db_file);
                BufferedOutputStream bfo = new BufferedOutputStream(fileOutputStream);

                InputStream inputStream = getAssets().open("medicine_reminder");
                BufferedInputStream bfi = new BufferedInputStream(inputStream);
                int c;
                // Copies one byte at a time; read() returns -1 at the end of the asset stream,
                // which ends the loop.
                while ((c = bfi.read()) != -1)
                    bfo.write(c);

                // Flushing before close makes sure the buffered tail reaches the file before the
                // path is used below.
                bfo.flush();
                bfo.close();
                bfi.close();

            } catch (IOException e) {
                e.printStackTrace();
                // a partial copy is removed, so the next start copies the database again
                db_file.delete();
            }
        }

        // Stored before prepare_list starts its thread, which opens the database by this path.
        database_path_String = db_file.getAbsolutePath();//get the database path

        // true only on a fresh start; it makes the first load schedule or cancel the background
        // jobs. On recreation, the flag saved in onSaveInstanceState is restored instead, and no
        // scheduling happens.
        boolean check_permission=false;
        if (savedInstanceState != null)
            resume_called_after_not_settings = savedInstanceState.getBoolean(resume_after_setting_boolean_save_key);
        else
            check_permission = true;

        // read the database in new thread
        prepare_list(check_permission);

        // The notification check runs on a fresh start only, so rotating the screen does not show
        // the warning dialog again.
        if(savedInstanceState==null)
            check_notifications_settings(prefDefaults,sharedPreferences);
    }

    boolean is_interstitial_displayed = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem share_item = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(share_item);
        // The provider needs its intent at menu creation time; the intent never changes
        // afterwards, because it only holds the app name and the package's store link.
        mShareActionProvider.setShareIntent(getshare_intent());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add_new_medicine) {
            // Opening the add screen also tries an interstitial; see add_new_medicine.
            add_new_medicine();
        } else if (id == R.id.action_settings) {
            Intent appSettings = new Intent(MainActivity.this, AppSettings.class);
            startActivity(appSettings);

            if (!is_interstitial_displayed)
                displayInterstitial();

            return true;
        } else if (id == R.id.action_rate) {
            RateOnGooglePlay();
            return true;
        } else if (id == R.id.action_about) {
            Intent about = new Intent(MainActivity.this, ActivityAbout.class);
            startActivity(about);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the app's store page through a chooser, with flags that open it as a separate document
     * in its own task. ActivityNotFoundException shows a toast; any other exception is ignored.
     */
    private void RateOnGooglePlay() {
        try {
            String app_page_in_google_play = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent rate_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_page_in_google_play));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                rate_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            else
                rate_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


            startActivity(Intent.createChooser(rate_intent, getResources().getString(R.string.complete_via)));
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException)
                Toast.makeText(this, R.string.no_sutable_app_for_this_action,
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Public, so it can be called from outside the options menu as well; it opens the add screen
     * and then tries to show an interstitial if none has been shown yet.
     */
    public void add_new_medicine() {
        Intent i = new Intent(this, add_new_medicine.class);
        startActivity(i);

        if (!is_interstitial_displayed)
            displayInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the adapter and the backing list are cleared before reloading, so the rows that the
        // worker thread appends are not added on top of the old ones.
        if (database_changed) {
            if (adapter != null)
                adapter.clear();

            if (patients != null)
                patients.clear();

            // false here, so a reload caused by an edit never schedules or cancels jobs; only the
            // first load in a fresh onCreate does that.
            prepare_list(false);
            // Cleared right after the load starts; the load itself finishes later on the worker
            // thread.
            database_changed = false;
        }


        if (alarm_start_receiver == null) {
            alarm_start_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handel_alarm_when_mainActivity_running_and_note_disabled();
                }
            };
        }
        PrefDefaults prefDefaults = new PrefDefaults();
        // LocalBroadcastManager only delivers broadcasts sent inside this process with the
        // alarm-start action from PrefDefaults.
        LocalBroadcastManager.getInstance(this).registerReceiver(alarm_start_receiver,
                new IntentFilter(prefDefaults.ALARM_SERVICE_START_ACTION));


        // Set when the user left for the channel settings from a warning dialog; on return, the
        // channel is checked again once, and the flag is cleared so later resumes skip the check.
        if(resume_called_after_not_settings) {
            check_notifications_settings(new PrefDefaults(),PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            resume_called_after_not_settings=false;
        }

    }


    @Override
    protected void onPause() {
        // Matches the registration in onResume; unregistering here stops the alarm dialog from
        // appearing while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarm_start_receiver);
        super.onPause();
    }

    /**
     * Reads patients in case-insensitive name order, and for each patient their medicine_data rows
     * ordered by medicine_name. Adjacent rows with the same medicine name merge into one entry
     * whose take times are joined with ", ". For example, rows (Aspirin, 08:00) and (Aspirin,
     * 20:00) become one Aspirin entry with times "08:00, 20:00". The thread fills a local list
     * only; the shared list and the adapter change on the UI thread.
     */
    private void prepare_list(final boolean check_first_start) {
        progressBar.setVisibility(ProgressBar.VISIBLE);

        //get database  data
        new Thread(new Runnable() {
            @Override
            public void run() {
                String patient_name = "";
                final ArrayList<patient> rows = new ArrayList<>();
                // Opened read-only and closed at the end of run(), so each load opens its own
                // connection.
                SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(database_path_String, null,
                        SQLiteDatabase.OPEN_READONLY);
                // this cursor used to get patient names
                Cursor cursor_patient_names = sqLiteDatabase.query("patient_names",
                        new String[]{"patient_name"}, null, null,
                        null, null, "patient_name COLLATE NOCASE");
                int patient_name_index = cursor_patient_names.getColumnIndex("patient_name");
                while (cursor_patient_names.moveToNext()) {//loop through patient names
                    patient_name = cursor_patient_names.getString(patient_name_index);
                    // The patient name is passed as a bound argument, so names with quotes need no
                    // escaping.
                    Cursor cursor_medicine_data = sqLiteDatabase.query("medicine_data", null,
                            "patient_name = ?",
                            new String[]{patient_name}, null,
                            null, "medicine_name");


                    // Reset for each patient, so merging only ever joins rows of the same patient.
                    String medicine_name = "";

                    int index_patient_name = cursor_medicine_data.getColumnIndex("patient_name");
                    int index_medicine_name = cursor_medicine_data.getColumnIndex("medicine_name");
                    int index_dose = cursor_medicine_data.getColumnIndex("dose");
                    int index_doses_per_day = cursor_medicine_data.getColumnIndex("doses_per_day");
                    int index_how_take = cursor_medicine_data.getColumnIndex("how_take");
                    int index_days = cursor_medicine_data.getColumnIndex("days");
                    int index_notes = cursor_medicine_data.getColumnIndex("notes");
                    int index_takes_times = cursor_medicine_data.getColumnIndex("take_times");
                    while (cursor_medicine_data.moveToNext()) {//loop through medicine data

                        // Merging works because ordering by medicine_name puts rows of the same
                        // medicine next to each other; rows of one medicine that were not adjacent
                        // would produce separate entries.
                        if (medicine_name.equals(cursor_medicine_data.getString(index_medicine_name))) {
                            // same medicine: append this take time to the previous entry
                            String prev_times = rows.get(rows.size() - 1).timesString;
                            prev_times = prev_times + ", " + cursor_medicine_data.getString(index_takes_times);
                            rows.get(rows.size() - 1).timesString = prev_times;
                        } else {
                            // The first row of a medicine creates the entry, with that row's take
                            // time as the start of its time list.
                            rows.add(new patient(cursor_medicine_data.getString(index_patient_name),
                                    cursor_medicine_data.getString(index_medicine_name),
                                    cursor_medicine_data.getString(index_dose),
                                    cursor_medicine_data.getInt(index_doses_per_day),
                                    cursor_medicine_data.getString(index_takes_times),
                                    cursor_medicine_data.getString(index_days),
                                    cursor_medicine_data.getString(index_how_take),
                                    cursor_medicine_data.getString(index_notes)));

                            // Remembers the name, so the following rows of the same medicine are
                            // appended to the entry created just above.
                            medicine_name = cursor_medicine_data.getString(index_medicine_name);
                        }


                    }
                    cursor_medicine_data.close();

                }


                cursor_patient_names.close();
                sqLiteDatabase.close();

                // The patients list and the adapter are only changed here, on the UI thread, which
                // the adapter requires.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        patients.addAll(rows);
                        // The first load creates the adapter over the patients list; later loads
                        // reuse it and only notify it, because the rows were added to the same
                        // list object.
                        if (adapter == null) {
                            adapter = new my_adapter(MainActivity.this, R.layout.custum_list_design, patients);
                            listView.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // On a fresh start, at least one medicine schedules the alarm jobs; an
                        // empty list cancels the periodic job.
                        if (check_first_start) {
                            if (patients.size() > 0)
                                start_job_schedule();
                            else
                                cancel_job_schedule();
                        }
                        progressBar.setVisibility(ProgressBar.INVISIBLE);

                    }
                });
            }
        }).start();

    }

    @Override
    public void onBackPressed() {
        // The ad manager is reset before the activity is finished by the default back handling.
        adsManager.reSet();
        super.onBackPressed();
    }

    public void displayInterstitial() {
        // Stores whether the interstitial was actually shown, so the callers retry only after a
        // failed attempt.
        is_interstitial_displayed = adsManager.showInterstitial();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ads", is_interstitial_displayed);
        // Keeps the pending settings re-check across recreation, so returning from settings into a
        // new instance still triggers the check in onResume.
        outState.putBoolean(resume_after_setting_boolean_save_key,resume_called_after_not_settings);
    }

    /**
     * Plain-text share message made of the app name followed by the store page link built from the
     * package name.
     */
    private Intent getshare_intent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        i.setType("text/plain");
        return i;
    }

    /**
     * On API 21 and above, a periodic job every 3 * 60 * 60 * 1000 = 10,800,000 ms (3 hours) is
     * scheduled only if no job with the repeating ID is pending. A one-off job is scheduled on
     * every call. On API 19 and 20, a service is started instead; below API 19 nothing is
     * scheduled.
     */
    private void start_job_schedule() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> allpendingjobs = jobScheduler.getAllPendingJobs();

            boolean set_periodic_alarms;

            // Scans the pending jobs for the repeating ID; an existing periodic job is left alone,
            // so its period is not restarted on each app launch.
            if (allpendingjobs.size() > 0) {

                set_periodic_alarms = true;

                for (JobInfo j : allpendingjobs) {
                    if (j.getId() == StaticFunctions.REPEATING_JOB_ID) {
                        set_periodic_alarms = false;
                        break;
                    }
                }
            } else
                set_periodic_alarms = true;


            if (set_periodic_alarms) {
                ComponentName componentName = new ComponentName(this, MyJobService.class);
                final JobInfo.Builder builder = new JobInfo.Builder(StaticFunctions.REPEATING_JOB_ID, componentName);
                builder.setPeriodic(3 * 60 * 60 * 1000);

                jobScheduler.schedule(builder.build());
            }

            // one-off job that runs right away
                ComponentName componentName = new ComponentName(this, MyJobService.class);

                // A job with the same ID replaces any pending one, so repeated launches leave at
                // most one one-off job queued.
                JobInfo.Builder jobInfo = new JobInfo.Builder(StaticFunctions.MAIN_ACTIVITY_STARTED_JOB_ID, componentName);
                jobInfo.setMinimumLatency(0);
                // Zero latency and a 500 ms override deadline make the job run almost at once,
                // even when its other conditions would delay it.
                jobInfo.setOverrideDeadline(500);

                jobScheduler.schedule(jobInfo.build());



        }else { // before android sdk 21 a service sets the alarms
            // Covers API 19 and 20 only; earlier versions start nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                startService(new Intent(this, Boot_set_alarms_service.class)); // service work for 4.4 devices
        }


    }

    /**
     * Only the periodic job is cancelled; the one-off job ID is left untouched.
     */
    private void cancel_job_schedule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null)
                jobScheduler.cancel(StaticFunctions.REPEATING_JOB_ID);
        }
    }

    /**
     * Set when the user opens the channel settings from an Oreo warning dialog; read and cleared
     * in onResume, and saved in onSaveInstanceState.
     */
    boolean resume_called_after_not_settings = false;
    final String resume_after_setting_boolean_save_key = "resume_after_setting_boolean_save_key";

    /**
     * Before Oreo, it checks whether the app's notifications are enabled at all. From Oreo on, it
     * reads the importance of the alarm channel: IMPORTANCE_NONE means blocked, and anything other
     * than IMPORTANCE_HIGH means no pop-up, so a different dialog is shown. High importance shows
     * nothing. A running alarm sound/vibration service is stopped when notifications are blocked.
     */
    private void check_notifications_settings(PrefDefaults prefDefaults, SharedPreferences sharedPreferences) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            if (!notificationManagerCompat.areNotificationsEnabled()) {// notifications not allowed

                final Resources resources=getResources();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                SpannableString warnning= new SpannableString(resources.getString(R.string.warnning));
                // Colors the whole title red; the span covers index 0 up to the title length.
                warnning.setSpan(new ForegroundColorSpan(Color.RED),0,warnning.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(warnning);

                SpannableStringBuilder message=getDialogMessageNotesDisabled(resources);
                message.append("\n").append(resources.getString(R.string.to_allow_not_16));

                builder.setMessage(message);
                builder.setNegativeButton(R.string.cancel, null);
                // Opens the system app-details page for this package, where notifications can be
                // allowed before Oreo.
                builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i =new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        i.setData(uri);
                        startActivity(i);

                    }
                });

                // Not cancelable, so the dialog can only be closed with one of its two buttons.
                builder.setCancelable(false);
                builder.show();

                // A blocked alarm cannot be stopped from its notification, so a sound or vibration
                // that is already running is stopped here.
                if(MediaPlayerAndVibratorService.service_running)
                    stopService(new Intent(MainActivity.this,MediaPlayerAndVibratorService.class));

            }

        }else {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Reads the importance of the alarm channel whose ID comes from PrefDefaults; the user
            // can change it in system settings at any time, so it is read again on every check.
            final int notification_channel_importance=notificationManager.getNotificationChannel(prefDefaults.OreoAlarmChannel_id).getImportance();
            // Only IMPORTANCE_HIGH lets the channel show heads-up notifications, so any lower
            // value triggers one of the two dialogs below.
            if(notification_channel_importance!= NotificationManager.IMPORTANCE_HIGH){//channel not allowed to make pop up
                if(notification_channel_importance==NotificationManager.IMPORTANCE_NONE){// notifications not allowed

                    final Resources resources=getResources();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    SpannableString warnning= new SpannableString(resources.getString(R.string.warnning));
                    warnning.setSpan(new ForegroundColorSpan(Color.RED),0,warnning.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setTitle(warnning);

                    SpannableStringBuilder message=getDialogMessageNotesDisabled(resources);
                    message.append("\n").append(resources.getString(R.string.to_enable_change_notification_channel_setting));

                    builder.setMessage(message);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settings_intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                            settings_intent.putExtra(Settings.EXTRA_CHANNEL_ID,prefDefaults.OreoAlarmChannel_id);
                            settings_intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivity(settings_intent);
                            // Makes onResume run this check again when the user comes back from
                            // the channel settings.
                            resume_called_after_not_settings=true;

                        }
                    });

                    builder.setCancelable(false);
                    builder.show();

                    if(MediaPlayerAndVibratorService.service_running)
                        stopService(new Intent(MainActivity.this,MediaPlayerAndVibratorService.class));




                }else {// show pop up or full screen alarm not allowed

                    final Resources resources=getResources();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    SpannableString warnning= new SpannableString(resources.getString(R.string.warnning));
                    warnning.setSpan(new ForegroundColorSpan(Color.RED),0,warnning.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setTitle(warnning);

                    StringBuilder message=new StringBuilder(resources.getString(R.string.you_change_note_oreo_importance));
                    // The full-screen alarm preference defaults to true. When it is on, the
                    // message names the full-screen alarm and the dialog cannot be dismissed by
                    // touching outside it; otherwise it names the pop-up, and the dialog stays
                    // cancelable.
                    if(sharedPreferences.getBoolean(getResources().getString(R.string.FULL_SCREEN_ALARM_PREF_KEY),true)){
                        message.append("\n- ").append(resources.getString(R.string.full_screen_alarm)).append(" ")
                        .append(resources.getString(R.string.can_not_work));
                        builder.setCancelable(false);
                    }else {
                        message.append("\n- ").append(resources.getString(R.string.pop_up)).append(" ")
                                .append(resources.getString(R.string.can_not_work));
                    }

                    // The instruction line is appended after the warning lines in both cases.
                    message.append("\n").append(resources.getString(R.string.to_change_notification_channel_setting));

                    builder.setMessage(message);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settings_intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                            settings_intent.putExtra(Settings.EXTRA_CHANNEL_ID,prefDefaults.OreoAlarmChannel_id);
                            settings_intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivity(settings_intent);
                            resume_called_after_not_settings=true;

                        }
                    });

                     // Unlike the blocked-channel dialog, this one does not stop a running alarm
                     // service, because notifications still appear at this importance.
                     builder.show();
                }
            }
        }
    }


    /**
     * The first line depends on the API level, Oreo or earlier. The start index is taken after its
     * newline, so only the appended closing text is colored red. The callers append their own
     * instruction line after the returned text.
     */
    private SpannableStringBuilder getDialogMessageNotesDisabled(Resources resources){
        SpannableStringBuilder message=new SpannableStringBuilder();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            message.append(resources.getString(R.string.notifications_not_enable_dialog_message_oreo)).append("\n");
        else
            message.append(resources.getString(R.string.notifications_not_enable_dialog_message)).append("\n");

        int notes_disabled_start_index=message.length();
        message.append(resources.getString(R.string.notifications_not_enable_dialog_message_end));
        message.setSpan(new ForegroundColorSpan(Color.RED),notes_disabled_start_index,message.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return message;
    }

    /**
     * Called when an alarm starts while this screen is in the foreground. If notifications are
     * blocked (before Oreo), or the alarm channel is IMPORTANCE_NONE (from Oreo on), it shows a
     * non-cancelable dialog whose only button stops the alarm service, since the alarm's
     * notification cannot be used to stop it.
     */
    private void handel_alarm_when_mainActivity_running_and_note_disabled(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            if (!notificationManagerCompat.areNotificationsEnabled()) {// notifications not allowed
                 final Resources resources=getResources();
                AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                SpannableString warnning= new SpannableString(resources.getString(R.string.warnning));
                warnning.setSpan(new ForegroundColorSpan(Color.RED),0,warnning.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(warnning);

                // The message is built directly here, always with the pre-Oreo first line, and
                // only its closing text is colored red.
                SpannableStringBuilder message=new SpannableStringBuilder(resources.getString(R.string.notifications_not_enable_dialog_message));
                message.append("\n");
                int notes_disabled_start_index=message.length();
                message.append(resources.getString(R.string.notifications_not_enable_dialog_message_end));
                message.setSpan(new ForegroundColorSpan(Color.RED),notes_disabled_start_index,message.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setMessage(message);
                builder.setPositiveButton(R.string.stop_alarm,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stopping the service ends the sound and vibration that the blocked
                        // notification cannot control.
                        stopService(new Intent(MainActivity.this,MediaPlayerAndVibratorService.class));
                    }
                });
                builder.setCancelable(false);
                builder.show();

            }
        }else {
            PrefDefaults prefDefaults=new PrefDefaults();
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final int notification_channel_importance=notificationManager.getNotificationChannel(prefDefaults.OreoAlarmChannel_id).getImportance();
            // Only a fully blocked channel is handled here; lower but non-zero importance still
            // delivers the alarm notification, so no dialog is shown.
            if(notification_channel_importance==NotificationManager.IMPORTANCE_NONE) {// notifications not allowed
                final Resources resources=getResources();
                AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
                SpannableString warnning= new SpannableString(resources.getString(R.string.warnning));
                warnning.setSpan(new ForegroundColorSpan(Color.RED),0,warnning.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(warnning);

                SpannableStringBuilder message=new SpannableStringBuilder(resources.getString(R.string.notifications_not_enable_dialog_message));
                message.append("\n");
                int notes_disabled_start_index=message.length();
                message.append(resources.getString(R.string.notifications_not_enable_dialog_message_end));
                message.setSpan(new ForegroundColorSpan(Color.RED),notes_disabled_start_index,message.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setMessage(message);
                builder.setPositiveButton(R.string.stop_alarm,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopService(new Intent(MainActivity.this,MediaPlayerAndVibratorService.class));
                    }
                });
                // Not cancelable, so the user must press the stop button, which also ends the
                // alarm.
                builder.setCancelable(false);
                builder.show();

            }
        }
    }
    
}
