package ru.valvonex.framework.utils;

import java.io.Serializable;

import ru.valvonex.framework.model.value.Value;

/**
 * Представитель идеи Святой Троицы в земном мире.
 * <p/>
 * Пара это хорошо но втроем больше и веселей ^_^
 */
public class Trinity<P, F, S> implements Serializable {
    /**
     * Three immutable values; serializable only if the held objects are.
     */
    @Value
    public final P Pater;
    @Value
    public final F Filius;
    @Value
    public final S SpiritusSanctus;

    public Trinity(final P pater, final F filius, final S spiritusSanctus) {
        Pater = pater;
        Filius = filius;
        SpiritusSanctus = spiritusSanctus;
    }
}
