/*
 * Keeps the user's A/B bucket from a WhoAmI response, both in preferences and in memory. Each
 * listed test whose lowercased code has an entry in TEST_HANDLERS is first recorded with
 * GrootManager and then passed to that handler. getUserAbBucket serves the in-memory value,
 * reading preferences once when nothing has been applied yet.
 */
package ru.valvonex.framework.media.abtests;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.groot.GrootManager;
import ru.valvonex.framework.model.value.AbTest;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.utils.ArrayUtils;

public class AbTestsManager {
    private static final Map<String, AbTestHandler> TEST_HANDLERS = new HashMap<String, AbTestHandler>() {};

    private static final String AB_NEW_CONTENT = "ab_new_content";

    private static final String AB_VALUE_A = "0";
    private static final String AB_VALUE_B = "1";
    private static final String AB_VALUE_AA = "2";

    private final static Object sUserAbBucketLock = new Object();
    private static volatile String sUserAbBucket = null;
    private static volatile boolean sUserAbBucketDefined = false;

    public static void applyTestsIfNeeded(WhoAmI whoAmI) {
        // A null bucket skips everything, including the test list, and leaves the saved bucket
        // untouched.
        if (whoAmI.user_ab_bucket != null) {
            PreferencesManager.getInst().put("user_ab_bucket", whoAmI.user_ab_bucket);
            synchronized (sUserAbBucketLock) {
                sUserAbBucket = whoAmI.user_ab_bucket;
                sUserAbBucketDefined = true;
            }
            if (!ArrayUtils.isEmpty(whoAmI.user_ab_tests)) {
                for (final AbTest abTest : whoAmI.user_ab_tests) {
                    if (abTest != null && !TextUtils.isEmpty(abTest.test_code)) {
                        // Handler keys are matched against the lowercased code, while GrootManager
                        // receives the code exactly as sent.
                        final AbTestHandler testHandler = TEST_HANDLERS.get(abTest.test_code.toLowerCase());
                        if (testHandler != null) {
                            GrootManager.getInstance().addAbTest(abTest.test_code, abTest.value);
                            testHandler.handleTest(abTest.value);
                        }
                    }
                }
            }
        }
    }

    public static String getUserAbBucket() {
        // The defined flag, not a null check, stops re-reading. A missing stored bucket is
        // therefore read once, and afterwards null is returned without touching preferences again.
        if (!sUserAbBucketDefined) {
            synchronized (sUserAbBucketLock) {
                if (!sUserAbBucketDefined) {
                    sUserAbBucket = PreferencesManager.getInst().get("user_ab_bucket", null);
                    sUserAbBucketDefined = true;
                }
            }
        }
        return sUserAbBucket;
    }

    private interface AbTestHandler {
        void handleTest(String abValue);
    }
}
