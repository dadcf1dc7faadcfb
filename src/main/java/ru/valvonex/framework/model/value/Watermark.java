package ru.valvonex.framework.model.value;

/**
 * An image to show over a content's video.
 */
public class Watermark extends BaseValue {
    @Value(jsonKey = "url")
    public String url;
    @Value(jsonKey = "position")
    public String position;
}
