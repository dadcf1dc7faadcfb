/*
 * Wraps a single image path, which Person.getAvatar uses when it is non-empty.
 */
package ru.valvonex.framework.model.value;

public class Portrait extends BaseValue {

    private static final String PATH = "path";

    @Value(jsonKey = PATH)
    public String path = null;
}
