/*
 * Lists renderer modes with string tokens; getDefault returns AUTO for every constant.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.TokenizedEnum;

public enum NexPlayerRendererMode implements TokenizedEnum<NexPlayerRendererMode> {
    AUTO("auto"),
    JAVA("java"),
    ANDROID("android"),
    ANDROID3D("android3d"),
    OPENGL("opengl");

    /**
     * Holds the string each constant was built with, and getToken returns it.
     */
    public final String Token;

    private NexPlayerRendererMode(final String value) {
        Token = value;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public NexPlayerRendererMode getDefault() {
        return AUTO;
    }

}
