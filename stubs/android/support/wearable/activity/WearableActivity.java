/*
 * Stand-in for the wearable support library's WearableActivity (not served), the watch host's
 * always-on calls: isAmbient() is true between the host's onEnterAmbient and onExitAmbient.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    private boolean ambient;

    public void setAmbientEnabled() {
    }

    public boolean isAmbient() {
        return ambient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = true;
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
        ambient = false;
    }
}
