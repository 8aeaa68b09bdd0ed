package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;

/* Show Activity
 * that shown when alarm is started
 */
public class alarm_show_activity extends AppCompatActivity
{
    /**
     * Set by the first back press and cleared 2000 ms later by the posted reset, so only a second
     * press inside that window exits.
     */
    boolean back_button_double_clicked = false; //indicates if back button is double clicked

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_alarm);

        //show this activity over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        //get the adView and start its Ad
        View adView = findViewById(R.id.adView);
        AdsManager adsManager = new AdsManager(this, adView, null);
        adsManager.start();

        TextView patient_name_textView = findViewById(R.id.patient_name_textView2);
        TextView medicine_name_textView = findViewById(R.id.medicine_name_textView3);
        TextView dose_textView = findViewById(R.id.dose_textView4);
        TextView number_doses_day_textView = findViewById(R.id.number_doses_day_textView5);
        TextView take_times_textView = findViewById(R.id.take_times_textView6);
        TextView days_textView = findViewById(R.id.days_textView7);
        TextView how_take_textView = findViewById(R.id.how_take_textView8);
        TextView notes_textView = findViewById(R.id.notes_textView9);

        //get the intent that contains all data
        Intent i = getIntent();

        //set the data to appropriate views
        patient_name_textView.setText(i.getStringExtra("patient_name"));

        medicine_name_textView.setText(i.getStringExtra("medicine_name"));

        dose_textView.setText(i.getStringExtra("dose"));

        // The intent must carry "times_of_take". A missing extra gives null, and the loop below
        // then throws.
        String[] times_of_take_from_intent = i.getStringArrayExtra("times_of_take");
        StringBuilder times_take_sb = new StringBuilder();
        //join the times with commas
        for (int j = 0; j < times_of_take_from_intent.length; j++) {
            // The last time gets no separator, so {"8:00", "20:00"} becomes "8:00 , 20:00".
            if (j == times_of_take_from_intent.length - 1)
                times_take_sb.append(times_of_take_from_intent[j]);
            else
                times_take_sb.append(times_of_take_from_intent[j]).append(" , ");
        }
        //set the number of times to the number_doses_day_textView with number format
        number_doses_day_textView.setText(NumberFormat.getNumberInstance().format(times_of_take_from_intent.length));
        //set the joined times to the take_times_textView
        take_times_textView.setText(times_take_sb);
        //if the lang is arabic then change the gravity of the texview to right
        if (getResources().getConfiguration().locale.getLanguage().equals("ar"))
            take_times_textView.setGravity(Gravity.RIGHT);
        //set the text to  how_take_textView from intent
        how_take_textView.setText(i.getStringExtra("how_take"));
        //set the text to the notes_textview from the intent
        notes_textView.setText(i.getStringExtra("notes"));
        //set days selected to tha days_texivew
        String days_from_intent = i.getStringExtra("days");
        // "days" holds day digits, with 1 = Sunday through 7 = Saturday, as the string resources
        // show. Each digit is found with contains(), so input order and duplicates don't matter.
        // The output is always Monday first and Sunday last, e.g. "172" gives Monday , Saturday ,
        // Sunday.
        StringBuilder days_sb = new StringBuilder();
        if(days_from_intent.contains(Integer.toString(Calendar.MONDAY)))
            days_sb.append(getResources().getString(R.string.monday)).append(" , ");
        if(days_from_intent.contains(Integer.toString(Calendar.TUESDAY)))
            days_sb.append(getResources().getString(R.string.tuethday)).append(" , ");
        if(days_from_intent.contains(Integer.toString(Calendar.WEDNESDAY)))
            days_sb.append(getResources().getString(R.string.wedensday)).append(" , ");
        if(days_from_intent.contains(Integer.toString(Calendar.THURSDAY)))
            days_sb.append(getResources().getString(R.string.thu)).append(" , ");
        if(days_from_intent.contains(Integer.toString(Calendar.FRIDAY)))
            days_sb.append(getResources().getString(R.string.fri)).append(" , ");
        if(days_from_intent.contains(Integer.toString(Calendar.SATURDAY)))
            days_sb.append(getResources().getString(R.string.sat)).append(" , ");
        // Sunday is checked last, so it is the only entry appended without a separator.
        if(days_from_intent.contains(Integer.toString(Calendar.SUNDAY)))
            days_sb.append(getResources().getString(R.string.sun));

        // remove the last " , " when Sunday is not among the days
        if (days_sb.toString().endsWith(" , "))
            days_sb.setLength(days_sb.length() - 3);
        days_textView.setText(days_sb);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.show_alarm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // This only silences the sound and vibration service. The activity stays on screen.
        if(item.getItemId() == R.id.action_stop_sound)
        {
            stopService( new Intent(this, MediaPlayerAndVibratorService.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * isFinishing() is true only when the activity is leaving for good. A pause caused by the lock
     * screen or another app keeps the alarm sound running.
     */
    @Override
    protected void onPause()
    {
        //if the current activity is finished then stop the service
        if(isFinishing())
            stopService(new Intent(this, MediaPlayerAndVibratorService.class));
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        //if the user press the back button one time
        //then do nothing until he presses it twice
        if(back_button_double_clicked)
        {
            //stop playing media service and then exit
            stopService(new Intent(this, MediaPlayerAndVibratorService.class));
            // The service is stopped before super.onBackPressed() finishes the activity. onPause
            // would then see isFinishing() and stop it again.
            super.onBackPressed();
        }
        else
        {
            //show a message to the user requesting the double click to exit
            Toast.makeText(alarm_show_activity.this, getResources().getString(R.string.double_click_exit), Toast.LENGTH_SHORT).show();
            //set that the user pressed the back one time to true
            back_button_double_clicked = true;
            // The Handler is created on the UI thread, so the reset runs there and needs no
            // synchronization with onBackPressed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //after 2 seconds reset the back_button_double_clicked so a single press cannot exit this activity
                    back_button_double_clicked = false;
                }
            }, 2000);
        }
    }
}
