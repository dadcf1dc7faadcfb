/*
 * Contract for a content item: its id, whether it is available, and which access or payment kinds
 * it offers.
 */
package ru.valvonex.framework.model;

public interface IContent {
    public boolean isAvailable();

    public boolean hasSvod();

    public boolean hasTvod();

    public boolean hasEst();

    public boolean hasAvod();

    public boolean hasFree();

    public boolean hasBlockbuster();

    public boolean hasPaid();

    public int getId();
}
