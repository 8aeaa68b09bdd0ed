/*
 * Shows a fixed privacy-policy text, built as one string in code, in a single TextView.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ActivityPrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // The text is written in English in code instead of being taken from string resources, so
        // it stays the same in every locale. Each "\n" puts a link or heading on its own line, and
        // "\n\n" leaves blank space at the end.
        String privacy_policy="The application uses Google's AdMob to serve advertisements. AdMob may use the advertising ID from the device on which the ad is serving. AdMob may collect " +
                "some information about users in compliance with its privacy policy. You can read the privacy policy of AdMob at:" +
                "\nhttps://www.google.com/intl/en/policies/privacy/partners" +
                "\nhttps://www.google.com/intl/en/policies/privacy" +
                "\nhttps://policies.google.com/technologies/partner-sites" +
                "\n" +
                "\nChanges to this privacy policy:" +
                "\nWe may change this privacy policy from time to time. You can read the full privacy policy of this app and any changes to this privacy policy at" +
                "\nhttps://privacy.example/privacy-policy-ads1" +
                "\n\n";




        TextView terms_tv=findViewById(R.id.privacy_textView);

        terms_tv.setText(privacy_policy);
    }

}
