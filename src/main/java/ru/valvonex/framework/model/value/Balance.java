/*
 * Wraps a float balance that is read from the JSON key "result" rather than "balance".
 */
package ru.valvonex.framework.model.value;

public class Balance extends BaseValue {

    private static final String BALANCE = "result";
    @Value(jsonKey = BALANCE)
    public float balance;

    public Balance() {
    }

    public Balance(float balance) {
        this.balance = balance;
    }
}
