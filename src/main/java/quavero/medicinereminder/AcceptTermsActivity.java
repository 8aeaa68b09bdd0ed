/*
 * Acts as a gate in front of the main screen. On creation it reads a boolean from the default
 * shared preferences: if the terms were already accepted it forwards straight to MainActivity and
 * closes itself. Otherwise it builds one sentence in which the terms-of-service and privacy-policy
 * phrases are underlined, clickable links to TermsActivity and ActivityPrivacyPolicy. on_accept, a
 * view click handler, stores the flag as true and forwards the same way, so the check in onCreate
 * passes on every later launch.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class AcceptTermsActivity extends AppCompatActivity{
    //terms activity: shows links to the terms of service and the privacy policy and lets the user accept them
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_terms);

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The key comes from a string resource and must match the one written in on_accept. A
        // missing entry defaults to false, so a fresh install shows the terms.
        boolean TERMS_ACCEPTED=sharedPreferences.getBoolean(getResources().getString(R.string.TERMS_ACCEPTED_PREF_KEY),false);

        if (TERMS_ACCEPTED){
            // just open main activity and finish this
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
            // finish removes this activity from the back stack, so pressing back in MainActivity
            // does not return here.
            finish();
        }else{
            TextView show=findViewById(R.id.show_terms_textView);
            SpannableStringBuilder builder=new SpannableStringBuilder(getResources().getString(R.string.by_using_you_gree_the));
            builder.append(" ");

            // Records where the link text starts, so the spans cover only the phrase appended
            // next: from this offset to the builder's length after the append.
            int term_index=builder.length();
            builder.append(getString(R.string.terms_of_service));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            builder.setSpan(underlineSpan, term_index, builder.length(), 0);

            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(AcceptTermsActivity.this,TermsActivity.class);
                    startActivity(intent);
                }
            }, term_index, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The spaces and the joining word are appended outside the spans, so they are neither
            // underlined nor clickable.
            builder.append(" ").append(getString(R.string.and)).append(" ");

            int privacy_index=builder.length();
            builder.append(getString(R.string.privacy_policy));
            UnderlineSpan underlineSpan2 = new UnderlineSpan();
            builder.setSpan(underlineSpan2, privacy_index, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(AcceptTermsActivity.this,ActivityPrivacyPolicy.class);
                    startActivity(intent);
                }
            }, privacy_index, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(".");

            show.setText(builder);
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            show.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    public void on_accept(View view){
        //update sharedPrefs
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(getResources().getString(R.string.TERMS_ACCEPTED_PREF_KEY),true);
        editor.apply();
        // start main activity and finish this
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }


}
