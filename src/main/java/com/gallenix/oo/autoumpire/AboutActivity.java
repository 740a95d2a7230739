/*
 * Shows a padded text screen built in code that fills the about string with the app name and the
 * installed version name.
 */
package com.gallenix.oo.autoumpire;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            // Looks up this app's own package; if it cannot be found, the version shown is empty
            // and the screen still opens.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView tvAbout = new TextView(this);
        tvAbout.setPadding(32, 32, 32, 32);
        tvAbout.setText(getString(R.string.about_text, getString(R.string.app_name), version));
        setContentView(tvAbout);
    }
}
