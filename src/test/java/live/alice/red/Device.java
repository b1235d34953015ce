package live.alice.red;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import live.alice.red.model.ConfigModel;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.LoginActivity;
import live.alice.red.ui.activity.StartActivity;
import stub.server.Backend;

/**
 * Plays the device's and the system's part for the tests and the launcher: runs the backend
 * stand-in, grants the manifest's permissions, starts the activities the app asks for (Robolectric
 * only records the intents) and idles the main looper in real time, since Volley, Picasso and the
 * room socket deliver through it.
 */
public class Device {
    private static Backend backend;
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Intents for other apps (store page, browser), which no activity of the app answers. */
    public final List<Intent> outside = new ArrayList<>();
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    /** When set, the looper's clock follows real time, so delayed posts (Picasso's images) run. */
    public boolean realClock;

    /** The backend stand-in on this machine, started once per test JVM and reset for each test. */
    public static Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(18080, 18081);
        }
        backend.reset();
        return backend;
    }

    public Device() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the launcher or the system would. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        Activity below = top();
        if (below != null) {
            controller(below).pause().stop();
            stopped.add(below);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException(activity.toString());
    }

    /** Destroys finished activities and resumes the one that comes back on top, as the system does. */
    private void settle() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                if (!stopped.remove(activity)) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        Activity top = top();
        if (top != null && stopped.remove(top)) {
            controller(top).restart().resume();
        }
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts whatever the app asked to start since the last call; returns the last one started. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Activity last = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                outside.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                last = start(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return last;
    }

    /** The newest started activity that is not finishing. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Idles the main looper, following started activities, until cond holds or ms pass. */
    public boolean idleUntil(BooleanSupplier cond, long ms) {
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (true) {
            long now = System.currentTimeMillis();
            if (realClock) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            last = now;
            follow();
            settle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Idles until the top activity is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        idleUntil(() -> cls.isInstance(top()), ms);
        Activity top = top();
        if (!cls.isInstance(top)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + (top == null ? "none" : top.getClass().getSimpleName()));
        }
        return (T) top;
    }

    /** From the launcher's start, taps Guest on the login screen and waits for the lobby. */
    public LobbyActivity guestLobby() {
        start(StartActivity.class);
        tap(waitFor(LoginActivity.class, 15000), R.id.ivLoginGuest);
        return waitFor(LobbyActivity.class, 15000);
    }

    /** Points the app's requests at a port where nothing listens, as when the server cannot be reached. */
    public static void serverUnreachable() {
        ConfigModel.getInstance().current.mAppPrefix = "http://127.0.0.1:1";
    }

    public void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Taps a view as a user would (click listener or android:onClick). */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when some TextView under root shows text containing the given part. */
    public static boolean showsText(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return root.isShown();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws the window's frames for ms, as the display would, so slides and animations run. */
    public static void frames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
