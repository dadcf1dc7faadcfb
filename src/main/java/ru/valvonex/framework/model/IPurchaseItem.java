/*
 * Contract for something that can be bought: content id, name, price in general and per payment
 * method, preorder and trial flags, quality, product and object type, paid type and custom params,
 * plus building a purchase payload from object and content ids.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.billing.CustomParams;
import ru.valvonex.framework.billing.ObjectType;
import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.billing.PsMethod;

public interface IPurchaseItem {
    public int getContentId();

    public String getName();

    public int getPrice();

    public boolean isPreorder();

    public boolean isTrial();

    public ProductQuality getQuality();

    public CustomParams getCustomParams();

    public String getProductId();

    public ObjectType getObjectType();

    public String generatePayload(int objectId, int contentId);

    public int getPriceForPsMethod(PsMethod method);

    public ContentPaidType getPaidType();
}
