/*
 * Robolectric tests that drive the app's screens, alarm receiver, alarm service and settings
 * through their real entry points, and check the rules behind them. They cover how taking times
 * are shown in 12-hour form, which day an alarm lands on, which inputs are refused, how the
 * alarm-period setting is stored and moved, and which dialogs appear when the alarm channel is
 * turned down. Each test starts from the application, system services and default preferences held
 * in the fields, acts through the Flow helpers, and reads results back from Robolectric shadows.
 * Several expected values are computed from the wall clock at run time.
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
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** The rules that the jobs rest on: times, alarm days, field checks, settings and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Indexed by Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, so index 0 is only
     * filler; for example Calendar.MONDAY, 2, gives R.id.mon_checkBox4. The numbers in the
     * checkbox ids do not follow weekday order, so this table is the only link between a day and
     * its box.
     */
    private static final int[] DAY_OF_WEEK_BOX = {0, R.id.sun_checkBox7, R.id.mon_checkBox4, R.id.tue_checkBox3,
            R.id.wed_checkBox2, R.id.thu_checkBox1, R.id.fri_checkBox5, R.id.sat_checkBox6};

    /**
     * Builds the extras of a stored medicine as the screens read them; number_doses_per_day is the
     * count of comma-separated times, so "8:00, 20:00" gives 2. Callers that feed the receiver or
     * service replace times_of_take with a String[].
     */
    private static Intent medicine(String times, String days) {
        return new Intent().putExtra("patient_name", "Alice").putExtra("medicine_name", "Aspirin")
                .putExtra("dose", "1 tablet").putExtra("number_doses_per_day", times.split(",").length)
                .putExtra("times_of_take", times).putExtra("days", days).putExtra("how_take", "").putExtra("notes", "");
    }

    /**
     * Reads the body text of a dialog through the platform's standard message view id.
     */
    private static String message(Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Deletes channel "1" and creates a new one with the same name and the given importance. The
     * channel must already exist, or getName fails on a null channel.
     */
    private void setAlarmChannelImportance(int importance) {
        NotificationChannel channel = notificationManager.getNotificationChannel("1");
        notificationManager.deleteNotificationChannel("1");
        NotificationChannel changed = new NotificationChannel("1", channel.getName(), importance);
        notificationManager.createNotificationChannel(changed);
    }

    /**
     * Starts the alarm service for a daily 8:00 medicine with request code 4; the reposting test
     * later looks up notification 4, the same number.
     */
    private ServiceController<MediaPlayerAndVibratorService> runAlarmService() {
        Intent start = new Intent(app, MediaPlayerAndVibratorService.class).putExtras(medicine("8:00", "1,2,3,4,5,6,7"))
                .putExtra("times_of_take", new String[]{"8:00"}).putExtra("requestcode", 4);
        return Flow.runAlarmService(start);
    }

    @Test
    public void addAndEditScreensLabelTimesWithAmAndPm() throws Exception {
        Flow.startAccepted();
        add_new_medicine add = Flow.open(add_new_medicine.class, null).get();
        Flow.type(add, R.id.number_of_doses_editText, "4");
        Flow.click(add, "Set times");
        // Set times starts another activity for a result; the test hands back four 24-hour times
        // by hand, as that activity's reply.
        Intent setTimes = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(setTimes, Activity.RESULT_OK, new Intent()
                .putExtra("INTENT_RESULT_TIMES_KEY", new String[]{"0:15", "12:05", "13:05", "9:00"}));
        // Trace: "0:15" becomes 12:15 AM, "12:05" keeps 12 but gets PM, and "13:05" becomes 1:05
        // PM; the times stay in the order given and are not sorted.
        assertEquals("12:15 AM, 12:05 PM, 1:05 PM, 9:00 AM", Flow.text(add, R.id.display_taking_time_textView5));

        // The edit screen gets the stored form, with ", " between times and days "1," with a
        // trailing comma, and must label the times the same way.
        Intent stored = medicine("0:15, 12:05, 13:05, 9:00", "1,");
        Delet_medicine_or_modify edit = Flow.open(Delet_medicine_or_modify.class, stored).get();
        assertEquals("12:15 AM, 12:05 PM, 1:05 PM, 9:00 AM", Flow.text(edit, R.id.display_taking_time_textView5));
    }

    @Test
    public void pastTimeMovesToTheNextListedDayOrAWeekLaterWithNoDay() throws Exception {
        ActivityController<MainActivity> main = Flow.startAccepted();
        // The box ticked is the weekday two days ahead, so a 0:00 alarm, already past today, must
        // skip today and tomorrow and land on that day.
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        int box = DAY_OF_WEEK_BOX[inTwoDays.get(Calendar.DAY_OF_WEEK)];
        Flow.addMedicine(main, "Alice", "Aspirin", new int[]{box}, "0:00");
        // With no day ticked, the past 0:00 time is expected seven days from now.
        Flow.addMedicine(main, "Alice", "Vitamin", new int[0], "0:00");

        Calendar listedDay = Calendar.getInstance();
        listedDay.setTimeInMillis(Flow.alarmOfRow(alarmManager, 1).triggerAtTime);
        assertEquals(inTwoDays.get(Calendar.DAY_OF_YEAR), listedDay.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, listedDay.get(Calendar.HOUR_OF_DAY));
        Calendar weekLater = Calendar.getInstance();
        weekLater.setTimeInMillis(Flow.alarmOfRow(alarmManager, 2).triggerAtTime);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 7);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), weekLater.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void alarmDueWithinTheLastMinuteIsKeptWhenOldAlarmsAreKept() throws Exception {
        Flow.startAccepted();
        // The time string holds minutes only, so within five seconds of the next minute the test
        // waits six seconds to start in a fresh minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(6000);
        }
        Calendar now = Calendar.getInstance();
        // Minutes are not zero-padded, so 9:05 gives "9:5".
        String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.database_path_String, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into medicine_data values ('Alice', 'Aspirin', '1', 1, '', '1,2,3,4,5,6,7', 'old', ?, ?)",
                new Object[]{time, time});
        // The first call schedules an alarm from the row whose notes are "old"; the update then
        // changes only the notes.
        assertTrue(StaticFunctions.setAlarms(app, true));
        db.execSQL("update medicine_data set notes = 'new'");
        db.close();

        // Passing false keeps the alarm already set within this minute, so its saved intent still
        // carries "old"; passing true again rebuilds it from the updated row.
        assertTrue(StaticFunctions.setAlarms(app, false));
        ScheduledAlarm kept = Flow.alarmOfRow(alarmManager, 1);
        assertEquals("old", shadowOf(kept.operation).getSavedIntent().getStringExtra("notes"));
        assertTrue(StaticFunctions.setAlarms(app, true));
        ScheduledAlarm replaced = Flow.alarmOfRow(alarmManager, 1);
        assertEquals("new", shadowOf(replaced.operation).getSavedIntent().getStringExtra("notes"));
    }

    @Test
    public void alarmPlaysOnlyOnAListedDay() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Wraps Saturday to Sunday: 3 gives 4, and 7 gives 1.
        int tomorrow = today % 7 + 1;
        Intent alarm = medicine("8:00", Integer.toString(tomorrow)).putExtra("times_of_take", new String[]{"8:00"})
                .putExtra("requestcode", 1).setComponent(new ComponentName(app, alarm_receiver.class));
        app.sendBroadcast(alarm);
        // Idling the main looper delivers the queued broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Once today is in the list, even second in "tomorrow,today", the receiver starts the
        // service.
        app.sendBroadcast(alarm.putExtra("days", tomorrow + "," + today));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void addEditAndSetTimesCheckTheirFields() throws Exception {
        Flow.startAccepted();
        add_new_medicine add = Flow.open(add_new_medicine.class, null).get();
        // The checks run in order: patient name, then medicine name, then doses per day.
        Flow.click(add, "Save");
        assertEquals("Please enter the patient name", ShadowToast.getTextOfLatestToast());
        Flow.type(add, R.id.patint_name_autoCompleteTextView2, "Alice");
        Flow.click(add, "Save");
        assertEquals("Please enter the medicine name", ShadowToast.getTextOfLatestToast());
        Flow.type(add, R.id.medicine_name_editText2, "Aspirin");
        Flow.type(add, R.id.number_of_doses_editText, "0");
        Flow.click(add, "Save");
        assertEquals("Please enter a valid number of doses per day", ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next assert can pass only on a toast raised by Set times, not
        // one left over from Save.
        ShadowToast.reset();
        Flow.type(add, R.id.number_of_doses_editText, "two");
        Flow.click(add, "Set times");
        assertEquals("Please enter a valid number of doses per day", ShadowToast.getTextOfLatestToast());
        // A refused count starts no times screen and stores no row.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(Flow.rows().isEmpty());

        SetTimesActivity noDoses = Flow.open(SetTimesActivity.class, null).get();
        // Opened with no extras, the times screen finishes at once.
        assertTrue(noDoses.isFinishing());

        Delet_medicine_or_modify edit = Flow.open(Delet_medicine_or_modify.class, medicine("8:00, 20:00", "1,")).get();
        // Raising the dose count from 2 to 3 without setting new times is refused.
        Flow.type(edit, R.id.number_of_doses_editText, "3");
        Flow.click(edit, "Save changes");
        assertEquals("Please set the taking times for the new number of doses", ShadowToast.getTextOfLatestToast());
        Flow.type(edit, R.id.medicine_name_editText2, "");
        Flow.click(edit, "Save changes");
        assertEquals("Please enter the medicine name", ShadowToast.getTextOfLatestToast());
        // The edit screen stays open after each refused save.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void alarmPeriodDialogRefusesValuesOutOfRange() {
        AppSettings settings = Flow.open(AppSettings.class, null).get();
        // 0.02 itself is refused, so the lower bound is exclusive; 2001 is over the 2000 maximum;
        // "0", "." and the empty string all give the generic message.
        String[][] cases = {{"0.02", "The value must be more than 0.02"}, {"2001", "The maximum accepted value is 2000"},
                {"0", "Invalid value"}, {".", "Invalid value"}, {"", "Invalid value"}};
        for (String[] c : cases) {
            Flow.click(settings, "Alarm period in minutes");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) Flow.find(dialog.getWindow().getDecorView(), "1.0")).setText(c[0]);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The input is the assert message, so a failing case names itself.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // No refused value is ever written under the float key.
        assertFalse(preferences.contains(app.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY)));
    }

    @Test
    public void oldPeriodSettingMovesOnlyWholeMinutesAndNeverOverAFloat() throws Exception {
        String old = app.getString(R.string.alarm_period_pref_key);
        String key = app.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY);
        // The old string setting "1.5" keeps only its whole part: it becomes 1f, and the old key
        // is removed.
        preferences.edit().putString(old, "1.5").commit();
        Flow.startAccepted();
        assertEquals(1f, preferences.getFloat(key, 0), 0);
        assertFalse(preferences.contains(old));

        // When the float key already holds 7, the old "4" is dropped without overwriting it.
        preferences.edit().putString(old, "4").putFloat(key, 7).commit();
        Flow.open(MainActivity.class, null);
        assertEquals(7f, preferences.getFloat(key, 0), 0);
        assertFalse(preferences.contains(old));
    }

    @Test
    public void serviceKeepsThePeriodFloorAndSetsTheVolumeAsAPercentage() {
        // 0.001 minutes is 0.06 seconds; the asserts below show the service still runs a full 1000
        // ms. A volume of 100 means 100 percent, so the alarm stream is set to its maximum.
        preferences.edit().putFloat(app.getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY), 0.001f)
                .putInt(app.getString(R.string.ALAR_VOLUME_INT_PREF_KEY), 100).commit();
        MediaPlayerAndVibratorService service = runAlarmService().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // At 999 ms the service is still running, and one more millisecond stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void plainNotificationBySettingIsPostedAgainWhenTheAlarmStopsItself() {
        // Turns the full-screen alarm off and sets low priority, so the foreground notification
        // has no full-screen intent and carries two actions.
        preferences.edit().putBoolean(app.getString(R.string.FULL_SCREEN_ALARM_PREF_KEY), false)
                .putInt(app.getString(R.string.NOTE_PRIORITY_PREF_KEY), Notification.PRIORITY_LOW).commit();
        MediaPlayerAndVibratorService service = runAlarmService().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNull(shown.fullScreenIntent);
        assertEquals(Notification.PRIORITY_LOW, shown.priority);
        assertEquals(2, shown.actions.length);

        // Once a minute has passed on the looper, the notification is posted again under id 4
        // without the ongoing flag, so it no longer stays pinned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Notification reposted = shadowOf(notificationManager).getNotification(4);
        assertNotNull(reposted);
        assertEquals(0, reposted.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void blockedChannelGetsADialogThatOpensItsSettings() throws Exception {
        // The channel is turned off before the list screen starts, so its startup check sees the
        // change.
        setAlarmChannelImportance(NotificationManager.IMPORTANCE_NONE);
        ActivityController<MainActivity> main = Flow.startAccepted();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).contains("channel is turned off"));
        // The positive button opens the system settings page for channel "1".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("1", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // After a reset, pause and resume bring the dialog back, so the check runs on each resume
        // while the channel stays off.
        ShadowDialog.reset();
        main.pause().resume();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lowChannelWarnsThatTheFullScreenOrPopUpAlarmCannotWork() throws Exception {
        setAlarmChannelImportance(NotificationManager.IMPORTANCE_LOW);
        Flow.startAccepted();
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(message(fullScreen).contains("The full screen alarm can not work"));
        // The full-screen warning cannot be dismissed; the pop-up warning below can.
        assertFalse(shadowOf(fullScreen).isCancelable());

        // With the full-screen alarm off, a second start of the list screen shows the pop-up text
        // instead.
        preferences.edit().putBoolean(app.getString(R.string.FULL_SCREEN_ALARM_PREF_KEY), false).commit();
        Flow.open(MainActivity.class, null);
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(message(popUp).contains("The pop-up notification can not work"));
        assertTrue(shadowOf(popUp).isCancelable());
    }

    @Test
    public void alarmStartingOverTheListWithTheChannelBlockedOffersToStopIt() throws Exception {
        Flow.startAccepted();
        // The channel is turned off only after the list screen is up, so the dialog comes from the
        // alarm starting; its Stop alarm button stops the service.
        setAlarmChannelImportance(NotificationManager.IMPORTANCE_NONE);
        runAlarmService();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stop alarm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaPlayerAndVibratorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void emptyListCancelsThePeriodicJob() throws Exception {
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A periodic job with id 2, every 3 * 60 * 60 * 1000 = 10,800,000 ms (three hours), is
        // scheduled by hand; starting with no medicines stored must cancel it.
        jobScheduler.schedule(new JobInfo.Builder(2, new ComponentName(app, MyJobService.class))
                .setPeriodic(3 * 60 * 60 * 1000).build());
        Flow.startAccepted();
        assertNull(jobScheduler.getPendingJob(2));
    }
}
