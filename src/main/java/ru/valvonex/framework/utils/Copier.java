package ru.valvonex.framework.utils;

import java.util.Collection;

import ru.valvonex.framework.model.value.CustomCopieable;

/**
 * Copies the value fields of one object into another of its class; a CustomCopieable target then
 * takes what else it needs from the source.
 */
public final class Copier {
    private Copier() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void copy(final T dest, final T source) {
        // Fields come from the source's class, so dest must be an instance of that class for
        // Field.set to accept it.
        final Collection<? extends ValueHelper.FieldInfo> fields = Serializer.getFields(source.getClass());
        for (final ValueHelper.FieldInfo info : fields) {
            try {
                info.Field.set(dest, info.Field.get(source));
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Field " + info.Field.getName() + " is not visible", e);
            }
        }
        // The custom copy runs after the fields, so it sees them already copied and may replace
        // them.
        if (dest instanceof CustomCopieable)
            ((CustomCopieable<T>) dest).copy(source);
    }
}
