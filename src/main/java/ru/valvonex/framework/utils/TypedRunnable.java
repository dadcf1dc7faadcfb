/*
 * Runnables whose equality depends only on the int returned by getType, so any two with equal
 * types compare equal.
 */
package ru.valvonex.framework.utils;

public abstract class TypedRunnable implements Runnable {
    public abstract int getType();

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TypedRunnable)) {
            return false;
        }
        return getType() == ((TypedRunnable)o).getType();
    }
}
