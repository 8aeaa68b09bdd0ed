/*
 * End-to-end Robolectric tests that run each feature of the app through Flow: channels created at
 * app start, the terms gate, loading and merging the list, the menus, adding, editing and deleting
 * medicines, settings, alarm firing and the alarm service with its screens, the boot job, the
 * about screen and ads. Assertions read Robolectric's shadows of AlarmManager, JobScheduler,
 * NotificationManager, the started activity and service queues, dialogs and toasts. Robolectric
 * gives each test a new application, so files, preferences, alarms and jobs do not carry from one
 * test to the next. The alarm-service tests share fireAlarmAndRunService, which adds one medicine
 * and fires its alarm.
 */
package quavero.medicinereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ah_apps.medicinereminder.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** One test for each job that the app offers, run as a user or the system runs it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * JUnit builds a new JobsTest for each test, so these fields bind to that test's application
     * and its shadowed services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    /**
     * The ids of jobs pending in the shadow JobScheduler; the tests look for ids 1, 2 and 3.
     */
    private List<Integer> pendingJobs() {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            ids.add(job.getId());
        }
        return ids;
    }

    /** Fires the first row's alarm and runs the alarm service with the intent it was started with. */
    private ServiceController<MediaPlayerAndVibratorService> fireAlarmAndRunService() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        // One medicine at 8:00 on every day becomes medicine_data row 1, so its alarm has request
        // code 1.
        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00");
        // The list screen is torn down first, so the alarm fires with no activity of the app open.
        main.pause().stop().destroy();
        shadowOf(alarmManager).fireAlarm(Flow.alarmOfRow(alarmManager, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm's receiver started the service, and its start intent is taken from the queue
        // and run as the system would run it.
        return Flow.runAlarmService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void appStartCreatesTheNotificationChannels() {
        // Channel "1" must exist as soon as the application is created, with high importance and
        // the app's raw alarm tone as its sound; channel "2" has low importance.
        NotificationChannel alarm = notificationManager.getNotificationChannel("1");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alarm.getImportance());
        assertEquals(Uri.parse("android.resource://ah_apps.medicinereminder/" + R.raw.alarm_tone), alarm.getSound());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("2").getImportance());
    }

    @Test
    public void termsGateOpensLinksAndAcceptingLeadsToTheListFromThenOn() {
        AcceptTermsActivity terms = Flow.open(AcceptTermsActivity.class, null).get();
        TextView sentence = terms.findViewById(R.id.show_terms_textView);
        assertEquals("By using this app you agree to the Terms of Service and Privacy Policy.", sentence.getText().toString());
        // The first clickable span opens the Terms of Service screen and the second opens the
        // Privacy Policy screen.
        ClickableSpan[] links = ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class);
        links[0].onClick(sentence);
        Flow.follow(terms, TermsActivity.class);
        links[1].onClick(sentence);
        Flow.follow(terms, ActivityPrivacyPolicy.class);

        Flow.click(terms, "Accept");
        Flow.follow(terms, MainActivity.class);
        // Accepting starts MainActivity and finishes the terms screen, so Back does not return to
        // it.
        assertTrue(terms.isFinishing());

        // Once accepted, opening the terms screen again forwards at once to the list and finishes.
        AcceptTermsActivity again = Flow.open(AcceptTermsActivity.class, null).get();
        Flow.follow(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void listCopiesTheDatabaseMergesRowsSchedulesJobsAndMovesTheOldPeriod() throws Exception {
        ActivityController<MainActivity> first = Flow.startAccepted();
        // The first start creates the database file, and with no medicines job 2 is not yet
        // pending.
        assertTrue(new File(app.getFilesDir(), "app_database").exists());
        assertFalse(pendingJobs().contains(2));
        // MainActivity is destroyed before the database is edited, so the rows below are read only
        // on the next start.
        first.pause().stop().destroy();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.database_path_String, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into patient_names values ('bob'), ('Alice')");
        // Nine columns per row: patient, medicine, dose, doses per day, a note, days "2,3,", an
        // empty column, the take time and the full time list.
        String insert = "insert into medicine_data values (?, ?, '5 ml', 2, 'after meals', '2,3,', '', ?, '8:00,20:30')";
        db.execSQL(insert, new Object[]{"bob", "Syrup", "8:00"});
        // The two Alice rows differ only in take time, so the list must merge them into one entry
        // showing "8:00, 20:30".
        db.execSQL(insert, new Object[]{"Alice", "Aspirin", "8:00"});
        db.execSQL(insert, new Object[]{"Alice", "Aspirin", "20:30"});
        db.close();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A period stored under the old string key must move to the float key as 3.0 and the old
        // key must be removed on the next start.
        preferences.edit().putString(app.getString(R.string.alarm_period_pref_key), "3").commit();

        ActivityController<MainActivity> main = Flow.open(MainActivity.class, null);
        Flow.waitForList(main.get());
        ListView list = main.get().findViewById(R.id.listView1);
        // populateItems lays out the adapter's views so getChildAt returns entries.
        shadowOf(list).populateItems();
        // Three rows make two entries, and Alice comes first although bob was inserted first; days
        // "2,3," show as "Monday, Tuesday".
        assertEquals(2, list.getChildCount());
        View alice = list.getChildAt(0);
        assertEquals("Alice", ((TextView) alice.findViewById(R.id.patient_name_textView2)).getText().toString());
        assertEquals("8:00, 20:30", ((TextView) alice.findViewById(R.id.take_times_textView6)).getText().toString());
        assertEquals("Monday, Tuesday", ((TextView) alice.findViewById(R.id.days_textView7)).getText().toString());
        assertEquals("bob", ((TextView) list.getChildAt(1).findViewById(R.id.patient_name_textView2)).getText().toString());
        // With medicines present, jobs 2 and 3 are pending after the list loads.
        assertTrue(pendingJobs().containsAll(Arrays.asList(2, 3)));
        assertFalse(preferences.contains(app.getString(R.string.alarm_period_pref_key)));
        assertEquals(3f, preferences.getFloat(app.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY), 0), 0);
        // No dialog is shown while the data is migrated.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainMenuOpensEachScreenRatesAndShares() throws Exception {
        MainActivity main = Flow.startAccepted().get();
        Flow.menu(main, R.id.action_add_new_medicine);
        Flow.follow(main, add_new_medicine.class);
        Flow.menu(main, R.id.action_settings);
        Flow.follow(main, AppSettings.class);
        Flow.menu(main, R.id.action_about);
        Flow.follow(main, ActivityAbout.class);

        Flow.menu(main, R.id.action_rate);
        // Rate wraps a store link for the app in a chooser intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=ah_apps.medicinereminder", store.getDataString());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity handles, and the app must answer with a toast instead of crashing.
        shadowOf(app).checkActivities(true);
        Flow.menu(main, R.id.action_rate);
        assertEquals("No app can do this action", ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The share item's provider is read through the support library's ActivityChooserModel,
        // keyed by the history file name, to get the share intent it holds.
        Object provider = android.support.v4.view.MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.action_share));
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        java.lang.reflect.Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        java.lang.reflect.Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, main, "share_history.xml"));
        assertNotNull(provider);
        assertEquals("Medicine Reminder https://play.google.com/store/apps/details?id=ah_apps.medicinereminder",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addMedicineStoresRowsSetsAlarmsAndListsIt() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        // Two times make two rows, one per take time, each holding all seven days and the full
        // time list, plus one alarm per row and one list entry.
        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00", "20:30");

        assertEquals(Arrays.asList("Alice|Aspirin|1 tablet|2|7,1,2,3,4,5,6|8:00|8:00,20:30",
                "Alice|Aspirin|1 tablet|2|7,1,2,3,4,5,6|20:30|8:00,20:30"), Flow.rows());
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        ListView list = main.get().findViewById(R.id.listView1);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("8:00, 20:30", ((TextView) list.getChildAt(0).findViewById(R.id.take_times_textView6)).getText().toString());

        // "ASPIRIN" clashes with "Aspirin" for the same patient, since the check ignores case; a
        // refusal dialog shows and no row is added.
        Flow.addMedicine(main, "Alice", "ASPIRIN", null, "9:00");
        android.app.AlertDialog refused = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This medicine is already stored for this patient.", shadowOf(refused).getMessage().toString());
        assertEquals(2, Flow.rows().size());
    }

    @Test
    public void setTimesFillsSlotsWithThePickerAndReturnsTheTimes() {
        // Two doses give two slots, and an unset slot shows the prompt text.
        Intent intent = new Intent(app, SetTimesActivity.class).putExtra("INTENT_DOSES_NUMBER_KEY", 2);
        SetTimesActivity setTimes = Flow.open(SetTimesActivity.class, intent).get();
        ListView list = setTimes.findViewById(R.id.times_list);
        assertEquals("Tap here to set the time", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(0);
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes 13:05, the slot shows "1:05 PM" and the result returns "13:05"; 9:00
        // returns as "9:00" with no leading zero.
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1:05 PM", list.getAdapter().getItem(0));

        // OK with an empty slot shows a toast and keeps the screen open with no result.
        Flow.click(setTimes, "OK");
        assertEquals("Please set a time for each dose", ShadowToast.getTextOfLatestToast());
        assertFalse(setTimes.isFinishing());
        shadowOf(list).performItemClick(1);
        picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.click(setTimes, "OK");
        assertEquals(Activity.RESULT_OK, shadowOf(setTimes).getResultCode());
        assertEquals(Arrays.asList("13:05", "9:00"),
                Arrays.asList(shadowOf(setTimes).getResultIntent().getStringArrayExtra("INTENT_RESULT_TIMES_KEY")));

        // Cancel finishes with RESULT_CANCELED and no result intent.
        SetTimesActivity cancelled = Flow.open(SetTimesActivity.class, intent).get();
        Flow.click(cancelled, "Cancel");
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void editingRewritesRowsAndAlarmsAndDeletingRemovesThem() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00", "20:30");
        ListView list = main.get().findViewById(R.id.listView1);
        shadowOf(list).performItemClick(0);
        final Delet_medicine_or_modify edit = Flow.follow(main.get(), Delet_medicine_or_modify.class).get();
        assertEquals("Aspirin", Flow.text(edit, R.id.medicine_name_editText2));
        // The edit screen shows the stored 24-hour times in 12-hour form.
        assertEquals("8:00 AM, 8:30 PM", Flow.text(edit, R.id.display_taking_time_textView5));

        // Changing the dose and saving rewrites both rows and both alarms, and each alarm's intent
        // carries the new dose.
        Flow.type(edit, R.id.dose_editText1, "2 tablets");
        Flow.click(edit, "Save changes");
        Flow.waitFor(edit::isFinishing);
        assertEquals(Arrays.asList("Alice|Aspirin|2 tablets|2|7,1,2,3,4,5,6|8:00|8:00,20:30",
                "Alice|Aspirin|2 tablets|2|7,1,2,3,4,5,6|20:30|8:00,20:30"), Flow.rows());
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            assertEquals("2 tablets", shadowOf(alarm.operation).getSavedIntent().getStringExtra("dose"));
        }
        // Pausing and resuming makes the list reload before the next item click.
        main.pause().resume();
        Flow.waitForList(main.get());

        shadowOf(list).performItemClick(0);
        final Delet_medicine_or_modify delete = Flow.follow(main.get(), Delet_medicine_or_modify.class).get();
        // Delete asks first, and only the positive button removes the rows and cancels the alarms.
        Flow.click(delete, "Delete");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.waitFor(delete::isFinishing);
        assertTrue(Flow.rows().isEmpty());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        main.pause().resume();
        Flow.waitForList(main.get());
        assertEquals(0, list.getAdapter().getCount());

        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00");
        Flow.addMedicine(main, "Alice", "Ibuprofen", null, "9:00");
        // The second entry is renamed to "aspirin", which clashes with the existing Aspirin
        // ignoring case, so the save is refused, the screen stays open, and both rows and alarms
        // are unchanged.
        shadowOf(list).performItemClick(1);
        final Delet_medicine_or_modify rename = Flow.follow(main.get(), Delet_medicine_or_modify.class).get();
        Flow.type(rename, R.id.medicine_name_editText2, "aspirin");
        Flow.click(rename, "Save changes");
        Flow.waitFor(() -> !rename.progressDialog.isShowing());
        assertFalse(rename.isFinishing());
        assertEquals(2, Flow.rows().size());
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void settingsWriteEachPreferenceAtOnce() {
        AppSettings settings = Flow.open(AppSettings.class, null).get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        ((RadioButton) settings.findViewById(R.id.not_alarm_radioButton)).performClick();
        settings.findViewById(R.id.enable_full_screen_sound_alarm_switch).performClick();
        settings.findViewById(R.id.full_screen_vibration_alarm_switch).performClick();
        settings.findViewById(R.id.enable_alarm_lights_switch).performClick();
        ((SeekBar) settings.findViewById(R.id.volume_seek_bar)).setProgress(80);
        assertFalse(preferences.getBoolean(app.getString(R.string.FULL_SCREEN_ALARM_PREF_KEY), true));
        assertFalse(preferences.getBoolean(app.getString(R.string.sound_alarm_pref_key), true));
        assertFalse(preferences.getBoolean(app.getString(R.string.vibration_alarm_pref_key), true));
        assertFalse(preferences.getBoolean(app.getString(R.string.ENABLE_ALARM_LIGHT_BOOLEAN_PREF_KEY), true));
        assertEquals(80, preferences.getInt(app.getString(R.string.ALAR_VOLUME_INT_PREF_KEY), 0));

        // The ringtone picker's chosen URI comes back as an activity result and is stored as its
        // string form.
        Flow.click(settings, "Select alarm sound");
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), preferences.getString(app.getString(R.string.select_alarm_sound_pref_key), ""));

        Flow.click(settings, "Alarm period in minutes");
        android.app.Dialog period = ShadowDialog.getLatestDialog();
        // The period dialog's field is found by its default text "1.0"; 0.5 entered there is
        // stored as a float once the positive button runs and the looper idles.
        EditText minutes = (EditText) Flow.find(period.getWindow().getDecorView(), "1.0");
        minutes.setText("0.5");
        ((AlertDialog) period).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, preferences.getFloat(app.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY), 0), 0);

        ((View) settings.findViewById(R.id.not_priority_text_view).getParent().getParent()).performClick();
        AlertDialog priority = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(priority.getListView()).performItemClick(3);
        assertEquals(Notification.PRIORITY_LOW, preferences.getInt(app.getString(R.string.NOTE_PRIORITY_PREF_KEY), 0));
    }

    @Test
    public void alarmStartsTheServiceOnAMedicineDayAndKeepsItsTimeFiringAfterFiring() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00", "20:30");
        // Row 2 is the 20:30 dose; it is fired twice to show that the rescheduled alarm itself
        // keeps firing.
        for (int firing = 0; firing < 2; firing++) {
            ScheduledAlarm alarm = Flow.alarmOfRow(alarmManager, 2);
            shadowOf(alarmManager).fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MediaPlayerAndVibratorService.class.getName(), started.getComponent().getClassName());
            assertEquals("Aspirin", started.getStringExtra("medicine_name"));

            // After firing, the row's alarm is set again for the same time one day later, and its
            // intent carries that new time under INTENT_EXTRA_ALARM_TIME_KEY.
            ScheduledAlarm next = Flow.alarmOfRow(alarmManager, 2);
            Calendar expected = Calendar.getInstance();
            expected.setTimeInMillis(alarm.triggerAtTime);
            // Adding one calendar day, not 24 hours, keeps the wall time at 20:30 even when the
            // day's length changes.
            expected.add(Calendar.DATE, 1);
            assertEquals(expected.getTimeInMillis(), next.triggerAtTime);
            assertEquals(next.triggerAtTime, shadowOf(next.operation).getSavedIntent()
                    .getLongExtra(StaticFunctions.INTENT_EXTRA_ALARM_TIME_KEY, 0));
            expected.setTimeInMillis(next.triggerAtTime);
            assertEquals(20, expected.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, expected.get(Calendar.MINUTE));
        }
    }

    @Test
    public void alarmServicePlaysVibratesNotifiesAndStopsAfterItsPeriod() throws Exception {
        // A one-element array lets the anonymous receiver set the flag from inside its callback.
        final boolean[] told = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("ALARM_SERVICE_START_ACTION"));
        ServiceController<MediaPlayerAndVibratorService> controller = fireAlarmAndRunService();
        MediaPlayerAndVibratorService service = controller.get();
        // LocalBroadcastManager delivers on the main looper, so the idle is needed before checking
        // that the receiver heard the start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[0]);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(AudioAttributes.USAGE_ALARM, shadowOf(service.mediaPlayer).getAudioAttributes().getUsage());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream is set to half its maximum by integer division; a maximum of 7, for
        // example, would give 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The service runs in the foreground under notification id 1, with a full-screen intent,
        // the text "Aspirin time", and Details and Dismiss actions in that order.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(notification.fullScreenIntent);
        assertEquals("Aspirin time", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Details", notification.actions[0].title.toString());
        assertEquals("Dismiss", notification.actions[1].title.toString());

        // With the default period of 1.0 minute, one minute of looper time makes the service stop
        // itself, while notification 1 stays posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(shadowOf(notificationManager).getNotification(1));
    }

    @Test
    public void dismissActionStopsTheServiceAndCancelsTheNotification() throws Exception {
        MediaPlayerAndVibratorService service = fireAlarmAndRunService().get();
        assertNotNull(shadowOf(notificationManager).getNotification(1));
        // Sending the Dismiss action's PendingIntent must both stop the service and cancel
        // notification 1.
        shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaPlayerAndVibratorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notificationManager).getNotification(1));
    }

    @Test
    public void alarmScreensShowDetailsAndStopTheAlarm() throws Exception {
        MediaPlayerAndVibratorService service = fireAlarmAndRunService().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        // The full-screen screen is opened with the very intent the notification holds, so it
        // shows that row's medicine and time.
        Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        ActivityFullScreenIntent alarm = Flow.open(ActivityFullScreenIntent.class, fullScreen).get();
        assertEquals("Aspirin", Flow.text(alarm, R.id.medicine_name_textView3));
        assertEquals("8:00", Flow.text(alarm, R.id.take_times_textView6));
        // The first Back only warns with a toast; the second stops the service, cancels the
        // notification and finishes.
        alarm.onBackPressed();
        assertEquals("Press Back again to stop the alarm and exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStoppedService());
        alarm.onBackPressed();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertTrue(alarm.isFinishing());

        Intent details = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // Opening the details screen stops the service at once, and it lists all seven days joined
        // by " , ".
        ShowNotDetailsActivity shown = Flow.open(ShowNotDetailsActivity.class, details).get();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals("Monday , Tuesday , Wednesday , Thursday , Friday , Saturday , Sunday", Flow.text(shown, R.id.days_textView7));

        // The same details intent opens alarm_show_activity, whose stop-sound menu item stops the
        // service; two Back presses finish it.
        ActivityController<alarm_show_activity> show = Flow.open(alarm_show_activity.class, details);
        assertEquals("Alice", Flow.text(show.get(), R.id.patient_name_textView2));
        shadowOf(show.get()).clickMenuItem(R.id.action_stop_sound);
        assertNotNull(shadowOf(app).getNextStoppedService());
        show.get().onBackPressed();
        show.get().onBackPressed();
        assertTrue(show.get().isFinishing());
    }

    @Test
    public void bootSchedulesTheJobThatSetsAllAlarmsAgain() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        // The parameters carry job id 1, the id that the boot receiver schedules below.
        JobParameters bootJob = new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);
        final MyJobService empty = Robolectric.buildService(MyJobService.class).create().get();
        // The job first runs on an empty database and must still finish.
        empty.onStartJob(bootJob);
        Flow.waitFor(() -> shadowOf(empty).getIsJobFinished());
        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00", "20:30");
        // Cancelling every alarm and job leaves the boot path as the only way they can come back.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        jobScheduler.cancelAll();

        // The boot broadcast schedules job 1 and nothing else.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), pendingJobs());

        final MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
        // onStartJob returns true because the work goes on in the background and jobFinished ends
        // it later, which the wait below detects.
        assertTrue(job.onStartJob(bootJob));
        Flow.waitFor(() -> shadowOf(job).getIsJobFinished());
        // The job sets the alarms for rows 1 and 2 again and schedules job 2.
        assertNotNull(Flow.alarmOfRow(alarmManager, 1));
        assertNotNull(Flow.alarmOfRow(alarmManager, 2));
        assertTrue(pendingJobs().contains(2));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTermsPrivacyAndLicences() {
        ActivityAbout about = Flow.open(ActivityAbout.class, null).get();
        // The about screen shows the app's version and links to the three text screens.
        assertEquals("Version: 1.0", Flow.text(about, R.id.v_txt));
        Flow.click(about, "Terms of Service");
        Flow.follow(about, TermsActivity.class);
        Flow.click(about, "Privacy Policy");
        Flow.follow(about, ActivityPrivacyPolicy.class);
        Flow.click(about, "Licences");
        ActivityLicenses licences = Flow.follow(about, ActivityLicenses.class).get();
        assertTrue(Flow.text(licences, R.id.privacy_textView).contains("Apache License, Version 2.0"));
    }

    @Test
    public void screensOpenWithTheAdStandInAndNoInterstitial() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        Flow.addMedicine(main, "Alice", "Aspirin", null, "8:00");
        AdView banner = main.get().findViewById(R.id.adView);
        // The banner takes no height in tests, while the list still gets space on screen.
        assertEquals(0, banner.getHeight());
        assertTrue(main.get().findViewById(R.id.listView1).getHeight() > 0);
        shadowOf((ListView) main.get().findViewById(R.id.listView1)).performItemClick(0);
        Flow.follow(main.get(), Delet_medicine_or_modify.class);
        // Opening an entry starts the edit screen without showing an interstitial ad.
        assertFalse(main.get().is_interstitial_displayed);
    }
}
