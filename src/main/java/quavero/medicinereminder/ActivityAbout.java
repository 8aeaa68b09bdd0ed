/*
 * Shows an about screen with the app's version name, read from the package manager at creation. It
 * also offers three click handlers that open the terms, privacy-policy and licence screens.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version=findViewById(R.id.v_txt);
        // The label always ends with ": ". If the lookup fails or versionName is null, the text
        // shows only the label.
        String v=getResources().getString(R.string.version)+": ";
        //get version
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            if (versionName != null){
                v+=versionName;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        version.setText(v);

    }

    public void on_terms(View view){
        //open terms activity
        Intent intent=new Intent(this,TermsActivity.class);
        startActivity(intent);
    }

    public void on_privacy(View view){
        //open privacy activity
        Intent intent=new Intent(this,ActivityPrivacyPolicy.class);
        startActivity(intent);
    }

    public void on_licences(View view){
        //open licence activity
        Intent intent=new Intent(this,ActivityLicenses.class);
        startActivity(intent);
    }

}
