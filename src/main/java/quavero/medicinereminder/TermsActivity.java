/*
 * Shows fixed English terms of use, in sections on usage, warranties and limitation of liability.
 * The text is placed in the privacy text view of the privacy-policy layout, which this screen
 * reuses. It is hard-coded here rather than read from string resources, so it does not change with
 * the app's language.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        TextView terms=findViewById(R.id.privacy_textView);
        // Each section title is followed by clauses that start with "- ", and blank lines ("\n\n")
        // separate the sections. The text is set once, when the activity is created.
        terms.setText("Using the application:\n- By using this application, " +
                "you agree to use this application in accordance with all applicable laws \n\n" +
                "Warranties:\n- This application is provided \"AS IS\" and without " +
                "any warranty of any kind, either expressed or implied\n\n"
                +"Limitation of liability:\n- We do not guarantee the accuracy or" +
                " truth of the information obtained from this application\n- " +
                "To the maximum extent permitted under applicable law, you agree " +
                "that we are not liable to you or any party you allow to use this " +
                "application for any personal injury incurred as a result of using this" +
                " application\n\n");
    }
}
