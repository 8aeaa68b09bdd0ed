/*
 * Lets the user edit alarm and notification settings kept in the app's default SharedPreferences.
 * onCreate loads each stored value into its widget: the alarm mode radio group, the sound,
 * vibration and light switches, and the volume seek bar. Only then does it attach a listener that
 * writes each change straight back with apply(), so opening the screen writes nothing. The
 * remaining public methods take a View, the form of a layout click handler, and open dialogs or
 * the system ringtone picker; the picker's answer comes back through onActivityResult, which saves
 * the chosen URI by request code. Every handler reads sharedPreferences, so each relies on
 * onCreate having set it first.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class AppSettings extends AppCompatActivity {
    /**
     * Default preferences of the application context, set in onCreate and used by every listener
     * and handler below; each write uses its own editor and apply(), which saves in the
     * background.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());
        // Supplies the default volume used when no volume has been stored yet.
        PrefDefaults prefDefaults = new PrefDefaults();
        // get curent alarm mode
       boolean is_full_screen_alarm =
                sharedPreferences.getBoolean(getResources().getString(R.string.FULL_SCREEN_ALARM_PREF_KEY), true);
        RadioGroup alarmMode = findViewById(R.id.radio_group);

        // A missing key counts as true, so a fresh install starts in full screen mode; the button
        // is checked before the listener is attached, so this does not trigger a save.
        if (is_full_screen_alarm)
            alarmMode.check(R.id.full_screen_alarm_radioButton2);
                    else
                alarmMode.check(R.id.not_alarm_radioButton);



        //init radio button group
        alarmMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the full screen button saves false, so a further radio button
                // added to the group would also count as the not-alarm mode.
                if (checkedId == R.id.full_screen_alarm_radioButton2) {
                    //save full screen alarm mode
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getResources().getString(R.string.FULL_SCREEN_ALARM_PREF_KEY),
                            true);
                    editor.apply();
                } else {
                    //save not alarm mode
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getResources().getString(R.string.FULL_SCREEN_ALARM_PREF_KEY),
                            false);
                    editor.apply();
                }
            }
        });
        // handel alrm sound switch
        SwitchCompat sound_switch_wg = findViewById(R.id.enable_full_screen_sound_alarm_switch);
        // Sound, vibration and lights all default to true when unset; each switch is set before
        // its listener is attached, so the initial setChecked does not write back.
        sound_switch_wg.setChecked(sharedPreferences.getBoolean(getResources().getString(R.string.sound_alarm_pref_key),true));
        sound_switch_wg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.sound_alarm_pref_key),isChecked);
                editor.apply();
            }
        });
        // handel alarm vibra swich
        SwitchCompat full_screen_vibration_alarm_switch_wg = findViewById(R.id.full_screen_vibration_alarm_switch);
        full_screen_vibration_alarm_switch_wg.setChecked(sharedPreferences.getBoolean(getResources().getString(R.string.vibration_alarm_pref_key),true));
        full_screen_vibration_alarm_switch_wg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.vibration_alarm_pref_key),isChecked);
                editor.apply();
            }
        });
        // handle the light swiche
        SwitchCompat light_switch_wg = findViewById(R.id.enable_alarm_lights_switch);
        light_switch_wg.setChecked(sharedPreferences.getBoolean(getResources().getString(R.string.ENABLE_ALARM_LIGHT_BOOLEAN_PREF_KEY),
                true));
        light_switch_wg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.ENABLE_ALARM_LIGHT_BOOLEAN_PREF_KEY),isChecked);
                editor.apply();
            }
        });

        // From API 26 the notification priority and light rows are hidden, since on those versions
        // priority and lights belong to a notification channel rather than to each notification;
        // their stored values are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //hide note priotiy
            TextView textView = findViewById(R.id.not_priority_text_view);
            textView.setVisibility(View.GONE);
            textView = findViewById(R.id.n_textView19);
            textView.setVisibility(View.GONE);
            ImageView imageView = findViewById(R.id.n_img);
            imageView.setVisibility(View.GONE);
            //hide lights
            light_switch_wg.setVisibility(View.GONE);
            textView = findViewById(R.id.lights_text_view);
            textView.setVisibility(View.GONE);
            imageView = findViewById(R.id.light_img);
            imageView.setVisibility(View.GONE);
        }


        /*************************** set valume alarm seek bar + listner **************************/
        SeekBar alarmVolume = findViewById(R.id.volume_seek_bar);
        // The seek bar's maximum bounds the range of stored volumes; progress is set before the
        // listener is attached, so loading does not save.
        alarmVolume.setProgress(sharedPreferences.getInt(getResources()
                        .getString(R.string.ALAR_VOLUME_INT_PREF_KEY),
                prefDefaults.default_alarm_sound_volume));
        alarmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every progress step while dragging, not only when the touch ends, so
                // the stored value always matches the bar.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(getResources().getString(R.string.ALAR_VOLUME_INT_PREF_KEY),progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /*************************** alarm vol **************************************************/
    }


    /**********************  choos alram sound ***************************************************/
    public void on_select_full_screen_alarm_ring_tone (View v) {
        // Opens the system ringtone picker listing all sound types, without a Default entry, with
        // the currently usable saved sound preselected; request code 7 routes the answer to the
        // first branch of onActivityResult.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources()
                .getString(R.string.select_alarm_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,get_saved_full_screen_alarm_uri());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        startActivityForResult(intent, 7);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches store the picked URI as a string under their own key: code 7 for the full
        // screen alarm sound, code 17 for the notification alarm sound. A cancelled picker or any
        // other code falls through to the superclass.
        if (resultCode == RESULT_OK && requestCode == 7) {
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick, which the picker returns for its silent entry, leaves the stored sound
            // unchanged and shows no toast.
            if (pickedUri != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getResources().getString(R.string.select_alarm_sound_pref_key),
                        pickedUri.toString());
                editor.apply();
                Toast.makeText(this,R.string.has_saved,Toast.LENGTH_LONG).show();
            }
        }

        else if ((resultCode == RESULT_OK && requestCode == 17) ){
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (pickedUri != null) {
                //save in preference file
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getResources().getString(R.string.NOTIFICATION_ALARM_SOUND_URI_PREF_KEY),
                        pickedUri.toString());
                editor.apply();
                Toast.makeText(this,R.string.has_saved,Toast.LENGTH_LONG).show();
            }
        }

        else
            super.onActivityResult(requestCode,resultCode,data);

    }


    /*****************************get full screen custom alarm uri****************************************************/

    private Uri get_saved_full_screen_alarm_uri(){
        // Returns the system default alarm sound when no key is stored, when the stored string is
        // empty, or when opening the saved URI throws, for example after access to a user file was
        // revoked; otherwise it returns the saved sound. Example: a saved content URI whose file
        // was deleted makes openInputStream throw, alarmUri becomes null, and the default is
        // returned.
        Uri alarmUri = null;
        if (sharedPreferences.contains(getResources()
                .getString(R.string.select_alarm_sound_pref_key))) {
            String strUri = sharedPreferences.getString(getResources()
                            .getString(R.string.select_alarm_sound_pref_key),
                    "");
            if (!strUri.isEmpty()) {
                alarmUri = Uri.parse(strUri);
                InputStream in = null;
                // test if the app still has the persetion to play from the user ringtone file
                // note that the persestion msy be removed
                try {
                    in = getContentResolver().openInputStream(alarmUri);
                } catch (Exception e) {
                    alarmUri = null;
                }
                // The stream is opened only as a test, so it is closed at once; a failure to close
                // is logged and does not change the result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else { //nothing saved, use default
                alarmUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
            }
        }else{
            alarmUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
        }
        // if the saved uri can not be opened use default alarm
        if (alarmUri == null)
            alarmUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
        return alarmUri;
    }

    public void on_alarm_period(View v) {
        // Supplies the period shown when none is stored yet.
        PrefDefaults prefDefaults = new PrefDefaults();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText userInput = new EditText(this);

        // Prefills the field with the stored period; the input type allows only unsigned decimal
        // numbers.
        userInput.setText(Float.toString(sharedPreferences
                .getFloat(getResources().getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY),
                        prefDefaults.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY_default)));
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(userInput);

        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = userInput.getText().toString();
                // Saves only when 0.02 < period < 2001. Examples: 2000.5 is saved; 2001 shows the
                // maximum message; 0.01 shows the minimum message; 0 shows the invalid message;
                // empty text, or text that Float.parseFloat rejects, also shows the invalid
                // message. Cancel closes the dialog without saving.
                if (s.length() > 0) {
                    try {
                        float period = Float.parseFloat(s);
                        if (period > 0.02 && period < 2001) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putFloat(getResources()
                                    .getString(R.string.ALARM_PERIOD_FOR_ALL_FLOAT_PREF_KEY), period);
                            editor.apply();
                        } else {
                            if (period > 2000)
                                Toast.makeText(AppSettings.this, R.string.max_accepted_value_is,
                                        Toast.LENGTH_LONG).show();
                            else if (period > 0)
                                Toast.makeText(AppSettings.this, R.string.mini_accepted_value_is,
                                        Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(AppSettings.this, R.string.in_valide_value,
                                        Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AppSettings.this, R.string.in_valide_value,
                                Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(AppSettings.this, R.string.in_valide_value,
                            Toast.LENGTH_LONG).show();
            }
        });
        builder.setTitle(R.string.alarm_peroid_in_minutes);
        builder.show();
    }

    public void on_notification_priority(View v){
        // Below API 16 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Index i of this array matches index i of the labels, so the dialog's selected
            // position maps straight to a priority constant.
            final int notification_priorities[] = {
                    NotificationCompat.PRIORITY_MAX,
                    NotificationCompat.PRIORITY_HIGH,
                    NotificationCompat.PRIORITY_DEFAULT,
                    NotificationCompat.PRIORITY_LOW};
            Resources res = getResources();
            String [] lables = {
                    res.getString(R.string.maximum) ,
                    res.getString(R.string.heigh) ,
                    res.getString(R.string.defaul) ,
                    res.getString(R.string.low) };
            // An unset key means maximum priority; a stored value not in the array leaves the
            // first item, maximum, checked.
            int note_priority = sharedPreferences.getInt(getResources()
                            .getString(R.string.NOTE_PRIORITY_PREF_KEY),
                    NotificationCompat.PRIORITY_MAX);
            // index of the saved priority, checked in the dialog
            int checked_item = 0;
            for (int i =0;i< notification_priorities.length;i++)
                if (note_priority == notification_priorities[i]) {
                    checked_item = i;
                    break;
                }
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            // Each tap saves the chosen priority at once; the OK button only closes the dialog and
            // saves nothing itself.
            b.setSingleChoiceItems(lables, checked_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(getResources()
                            .getString(R.string.NOTE_PRIORITY_PREF_KEY), notification_priorities[which]);
                    editor.apply();
                }
            });
            b.setPositiveButton(R.string.ok, null);
            b.setTitle(R.string.notification_priority);
            b.show();
        }
    }

}
