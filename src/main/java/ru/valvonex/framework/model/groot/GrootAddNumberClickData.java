/*
 * Payment-flow event for an add-phone-number click, with the fixed name "add_number_click" and
 * method "sms".
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootAddNumberClickData extends GrootBasePaymentData {
    public GrootAddNumberClickData(int appVersion, int subsiteId, GrootContentContext context, IPurchaseItem item, GrootConstants.Source source) {
        super("add_number_click", appVersion, subsiteId, context, item, source, "sms");
    }
}
