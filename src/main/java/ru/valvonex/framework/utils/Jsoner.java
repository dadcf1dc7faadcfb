/*
 * Reading starts at the public read methods and funnels into the private read(json, cls,
 * allFields). That method creates the object, walks the cached field list, passes each present key
 * to readField, and then lets a CustomJsonable read through a JsonableReader. Writing mirrors this
 * in write, with toJsonValue and arrayToJson recursing into nested values and arrays. The
 * per-class field lists live in one static cache that all threads share, guarded by its own lock.
 * A JSON mismatch throws JSONException, and an inaccessible field becomes a RuntimeException; a
 * field type that can't be mapped and a stored class that can't be loaded are only logged.
 */
package ru.valvonex.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.Value;

/**
 * Maps value objects to JSON and back, in two modes. In API mode (allFields false) only the value
 * fields with a jsonKey are mapped, under that key; a key the JSON lacks leaves the field as its
 * initializer set it. In storage mode (allFields true) every value field is mapped under its own
 * name, and the class name goes with the object, so {@link #read(String)} rebuilds what
 * {@link #toString(Object)} wrote. Enums go by their token, or by name when they have none; a
 * token no constant has reads as the enum's default. A CustomJsonable value reads and writes its
 * own part after its fields.
 */
public final class Jsoner extends ValueHelper {
    /** The class name of a stored object. */
    static final String CLASS_KEY = "__class__";

    /**
     * Keeps the annotation's jsonKey beside the field, so either mode can pick its key without
     * reading the annotation again.
     */
    private static final BaseFieldsCache<JsonFieldInfo> FIELDS = new BaseFieldsCache<JsonFieldInfo>() {
        @Override
        public JsonFieldInfo getFieldInfo(final Class<?> cls, final Field field, final Value valueAnnotation) {
            return new JsonFieldInfo(field, valueAnnotation.jsonKey());
        }
    };

    private Jsoner() {
    }

    private static final class JsonFieldInfo extends FieldInfo {
        final String JsonKey;

        JsonFieldInfo(final Field field, final String jsonKey) {
            super(field);
            JsonKey = jsonKey;
        }

        /**
         * Storage mode keys by the Java field name and API mode by jsonKey. When that key is
         * empty, read and write both skip the field in that mode.
         */
        String key(final boolean allFields) {
            return allFields ? Field.getName() : JsonKey;
        }
    }

