/*
 * Stand-in for the wearable support library's WearableActivity (not served), the watch host's
 * always-on calls. enterAmbient and exitAmbient are the host's part: as the watch's system does,
 * they change the ambient state first, then call the activity's onEnterAmbient or onExitAmbient.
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
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }

    /** The host's part: the watch goes into ambient. */
    public void enterAmbient(Bundle ambientDetails) {
        ambient = true;
        onEnterAmbient(ambientDetails);
    }

    /** The host's part: the watch leaves ambient. */
    public void exitAmbient() {
        ambient = false;
        onExitAmbient();
    }
}
