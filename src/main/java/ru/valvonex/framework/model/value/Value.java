/*
 * Runtime-retained field annotation, so it is visible through reflection, naming a field's JSON
 * key, database key and column definition, and whether the field is parcelled.
 */
package ru.valvonex.framework.model.value;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Value {
    String EMPTY_KEY = "";

    String dbKey() default EMPTY_KEY;

    boolean parcelable() default true; /*по умолчанию пишем все поля*/

    String jsonKey() default EMPTY_KEY;

    String dbDefinition() default EMPTY_KEY;
}