    /**
     * Builds each class's list once, including inherited public fields, since getFields returns
     * those. The check and the fill both run under the cache's lock, so two threads can't build
     * the same list at the same time.
     */
    private static Collection<JsonFieldInfo> getFields(final Class<?> cls) {
        synchronized (FIELDS) {
            if (!FIELDS.containsKey(cls)) {
                final ArrayList<JsonFieldInfo> infos = new ArrayList<>();
                for (final Field field : cls.getFields()) {
                    final int modifiers = field.getModifiers();
                    final Value value = field.getAnnotation(Value.class);
                    // Only public, non-final, non-static fields marked with Value are mapped.
                    if (value != null && !Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers))
                        infos.add(FIELDS.getFieldInfo(cls, field, value));
                }
                FIELDS.put(cls, infos);
            }
            return FIELDS.get(cls);
        }
    }

    // ------------------------------------------------------------------ reading

    /** API mode; null for null JSON. */
    public static <T> T read(final JSONObject json, final Class<T> cls) throws JSONException {
        return read(json, cls, false);
    }

    /** API mode. */
    public static <T> T read(final String json, final Class<T> cls) throws JSONException {
        // new JSONObject throws JSONException on malformed text, and this variant passes that
        // exception on, unlike read(String).
        return read(new JSONObject(json), cls, false);
    }

    /** Storage mode: an object that {@link #toString(Object)} wrote, or null when it can't be read. */
    public static <T> T read(final String json) {
        // Malformed text is logged and gives null rather than an exception.
        try {
            return read(new JSONObject(json));
        } catch (final JSONException e) {
            L.e(e);
            return null;
        }
    }

    /** Storage mode, the class taken from the JSON; null for null JSON or when it can't be read. */
    @SuppressWarnings("unchecked")
    public static <T> T read(final JSONObject json) {
        if (json == null)
            return null;
        try {
            // A missing or non-text __class__ throws JSONException, and an unknown class name
            // throws ClassNotFoundException; both are logged and give null.
            return (T) read(json, Class.forName(json.getString(CLASS_KEY)), true);
        } catch (final JSONException | ClassNotFoundException e) {
            L.e(e);
            return null;
        }
    }

    /** The object under the name, or null when there is none. */
    public static <T> T read(final JSONObject data, final String name, final Class<T> cls, final boolean allFields) throws JSONException {
        // optJSONObject gives null both for a missing key and for a value that isn't an object, so
        // either case reads as null.
        return read(data.optJSONObject(name), cls, allFields);
    }

    public static <T> T[] readArray(final JSONObject data, final String name, final Class<T> cls, final boolean allFields) throws JSONException {
        // optJSONArray likewise gives null for a missing key or a value that isn't an array.
        return readArray(data.optJSONArray(name), cls, allFields);
    }

    /** Null for a null array; JSON nulls are null items. */
    @SuppressWarnings("unchecked")
    public static <T> T[] readArray(final JSONArray array, final Class<T> cls, final boolean allFields) throws JSONException {
        if (array == null)
            return null;
        // Array.newInstance makes a real array of the element class, which is why the unchecked
        // cast to T[] holds.
        final T[] objects = (T[]) Array.newInstance(cls, array.length());
        for (int i = 0; i < objects.length; i++)
            objects[i] = array.isNull(i) ? null : read(array.getJSONObject(i), cls, allFields);
        return objects;
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(final JSONObject json, final Class<T> cls, final boolean allFields) throws JSONException {
        if (json == null)
            return null;
        Class<? extends T> actual = cls;
        // In storage mode the JSON may name a subclass of cls, so an object held in a base-class
        // field comes back as its own class. If the named class isn't assignable to cls it is
        // ignored; if it can't be loaded it is logged. Either way the object falls back to cls.
        if (allFields && json.has(CLASS_KEY)) {
            try {
                final Class<?> stored = Class.forName(json.getString(CLASS_KEY));
                if (cls.isAssignableFrom(stored))
                    actual = (Class<? extends T>) stored;
            } catch (final ClassNotFoundException e) {
                L.e(e);
            }
        }
        final T object = create(actual);
        // The fields are taken from actual rather than cls, so a stored subclass also gets its own
        // fields filled.
        for (final JsonFieldInfo info : getFields(actual)) {
            final String key = info.key(allFields);
            // An absent key leaves the field as the new object already holds it.
            if (key.isEmpty() || !json.has(key))
                continue;
            try {
                readField(json, key, object, info.Field, allFields);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Field " + info.Field.getName() + " is not visible", e);
            } catch (final UnknownFieldTypeException e) {
                // A field type that can't be mapped is logged and skipped, and reading goes on
                // with the next field.
                L.e(e);
            }
        }
        // The custom part runs after every field, so it can rely on the values already read and
        // may overwrite them.
        if (object instanceof CustomJsonable) {
            final JsonableReader reader = new JsonableReader(json, allFields);
            reader.startRead();
            ((CustomJsonable) object).read(reader);
            reader.endRead();
        }
        return object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readField(final JSONObject json, final String key, final Object object, final Field field, final boolean allFields)
            throws JSONException, IllegalAccessException, UnknownFieldTypeException {
        final Class<?> type = field.getType();
        // An explicit JSON null clears a reference field; a primitive field keeps its current
        // value, since it can't hold null.
        if (json.isNull(key)) {
            if (!type.isPrimitive())
                field.set(object, null);
        } else if (boolean.class == type) {
            // Each opt call falls back to the field's current value when the JSON value won't
            // convert, so "abc" for a boolean or int field leaves the field unchanged instead of
            // throwing.
            field.setBoolean(object, json.optBoolean(key, field.getBoolean(object)));
        } else if (int.class == type) {
            field.setInt(object, json.optInt(key, field.getInt(object)));
        } else if (long.class == type) {
            field.setLong(object, json.optLong(key, field.getLong(object)));
        } else if (float.class == type) {
            field.setFloat(object, (float) json.optDouble(key, field.getFloat(object)));
        } else if (double.class == type) {
            field.setDouble(object, json.optDouble(key, field.getDouble(object)));
        } else if (String.class == type) {
            // optString gives the text of a value that isn't a string, so 42 becomes "42".
            field.set(object, json.optString(key));
        } else if (type.isEnum()) {
            field.set(object, optEnum(json, key, (Class) type));
        } else if (type.isArray()) {
            field.set(object, readArrayField(json, key, type.getComponentType(), allFields));
        } else if (type.isPrimitive() || type.getName().startsWith("java.") || type.getName().startsWith("android.")) {
            throw new UnknownFieldTypeException("Can't read " + type.getName() + " field " + field.getName());
        } else {
            // Any other type is read as a nested value object in the same mode. getJSONObject
            // throws when the JSON holds something else under the key.
            field.set(object, read(json.getJSONObject(key), type, allFields));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readArrayField(final JSONObject json, final String key, final Class<?> component, final boolean allFields) throws JSONException {
        // Strings, primitives and enums use the opt helpers below; any other component type is
        // read as an array of nested value objects.
        if (String.class == component)
            return optStringArray(json, key);
        if (int.class == component)
            return optIntArray(json, key);
        if (long.class == component)
            return optLongArray(json, key);
        if (float.class == component)
            return optFloatArray(json, key);
        if (double.class == component)
            return optDoubleArray(json, key);
        if (boolean.class == component)
            return optBooleanArray(json, key);
        if (component.isEnum())
            return optEnumArray(json, key, (Class) component);
        return readArray(json.optJSONArray(key), component, allFields);
    }

    // ------------------------------------------------------------------ writing

    /** The object's JSON in the given mode. */
    public static JSONObject write(final Object object, final boolean allFields) throws JSONException {
        final JSONObject json = new JSONObject();
        // __class__ is written so that read(JSONObject) knows which class to create.
        if (allFields)
            json.put(CLASS_KEY, object.getClass().getName());
        for (final JsonFieldInfo info : getFields(object.getClass())) {
            final String key = info.key(allFields);
            if (key.isEmpty())
                continue;
            try {
                final Object value = info.Field.get(object);
                // In API mode a null field is left out; in storage mode it is written as
                // JSONObject.NULL, so reading it back sets the field to null instead of keeping
                // its initializer.
                if (value != null)
                    json.put(key, toJsonValue(value, allFields));
                else if (allFields)
                    json.put(key, JSONObject.NULL);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Field " + info.Field.getName() + " is not visible", e);
            }
        }
        // The custom part writes after the fields into the same JSONObject, so a key it reuses
        // replaces the field's value.
        if (object instanceof CustomJsonable) {
            final JsonableWriter writer = new JsonableWriter(json, allFields);
            writer.startWrite();
            ((CustomJsonable) object).write(writer);
            writer.endWrite();
        }
        return json;
    }

    /** Storage mode, for {@link #read(String)}; null for null. */
    public static String toString(final Object object) {
        try {
            // A value that can't be written surfaces as IllegalArgumentException, unlike
            // read(String), which turns errors into null.
            return object == null ? null : write(object, true).toString();
        } catch (final JSONException e) {
            throw new IllegalArgumentException("Can't write " + object.getClass().getName(), e);
        }
    }

    /**
     * The JSONException is rethrown unchecked, so callers need not declare it.
     */
    public static JSONArray toArray(final Object[] objects, final boolean allFields) {
        try {
            return arrayToJson(objects, allFields);
        } catch (final JSONException e) {
            throw new IllegalArgumentException("Can't write the array", e);
        }
    }

    public static JSONArray toArray(final int[] values) {
        final JSONArray array = new JSONArray();
        for (final int value : values)
            array.put(value);
        return array;
    }

    /** Puts every key of the source into the target, replacing what the target had. */
    public static void appendObject(final JSONObject target, final JSONObject source) throws JSONException {
        final Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    /** The map as an object under the key; nothing for a null map. */
    public static void putMap(final JSONObject object, final String key, final Map<String, Integer> map) throws JSONException {
        // An empty map still puts an empty object under the key.
        if (map != null)
            object.put(key, new JSONObject(map));
    }

    static JSONArray arrayToJson(final Object array, final boolean allFields) throws JSONException {
        if (array == null)
            return null;
        final JSONArray json = new JSONArray();
        // Array.getLength and Array.get also work on primitive arrays, boxing each item, so int[]
        // through boolean[] all share this loop.
        for (int i = 0; i < Array.getLength(array); i++) {
            final Object item = Array.get(array, i);
            // A null item becomes JSONObject.NULL, so the array keeps its length and each item
            // keeps its position.
            json.put(item == null ? JSONObject.NULL : toJsonValue(item, allFields));
        }
        return json;
    }

    static String enumToken(final Enum<?> value) {
        // toEnum compares against this same token when reading, so a written enum reads back as
        // the same constant.
        return value instanceof TokenizedEnum ? ((TokenizedEnum<?>) value).getToken() : value.name();
    }

    private static Object toJsonValue(final Object value, final boolean allFields) throws JSONException {
        // A Float is widened to double before the general Number case, so 1.5f is stored as 1.5,
        // just as JsonableWriter.writeFloat stores it.
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        if (value instanceof Enum)
            return enumToken((Enum<?>) value);
        if (value.getClass().isArray())
            return arrayToJson(value, allFields);
        // Anything that isn't a JSON scalar, an enum or an array is written as a nested value
        // object in the same mode, recursing into write.
        return write(value, allFields);
    }

    // ------------------------------------------------------------------ optional values

    /** Milliseconds of the service's date under the key, or 0 when there is none. */
    public static long optIviTimestamp(final JSONObject json, final String key) {
        // optString with a null fallback gives null for a missing key, and parseIviDate returns
        // null for null or unparsable text, so both cases end at 0.
        final Date date = DateUtils.parseIviDate(json.optString(key, null));
        return date != null ? date.getTime() : 0;
    }

    /** Milliseconds of the ISO 8601 date under the key, or 0 when there is none. */
    public static long optIso8601Timestamp(final JsonableReader reader, final String key) {
        // A key holding null and text that doesn't parse both give 0, so 0 stands for "no date".
        final Date date = reader.isNull(key) ? null : DateUtils.parseIso8601Date(reader.readString(key));
        return date != null ? date.getTime() : 0;
    }

    /** The constant whose token (or name) the value is, the default for an unknown one, null for none. */
    public static <E extends Enum<E>> E optEnum(final JSONObject json, final String key, final Class<E> enumClass) throws JSONException {
        // A missing key and JSON null both give null rather than the enum's default; only text
        // that matches no constant reaches the default.
        if (!json.has(key) || json.isNull(key))
            return null;
        return toEnum(json.getString(key), enumClass);
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E[] optEnumArray(final JSONObject json, final String key, final Class<E> enumClass) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final E[] values = (E[]) Array.newInstance(enumClass, array.length());
        for (int i = 0; i < values.length; i++)
            values[i] = array.isNull(i) ? null : toEnum(array.optString(i), enumClass);
        return values;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Enum<E>> E toEnum(final String token, final Class<E> enumClass) {
        final E[] constants = enumClass.getEnumConstants();
        for (final E constant : constants) {
            // Matching is exact and case-sensitive, so "Active" does not match a constant whose
            // token or name is "ACTIVE".
            if (token.equals(enumToken(constant)))
                return constant;
        }
        // Only a TokenizedEnum supplies a default, which is asked of its first constant; a plain
        // enum, or one with no constants, gives null for an unknown token.
        if (constants.length > 0 && constants[0] instanceof TokenizedEnum)
            return ((TokenizedEnum<E>) constants[0]).getDefault();
        return null;
    }

    public static String[] optStringArray(final JSONObject json, final String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.isNull(i) ? null : array.optString(i);
        return values;
    }

    public static int[] optIntArray(final JSONObject json, final String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final int[] values = new int[array.length()];
        // An item that isn't a number, such as null or "x", becomes 0, so the array keeps its
        // length; the long version does the same.
        for (int i = 0; i < values.length; i++)
            values[i] = array.optInt(i);
        return values;
    }

    public static long[] optLongArray(final JSONObject json, final String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final long[] values = new long[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optLong(i);
        return values;
    }

    public static float[] optFloatArray(final JSONObject json, final String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = (float) array.optDouble(i);
        // optDouble falls back to NaN, so a null or non-numeric item becomes Float.NaN here, not
        // 0; the double version gives NaN the same way.
        return values;
    }

    public static double[] optDoubleArray(final JSONObject json, final String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final double[] values = new double[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optDouble(i);
        return values;
    }

    public static boolean[] optBooleanArray(final JSONObject json, final String key) {
        final JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        final boolean[] values = new boolean[array.length()];
        // optBoolean gives false for an item that is neither a boolean nor the text "true" or
        // "false".
        for (int i = 0; i < values.length; i++)
            values[i] = array.optBoolean(i);
        return values;
    }
}
