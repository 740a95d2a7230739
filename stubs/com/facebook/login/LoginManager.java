/*
 * Stand-in for the Facebook SDK's LoginManager; Facebook's sign-in cannot be reached here. Logging
 * in signs in the account that the system properties fb.userId (numeric) and fb.userName name,
 * with a new access token, and answers the registered callback on the main looper; with no
 * fb.userId set, the login fails.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String userId = System.getProperty("fb.userId", "");
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!userId.matches("[0-9]+")) {
                    answer.onError(new FacebookException("no account: set -Dfb.userId (numeric) and -Dfb.userName"));
                    return;
                }
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
                AccessToken.setCurrentAccessToken(token);
                answer.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
