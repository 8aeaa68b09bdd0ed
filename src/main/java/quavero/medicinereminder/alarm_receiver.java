/*
 * Receives each medicine alarm broadcast, rings when today is one of the chosen weekdays, and then
 * arms the next alarm for the same medicine row. handle_intent checks today's Calendar weekday
 * against the comma-separated days extra, then starts MediaPlayerAndVibratorService with all
 * extras under a wake lock. onReceive reschedules with the requestcode extra, so the new
 * PendingIntent replaces the one that fired. From Lollipop the next time comes from
 * get_tomorrow_medicine_time, and on KitKat one day is added; below KitKat nothing is re-armed
 * here.
 */
package quavero.medicinereminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class alarm_receiver extends BroadcastReceiver {

    SharedPreferences sharedPreferences;
    AlarmManager alarmManager;
    PowerManager powerManager;
    final String WAKE_LOCK_TAG="MedicineTime";
    /**
     * Timeout for the wake lock: acquire with a timeout releases the lock by itself after 20
     * seconds.
     */
    final long WAKE_LOCKE_ACQUIRE_TIME=20000;//20 seconds


    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        powerManager=(PowerManager)context.getSystemService(Context.POWER_SERVICE);

           handle_intent(intent,context);

        // The same request code and FLAG_UPDATE_CURRENT replace the pending alarm for this
        // medicine row rather than adding one. The new alarm carries all extras of the intent just
        // received, with the alarm time replaced by the time it is set for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //we use set alarm clock

            // Derived from the fired alarm's time extra rather than the current time, so a late
            // delivery does not shift the schedule.
            long next_alarm_time = get_tomorrow_medicine_time(intent);
            Intent next_medicine_intent = new Intent();
            next_medicine_intent.setClass(context, alarm_receiver.class);
            next_medicine_intent.putExtras(intent);
            // The next firing reads this time back as its starting point.
            next_medicine_intent.putExtra(StaticFunctions.INTENT_EXTRA_ALARM_TIME_KEY, next_alarm_time);
            PendingIntent next_pending_intent = PendingIntent.getBroadcast(context,intent.getIntExtra("requestcode", 0),
                    next_medicine_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent clock_info_intent = new Intent(context, Delet_medicine_or_modify.class);
            clock_info_intent.putExtras(intent);
            AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(next_alarm_time, PendingIntent.getActivity(context,
                    intent.getIntExtra("requestcode", 0), clock_info_intent, PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.setAlarmClock(clockInfo,next_pending_intent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String INTENT_EXTRA_ALARM_TIME_KEY="INTENT_EXTRA_ALARM_TIME_KEY";
            // Falls back to the current time when the extra is missing. Adding INTERVAL_DAY
            // (86,400,000 ms) gives the same clock time one day later, e.g. 8:00 today becomes
            // 8:00 tomorrow. Storing the result lets each firing add another day.
            long next_medicine_alarmTime_int=intent.getLongExtra(INTENT_EXTRA_ALARM_TIME_KEY, Calendar.getInstance().getTimeInMillis());//alarm time in millis + one day
            Intent next_medicine_intent = new Intent();
            next_medicine_intent.setClass(context, alarm_receiver.class);
            next_medicine_intent.putExtras(intent);
            next_medicine_intent.putExtra(INTENT_EXTRA_ALARM_TIME_KEY, next_medicine_alarmTime_int+AlarmManager.INTERVAL_DAY);
            PendingIntent next_pending_intent = PendingIntent.getBroadcast(context,intent.getIntExtra("requestcode", 0),
                    next_medicine_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                   alarmManager.setExact(AlarmManager.RTC_WAKEUP,next_medicine_alarmTime_int+AlarmManager.INTERVAL_DAY, next_pending_intent);
            //also start the service that sets the alarms again
            Intent set_alarms_service=new Intent(context,Boot_set_alarms_service.class);
            context.startService(set_alarms_service);

        }

    }

    /**
     * Walks forward from the fired alarm's time one day at a time, up to seven days, to the first
     * weekday listed in days, keeping the hour and minute. E.g. an alarm fired Wednesday 8:00 with
     * days "7,1,2," tries Thursday (5) and Friday (6), then stops at Saturday (7) 8:00. If only
     * that same weekday is listed, it lands seven days later.
     */
    private long get_tomorrow_medicine_time(Intent pass_intent)
    {
        final String DAYS_EXTRA_KEY="days";
        final String INTENT_EXTRA_ALARM_TIME_KEY="INTENT_EXTRA_ALARM_TIME_KEY";
        String days=pass_intent.getStringExtra(DAYS_EXTRA_KEY);
        long alarm_time=pass_intent.getLongExtra(INTENT_EXTRA_ALARM_TIME_KEY, Calendar.getInstance().getTimeInMillis());
        Calendar tomorrow_calendar=Calendar.getInstance();
        tomorrow_calendar.setTimeInMillis(alarm_time);

        //move forward to the next day that is one of the medicine days
        for (int index = 0; index < 7; index++)
        {
            tomorrow_calendar.add(Calendar.DAY_OF_MONTH,1);
            // Weekday values are the single digits 1 to 7, so a substring search of the list
            // matches a day exactly.
            if (days.contains(Integer.toString(tomorrow_calendar.get(Calendar.DAY_OF_WEEK))))
            {
                break;
            }
        }
       // now we have tomorrow calender which has time of alarm but on this day
        return tomorrow_calendar.getTimeInMillis();
    }

    /**
     * For each entry in the times extra, starts the ringing service when today's weekday is in
     * days. Parsing an entry throws if it has no colon.
     */
    private void handle_intent(Intent intent,Context context)
    {

        final String TIMES_OF_TAKE_EXTRA_KEY="times_of_take";
        String [] times_of_taking_array=intent.getStringArrayExtra(TIMES_OF_TAKE_EXTRA_KEY);
        if(times_of_taking_array!=null)
        {
            for(int i=0;i<times_of_taking_array.length;i++)
            {
                int index_of_colon=times_of_taking_array[i].indexOf(':');
                String hours_string=times_of_taking_array[i].substring(0,index_of_colon);
                String minutes_String=times_of_taking_array[i].substring(index_of_colon+1,times_of_taking_array[i].length());
                Calendar alarm_calendar=Calendar.getInstance();
                alarm_calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hours_string));
                alarm_calendar.set(Calendar.MINUTE,Integer.parseInt(minutes_String));

                //test if today is one of the days user enter in add new medicine activity
                final String DAYS_EXTRA_KEY="days";

                String days=intent.getStringExtra(DAYS_EXTRA_KEY);
                if(days!=null)
                {
                    if(days.contains(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))))
                    {

                        //if today is a day when user should take a medicine
                        //play sound and vibrate the medicine intent

                        Intent alarm_service_intent=new Intent(context, MediaPlayerAndVibratorService.class);
                        alarm_service_intent.putExtras(intent);



                        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on
                        // while the alarm rings.
                        PowerManager.WakeLock wl=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,WAKE_LOCK_TAG);
                        wl.acquire(WAKE_LOCKE_ACQUIRE_TIME);

                        // From Android O a service started from the background must use
                        // startForegroundService; earlier versions use startService.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                        {
                            context.startForegroundService(alarm_service_intent);
                        }
                        else
                        {
                            context.startService(alarm_service_intent);
                        }


                    }
                }
            }
        }
    }
}
