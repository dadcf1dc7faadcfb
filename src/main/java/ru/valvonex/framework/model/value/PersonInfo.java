/*
 * Groups a person with three arrays of ShortContentInfo for acting, directing and producing; the
 * one-argument constructor leaves all three arrays null.
 */
package ru.valvonex.framework.model.value;

public class PersonInfo extends BaseValue {

    @Value
    public Person person;

    @Value
    public ShortContentInfo[] actors = null;

    @Value
    public ShortContentInfo[] director = null;

    @Value
    public ShortContentInfo[] producer = null;

    /**
     * Пустой конструктор необходим для BaseValue
     */
    public PersonInfo() {
    }

    public PersonInfo(Person person) {
        this.person = person;
    }

}
