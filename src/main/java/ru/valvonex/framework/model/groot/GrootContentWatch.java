/*
 * Content-watch event: fixes the event name to "content_watch" and passes the app version,
 * subsite, content context and watch id on to GrootVideoWatch unchanged.
 */
package ru.valvonex.framework.model.groot;

public class GrootContentWatch extends GrootVideoWatch {

    public GrootContentWatch(final int appVersion,
                             final int subsiteId,
                             final GrootContentContext contentContext,
                             final String watchId) {
        super(GrootConstants.Event.CONTENT_WATCH, appVersion, subsiteId,
                contentContext, watchId);
    }
}
