/*
 * Shows the details of one medicine reminder, over the lock screen, from the extras of the intent
 * that opened it. On first creation it stops MediaPlayerAndVibratorService, then on every creation
 * it cancels the notification whose id is in the "requestcode" extra and starts an AdsManager on
 * the ad view. The text views are then filled from the extras: names, dose, usage and notes are
 * copied as they are, the times array is joined into one line and counted, and the days string is
 * turned into weekday names.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;

public class ShowNotDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_alarm);

        //to show the activity over the lock screen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //******************************************************//

        // start and setup the adverisment or un adverisment service
        View adView=findViewById(R.id.adView);
        AdsManager ads=new AdsManager(this,adView,null);
        ads.start();
        //******************************************************//

        //stop the sound service
        Intent intent=getIntent();

        // A non-null bundle means the activity is being recreated, for example after rotation, so
        // the sound was already stopped on the first creation and is not stopped again.
        if(savedInstanceState == null){
            Intent stopintent = new Intent(this, MediaPlayerAndVibratorService.class);
            stopService(stopintent);
        }

        //************************************************//
        // cancel the notification that init this activity
        try {
            // The id defaults to 1 when the extra is missing; setAlarms puts the row's rowid here.
            // Any failure in this block is only printed, and the details are still shown.
            int requestCode = intent.getIntExtra("requestcode", 1);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(requestCode);


        } catch (Exception e) {
            e.printStackTrace();
        }
        //-------------------------------------------//

        // find views
        TextView patient_name,medicine_name,dose,number_dses_per_day,times_of_take,how_take,notes,days;

        patient_name=findViewById(R.id.patient_name_textView2);
        medicine_name=findViewById(R.id.medicine_name_textView3);
        dose=findViewById(R.id.dose_textView4);
        number_dses_per_day=findViewById(R.id.number_doses_day_textView5);
        times_of_take=findViewById(R.id.take_times_textView6);
        days=findViewById(R.id.days_textView7);
        how_take=findViewById(R.id.how_take_textView8);
        notes=findViewById(R.id.notes_textView9);

        // get intent and put all its data in views text
        patient_name.setText(intent.getStringExtra("patient_name"));
        medicine_name.setText(intent.getStringExtra("medicine_name"));
        dose.setText(intent.getStringExtra("dose"));

        // These are the display times that setAlarms split out of the app_privit_time column, one
        // element per dose.
        String[] times_of_t = intent.getStringArrayExtra("times_of_take");
        StringBuilder timesbuilder=new StringBuilder();

        // The elements are joined with " , " except after the last one, so {"8:00 AM", "8:00 PM"}
        // gives "8:00 AM , 8:00 PM".
        for(int i=0;i<times_of_t.length;i++){
            if(i==times_of_t.length-1){
                timesbuilder.append(times_of_t[i]);
            }
            else {
                timesbuilder.append(times_of_t[i]).append(" , ");
            }
        }

        // The dose count is the number of times, formatted with the default locale's number format
        // rather than taken from the "number_doses_per_day" extra.
        number_dses_per_day.setText(NumberFormat.getNumberInstance().format(times_of_t.length));
        times_of_take.setText(timesbuilder);
        // When the UI language is "ar" the times line is right-aligned.
        if(getResources().getConfiguration().locale.getLanguage().equals("ar")){
            times_of_take.setGravity(Gravity.RIGHT);
        }

        how_take.setText(intent.getStringExtra("how_take"));
        notes.setText(intent.getStringExtra("notes"));

        // The days string holds Calendar day-of-week numbers (SUNDAY is 1 up to SATURDAY is 7),
        // and each check only asks whether that digit appears anywhere in it. For example, a
        // string holding 2, 4 and 6 gives Monday, Wednesday and Friday.
        String s_days=intent.getStringExtra("days");
        StringBuilder strbuilder=new StringBuilder();

        /*
        chaeck on the days the patient set for taking his medicine
        them show this days in the activity
         */
        if(s_days.contains(Integer.toString(Calendar.MONDAY))){
            // Names are always listed from Monday to Sunday, whatever order the digits are stored
            // in.
            strbuilder.append(getResources().getString(R.string.monday)).append(" , ");
        }
        if(s_days.contains(Integer.toString(Calendar.TUESDAY))){
            strbuilder.append(getResources().getString(R.string.tuethday)).append(" , ");
        }
        if(s_days.contains(Integer.toString(Calendar.WEDNESDAY))){
            strbuilder.append(getResources().getString(R.string.wedensday)).append(" , ");
        }
        if(s_days.contains(Integer.toString(Calendar.THURSDAY))){
            strbuilder.append(getResources().getString(R.string.thu)).append(" , ");
        }
        if(s_days.contains(Integer.toString(Calendar.FRIDAY))){
            strbuilder.append(getResources().getString(R.string.fri)).append(" , ");
        }
        if(s_days.contains(Integer.toString(Calendar.SATURDAY))){
            strbuilder.append(getResources().getString(R.string.sat)).append(" , ");
        }
        if(s_days.contains(Integer.toString(Calendar.SUNDAY))){
            // Sunday comes last, so it is the only name appended without a separator.
            strbuilder.append(getResources().getString(R.string.sun));
        }

        // remove the last " , " when Sunday is not among the days
        if (strbuilder.toString().endsWith(" , "))
            strbuilder.setLength(strbuilder.length() - 3);
        // When no day digit is found, the days view is left empty.
        days.setText(strbuilder);
    }
}
