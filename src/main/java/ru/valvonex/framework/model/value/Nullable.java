package ru.valvonex.framework.model.value;

/**
 * Для тех, кому нельзя возвращать null. Или для которых определяется через строчное сравнение
 *
 */
public interface Nullable {

    /**
     * @return true - значит, данный экземпляр нужно считать за null
     */
    public boolean isNull();

}
