/*
 * Tests the agreement screen. A helper starts it from the main activity through the static show
 * entry point, captures the intent that call fires, and builds the agreement activity from that
 * intent. Each test clicks one button, then checks the callback call recorded in the engine log
 * after the mark and that the screen is finishing.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tv.sybedor.almagroup.R;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    /**
     * isPhone and alreadyAgreed are passed straight to EulaActivity.show. The id 7, given to both
     * the show call and the callback, is the number later seen in the callback entry, for example
     * onEulaAgree(7).
     */
    private static EulaActivity show(boolean isPhone, boolean alreadyAgreed) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        EulaActivity.show(main, 7, new EulaCallback(7), isPhone, alreadyAgreed, "https://rules.example/eula");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), intent.getComponent().getClassName());
        // Entries from launching the main activity and calling show fall before this mark. Entries
        // from building the agreement screen onward are the ones sinceMark returns.
        EngineLog.mark();
        return Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
    }

    @Test
    public void agreeReachesTheEngine() {
        // Non-phone and not yet agreed, so both buttons are shown with their own texts.
        EulaActivity eula = show(false, false);
        assertEquals("subscription_rules_title", ((TextView) eula.findViewById(R.id.eulaheadertext)).getText().toString());
        assertEquals("https://rules.example/eula", shadowOf((WebView) eula.findViewById(R.id.eulawebview)).getLastLoadedUrl());
        Button agree = eula.findViewById(R.id.agreebutton);
        assertEquals("subscription_rules_agree", agree.getText().toString());
        assertEquals("subscription_rules_cancel", ((Button) eula.findViewById(R.id.cancelbutton)).getText().toString());

        agree.performClick();

        assertTrue(EngineLog.sinceMark().contains("EulaCallback.onEulaAgree(7)"));
        assertTrue(eula.isFinishing());
    }

    @Test
    public void alreadyAgreedShowsOnlyCloseWhichCancels() {
        EulaActivity eula = show(true, true);
        // With alreadyAgreed true the agree button is gone and the cancel button serves as close,
        // with close text.
        assertEquals(View.GONE, eula.findViewById(R.id.agreebutton).getVisibility());
        Button close = eula.findViewById(R.id.cancelbutton);
        assertEquals("subscription_rules_close", close.getText().toString());

        close.performClick();

        // Closing the screen reports a cancel, not an agree, to the callback with the same id 7.
        assertTrue(EngineLog.sinceMark().containsAll(Arrays.asList("EulaCallback.onEulaCancel(7)")));
        assertTrue(eula.isFinishing());
    }
}
