// Stand-in for the Facebook SDK's LoginManager (com.facebook.login, a sign-in service; not served).
// Signing in always succeeds: the callback gets, on the main looper, an access token derived from the
// device (ANDROID_ID), the app and the permissions asked for, so the same device and permissions get
// the same token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LoginManager {
    private static LoginManager sInstance;

    public interface Callback {
        void onSuccess(AccessToken accessToken);
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions, final Callback callback) {
        ArrayList<String> sorted = new ArrayList<String>(permissions);
        Collections.sort(sorted);
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final AccessToken token = new AccessToken(sha256(device + "|" + activity.getPackageName() + "|" + sorted));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    private static String sha256(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
