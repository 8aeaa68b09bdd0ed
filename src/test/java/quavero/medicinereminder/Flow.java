/*
 * Helpers that drive the app's activities and services under Robolectric as a user or the system
 * would: they open screens, follow the intents a screen starts, find views by their shown text,
 * click, type and read the app's SQLite file. Most helpers idle the main looper after acting, so
 * work posted by handlers runs before the caller asserts. startAccepted passes the terms screen,
 * follows to MainActivity and waits for its progress bar to go. addMedicine chains menu, follow,
 * type, click and pickTimes, then pauses and resumes the list so it reloads. There is no shared
 * state beyond the DAY_BOXES constant.
 */
package quavero.medicinereminder;

import static org.robolectric.Shadows.shadowOf;

import ah_apps.medicinereminder.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app's screens as a user does, for the tests. */
final class Flow {
    /**
     * The seven day check boxes that addMedicine ticks when the caller passes null days; JobsTest
     * expects all seven stored as "7,1,2,3,4,5,6".
     */
    static final int[] DAY_BOXES = {R.id.sat_checkBox6, R.id.sun_checkBox7, R.id.mon_checkBox4,
            R.id.tue_checkBox3, R.id.wed_checkBox2, R.id.thu_checkBox1, R.id.fri_checkBox5};

    /**
     * Every member is static, so no instance is needed.
     */
    private Flow() {
    }

    /** Runs the main looper until the condition holds, while worker threads finish their work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 1000 times with a 10 ms sleep between polls, so a wait gives up after
        // about ten seconds plus the time spent idling.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs tasks that worker threads posted to the main looper, so the
            // condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives worker threads real time to progress, since idling only runs work
            // that is already queued.
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, and the idle then runs
        // anything those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The screen that the activity started last, opened as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Robolectric removes the intent from the queue as it is returned, so each started screen
        // can be followed once, and null means nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The match is on the fully qualified class name, and a mismatch fails with the unexpected
        // intent in the message.
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + next);
        }
        // The screen is opened with the very intent that was started, so its extras reach the new
        // activity.
        return open(screen, next);
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView or a subclass such as EditText or Button, or the cast
        // throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The alarm that AlarmManager holds for a medicine_data row, whose rowid is its request code. */
    static ScheduledAlarm alarmOfRow(AlarmManager alarmManager, int row) {
        // An alarm's PendingIntent request code is matched against the row, and the first match is
        // returned; null means no alarm is scheduled for that row.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == row) {
                return alarm;
            }
        }
        return null;
    }

    /** Runs the alarm service as Android does with its start intent; the device's default alarm sound plays. */
    static ServiceController<MediaPlayerAndVibratorService> runAlarmService(Intent start) {
        // ShadowMediaPlayer needs info registered for a data source before it can prepare and play
        // it; 600000 ms gives the default alarm sound ten minutes of length and 0 ms of
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // startCommand(0, 1) delivers the start intent with no flags and start id 1, as the first
        // start the system would send.
        return Robolectric.buildService(MediaPlayerAndVibratorService.class, start).create().startCommand(0, 1);
    }

    /** Starts the app from its launcher screen, accepts the terms and waits for the list. */
    static ActivityController<MainActivity> startAccepted() throws Exception {
        // A null intent opens the terms screen as the launcher would.
        ActivityController<AcceptTermsActivity> terms = open(AcceptTermsActivity.class, null);
        click(terms.get(), "Accept");
        ActivityController<MainActivity> main = follow(terms.get(), MainActivity.class);
        waitForList(main.get());
        return main;
    }

    static void waitForList(final MainActivity main) throws Exception {
        // The progress bar stops being visible once the list has loaded, and the view is read
        // again on each poll.
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
    }

    static void menu(Activity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar menu item is invoked directly, as if chosen by the user, without laying out
        // or clicking its view.
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Searches depth first, checking a view before its children in index order, and returns the
     * first TextView (Buttons included) whose text equals the given string exactly; returns null
     * when no view matches.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        // Only the activity window is searched, so text inside a dialog is not found here; for
        // dialogs, find is called on the dialog's own decor view.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        // The idle lets handlers posted by the click run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast covers AutoCompleteTextView fields too, since they extend EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the times on the set-times screen that the caller opened and returns its result. */
    static Intent pickTimes(Activity caller, String... times) {
        ActivityController<SetTimesActivity> setTimes = follow(caller, SetTimesActivity.class);
        ListView list = setTimes.get().findViewById(R.id.times_list);
        for (int i = 0; i < times.length; i++) {
            // Each time is "H:MM" in 24-hour form; for example "20:30" gives hour 20 and minute 30
            // for the picker, whatever format it displays.
            String[] parts = times[i].split(":");
            // Clicking slot i opens the time picker for that slot, so the i-th time fills the i-th
            // slot.
            shadowOf(list).performItemClick(i);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            // The positive button hands the picked time to the screen's listener.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        click(setTimes.get(), "OK");
        Intent result = shadowOf(setTimes.get()).getResultIntent();
        // Robolectric does not deliver activity results by itself, so the result is passed to the
        // caller's onActivityResult, matched to the request by the set-times intent.
        shadowOf(caller).receiveResult(setTimes.get().getIntent(), Activity.RESULT_OK, result);
        return result;
    }

    /** Adds a medicine through the add screen, checking the given day boxes (all when none). */
    static add_new_medicine addMedicine(ActivityController<MainActivity> main, String patient, String medicine,
                                        int[] days, String... times) throws Exception {
        menu(main.get(), R.id.action_add_new_medicine);
        final add_new_medicine add = follow(main.get(), add_new_medicine.class).get();
        type(add, R.id.patint_name_autoCompleteTextView2, patient);
        type(add, R.id.medicine_name_editText2, medicine);
        type(add, R.id.dose_autoCompleteTextView1, "1 tablet");
        // The number of doses equals the count of times, so the set-times screen shows exactly one
        // slot per time.
        type(add, R.id.number_of_doses_editText, Integer.toString(times.length));
        click(add, "Set times");
        pickTimes(add, times);
        // A null days array ticks all seven boxes.
        for (int id : days == null ? DAY_BOXES : days) {
            ((CheckBox) add.findViewById(id)).setChecked(true);
        }
        click(add, "Save");
        // The save counts as done once the add screen's progress dialog has closed.
        waitFor(() -> !add.progressDialog.isShowing());
        // Pausing and resuming MainActivity makes it reload its list, which waitForList then waits
        // for.
        main.pause().resume();
        waitForList(main.get());
        // The add screen is returned so callers can inspect the dialogs it showed, such as a
        // refusal.
        return add;
    }

    /** The rows of medicine_data, each as "patient|medicine|dose|doses|days|take_times|app_privit_time". */
    static List<String> rows() {
        // The database file is in the app's files directory; JobsTest checks that it exists once
        // MainActivity has started.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_database");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by rowid puts row 1 first, and rowids are the request codes that alarmOfRow
        // matches.
        Cursor c = db.rawQuery("select patient_name, medicine_name, dose, doses_per_day, days, take_times,"
                + " app_privit_time from medicine_data order by rowid", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            // Columns 1 to 6 follow the patient column, giving seven fields joined by '|'; a null
            // column after the first is appended as the text "null".
            for (int i = 1; i < 7; i++) {
                row.append('|').append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        // The cursor is closed before the database so no open cursor holds the file.
        db.close();
        return rows;
    }
}
