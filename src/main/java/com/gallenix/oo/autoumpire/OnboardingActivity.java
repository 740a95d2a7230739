/*
 * Lets the user log in with Facebook and turns that login into a Firebase sign-in. A Facebook
 * callback registered in onCreate receives the login result, and on success its access token
 * becomes a Firebase credential. The activity finishes only once Firebase reports that the sign-in
 * succeeded. Cancel, error and Firebase failure each show a toast and keep the screen open, so the
 * button can be pressed again. Login results come back through onActivityResult, which must hand
 * them to the same callback manager.
 */
package com.gallenix.oo.autoumpire;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

/**
 * Logs in with Facebook, then signs in to Firebase with that token and returns to Home, which
 * reads both again in onResume.
 */
public class OnboardingActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used again in onActivityResult, where it routes the login activity's
     * result to the registered callback.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        // The callback has to be registered on the same manager that onActivityResult feeds, or
        // login results reach no listener.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FirebaseAuth.getInstance()
                        .signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // On failure the activity stays open, so the user can press the
                                // login button again.
                                if (task.isSuccessful()) {
                                    finish();
                                } else {
                                    Toast.makeText(OnboardingActivity.this, "Sign-in failed", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }

            @Override
            public void onCancel() {
                Toast.makeText(OnboardingActivity.this, "Login cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(OnboardingActivity.this, "Login failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        Button buttonLogin = new Button(this);
        buttonLogin.setText(R.string.login_facebook);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the public profile and friend list; the login UI runs as its own
                // activity, and its result comes back through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(OnboardingActivity.this,
                        Arrays.asList("public_profile", "user_friends"));
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.addView(buttonLogin);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callback registered in onCreate never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
