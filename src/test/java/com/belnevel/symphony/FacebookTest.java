/*
 * Exercises the Facebook wrapper against the Facebook SDK classes with no server reachable,
 * checking which callbacks reach the engine tagged with the wrapper's id 77. Callbacks arrive
 * asynchronously, so each check marks EngineLog and then waits for the expected line with
 * awaitSinceMark. Tests that need a logged-in user first open a session from a kept token, and the
 * wrapper is passed as that session's callback.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.belnevel.mediaapp.EngineLog;
import com.belnevel.mediaapp.MainActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private MainActivity activity;
    private Facebook facebook;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        facebook = new Facebook(activity, 77, false);
        // Any active session left by another test is cleared, so each test starts logged out.
        Session.setActiveSession(null);
    }

    /** A session opened earlier, from a token the SDK had kept. */
    private void openKeptSession() throws InterruptedException {
        // An expiry of 1_900_000_000_123 ms reaches the engine as 1900000000, in whole seconds
        // with the milliseconds dropped.
        AccessToken token = AccessToken.createFromExistingAccessToken("kept-token", new Date(1_900_000_000_123L), new Date(),
                AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile"));
        EngineLog.mark();
        Session.openActiveSessionWithAccessToken(activity, token, facebook);
        EngineLog.awaitSinceMark("Facebook.OnUserLoggedIn(77, \"kept-token\", 1900000000)");
    }

    @Test
    public void loginThatTheLoginScreenGivesUpReachesTheEngine() throws Exception {
        EngineLog.mark();
        // Authorize without a session starts the SDK's LoginActivity for result.
        facebook.Authorize();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Cancelling that screen is reported as a user cancel, with false as the second argument.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);

        EngineLog.awaitSinceMark("Facebook.OnUserCancelledLogin(77, false)");
    }

    @Test
    public void graphRequestsWithoutFacebooksServersReachTheirFailureCallbacks() throws Exception {
        // With no open session, the request is refused and returns false.
        assertFalse(facebook.StartGettingSelf());
        openKeptSession();

        EngineLog.mark();
        // With a session, each request starts. With no server to answer, each ends in its failure
        // callback, carrying the object id or page number it was given.
        assertTrue(facebook.StartGettingSelf());
        EngineLog.awaitSinceMark("Facebook.OnFailedReceivingSelf(77)");
        EngineLog.mark();
        assertTrue(facebook.StartGettingObject("10150"));
        EngineLog.awaitSinceMark("Facebook.OnFailedReceivingObject(77, \"10150\")");
        EngineLog.mark();
        assertTrue(facebook.StartGettingFriendsList(1));
        EngineLog.awaitSinceMark("Facebook.OnFailedReceivingFriendsList(77, 1)");

        EngineLog.mark();
        // After ClearCppPointer, the logout callback carries 0 instead of 77.
        facebook.ClearCppPointer();
        facebook.Logout();
        EngineLog.awaitSinceMark("Facebook.OnUserLoggedOut(0)");
    }

    @Test
    public void closedDialogsReachTheEngine() throws Exception {
        openKeptSession();

        EngineLog.mark();
        assertTrue(facebook.PostToWall("me", "", "https://share.example/film/1", "", "Фильм", "", ""));
        // The feed dialog only shows once the main looper runs, and cancelling it reports result
        // code 2.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        feed.cancel();
        EngineLog.awaitSinceMark("Facebook.OnPostToWallFinished(77, 2)");

        EngineLog.mark();
        assertTrue(facebook.ShowSendRequest("Смотри со мной", "", "", ""));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog requests = ShadowDialog.getLatestDialog();
        // The send-request dialog is a new dialog, not the feed one, and cancelling it is reported
        // as a failure.
        assertTrue(requests != feed && requests.isShowing());
        requests.cancel();
        EngineLog.awaitSinceMark("Facebook.OnSendRequestFailed(77)");
    }
}
