/*
 * Runs one activity under Robolectric outside a normal test run. The activity name comes from a
 * system property, all of the app's requested permissions are granted, and the activity is set up
 * before the main looper is drained. Each service the activity asked to start is then created and
 * sent a start command, with another drain after it, so services it starts in turn are picked up
 * too. It then prints every visible non-empty text and the next started activity, and draws the
 * window's decor view into a PNG under target.
 */
package com.gallenix.oo.autoumpire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: the host's part of starting the app, run on its own with
 * {@code mvn test -Dtest=AppLauncher -Dactivity=HomeActivity}. It starts the activity as Android
 * would, creates the services it starts, prints the texts on screen and the activity it started
 * next, and writes target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "HomeActivity");
        // The name is resolved inside this class's package, so HomeActivity becomes
        // com.gallenix.oo.autoumpire.HomeActivity; a class that is not an Activity fails the cast.
        Class<? extends Activity> activityClass =
                Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        // Android grants the manifest's install-time permissions.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // Runs the tasks posted during setup, so the screen and the queue of started services
        // reflect them.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service;
        // The loop runs until the queue is empty, so a service started while another handles its
        // command is created too.
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
            // For classes in the app's package getShortClassName begins with a dot, which
            // substring(1) drops.
            System.out.println("Started service " + service.getComponent().getShortClassName().substring(1));
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + ":");
        printTexts(decor);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // An implicit intent has no component, so its action is printed instead.
            System.out.println("Started " + (next.getComponent() != null
                    ? next.getComponent().getShortClassName().substring(1) : next.getAction()));
        }

        // The bitmap takes the decor view's laid-out size; createBitmap rejects a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with all its children, so only text on screen is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
