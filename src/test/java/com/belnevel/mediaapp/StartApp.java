package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.StubServer;

/**
 * Starts the app as its host would, here Robolectric: the application named in the manifest is
 * created, and the activity of the manifest's launcher intent is launched, resumed, focused and
 * given its surfaces. The replacement of the outside servers runs in this JVM. The engine stand-in prints each call it receives; at the end this prints
 * what the window holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Run through JUnitCore so that the Robolectric runner builds the host. Exits 0 only if the
     * test passed, after printing each failure's trace.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started first in the test, so the activity finds the outside servers running when it
        // launches.
        StubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("application: " + application.getClass().getName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        System.out.println("launcher intent: " + launch);
        // The class comes from the manifest's launcher intent, so changing the launcher changes
        // what starts here.
        Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Focus comes after setup has resumed the activity, as on a device.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch).setup().windowFocusChanged(true);
        Activity activity = controller.get();
        surfaces(activity.getWindow().getDecorView());
        System.out.println("window:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Hands each SurfaceView's holder to its callbacks, as the window system does. */
    static void surfaces(View view) {
        // Each callback gets surfaceCreated and then surfaceChanged at the view's current size,
        // which is 0x0 if it has not been laid out.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 1, view.getWidth(), view.getHeight());
            }
        }
        // Recurses so that SurfaceViews nested at any depth get their callbacks.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                surfaces(((ViewGroup) view).getChildAt(i));
    }

    private static void print(View view, String indent) {
        // Views without an id print no id.
        String id = view.getId() != View.NO_ID ? " id=" + view.getResources().getResourceEntryName(view.getId()) : "";
        String tag = view.getTag() != null ? " tag=" + view.getTag() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + tag + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
