/*
 * Maps a background's type and path strings from the JSON keys of the same names.
 */
package ru.valvonex.framework.model.value;

public class Background extends BaseValue {

    private static final String TYPE = "type";
    private static final String PATH = "path";

    @Value(jsonKey = TYPE)
    public String type;

    @Value(jsonKey = PATH)
    public String path;
}
