package ru.valvonex.framework.model.value;

/**
 * A tracking pixel of a content: its purpose and the address to request.
 */
public class PixelAudit extends BaseValue {
    @Value(jsonKey = "title")
    public String title;
    @Value(jsonKey = "link")
    public String link;
}
