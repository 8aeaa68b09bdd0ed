/*
 * Sets the text view of the privacy policy layout to a fixed notice for the Android Support
 * Library when the screen is created, and does nothing else.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the licences of the open-source software the app ships, in the privacy policy layout.
 */
public class ActivityLicenses extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // R.id.privacy_textView must exist in activity_privacy_policy, or findViewById returns
        // null and the setText call throws.
        TextView licenses = findViewById(R.id.privacy_textView);
        licenses.setText("Android Support Library\n" +
                "Copyright The Android Open Source Project\n" +
                "Licensed under the Apache License, Version 2.0:\n" +
                "http://www.apache.org/licenses/LICENSE-2.0\n\n");
    }
}
