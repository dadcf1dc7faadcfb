/*
 * Shared support for the value mappers. FieldInfo wraps one reflected field, and BaseFieldsCache
 * keeps a list of such infos per class, which a mapper fills through its own getFieldInfo and put.
 * create makes instances through a class's no-argument constructor. fieldsIsEqual compares one
 * field of two objects and goes into arrays item by item.
 */
package ru.valvonex.framework.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.model.value.Value;

/**
 * What the value mappers share: the value fields of a class (public, not static, not final,
 * marked with {@link Value}), instances made through their no-argument constructors, and field
 * comparison.
 */
public class ValueHelper {

    public static class FieldInfo {
        public final Field Field;

        public FieldInfo(final Field field) {
            Field = field;
        }
    }

    /** The field infos of each class, made once by getFieldInfo. */
    static abstract class BaseFieldsCache<I extends FieldInfo> {
        /**
         * A class that was never put has no entry and get returns null for it, so containsKey
         * tells whether a class was already scanned.
         */
        private final Map<Class<?>, ArrayList<I>> mFields = new HashMap<>();

        public abstract I getFieldInfo(Class<?> cls, Field field, Value valueAnnotation);

        public void put(final Class<?> cls, final ArrayList<I> fields) {
            mFields.put(cls, fields);
        }

        public boolean containsKey(final Class<?> cls) {
            return mFields.containsKey(cls);
        }

        public Collection<I> get(final Class<?> cls) {
            return mFields.get(cls);
        }
    }

    public static <T> T create(final Class<T> cls) {
        try {
            // getDeclaredConstructor finds the no-argument constructor whatever its visibility,
            // and setAccessible lets a private one be called; a class without one, an abstract
            // class or a throwing constructor all end in the RuntimeException below.
            final Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (final Exception e) {
            throw new RuntimeException("Can't create " + cls.getName(), e);
        }
    }

    /** Equal primitives, equal objects, or arrays with equal items. */
    public static boolean fieldsIsEqual(final Object first, final Object second, final Field field) {
        try {
            // Both objects are read through the same Field, so they must be of its declaring
            // class.
            return valuesEqual(field.get(first), field.get(second));
        } catch (final IllegalAccessException e) {
            throw new RuntimeException("Field " + field.getName() + " is not visible", e);
        }
    }

    private static boolean valuesEqual(final Object first, final Object second) {
        // Identity also covers two nulls.
        if (first == second)
            return true;
        if (first == null || second == null)
            return false;
        // Arrays compare by length and then item by item, recursing into nested arrays; Array.get
        // boxes primitive items, so int[]{1} and long[]{1} differ, because Integer 1 doesn't equal
        // Long 1.
        if (first.getClass().isArray() && second.getClass().isArray()) {
            final int length = Array.getLength(first);
            if (length != Array.getLength(second))
                return false;
            for (int i = 0; i < length; i++) {
                if (!valuesEqual(Array.get(first, i), Array.get(second, i)))
                    return false;
            }
            return true;
        }
        // An array against a non-array ends here too, using that object's equals.
        return first.equals(second);
    }
}
