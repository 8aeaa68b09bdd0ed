/*
 * Screen that collects a patient, medicine, dose, doses per day, weekdays and intake times, stores
 * them in the SQLite database at MainActivity.database_path_String and schedules one alarm for
 * each intake time. on_set_times opens SetTimesActivity with the dose count, and onActivityResult
 * stores the returned hour:minute strings in time_of_takeStrings, which on_save reads later.
 * Database work runs on plain threads, and results come back to the views through handler, which
 * is created on the main thread in onCreate. on_save inserts one medicine_data row for each time
 * and uses that row id as the request code for the time's broadcast to alarm_receiver.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class add_new_medicine extends AppCompatActivity {

    /**
     * Holds the doses per day. Both on_set_times and on_save parse its text, and text that is not
     * a number is treated as 0.
     */
    EditText number_of_dses_EditText;
    Handler handler;
    /**
     * Built on the loader thread in onCreate, but attached to the patient name field only inside a
     * runnable posted to the main thread.
     */
    ArrayAdapter<String> patient_names_Adapter;
    AutoCompleteTextView patient_nameAutoCompleteTextView;
    AutoCompleteTextView  dose_AutoCompleteTextView;
    EditText medicine_EditText;

    /**
     * Extra keys shared with SetTimesActivity: the first sends the dose count, and the second
     * carries back the chosen times.
     */
    final String INTENT_DOSES_NUMBER_KEY="INTENT_DOSES_NUMBER_KEY";
    final String INTENT_RESULT_TIMES_KEY="INTENT_RESULT_TIMES_KEY";
    TextView time_of_taking_text_view;
    /**
     * Times picked in SetTimesActivity, as 24-hour hour:minute strings. Stays null until a result
     * arrives or a saved state restores it, and on_save refuses to save while it is null or empty.
     */
    String [] time_of_takeStrings=null;
    /**
     * Shown while on_save works in the background. It is not cancelable, so it stays up until a
     * runnable posted from the save thread dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_medicine);

        View adView=findViewById(R.id.adView);
        AdsManager adsManager=new AdsManager(this,adView,null);
        adsManager.start();

        number_of_dses_EditText=findViewById(R.id.number_of_doses_editText);
        patient_nameAutoCompleteTextView=findViewById(R.id.patint_name_autoCompleteTextView2);
        dose_AutoCompleteTextView=findViewById(R.id.dose_autoCompleteTextView1);
        medicine_EditText=findViewById(R.id.medicine_name_editText2);

        handler=new Handler();
        time_of_taking_text_view=findViewById(R.id.display_taking_time_textView5);

        //creating adapter for dose spinner
        String [] doses=this.getResources().getStringArray(R.array.dose);
        ArrayAdapter<String> dose_Adapter=new ArrayAdapter<>(this, R.layout.list_textview,doses);
        dose_AutoCompleteTextView.setAdapter(dose_Adapter);
        // A lower threshold than the patient name field's 2, so dose suggestions appear after less
        // typing.
        dose_AutoCompleteTextView.setThreshold(0);

        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.wait));


        //creating adapter for patient name autocomplete spinner
        Runnable task=new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread so the query does not block the UI. The cursor and
                // database are closed before the adapter is built.
                SQLiteDatabase db=SQLiteDatabase.openDatabase(MainActivity.database_path_String,null,SQLiteDatabase.OPEN_READONLY);
                Cursor cursor_patient=db.query("patient_names",new String[]{"patient_name"},
                        null,null,null,null,null);
                ArrayList<String>  patient_names_List =new ArrayList<>();
                int nameIndex=cursor_patient.getColumnIndex("patient_name");
                while(cursor_patient.moveToNext())
                {
                    patient_names_List.add(cursor_patient.getString(nameIndex));
                }
                cursor_patient.close();
                db.close();
                // Views may only be changed on the main thread, so only the adapter is created
                // here and the posted runnable attaches it.
                patient_names_Adapter =new ArrayAdapter<>(add_new_medicine.this,R.layout.list_textview,patient_names_List);

                //post on UI thread after getting data from database
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        patient_nameAutoCompleteTextView.setAdapter(patient_names_Adapter);
                        patient_nameAutoCompleteTextView.setThreshold(2);
                    }
                });
            }
        };
        (new Thread(task)).start();

        // On recreation, restores the times and their display text saved by onSaveInstanceState,
        // so on_save still has the times without reopening SetTimesActivity.
        if(savedInstanceState!=null)
        {
            time_of_takeStrings=savedInstanceState.getStringArray("times");
            String time_text=savedInstanceState.getString("text");
            if(time_text!=null)
            {
                time_of_taking_text_view.setText(time_text);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Times are stored only once they have been chosen. The display text is always stored, so
        // a restore with no times still gets its text back.
        if(time_of_takeStrings!=null)
        outState.putStringArray("times",time_of_takeStrings);
        outState.putString("text",time_of_taking_text_view.getText().toString());
    }

    public void on_set_times(View view) {
        //start SetTimesActivity where user sets times of taking the medicine
        //for the entered number of doses per day

        String doses_per_day_String=number_of_dses_EditText.getText().toString();
        if(doses_per_day_String.length()>0)
        {
            // A failed parse leaves 0, so text such as "abc" or "2.5" ends at the same toast as an
            // empty field.
            int doses_per_day=0;
            try
            {
                doses_per_day=Integer.parseInt(doses_per_day_String);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            if(doses_per_day>0)
            {
                Intent set_times_intent=new Intent(this,SetTimesActivity.class);
                set_times_intent.putExtra(INTENT_DOSES_NUMBER_KEY,doses_per_day);
                // Request code 7 is the value onActivityResult matches to read the returned times.
                startActivityForResult(set_times_intent,7);
            }
            else
            {
                Toast.makeText(this,R.string.please_enter_valid_doses_per_day,Toast.LENGTH_LONG).show();
            }

        }
        else
        {
            Toast.makeText(this,R.string.please_enter_valid_doses_per_day,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass. A canceled result keeps the previous times and
        // text.
        if(requestCode==7)
        {
            if(resultCode== RESULT_OK)
            {

                // Replaces any earlier times. The display becomes a comma-separated list, e.g.
                // {"8:30","20:00"} gives "8:30 am, 8:00 pm" with the app's am/pm strings.
                time_of_takeStrings=data.getStringArrayExtra(INTENT_RESULT_TIMES_KEY);
                //make the time edit text string
                StringBuilder sb=new StringBuilder();
                if(time_of_takeStrings!=null)
                {
                    String increment_String;
                    for(int i=0;i<time_of_takeStrings.length;i++)
                    {
                        increment_String=time_of_takeStrings[i];
                        // If a time cannot be converted, the raw string is shown, so one bad entry
                        // does not stop the rest of the list.
                        try {
                            increment_String=convert_time_to_AM_PM(increment_String);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        sb.append(increment_String);
                        // A separator goes only between entries, never after the last one.
                        if(i<time_of_takeStrings.length-1)
                        {
                            sb.append(", ");
                        }
                    }
                    time_of_taking_text_view.setText(sb);

                }
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a 24-hour hour:minute string into 12-hour form with localized am/pm suffixes, copying
     * the minutes as written. It throws if there is no colon or the hour is not an integer, and
     * onActivityResult catches that.
     */
    private String convert_time_to_AM_PM(String time)
    {
        int index_of_colon;
        StringBuilder sb=new StringBuilder();
        index_of_colon=time.indexOf(":");
        //take string of hour
         String hour_String=time.substring(0,index_of_colon);
        String minute_String=time.substring(index_of_colon+1);
        int hour=Integer.parseInt(hour_String);

        //change hour to am or pm
        if(hour>12)
        {
            // Hours 13 to 23 lose 12, e.g. "13:05" becomes "1:05 pm".
            sb.append(hour-12);
            sb.append(":");
            sb.append(minute_String);
            sb.append(" ");
            sb.append(getResources().getString(R.string.pm));
        }
        else if (hour==12)
        {
            // Noon keeps its text, e.g. "12:15" becomes "12:15 pm".
            sb.append(time);
            sb.append(" ");
            sb.append(getResources().getString(R.string.pm));

        }
        else if (hour==0)
        {
            // Midnight is shown as 12, e.g. "0:30" becomes "12:30 am".
            sb.append("12");
            sb.append(":");
            sb.append(minute_String);

            sb.append(" ");
            sb.append(getResources().getString(R.string.am));

        }
        else
        {
            // Hours 1 to 11 keep their text, e.g. "9:00" becomes "9:00 am".
            sb.append(time);
            sb.append(" ");
            sb.append(getResources().getString(R.string.am));

        }

        return sb.toString();
    }

    /**
     * Validation runs on the main thread, and the database and alarm work then runs on a
     * background thread. The screen closes only after the save completes. A duplicate medicine
     * leaves the screen open with an alert.
     */
    public void on_save(View view) {
        //validate the entered values, add the patient name if it is new,
        //refuse a medicine that already exists for the patient,
        //otherwise add a record for each time of taking and set its alarm
        final CheckBox sat_checkBox=findViewById(R.id.sat_checkBox6);
        final CheckBox sun_CheckBox=findViewById(R.id.sun_checkBox7);
        final CheckBox  mon_CheckBox=findViewById(R.id.mon_checkBox4);
        final CheckBox tue_CheckBox=findViewById(R.id.tue_checkBox3);
        final CheckBox wed_CheckBox=findViewById(R.id.wed_checkBox2);
        final CheckBox thu_CheckBox=findViewById(R.id.thu_checkBox1);
        final CheckBox fri_CheckBox=findViewById(R.id.fri_checkBox5);

        //test if the user enter legal values in each mand
        String doses_per_day_String=number_of_dses_EditText.getText().toString();
        // A failed parse leaves 0, which the check below rejects.
        int doses_per_day=0;
        try
        {
            doses_per_day=Integer.parseInt(doses_per_day_String);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any missing value stops the save. The nested checks only choose which message to show,
        // in this order: patient name, medicine name, doses per day.
        if(time_of_takeStrings==null||time_of_takeStrings.length<=0 || patient_nameAutoCompleteTextView.getText().toString().length()<=0 ||medicine_EditText.getText().toString().length()<=0
                || doses_per_day_String.length()<=0 ||doses_per_day_String.equals("0")||doses_per_day<=0)
        {
            if(patient_nameAutoCompleteTextView.getText().toString().length()<1)
            {
                Toast.makeText(this,getResources().getString(R.string.please_enter_patient_name),Toast.LENGTH_LONG).show();
                return;
            }
            if(medicine_EditText.getText().toString().length()<1)
            {
                Toast.makeText(this,getResources().getString(R.string.please_enter_medicine_name),Toast.LENGTH_LONG).show();
                return;
            }
            if(doses_per_day_String.equals("0")|| doses_per_day_String.length()<1 || doses_per_day <1)
            {
                Toast.makeText(this,getResources().getString(R.string.please_enter_valid_doses_per_day),Toast.LENGTH_LONG).show();
                return;
            }
            return;
        }

        //complete the test and put database operations in separated thread
        progressDialog.show();
        // The checkboxes are final so this runnable can read them. The progress dialog shown above
        // stays until a runnable posted from this thread dismisses it.
        Thread save_thread=new Thread(new Runnable() {
            @Override
            public void run() {
                EditText how_take_EditText=findViewById(R.id.how_take_editText1) ;
                EditText note_EditText=findViewById(R.id.note_editText4) ;

                // Opened read-write because both the patient name and the medicine rows may be
                // inserted.
                SQLiteDatabase db=SQLiteDatabase.openDatabase(MainActivity.database_path_String,null,SQLiteDatabase.OPEN_READWRITE);
                String [] columns={"patient_name"};
                String name_String=patient_nameAutoCompleteTextView.getText().toString();

                //check first if the patient in database
                Cursor cursor=db.query("patient_names",columns,"patient_name = ? ",
                        new String[]{name_String},null,null,null);
                // Exact-match lookup. A name not yet in patient_names is inserted, so it appears
                // in the name suggestions the next time this screen loads.
                if(!cursor.moveToFirst())
                {
                    //the patient is not in database, add him
                    ContentValues contentValues=new ContentValues();
                    contentValues.put("patient_name",name_String);
                    db.insert("patient_names",null,contentValues);
                }
                cursor.close();

                //check if medicine exist and give alert to user if it exist
                String sql_check_medicine="select patient_name, medicine_name from medicine_data"+
                        " where patient_name = ? COLLATE NOCASE and medicine_name = ? COLLATE NOCASE";
                // COLLATE NOCASE makes the duplicate test ignore case, so a stored "aspirin"
                // blocks a new "Aspirin" for the same patient. The patient name inserted above
                // stays even when this check stops the save.
                Cursor cursor_exist_medicine=db.rawQuery(sql_check_medicine,
                        new String[]{name_String,medicine_EditText.getText().toString()});
                if(cursor_exist_medicine.moveToNext())
                {
                    // The alert must be built on the main thread, so it is posted and the dialog
                    // is dismissed there. This thread closes its cursor and database, then returns
                    // without inserting or scheduling anything.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder  builder=new AlertDialog.Builder(add_new_medicine.this);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle(R.string.sorry);
                            builder.setMessage(R.string.repeated_medicine);
                            builder.setPositiveButton(R.string.ok,null);
                            builder.show();
                            progressDialog.dismiss();
                        }
                    });

                    cursor_exist_medicine.close();
                    db.close();
                    return;
                }
                cursor_exist_medicine.close();
                // put medicine data in new row in medicine data base
                StringBuilder days_StringBuilder=new StringBuilder();
                // Codes follow Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, so the
                // alarm code can match them against Calendar weekdays. For example, checking
                // Saturday, Monday and Friday gives "7,2,6", and checking no day gives an empty
                // string.
                if(sat_checkBox.isChecked())
                    days_StringBuilder.append("7,");
                if(sun_CheckBox.isChecked())
                    days_StringBuilder.append("1,");
                if(mon_CheckBox.isChecked())
                    days_StringBuilder.append("2,");
                if(tue_CheckBox.isChecked())
                    days_StringBuilder.append("3,");
                if(wed_CheckBox.isChecked())
                    days_StringBuilder.append("4,");
                if(thu_CheckBox.isChecked())
                    days_StringBuilder.append("5,");
                if(fri_CheckBox.isChecked())
                    days_StringBuilder.append("6");
                String days=days_StringBuilder.toString();
                ContentValues contentValues=new ContentValues();
                contentValues.put("patient_name",patient_nameAutoCompleteTextView.getText().toString());
                contentValues.put("medicine_name",medicine_EditText.getText().toString());
                contentValues.put("dose",dose_AutoCompleteTextView.getText().toString());
                // Parsed again from the field. This is the same text that passed validation above.
                int doses_perday_int=Integer.parseInt(number_of_dses_EditText.getText().toString());
                contentValues.put("doses_per_day",doses_perday_int);
                contentValues.put("how_take",how_take_EditText.getText().toString());
                contentValues.put("notes",note_EditText.getText().toString());
                //put days in table as string of comma separated numbers and we will parse it when we use it
                contentValues.put("days",days_StringBuilder.toString());

                StringBuilder times_of_take_builder=new StringBuilder();
                // Row ids are kept in the same order as the times, so each alarm below can use its
                // own row's id as its request code.
                long [] row_ids=new long[time_of_takeStrings.length];
                //join all times of taking as comma separated string
                for(int i=0;i<time_of_takeStrings.length;i++)
                {
                    // The last time gets no trailing comma, e.g. {"8:00","20:00"} gives
                    // "8:00,20:00".
                    if(i==time_of_takeStrings.length-1)
                    {
                        times_of_take_builder.append(time_of_takeStrings[i]);
                    }
                    else{
                        times_of_take_builder.append(time_of_takeStrings[i]);
                        times_of_take_builder.append(",");
                    }

                }
                //put times of taking in contentvalues

                contentValues.put("app_privit_time",times_of_take_builder.toString());
                //one row for each time of taking
                for(int i=0;i<time_of_takeStrings.length;i++) {
                    // Every row shares the other values and the joined list and differs only in
                    // take_times. insert returns the new row id that is stored here.
                    contentValues.put("take_times", time_of_takeStrings[i]);
                   row_ids[i]= db.insert("medicine_data", null, contentValues);
                    contentValues.remove("take_times");
                }
                //all medicine data in the table
                db.close();

                //set alarm manger which run every time we have medicine appointment
                //we have times of medicine appointment in the time of taking string array
                final String PATIENT_NAME_EXTRA_KEY="patient_name";
                // Extra keys read by alarm_receiver. The alarm time key and the request code key
                // are the ones it uses to reschedule.
                final String MEDICINE_NAME_EXTRA_KEY="medicine_name";
                final String DAYS_EXTRA_KEY="days";
                final String TIMES_OF_TAKE_EXTRA_KEY="times_of_take";
                final String DOSE_EXTRA_KEY="dose";
                final String HOW_TAKE_EXTRA_KEY="how_take";
                final String NOTES_EXTRA_KEY="notes";
                final String DOSES_PER_DAY_EXTRA_KEY="number_doses_per_day";
                final String INTENT_ALARM_TIME_KEY="INTENT_EXTRA_ALARM_TIME_KEY";
                final String REQUEST_CODE_EXTRA_KEY="requestcode";

                Calendar [] medicine_appointment_times_Calendars=new Calendar[time_of_takeStrings.length];
                for(int i=0;i< medicine_appointment_times_Calendars.length;i++)  {
                    medicine_appointment_times_Calendars[i]= Calendar.getInstance();
                    //calendar that will hold time of alarm for each medicine appointment
                    int index_of_colon=time_of_takeStrings[i].indexOf(":");
                    String hours_string=time_of_takeStrings[i].substring(0,index_of_colon);
                    String minutes_String=time_of_takeStrings[i].substring(index_of_colon+1);
                    medicine_appointment_times_Calendars[i].set(Calendar.HOUR_OF_DAY,Integer.parseInt(hours_string));
                    medicine_appointment_times_Calendars[i].set(Calendar.MINUTE,Integer.parseInt(minutes_String));
                    medicine_appointment_times_Calendars[i].set(Calendar.SECOND,0);
                }
                // One intent carries the shared extras. Only the request code and the alarm time
                // change on each pass.
                Intent alarm_intent=new Intent();
              alarm_intent.setClass(add_new_medicine.this,alarm_receiver.class);
              alarm_intent.putExtra(PATIENT_NAME_EXTRA_KEY,patient_nameAutoCompleteTextView.getText().toString());
              alarm_intent.putExtra(MEDICINE_NAME_EXTRA_KEY,medicine_EditText.getText().toString());
              alarm_intent.putExtra(DAYS_EXTRA_KEY,days_StringBuilder.toString());
              alarm_intent.putExtra(TIMES_OF_TAKE_EXTRA_KEY,time_of_takeStrings);
              alarm_intent.putExtra(DOSE_EXTRA_KEY,dose_AutoCompleteTextView.getText().toString());
              alarm_intent.putExtra(HOW_TAKE_EXTRA_KEY,how_take_EditText.getText().toString());
              alarm_intent.putExtra(NOTES_EXTRA_KEY,note_EditText.getText().toString());
              alarm_intent.putExtra(DOSES_PER_DAY_EXTRA_KEY,doses_perday_int);

              for(int i=0;i<medicine_appointment_times_Calendars.length;i++) {
                  // The request code is the row id, so alarm_receiver can later replace the same
                  // PendingIntent for this row.
                  alarm_intent.putExtra(REQUEST_CODE_EXTRA_KEY,( int) row_ids[i]);
                  AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                  // Only times already past are moved. The loop adds one day at a time, up to
                  // seven, and stops at the first weekday listed in days. E.g. at Monday 10:00, a
                  // time of 8:00 with days "7,4," tries Tuesday (3), then Wednesday (4), giving
                  // 8:00 Wednesday. A time still ahead today is kept without any weekday check,
                  // and alarm_receiver checks the day when the alarm fires.
                  if (medicine_appointment_times_Calendars[i].getTimeInMillis() < Calendar.getInstance().getTimeInMillis())//we need calculate the next medicine appointments
                  {
                      //if the alarm  of appointment in past we will calculate next day
                      for (int index = 0; index < 7; index++) {
                          medicine_appointment_times_Calendars[i].add(Calendar.DAY_OF_MONTH, 1);
                          if (days.contains(Integer.toString(medicine_appointment_times_Calendars[i].get(Calendar.DAY_OF_WEEK)))) {
                              break;
                          }
                      }
                  }
                  //alarm time stamp
                  long next_medicine_alarm_time = medicine_appointment_times_Calendars[i].getTimeInMillis();
                  //save alarm time into intent for retrive it from alarm receiver class
                  alarm_intent.putExtra(INTENT_ALARM_TIME_KEY, next_medicine_alarm_time);
                  // FLAG_UPDATE_CURRENT with the row id as request code replaces any pending alarm
                  // for this row instead of adding a second one. The single alarm_intent is
                  // mutated on each pass, so each PendingIntent is created only once this row's
                  // request code and alarm time are on it.
                  PendingIntent pending_intent = PendingIntent.getBroadcast(add_new_medicine.this, (int) row_ids[i], alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                  //check android version for which method to use for setting alarm time
                  // and pass intent to new alarm and set it directly
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //we use set alarm clock
                      // setAlarmClock also takes a show intent. Here it opens
                      // Delet_medicine_or_modify with the same extras, keyed by the same row id.
                      Intent clock_info_intent = new Intent(add_new_medicine.this, Delet_medicine_or_modify.class);
                      clock_info_intent.putExtras(alarm_intent);
                      AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(next_medicine_alarm_time, PendingIntent.getActivity(add_new_medicine.this,
                              (int) row_ids[i], clock_info_intent, PendingIntent.FLAG_UPDATE_CURRENT));
                      alarmManager.setAlarmClock(clockInfo, pending_intent);

                  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                      // A one-shot exact alarm; alarm_receiver arms the next one when this fires.
                      alarmManager.setExact(AlarmManager.RTC_WAKEUP, next_medicine_alarm_time, pending_intent);
                  } else
                  //older versions use a daily repeating alarm
                  {
                      // This repeats every day whatever weekdays were chosen; alarm_receiver rings
                      // only on days in the list.
                      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next_medicine_alarm_time, AlarmManager.INTERVAL_DAY, pending_intent);
                  }

              }
                    // The dialog, toast and finish must run on the main thread. The isShowing
                    // check avoids dismissing a dialog that is no longer shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(add_new_medicine.this,getResources().getString(R.string.saved),Toast.LENGTH_LONG).show();
                            MainActivity.database_changed=true;
                            finish();
                        }
                    });
            }
        });
        save_thread.start();
    }

    public void on_cancel(View view) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter moves focus from the patient name to the medicine name, and from the dose to the
        // doses per day, consuming the key. Other keys and fields get the default handling.
        if(keyCode==KeyEvent.KEYCODE_ENTER)
        {
            if(patient_nameAutoCompleteTextView.hasFocus())
            {
                medicine_EditText.requestFocus();
                return true;
            }
            if(dose_AutoCompleteTextView.hasFocus())
            {
                number_of_dses_EditText.requestFocus();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
