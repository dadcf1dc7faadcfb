package ru.valvonex.framework.model.cpa;

/**
 * What a user did, as attribution partners count it: watched, or bought (to own, by subscription
 * or for rent).
 */
public enum Action {
    /**
     * valueOf and name() use these exact spellings, and ordinal() uses this order.
     */
    VIEW, EST, SVOD, TVOD
}
