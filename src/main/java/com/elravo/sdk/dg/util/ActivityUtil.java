/*
 * Keeps the activity now in the foreground, from the lifecycle callbacks that register() puts on
 * the Application once.
 */
package com.elravo.sdk.dg.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * State is static, so one foreground activity is tracked per process, fed by the Callbacks that
 * register() installs.
 */
public final class ActivityUtil {
    /**
     * A weak reference lets a finished activity be collected even though this field still points
     * at it.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    @Nullable
    private static Application registeredOn;

    private ActivityUtil() {
    }

    /** The resumed activity, or null when none is in the foreground. */
    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static synchronized void register(@NonNull Context context) {
        Context application = context.getApplicationContext();
        // Returns early for the Application already registered, so callbacks are not added twice,
        // and for a context whose application context is not an Application.
        if (application == registeredOn || !(application instanceof Application)) {
            return;
        }
        registeredOn = (Application) application;
        // A newly registered Application starts with no current activity until one of its
        // activities resumes.
        currentActivity = new WeakReference<>(null);
        registeredOn.registerActivityLifecycleCallbacks(new Callbacks());
    }

    private static void leave(Activity activity) {
        // Clears only when the leaving activity is the one stored: if A's destroy arrives after B
        // has resumed, B stays current.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            leave(activity);
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            leave(activity);
        }

        /**
         * Created, started, stopped and save-state events do not change the foreground activity,
         * so these stay empty.
         */
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }
    }
}
