/*
 * Sends the "rate_show" event, which carries only the content properties written by
 * GrootContentData.
 */
package ru.valvonex.framework.model.groot;

public class GrootRateShow extends GrootContentData {
    public GrootRateShow(int applicationId, int subsiteId, GrootContentContext contentContext) {
        super("rate_show", applicationId, subsiteId, contentContext);
    }
}
