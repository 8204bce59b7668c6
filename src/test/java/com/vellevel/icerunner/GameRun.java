/*
 * Launches the game activity with the app's own launcher intent and runs the main looper's queued
 * messages on demand. It also resets an add-on's static fields between tests. Tests call start or
 * launch first, then idle after each call that posts work, and resetStatics before start so
 * add-ons re-register with the new activity.
 */
package com.vellevel.icerunner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the launcher does, and runs what its handler queued.
 */
public final class GameRun {
    /**
     * Only static helpers; never instantiated.
     */
    private GameRun() {
    }

    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest of the app under test.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Creates, starts and resumes the activity that the launcher intent names. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent launch = launchIntent();
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> activity =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launch).setup();
    }

    public static Activity start() throws ClassNotFoundException {
        return launch().get();
    }

    /** Runs, on the UI thread, every message that KWGameBox's handler has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears an add-on's statics as before its first call: handler ids -1, lists empty, objects
     * null, flags false, other numbers kept. Its ids are stale once a test has made a new activity.
     */
    public static void resetStatics(Class<?> addOn) throws IllegalAccessException {
        for (Field f : addOn.getDeclaredFields()) {
            // Final fields, such as constants, are never changed.
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            // The name rule comes before the type checks, so an int msgId_x becomes -1 while any
            // other int keeps its value.
            if (f.getName().startsWith("msgId_")) {
                f.setInt(null, -1);
            } else if (f.getType() == boolean.class) {
                f.setBoolean(null, false);
            } else if (f.getType() == ArrayList.class) {
                f.set(null, new ArrayList<>());
            } else if (!f.getType().isPrimitive()) {
                f.set(null, null);
            }
        }
    }
}
