package ru.valvonex.framework.model.value;

/**
 * Для создания копии сложного объекта заданного типа, с сохранением всех вложенных значений
 */
public interface CustomCopieable<T> {
    /**
     * Copies this object's values into out, which the caller supplies.
     */
    public void copy(T out);
}
