package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick one time per daily dose. On OK it returns the times in 24-hour "H:mm" form
 * under INTENT_RESULT_TIMES_KEY.
 */
public class SetTimesActivity extends AppCompatActivity {

    /**
     * The caller must set this extra to the number of doses per day. A missing or non-positive
     * value closes the activity at once.
     */
    final String INTENT_DOSES_NUMBER_KEY="INTENT_DOSES_NUMBER_KEY";
    final String INTENT_RESULT_TIMES_KEY="INTENT_RESULT_TIMES_KEY";

    /**
     * Both arrays are saved so picked times survive a configuration change. The dose count itself
     * is not saved, because the array lengths carry it.
     */
    final String SAVE_INSTANCE_TIMES_KEY="SAVE_INSTANCE_TIMES_KEY";
    final String SAVE_INSTANCE_LIST_STRINGS_KEY="SAVE_INSTANCE_LIST_STRINGS_KEY";

    Calendar calendar;

    ArrayAdapter<String> arrayAdapter;
    /*
        this array for save the times you select , as 24 formate
     */
    String[] taking_times_strings;
    /*
    this array just to display in textViews in list
     */
    String[] strings_to_display_in_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_times);

        final int doses_number;

        // get the number of doses per day passed by the caller
        Intent intent=getIntent();
        // Defaults to 0 when the extra is absent, which falls into the rejection branch below.
        doses_number=intent.getIntExtra(INTENT_DOSES_NUMBER_KEY,0);

        if(doses_number <1){
            Toast.makeText(
                    this,
                    R.string.please_enter_valid_doses_per_day,
                    Toast.LENGTH_LONG).show();
            // No field is set up on this path. All setup lives in the else branch.
            finish();
        }
        else {
            // restore the times after a configuration change, or create them the first time
            if(savedInstanceState!=null){
                // Restored arrays keep their saved length, so after recreation the list size comes
                // from the saved state, not from the extra.
                taking_times_strings=savedInstanceState.getStringArray(SAVE_INSTANCE_TIMES_KEY);
                strings_to_display_in_list=savedInstanceState.getStringArray(SAVE_INSTANCE_LIST_STRINGS_KEY);
            }
            else {
                /* in first time create the array of times , one element for each dose ,
                and fill theses elements with a ..please clik her to set time.. string
                 */
                taking_times_strings = new String[doses_number];
                strings_to_display_in_list=new String[doses_number];

                for (int i = 0; i < taking_times_strings.length; i++) {
                    // This placeholder marks a dose with no time yet. onItemClick and on_ok
                    // compare against it, so it must never look like a formatted time.
                    taking_times_strings[i] = getResources().getString(R.string.click_here_to_set_time);
                    strings_to_display_in_list[i]=getResources().getString(R.string.click_here_to_set_time);
                }
            }
            // One calendar is shared by all list clicks. Each click resets its hour and minute
            // before the picker opens.
            calendar=Calendar.getInstance();

            /* create an adapter to carray in it the strings(the times in this case ) , thats will be in the list
              and custumize its layout
             */
            arrayAdapter = new ArrayAdapter<String>(this, R.layout.custum_set_times_list_item, strings_to_display_in_list);
        /*
            assign the array adapter to the list that will containe the times
         */
            ListView times_list = findViewById(R.id.times_list);
            times_list.setAdapter(arrayAdapter);
                      /*
                assign onItemClickListner to the list to show times picker dialog
            */
            times_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    String time_item=taking_times_strings[position];

                    /*
                    if time_item equals to click_here to set time
                    the time is not selected yet , so the picker starts at the current time
                    else the picker starts at the time selected earlier
                    */
                    if(time_item.equals(getResources().getString(R.string.click_here_to_set_time))){
                        // For an unset dose the picker opens at the current time.
                        calendar.setTime(new Date());
                    }
                    else{
                        try {
                            // The stored value is "H:mm", so "9:05" gives hours 9 and minutes 5.
                            // If parsing fails, the trace is printed and the picker opens at
                            // whatever hour and minute the calendar already holds.
                            int index = time_item.indexOf(":");
                            String _hours = time_item.substring(0, index);
                            String _minutes = time_item.substring(index + 1);

                            int hours, minutes;

                            hours = Integer.parseInt(_hours);
                            minutes = Integer.parseInt(_minutes);

                            calendar.set(Calendar.HOUR_OF_DAY, hours);
                            calendar.set(Calendar.MINUTE, minutes);

                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
// show time picker dialog
                    new TimePickerDialog(SetTimesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hours, int minutes) {
                            // The picker runs in 12-hour mode, but hours here still arrive as 0 to
                            // 23.
                            StringBuilder time_to_store_in_phone_24_formate_like_15_15=new StringBuilder();

                            // Minutes are zero-padded and hours are not. So 9 h 5 min is stored as
                            // "9:05", and 15 h 15 min as "15:15".
                            if (minutes < 10) {
                                time_to_store_in_phone_24_formate_like_15_15.append(hours).append(":0").append(minutes);
                            } else {
                                time_to_store_in_phone_24_formate_like_15_15.append(hours).append(":").append(minutes);
                            }

                            // The 24-hour form is what gets returned. The AM/PM form is only for
                            // the list.
                            taking_times_strings[position]=time_to_store_in_phone_24_formate_like_15_15.toString();
                            String time_to_display=convert_time_to_AM_PM(time_to_store_in_phone_24_formate_like_15_15.toString());

                            strings_to_display_in_list[position]=time_to_display;

                            arrayAdapter.notifyDataSetChanged();

                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
                }
            });
        }
    }

    /*
    convert the time param , that come as ( 24 formate H:m) to ( H:m am|pm) formate
     */
    private String convert_time_to_AM_PM(String phone_time_format24) {

        // Examples: "15:30" gives "3:30" plus R.string.pm, "12:05" gives "12:05" plus pm, "0:07"
        // gives "12:07" plus am, and "9:05" gives "9:05" plus am.
        StringBuilder time_display=new StringBuilder();

        int index = phone_time_format24.indexOf(":");
        String _hours = phone_time_format24.substring(0, index);
        String _minutes = phone_time_format24.substring(index + 1);

        int hours=Integer.parseInt(_hours);
         if(hours >12){
                  time_display.append(hours-12).append(":").append(_minutes).append(" ")
                  .append(getResources().getString(R.string.pm));
                     return time_display.toString();
             }
            else if(hours==12){
                     time_display.append(phone_time_format24).append(" ").append(getResources().getString(R.string.pm));
                     return time_display.toString();
            }
            else if(hours==0){
                     time_display.append("12").append(":").append(_minutes).append(" ").append(getResources().getString(R.string.am));
                     return time_display.toString();
            }
            else {
                     time_display.append(phone_time_format24).append(" ").append(getResources().getString(R.string.am));
                     return time_display.toString();
          }
    }

    // the save instance method
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(SAVE_INSTANCE_TIMES_KEY,taking_times_strings);
        outState.putStringArray(SAVE_INSTANCE_LIST_STRINGS_KEY,strings_to_display_in_list);
    }

    /*
    on press ok ...return the list of times to main activity
     */
    public void on_ok(View view) {
        //check on the times that have a click here to set time
        for(String time:taking_times_strings){
            // A single unset dose blocks the result, and the user stays on this screen.
            if(time.equals(getResources().getString(R.string.click_here_to_set_time))){
                Toast.makeText(
                        this,
                        R.string.please_set_time_for_each_dose,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        //if the times are setted correctly put the ,times in the intent and finish the activity
        Intent intent=new Intent();
        // The times go back in list order, one per dose.
        intent.putExtra(INTENT_RESULT_TIMES_KEY,taking_times_strings);
        setResult(RESULT_OK,intent);
        finish();
    }

    // on press cancel the times are not changed
    public void on_cancel(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }
}
