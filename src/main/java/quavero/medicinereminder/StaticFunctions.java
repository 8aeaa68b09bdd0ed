/*
 * Schedules one broadcast alarm to alarm_receiver for each row of the medicine_data table. The
 * table is read from the read-only SQLite file "app_database" in the app's files directory. Each
 * alarm carries the medicine details as extras, and its PendingIntent uses the row's rowid as
 * request code, so a later call replaces that row's earlier alarm. The row's take_times value sets
 * today's hour and minute. If that time is more than a minute past, it moves forward to the next
 * weekday listed in days. Any exception stops the loop and makes setAlarms return false; otherwise
 * it returns true.
 */
package quavero.medicinereminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;
import java.util.Calendar;

class StaticFunctions {
    /**
     * Key for the scheduled alarm time in epoch milliseconds, added to each alarm intent just
     * before its PendingIntent is made.
     */
    static final String INTENT_EXTRA_ALARM_TIME_KEY ="INTENT_EXTRA_ALARM_TIME_KEY";

    static final int BOOT_JOB_ID =1;
    static final int REPEATING_JOB_ID =2;
    static final int MAIN_ACTIVITY_STARTED_JOB_ID =3;

    /**
     * With removeoldalarms false, a row whose alarm is due within the last minute and already has
     * a matching PendingIntent is skipped, not rescheduled.
     */
    static boolean setAlarms(Context context, boolean removeoldalarms) {
        try {
            //open database to get medicine info
            File dataDir = context.getFilesDir();
            // Opening read-only throws if the file does not exist, which is caught and gives
            // false.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(dataDir, "app_database").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            // rowid is selected explicitly because it is not included in "*" and is needed as the
            // request code.
            Cursor dbCursor = database.rawQuery("select rowid, * from medicine_data", null);

            int patient_name_index = dbCursor.getColumnIndex("patient_name");

            int medicine_name_index = dbCursor.getColumnIndex("medicine_name");

            int dose_index = dbCursor.getColumnIndex("dose");

            int how_take_index = dbCursor.getColumnIndex("how_take");

            int notes_index = dbCursor.getColumnIndex("notes");

            int days_index = dbCursor.getColumnIndex("days");

            int app_privit_index = dbCursor.getColumnIndex("app_privit_time");

            int alarmstaketimeIndex = dbCursor.getColumnIndex("take_times");

            int requestcodeindex = dbCursor.getColumnIndex("rowid");


            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            while (dbCursor.moveToNext()) {
                String patient_name, medicine_name, dose, how_take, notes, days;
                patient_name = dbCursor.getString(patient_name_index);
                medicine_name = dbCursor.getString(medicine_name_index);
                dose = dbCursor.getString(dose_index);
                how_take = dbCursor.getString(how_take_index);
                notes = dbCursor.getString(notes_index);
                days = dbCursor.getString(days_index);
                // The rowid becomes the request code for the alarm, the alarm-clock show intent
                // and, through the "requestcode" extra, the notification that
                // ShowNotDetailsActivity and StopAlarmSoundServiceReceiver cancel.
                int requestcode = dbCursor.getInt(requestcodeindex);
                //create the intent that the alarm will broadcast
                Intent alarmIntent = new Intent();
                alarmIntent.setClass(context, alarm_receiver.class);
                alarmIntent.putExtra("patient_name", patient_name);
                alarmIntent.putExtra("medicine_name", medicine_name);
                alarmIntent.putExtra("days", days);

                alarmIntent.putExtra("dose", dose);
                alarmIntent.putExtra("how_take", how_take);
                alarmIntent.putExtra("notes", notes);
                // The comma-separated display times become a string array, so a value with two
                // commas gives three elements.
                String[] times_just_to_put_in_not_intent = dbCursor.getString(app_privit_index).split(",");
                for (int i = 0; i < times_just_to_put_in_not_intent.length; i++) {
                    if (times_just_to_put_in_not_intent[i].endsWith(",")) {
                        times_just_to_put_in_not_intent[i] = times_just_to_put_in_not_intent[i].substring(0, times_just_to_put_in_not_intent.length - 1);
                    }
                }
                alarmIntent.putExtra("times_of_take", times_just_to_put_in_not_intent);
                alarmIntent.putExtra("requestcode", requestcode);
                // The dose count is taken as the number of those display times.
                alarmIntent.putExtra("number_doses_per_day", times_just_to_put_in_not_intent.length);


                // take_times is read as "H:mm" in 24-hour form, so "15:05" gives hour 15 and
                // minute 5. A value with no colon makes substring throw, which ends the whole call
                // with false.
                String take_time = dbCursor.getString(alarmstaketimeIndex);
                int index = take_time.indexOf(":");
                String _hours = take_time.substring(0, index);
                String _minutes = take_time.substring(index + 1, take_time.length());

                Calendar alarmtime = Calendar.getInstance();
                alarmtime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(_hours));
                alarmtime.set(Calendar.MINUTE, Integer.parseInt(_minutes));
                alarmtime.set(Calendar.SECOND, 0);

                // when old alarms are kept, skip an alarm with the same rowid
                // that is already set and due within the last minute
                if (!removeoldalarms) {
                    // The window runs from one minute before now to 100 ms after now. For example,
                    // at 15:05:30 an alarm at 15:05:00 falls inside it and counts as just fired.
                    long when = Calendar.getInstance().getTimeInMillis();
                    long gap = 60000;
                    when -= gap;
                    long alarmtimegap = alarmtime.getTimeInMillis();
                    long endgap = when + gap + 100;
                    if (alarmtimegap > when && alarmtimegap <= endgap) {
                        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when
                        // none matches this request code and intent, so only an alarm that is
                        // still registered causes the skip.
                        PendingIntent checkintentholder = PendingIntent.getBroadcast(context, requestcode, alarmIntent, PendingIntent.FLAG_NO_CREATE);

                        if (checkintentholder != null) {
                            continue;
                        }
                    }
                }

                // if the alarm time has passed (more than a minute ago),
                // move it to the next day selected for taking the medicine
                if(alarmtime.getTimeInMillis()< Calendar.getInstance().getTimeInMillis()-60000){
                    // The date moves ahead one day at a time, up to 7 times, until its day-of-week
                    // digit is in days. For example, a Monday 08:00 alarm checked at Monday 10:00
                    // with days holding only 2 lands on the next Monday. If no digit matches, it
                    // ends 7 days ahead.
                    for(int i=0;i<7;i++){
                        alarmtime.add(Calendar.DATE, 1);
                        int dayofweek=alarmtime.get(Calendar.DAY_OF_WEEK);
                        if(days.contains(Integer.toString(dayofweek))) {
                            break;
                        }
                    }
                }
                alarmIntent.putExtra(INTENT_EXTRA_ALARM_TIME_KEY,alarmtime.getTimeInMillis());
                // FLAG_UPDATE_CURRENT keeps the PendingIntent for this request code and replaces
                // its extras with the new ones.
                PendingIntent alarm_pending_intent = PendingIntent.getBroadcast(context, requestcode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);



                // From Lollipop the alarm is set as an alarm clock whose show intent opens
                // Delet_medicine_or_modify with the same extras. KitKat uses an exact one-shot
                // alarm, and older versions use a daily repeating alarm.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    Intent showIntent = new Intent(context, Delet_medicine_or_modify.class);
                    // Every extra of the alarm intent, including the alarm time, is copied into
                    // the show intent.
                    showIntent.putExtras(alarmIntent);

                    PendingIntent showPendingIntent = PendingIntent.getActivity(context,
                            requestcode,
                            showIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmtime.getTimeInMillis(), showPendingIntent);


                    alarmManager.setAlarmClock(alarmClockInfo, alarm_pending_intent);
                }
                else  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmtime.getTimeInMillis(), alarm_pending_intent);
                }else{
                    // Only this branch repeats by itself, every INTERVAL_DAY from the first time
                    // and without checking days. The other two branches fire once.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmtime.getTimeInMillis(),AlarmManager.INTERVAL_DAY, alarm_pending_intent);
                }
            }

            dbCursor.close();
            database.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
