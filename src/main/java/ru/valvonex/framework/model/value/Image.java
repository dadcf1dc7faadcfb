/*
 * Holds an image reference with path, type and pixel width and height; strings default to null and
 * sizes to 0.
 */
package ru.valvonex.framework.model.value;

public class Image extends BaseValue {

    private static final String PATH = "path";
    private static final String TYPE = "type";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    @Value(jsonKey = PATH)
    public String path = null;

    @Value(jsonKey = TYPE)
    public String type = null;

    @Value(jsonKey = WIDTH)
    public int width = 0;

    @Value(jsonKey = HEIGHT)
    public int height = 0;

}
