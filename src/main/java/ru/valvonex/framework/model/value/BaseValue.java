/*
 * Root model type whose equality compares every field that Serializer reports for the runtime
 * class, so subclasses get value equality without writing their own equals.
 */
package ru.valvonex.framework.model.value;

import java.util.Collection;
import java.util.Iterator;

import ru.valvonex.framework.utils.Serializer;
import ru.valvonex.framework.utils.ValueHelper;

/**
 * Базовый класс для всех сериализуемых моделей
 */

public class BaseValue {

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class<? extends BaseValue> vself = getClass();
        // An exact class match, not instanceof, so a subclass instance never equals its parent,
        // even when the shared fields are equal.
        if (vself != obj.getClass()) {
            return false;
        }
        Collection<? extends ValueHelper.FieldInfo> fields_info = Serializer.getFields(vself);
        Iterator<? extends ValueHelper.FieldInfo> iterator = fields_info.iterator();
        while (iterator.hasNext()) {
            ValueHelper.FieldInfo info = iterator.next();
            if (!ValueHelper.fieldsIsEqual(this, obj, info.Field)) return false;
        }
        return true;
    }
}
