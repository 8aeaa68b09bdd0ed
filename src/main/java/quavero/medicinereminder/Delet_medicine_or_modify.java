package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

/**
 * Shows a stored medicine from intent extras and lets the user delete it or save edits. Both paths
 * re-create its database rows and alarms.
 */
public class Delet_medicine_or_modify extends AppCompatActivity {
    EditText patient_namEditText , medicine_namEditText , dosEditText , number_doses_per_dayEditText, how_takeEditText , notes_EditText ;
    LinearLayout take_times_buttonsLinearLayout ;
    CheckBox sat_CheckBox , sun_CheckBox , mon_CheckBox ,tue_CheckBox ,wed_CheckBox ,thu_CheckBox ,fri_CheckBox ;
    TextView time_of_taking_text_view ;
    Intent original_intent ;
    Handler handler ;
    ProgressDialog progressDialog ;
    /**
     * The keys used to exchange the dose count and the chosen times with SetTimesActivity.
     */
    final   String INTENT_DOSES_NUMBER_KEY = "INTENT_DOSES_NUMBER_KEY" , INTENT_RESULT_TIMES_KEY = "INTENT_RESULT_TIMES_KEY" ;
    String [] time_of_takeStrings = null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_modify_medicine);
        View ad_holder = findViewById(R.id.adView);
        AdsManager ads_manager = new AdsManager(this, ad_holder, null);
        ads_manager.start();
        original_intent = getIntent();
        // instantiate views
        //bind text views to their views
        handler = new Handler();
        progressDialog =  new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        patient_namEditText = findViewById(R.id.patient_name_editText1);
       medicine_namEditText = findViewById(R.id.medicine_name_editText2);
        dosEditText = findViewById(R.id.dose_editText1);
        number_doses_per_dayEditText = findViewById(R.id.number_of_doses_editText);
        take_times_buttonsLinearLayout = findViewById(R.id.taking_time);
        sat_CheckBox = findViewById(R.id.sat_checkBox6);
        sun_CheckBox = findViewById(R.id.sun_checkBox7);
        mon_CheckBox = findViewById(R.id.mon_checkBox4);
        tue_CheckBox = findViewById(R.id.tue_checkBox3);
        wed_CheckBox = findViewById(R.id.wed_checkBox2);
        thu_CheckBox = findViewById(R.id.thu_checkBox1);
        fri_CheckBox = findViewById(R.id.fri_checkBox5);
        how_takeEditText = findViewById(R.id.how_take_editText1);
        notes_EditText = findViewById(R.id.note_editText4);

        // set values for editText
        patient_namEditText.setText(original_intent.getStringExtra("patient_name"));
        medicine_namEditText.setText(original_intent.getStringExtra("medicine_name"));
        dosEditText.setText(original_intent.getStringExtra("dose"));
        // A missing extra shows "0", which validation later rejects.
        number_doses_per_dayEditText.setText(Integer.toString(original_intent.getIntExtra("number_doses_per_day" , 0)));
        how_takeEditText.setText(original_intent.getStringExtra("how_take"));
        notes_EditText.setText(original_intent.getStringExtra("notes"));
        String days_string = original_intent.getStringExtra("days");

        // check/uncheck checkboxes for each stored day
        if(days_string.contains(Integer.toString(Calendar.SATURDAY)))
            sat_CheckBox.setChecked(true);
        if(days_string.contains(Integer.toString(Calendar.SUNDAY)))
            sun_CheckBox.setChecked(true);
        if(days_string.contains(Integer.toString(Calendar.MONDAY)))
            mon_CheckBox.setChecked(true);
        if(days_string.contains(Integer.toString(Calendar.TUESDAY)))
            tue_CheckBox.setChecked(true);
        if(days_string.contains(Integer.toString(Calendar.WEDNESDAY)))
            wed_CheckBox.setChecked(true);
        if(days_string.contains(Integer.toString(Calendar.THURSDAY)))
            thu_CheckBox.setChecked(true);
        if(days_string.contains(Integer.toString(Calendar.FRIDAY)))
            fri_CheckBox.setChecked(true);

        // add pre-stored timings to a single string and display them to the user
        time_of_taking_text_view = findViewById(R.id.display_taking_time_textView5);
        // On recreation the bundle is used and the intent's times are ignored, because the user
        // may have picked new times before the restart.
        if(savedInstanceState != null) {
            time_of_takeStrings = savedInstanceState.getStringArray("times");
            String retrieved = savedInstanceState.getString("text");
            if (retrieved != null)
                time_of_taking_text_view.setText(retrieved);
        }else {
            String times_string = original_intent.getStringExtra("times_of_take");
            // The times arrive either as one comma-joined string or as a String array, depending
            // on which caller started this activity.
            if (times_string != null){// the times are stored in the original Intent as a comma-joined string
                time_of_takeStrings = times_string.split(",");
            }else {// times stored in the string array
                time_of_takeStrings = original_intent.getStringArrayExtra("times_of_take");
            }
            for (int i = 0; i < time_of_takeStrings.length; i++) {
                // Only one leading space is removed, so "08:00, 20:00" splits into "08:00" and
                // "20:00".
                if (time_of_takeStrings[i].startsWith(" ")) // there is space in the front of this String
                    time_of_takeStrings[i] = time_of_takeStrings[i].substring(1);
            }
            // Convert "13:14" to "1:14" and adds "AM" or "PM" label from the string resources
            // Also, join the time with comma
            StringBuilder timesStringBuilder = new StringBuilder();
            if (time_of_takeStrings != null) {

                for (int i = 0; i < time_of_takeStrings.length; i++) {
                    // The conversion returns a new string, so the stored array keeps its 24-hour
                    // values for saving. If conversion throws, the raw time is shown.
                    String time = time_of_takeStrings[i];
                    try {
                        time = convert_time_to_AM_PM(time);// add AM or PM to the time string
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timesStringBuilder.append(time);
                    if (i < time_of_takeStrings.length - 1)
                        timesStringBuilder.append(", ");
                        }
                 time_of_taking_text_view.setText(timesStringBuilder);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(time_of_takeStrings != null)
            outState.putStringArray("times" , time_of_takeStrings);
        // The display text and the times are saved so that both survive a configuration change
        // without re-reading the intent.
        outState.putString("text" , time_of_taking_text_view.getText().toString());
    }

    /**
     * Cancels every alarm for this patient and medicine, then deletes its rows. Each dose time has
     * its own row, and that row's rowid is the request code of its alarm (see the save loop). The
     * rowids must be read before the delete, because they are needed to rebuild the matching
     * PendingIntents.
     */
    public void remove_medicine(Intent intent){
        File app_file_directory=getFilesDir();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(app_file_directory, "app_database").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        String[] medicine_args = {String.valueOf(intent.getStringExtra("patient_name")), String.valueOf(intent.getStringExtra("medicine_name"))};
        Cursor cursor = database.rawQuery("select rowid from medicine_data where patient_name = ? and medicine_name = ? ", medicine_args);
        int row_id_index = cursor.getColumnIndex("rowid");

        // re-create the pending intent and cancel it
        Intent receiver_intent = new Intent(this, alarm_receiver.class); // reference to the notification receiver class
        AlarmManager alarm_manager = (AlarmManager) getSystemService(this.ALARM_SERVICE);
        while ( cursor.moveToNext() )
        {
            // This is rebuilt with the same component and request code as when it was scheduled.
            // PendingIntent matching ignores extras, so an intent with no extras still finds and
            // cancels the stored alarm.
            PendingIntent pending_intent = PendingIntent.getBroadcast(this, cursor.getInt(row_id_index), receiver_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm_manager.cancel(pending_intent); // cancel the alarm
        }


        //Remove medicine information from database
        cursor.close();
        database.delete("medicine_data", "patient_name = ? and medicine_name = ? ", medicine_args);
        database.close();

    }
    public void on_delete(View v){
          AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
        alert_builder.setIcon(R.drawable.delete);
        alert_builder.setTitle(R.string.delet_medicine);
        alert_builder.setMessage(R.string.are_you_want_delete_this_medicine);
        alert_builder.setNegativeButton(R.string.cancel, null);
        // if the ok button is clicked remove the medicine
        alert_builder.setPositiveButton(R.string.ok ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is shown on the UI thread before the background work starts. It is
                // dismissed through the handler.
                progressDialog.show();
                // a new thread for deleting the medicine and all its alarms
                    // to avoid blocking the main UI thread
                Thread deletThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        remove_medicine(original_intent);
                        // Dismissing and finish() must run on the UI thread, so they are posted to
                        // the handler created in onCreate. MainActivity.database_changed flags
                        // that the stored data changed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog.isShowing())
                                    progressDialog.dismiss();
                                MainActivity.database_changed = true;
                                finish(); // close the Activity
                            }
                        });
                    }
                });
                deletThread.start();
            }
        });
        alert_builder.show();
    }
    /** Update patient and medicine information in database if everything valid and entered by user*/
    public void on_save_changes(View v){
        // The duplicate check skips the medicine's own rows, so saving it under its unchanged
        // name is not reported as a repeat of itself. Its old rows and alarms are removed only
        // after the check passes.
        Thread updateThread = new Thread(new Runnable() {// save data into the database in a thread to avoid blocking the UI thread
            public void run() {
                // open database for read and write
                File app_file_directory = getFilesDir();
                SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(app_file_directory, "app_database").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                // if this patient_name is not in the database, then store it in the patient names database
                String[] columns = {"patient_name"};
                String patient_name = patient_namEditText.getText().toString();
                Cursor cursor = database.query("patient_names", columns, "patient_name = ? ", new String[]{patient_name}, null, null, null);
                // The patient name is inserted only when no row with that exact name exists yet.
                if (!cursor.moveToFirst()) {
                    ContentValues patient_values = new ContentValues(); // we put the value that we want to insert in this ContentValues object
                    patient_values.put("patient_name", patient_name);
                    database.insert("patient_names", null, patient_values);
                }
                // Check if this medicine name and patient name already exist
                cursor.close();
                // The match ignores case, so "Aspirin" and "aspirin" for the same patient count as
                // a repeat.
                cursor = database.rawQuery("select patient_name, medicine_name from medicine_data where patient_name" + " = ? COLLATE NOCASE and medicine_name = ? COLLATE NOCASE and not (patient_name = ? and medicine_name = ?)", new String[]{patient_name, medicine_namEditText.getText().toString(), String.valueOf(original_intent.getStringExtra("patient_name")), String.valueOf(original_intent.getStringExtra("medicine_name"))});
                if (cursor.moveToNext()) {
                    // show an AlertDialog that inform the user that this patient has entered medicine once already
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            AlertDialog.Builder alert_builder = new AlertDialog.Builder(Delet_medicine_or_modify.this);
                            alert_builder.setIcon(android.R.drawable.ic_dialog_alert);
                            alert_builder.setTitle(R.string.sorry);
                            alert_builder.setMessage(R.string.repeated_medicine);
                            alert_builder.setPositiveButton(R.string.ok, null);
                            alert_builder.show();
                                progressDialog.dismiss();
                        }
                    });
                    cursor.close();
                    database.close();
                    return;
                }
                // delete alarm and row for this medicine
                remove_medicine(original_intent);
                //store medicine information into the database
                StringBuilder days_string_buffer = new StringBuilder();// to store ther days numbers for each day checked by the user
                if (sat_CheckBox.isChecked()) {
                    // Saturday is 7 and Sunday is 1. Only Friday has no trailing comma. For
                    // example, Saturday, Monday and Friday give "7,2,6", and Sunday alone gives
                    // "1,".
                    days_string_buffer.append(Calendar.SATURDAY + ",");
                }
                if (sun_CheckBox.isChecked()) {
                    days_string_buffer.append(Calendar.SUNDAY + ",");
                }
                if (mon_CheckBox.isChecked()) {
                    days_string_buffer.append(Calendar.MONDAY + ",");
                }
                if (tue_CheckBox.isChecked()) {
                    days_string_buffer.append(Calendar.TUESDAY + ",");
                }
                if (wed_CheckBox.isChecked()) {
                    days_string_buffer.append(Calendar.WEDNESDAY + ",");
                }
                if (thu_CheckBox.isChecked()) {
                    days_string_buffer.append(Calendar.THURSDAY + ",");
                }
                if (fri_CheckBox.isChecked()) {// calendar.Friday = 6
                    days_string_buffer.append(Calendar.FRIDAY);
                }
                String days_string= days_string_buffer.toString();// used later to find the next selected day for each alarm
                // put values and write them into database
                ContentValues medicine_values = new ContentValues();
                medicine_values.put("patient_name", patient_namEditText.getText().toString());
                medicine_values.put("medicine_name", medicine_namEditText.getText().toString());
                medicine_values.put("dose", dosEditText.getText().toString());
                // This parse succeeds because the thread starts only after the same text passed
                // validation in on_save_changes.
                int number_of_doses_per_day = Integer.parseInt(number_doses_per_dayEditText.getText().toString());
                medicine_values.put("doses_per_day", number_of_doses_per_day);
                String how_take = how_takeEditText.getText().toString();
                medicine_values.put("how_take", how_take);
                medicine_values.put("notes", notes_EditText.getText().toString());
                medicine_values.put("days", days_string_buffer.toString());
                StringBuilder comma_joined_times = new StringBuilder(); // this string will hold all the times of each dose of the same medicine
                // Holds the id returned by each insert. These ids become the alarm request codes.
                long[] row_ids = new long[time_of_takeStrings.length] ;
                // join all times of medicine in one String
                for (int i = 0; i < time_of_takeStrings.length; i++) {
                    if (i == time_of_takeStrings.length - 1) {
                        comma_joined_times.append(time_of_takeStrings[i]);
                    } else {
                        comma_joined_times.append(time_of_takeStrings[i]).append(",");
                    }
                }
                // Every row stores the full list, for example "08:00,20:00", and its own single
                // time goes in take_times.
                medicine_values.put("app_privit_time", comma_joined_times.toString());
                // one row for each dose time
                for (int i = 0; i < time_of_takeStrings.length; i++) {
                    medicine_values.put("take_times", time_of_takeStrings[i]);
                    row_ids[i] = database.insert("medicine_data", null, medicine_values);
                    // The same ContentValues is reused for each row. Only take_times differs
                    // between rows.
                    medicine_values.remove("take_times");
                }
                database.close();
                //set alarm for next dose if possible
                // build a Calendar for each dose time of today
                Calendar[] calendars = new Calendar[time_of_takeStrings.length];

                for (int i = 0; i < calendars.length; i++) {
                    // Starts from now and sets today's hour and minute. For example, "20:30"
                    // becomes today at 20:30:00.
                    calendars[i] = Calendar.getInstance();
                    // split the time string to hour and min
                    int colon_index = time_of_takeStrings[i].indexOf(":");
                    String hour = time_of_takeStrings[i].substring(0, colon_index);
                    String min = time_of_takeStrings[i].substring(colon_index + 1);
                    calendars[i].set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    calendars[i].set(Calendar.MINUTE, Integer.parseInt(min));
                    calendars[i].set(Calendar.SECOND, 0);
                }

                Intent receiver_intent = new Intent();
                receiver_intent.setClass(Delet_medicine_or_modify.this, alarm_receiver.class); // reference to the notification receiver class
                receiver_intent.putExtra("patient_name", patient_namEditText.getText().toString());
                receiver_intent.putExtra("medicine_name", medicine_namEditText.getText().toString());
                receiver_intent.putExtra("days", days_string_buffer.toString());
                receiver_intent.putExtra("times_of_take", time_of_takeStrings);
                receiver_intent.putExtra("dose", dosEditText.getText().toString());
                receiver_intent.putExtra("how_take", how_takeEditText.getText().toString());
                receiver_intent.putExtra("notes", notes_EditText.getText().toString());
                receiver_intent.putExtra("number_doses_per_day", number_of_doses_per_day);
                for (int i = 0; i < calendars.length; i++) {

                    receiver_intent.putExtra("requestcode", (int) row_ids[i]);
                    AlarmManager alarm_manager = (AlarmManager) getSystemService(Delet_medicine_or_modify.ALARM_SERVICE);

                    // if current time passed alarm time, then set it for the next selected day
                    if (calendars[i].getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {

                        // set for next valid day
                        for (int x = 0; x < 7; x++) {
                            calendars[i].add(Calendar.DATE, 1);// move to next day
                            String next_day_int = Integer.toString(calendars[i].get(Calendar.DAY_OF_WEEK));// get int value of the checkbox for the next day of the current day selected by the user
                            if (days_string.contains(next_day_int)) {// if medicine exist in this day set alarm to it
                                break;
                            }
                            // else move to the next day until the new day exist in the selected days by the user
                        }// end for - loop for 1 week days to find the next valid day
                    }
                    // This extra reaches the show-activity intent below, which copies all receiver
                    // extras.
                    receiver_intent.putExtra("INTENT_EXTRA_ALARM_TIME_KEY", calendars[i].getTimeInMillis());
                    // The request code is the new row's id. remove_medicine rebuilds the
                    // PendingIntent from this id, so it must stay equal to the rowid that was
                    // inserted. It is created after this row's alarm time is on the intent.
                    PendingIntent pending_intent = PendingIntent.getBroadcast(Delet_medicine_or_modify.this, (int) row_ids[i], receiver_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // This intent carries a copy of the receiver extras. It opens this
                        // activity from the system alarm-clock UI, so "times_of_take" arrives as a
                        // String array, which is the else branch in onCreate.
                        Intent show_activity_receiver_intent = new Intent(Delet_medicine_or_modify.this, Delet_medicine_or_modify.class);
                        show_activity_receiver_intent.putExtras(receiver_intent);
                        PendingIntent show_activity = PendingIntent.getActivity(Delet_medicine_or_modify.this, (int) row_ids[i], show_activity_receiver_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendars[i].getTimeInMillis(), show_activity);
                        // From API 21, setAlarmClock fires exactly and shows the alarm to the
                        // user.
                        alarm_manager.setAlarmClock(info, pending_intent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On API 19 and 20, setExact fires once at the exact time.
                        alarm_manager.setExact(AlarmManager.RTC_WAKEUP, calendars[i].getTimeInMillis(), pending_intent);
                    } else {
                        // Below API 19, the alarm repeats every day.
                        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendars[i].getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending_intent);
                    }
                }// end for
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(Delet_medicine_or_modify.this , getResources().getString(R.string.changes_saved) , Toast.LENGTH_LONG).show();
                        MainActivity.database_changed = true;
                        finish();// close the Activity
                    }
                });
            }
        });
        // Non-numeric or empty input leaves 0, which fails the check below.
        int number_doses_per_day = 0;
        try{
            number_doses_per_day = Integer.parseInt(number_doses_per_dayEditText.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // if everything is valid, save the changes in the background thread
        if(time_of_takeStrings != null && patient_namEditText.getText().toString().length() > 0 && medicine_namEditText.getText().toString().length() > 0 && number_doses_per_dayEditText.getText().toString().length() > 0 && !number_doses_per_dayEditText.getText().toString().equals("0") && number_doses_per_day > 0 &&  time_of_takeStrings.length == number_doses_per_day){
            progressDialog.show();
            updateThread.start();
        }
        else if(patient_namEditText.getText().toString().length() < 1)
            Toast.makeText(this , getResources().getString(R.string.please_enter_patient_name) , Toast.LENGTH_LONG).show();
        else if(medicine_namEditText.getText().toString().length() < 1)
            Toast.makeText(this , getResources().getString(R.string.please_enter_medicine_name) , Toast.LENGTH_LONG).show();
        else if(!number_doses_per_dayEditText.getText().toString().equals("0") && number_doses_per_dayEditText.getText().toString().length() >= 1 && number_doses_per_day >= 1) {
            if(time_of_takeStrings == null) {
                Toast.makeText(this, getResources().getString(R.string.please_set_time_for_each_dose), Toast.LENGTH_LONG).show();
            }
            else if(time_of_takeStrings != null && time_of_takeStrings.length != number_doses_per_day) {
                Toast.makeText(this, getResources().getString(R.string.please_set_the_new_medicine_taking_times), Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(this , getResources().getString(R.string.please_enter_valid_doses_per_day) , Toast.LENGTH_LONG).show();
    }
    public void on_set_times(View v){
        String doses = number_doses_per_dayEditText.getText().toString();
        if(doses.length() > 0){
            int doses_num = 0 ;
            try {
                doses_num = Integer.parseInt(doses);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(doses_num > 0){
                Intent set_time_intent = new Intent(this , SetTimesActivity.class );
                set_time_intent.putExtra(INTENT_DOSES_NUMBER_KEY , doses_num);
                // Request code 7 must match the check in onActivityResult.
                startActivityForResult(set_time_intent , 7 );
            }else Toast.makeText(this , R.string.please_enter_valid_doses_per_day , Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this , R.string.please_enter_valid_doses_per_day , Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 7){// SetTimesActivity to get the times
            if(resultCode == RESULT_OK ){
                // New times replace the loaded ones, and the label is rebuilt from them. If the
                // result has no times, the array becomes null and the label empty.
                time_of_takeStrings = data.getStringArrayExtra(INTENT_RESULT_TIMES_KEY);
                // build String from medicine times for the text view
                StringBuilder timesStringBuilder = new StringBuilder();
                if (time_of_takeStrings != null) {

                    for (int i = 0; i < time_of_takeStrings.length; i++) {
                        String time = time_of_takeStrings[i];
                        try {
                            time = convert_time_to_AM_PM(time);// add AM or PM to the time string
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        timesStringBuilder.append(time);
                        if (i < time_of_takeStrings.length - 1)
                            timesStringBuilder.append(", ");
                    }
                }
                time_of_taking_text_view.setText(timesStringBuilder);
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Converts "HH:mm" to 12-hour text. For example, "13:14" becomes "1:14 PM", "00:05" becomes
     * "12:05 AM", "12:30" becomes "12:30 PM", and "09:00" becomes "09:00 AM" with its zero kept. A
     * time with no colon or a non-numeric hour throws, and callers catch this.
     */
    private String convert_time_to_AM_PM(String time){
        StringBuilder b = new StringBuilder();
        int colon_index = time.indexOf(":");// the first occurrence index
        String hour = time.substring(0 , colon_index);
        String min = time.substring(colon_index + 1);
        int hour_int = Integer.parseInt(hour);
        if(hour_int > 12) {
            b.append(hour_int - 12);
            b.append(":").append(min).append(" ").append(getResources().getString(R.string.pm));
        }
        else if(hour_int == 12) {
            b.append(time);
            b.append(" ").append(getResources().getString(R.string.pm));
        }
        else if(hour_int == 0) {
            b.append(12).append(":").append(min).append(" ").append(getResources().getString(R.string.am));
        }
        else {
            b.append(time);
            b.append(" ").append(getResources().getString(R.string.am));
        }
        return b.toString();
    }


}
