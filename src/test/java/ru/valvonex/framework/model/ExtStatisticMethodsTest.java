/*
 * One test sends an ad problem report through ExtStatisticMethods.loggerProblemAdv, then reads
 * StubServer's kept requests to check that the last one went to this host and path over TLS.
 */
package ru.valvonex.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** The reports the player sends to the statistics servers (here the replacement server). */
@RunWith(RobolectricTestRunner.class)
public class ExtStatisticMethodsTest {
    @Test
    public void anAdProblemReportGoesOverTls() throws Exception {
        StubServer.start();
        ExtStatisticMethods.loggerProblemAdv(new AdvProblemContext(12606, null, AdvProblemContext.AdvErrorType.PLAYER_ERROR, null));
        List<StubServer.Request> requests = StubServer.requests();
        // Read right after the call, so the test counts on the report having been sent by the time
        // loggerProblemAdv returns.
        StubServer.Request report = requests.get(requests.size() - 1);
        assertEquals("stats-a.example /logger/adv/problems/", report.host + " " + report.path);
        assertTrue(report.secure);
    }
}
