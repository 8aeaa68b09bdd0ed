/*
 * Displays the details of a medicine alarm on a page that can appear over the lock screen. Every
 * value comes from the launching intent's extras: strings for the patient, medicine, dose, how to
 * take it and notes, a string array of times, and a days string holding Calendar day numbers. A
 * banner ad is started through AdsManager with no interstitial id. Back must be pressed twice
 * within two seconds; the second press stops MediaPlayerAndVibratorService, cancels the
 * notification whose id is in the "requestcode" extra, and closes the screen.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;

public class ActivityFullScreenIntent extends AppCompatActivity {
    /**
     * True only during the two seconds after a first back press; a delayed Handler task clears it.
     */
    boolean back_button_double_clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_alarm);

        Window window = this.getWindow();
        // Lets this activity show on top of the keyguard, so the alarm details are visible without
        // unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        //set adview if exists
        // if set with null -> uses just for banner
        View adView=findViewById(R.id.adView);
        AdsManager manager=new AdsManager(this,adView,null);
        manager.start();

        Intent data = getIntent();

        TextView patientname=findViewById(R.id.patient_name_textView2);
        TextView mediciname=findViewById(R.id.medicine_name_textView3);
        TextView dose=findViewById(R.id.dose_textView4);
        TextView number_doses=findViewById(R.id.number_doses_day_textView5);
        TextView times_take=findViewById(R.id.take_times_textView6);
        TextView days=findViewById(R.id.days_textView7);
        TextView how_take=findViewById(R.id.how_take_textView8);
        TextView notes=findViewById(R.id.notes_textView9);

        patientname.setText(data.getStringExtra("patient_name"));
        mediciname.setText(data.getStringExtra("medicine_name"));
        dose.setText(data.getStringExtra("dose"));
        String[] times=data.getStringArrayExtra("times_of_take");
        StringBuilder times_s=new StringBuilder();
        // Puts " , " after every time except the last, e.g. {"08:00","20:00"} gives "08:00 ,
        // 20:00".
        for (int i = 0; i < times.length; i++) {
            if (i==times.length-1){
                times_s.append(times[i]);
            }else{
                times_s.append(times[i]).append(" , ");
            }
        }
        // Doses per day is the number of times in the array, formatted for the current locale, so
        // two times show as 2 in the locale's digits.
        number_doses.setText(NumberFormat.getNumberInstance().format(times.length));
        times_take.setText(times_s);

        // Only for Arabic is the joined list of times right-aligned.
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")){
            times_take.setGravity(Gravity.RIGHT);
        }
        how_take.setText(data.getStringExtra("how_take"));
        notes.setText(data.getStringExtra("notes"));
        String days_s=data.getStringExtra("days");
        StringBuilder days_sb=new StringBuilder();

        // Each check looks for the day's Calendar number as a substring, with SUNDAY as 1 through
        // SATURDAY as 7. For example, "23" adds Monday and Tuesday, each followed by " , ", and
        // the trim below leaves "Monday , Tuesday".
        if (days_s.contains(Integer.toString(Calendar.MONDAY))){
            days_sb.append(getResources().getString(R.string.monday)).append(" , ");
        }
        if (days_s.contains(Integer.toString(Calendar.TUESDAY))){
            days_sb.append(getResources().getString(R.string.tuethday)).append(" , ");
        }
        if (days_s.contains(Integer.toString(Calendar.WEDNESDAY))){
            days_sb.append(getResources().getString(R.string.wedensday)).append(" , ");
        }
        if (days_s.contains(Integer.toString(Calendar.THURSDAY))){
            days_sb.append(getResources().getString(R.string.thu)).append(" , ");
        }
        if (days_s.contains(Integer.toString(Calendar.FRIDAY))){
            days_sb.append(getResources().getString(R.string.fri)).append(" , ");
        }
        if (days_s.contains(Integer.toString(Calendar.SATURDAY))){
            days_sb.append(getResources().getString(R.string.sat)).append(" , ");
        }
        if (days_s.contains(Integer.toString(Calendar.SUNDAY))){
            days_sb.append(getResources().getString(R.string.sun));
        }
        // remove the last " , " when Sunday is not among the days
        if (days_sb.toString().endsWith(" , "))
            days_sb.setLength(days_sb.length() - 3);
        days.setText(days_sb);

    }

    @Override
    public void onBackPressed() {
        if (back_button_double_clicked){
            // we stop the service
            Intent service=new Intent(this,MediaPlayerAndVibratorService.class);
            this.stopService(service);
            // we remove the notification
            Intent data=this.getIntent();
            // This branch runs only when the extra exists, so the default of 1 is never used here.
            if (data.hasExtra("requestcode")){
                int requestcode=data.getIntExtra("requestcode",1);
                //get notification manager and cancel notification
                NotificationManager notificationManager_ = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager_.cancel(requestcode);
            }
            super.onBackPressed();// close the activity and go back
        }else{
            Toast.makeText(this, getResources().getString(R.string.double_click_exit), Toast.LENGTH_SHORT).show();
            back_button_double_clicked=true;

            // The Handler is created on the main thread, so the flag is reset on the UI thread
            // 2000 ms after the first press.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    back_button_double_clicked=false;
                }
            }, 2000);
        }
    }



}
