/*
 * Names a player implementation a caller can prefer, with NOT_DEFINED for no preference.
 */
package ru.valvonex.framework.media.base;

public enum PreferredPlayer {
    NOT_DEFINED,
    STANDARD_PLAYER,
    EXO_PLAYER
}
