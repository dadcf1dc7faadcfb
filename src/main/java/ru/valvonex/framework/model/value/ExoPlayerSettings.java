/*
 * Holds a single flag read from the "enabled" key, false by default.
 */
package ru.valvonex.framework.model.value;

public class ExoPlayerSettings extends BaseValue {

    private static final String ENABLED = "enabled";
    @Value(jsonKey = ENABLED)
    public boolean enabled = false;
}
