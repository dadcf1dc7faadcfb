/*
 * Pairs a login join type with an external string, both read from JSON keys.
 */
package ru.valvonex.framework.model.value;

import junit.framework.Assert;

public class LoginJoin {
    private static final String TYPE = "type";
    private static final String EXTERNAL = "external";

    @Value(jsonKey = TYPE)
    public LoginJoinType type;
    @Value(jsonKey = EXTERNAL)
    public String external;

    public LoginJoin() {
    }

    /**
     * Rejects a null type; external may be null.
     */
    public LoginJoin(final LoginJoinType type, final String external) {
        Assert.assertNotNull(type);

        this.type = type;
        this.external = external;
    }
}
