/*
 * Lists log modes, each with a string token; every constant returns ALL as the default.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum LogMode implements TokenizedEnum<LogMode> {
    ALL("all"),
    LOGCAT("logcat"),
    MAPI("mapi");

    public final String Token;

    private LogMode(final String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    /**
     * DeviceSettings uses this value as its starting log mode.
     */
    @Override
    public LogMode getDefault() {
        return ALL;
    }

}
