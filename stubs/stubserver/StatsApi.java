/*
 * Replacement for the statistics servers (http://stats-a.example, http://stats-b.example and
 * http://www.tns-counter.ru) that the framework reports playback to; part of StubServer. Ad problem
 * reports, which carry the user's session, come to stats-a.example over HTTPS. They accept
 * whatever they get, which StubServer keeps with every request.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

final class StatsApi implements StubServer.Api {
    static final String[] HOSTS = {"stats-a.example", "stats-b.example", "www.tns-counter.ru"};

    @Override
    public StubServer.Response answer(StubServer.Request request) {
        return new StubServer.Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
