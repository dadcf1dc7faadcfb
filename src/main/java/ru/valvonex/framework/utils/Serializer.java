/*
 * Turns objects into bytes and back through an Android Parcel by reflection. Each object is
 * written as its class name, a field count, then one record per field: the hash of the field name,
 * the byte length of its data, and the data itself. After the fields comes an optional custom
 * block. getFields and getHashes build and cache the field list and a hash lookup for each class,
 * both under one lock. On reading, a record whose hash matches no field of the class is skipped by
 * its stored length, so stored data can hold fields the class no longer has. Arrays of objects use
 * a count followed by a null flag before each item.
 */
package ru.valvonex.framework.utils;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.CustomSerializable;
import ru.valvonex.framework.model.value.Value;

/**
 * Класс для сериализации <code>Serializable</code> объектов в/из бинарных данных (BLOB) через {@link Parcel}.
 */
public final class Serializer extends ValueHelper {
	/**
	 * Maps each enum class to a map from constant name to constant; getEnum fills an entry the
	 * first time a class is asked for and reuses it after that.
	 */
	private final static Map<Class<? extends Enum<?>>, Map<String, ? extends Enum<?>>> ENUM_CACHE =
			new HashMap<Class<? extends Enum<?>>, Map<String, ? extends Enum<?>>>();
	/**
	 * Maps each class to its list of SerializableFieldInfo. Its monitor is also the lock for
	 * SERIALIZABLE_HASHES_CACHE, so both maps always change together.
	 */
	private final static ValueHelper.BaseFieldsCache<SerializableFieldInfo> SERIALIZABLE_FIELDS_CACHE =
			new BaseFieldsCache<SerializableFieldInfo>() {
        @Override
        public SerializableFieldInfo getFieldInfo(final Class<?> cls, final Field field, final Value valueAnnotation) {
            return new SerializableFieldInfo(field);
        }
    };
	/**
	 * The same field infos keyed by HashCode, so the reader can find a field from the hash stored
	 * in front of each record.
	 */
	private final static Map<Class<?>, SparseArray<SerializableFieldInfo>> SERIALIZABLE_HASHES_CACHE =
			new HashMap<Class<?>, SparseArray<SerializableFieldInfo>>();
	
	/**
	 * Int markers written before a nullable object; readIsNull treats only 0 as null.
	 */
	private final static int NULL_FLAG = 0;
	private final static int NOT_NULL_FLAG = 1;
	
	/**
	 * Booleans are stored as a whole int, and readBoolean treats any value other than 1 as false.
	 */
	private final static int TRUE_FLAG = 1;
	private final static int FALSE_FLAG = 0;

	/**
	 * Must run while holding the SERIALIZABLE_FIELDS_CACHE lock; it takes the lock again here,
	 * which is allowed because Java monitors are reentrant.
	 */
	private static void addFields(final Class<?> cls) {
        synchronized (SERIALIZABLE_FIELDS_CACHE) {
            // getFields returns public fields only, including inherited ones, so a field must be
            // public to be serialized.
            final Field[] fields = cls.getFields();
            final ArrayList<SerializableFieldInfo> infos = new ArrayList<SerializableFieldInfo>(fields.length);
            for (final Field field : fields) {
                final int modifiers = field.getModifiers();
                // Only fields that are non-final, non-static and carry @Value are included, since
                // the reader has to be able to set them on a new instance.
                if (!Modifier.isFinal(modifiers) &&
                        !Modifier.isStatic(modifiers)) {
                    final Value valueAnnotation = field.getAnnotation(Value.class);
                    if (valueAnnotation != null) {
                        final SerializableFieldInfo fieldInfo = SERIALIZABLE_FIELDS_CACHE
                                .getFieldInfo(cls, field, valueAnnotation);
                        if (fieldInfo != null) {
                            infos.add(fieldInfo);
                        }
                    }
                }
            }

            infos.trimToSize();
            final SparseArray<SerializableFieldInfo> hashes = new SparseArray<SerializableFieldInfo>();
            for (final SerializableFieldInfo fieldInfo : infos) {
                // Two field names in one class whose String.hashCode values are equal would make
                // their records impossible to tell apart, so a collision fails this assertion
                // rather than overwriting an entry.
                Assert.assertFalse(hashes.indexOfKey(fieldInfo.HashCode) >= 0);
                hashes.put(fieldInfo.HashCode, fieldInfo);
            }

            // The list and the hash table are stored together inside the lock. getHashes checks
            // only the list cache, and relies on the hash table being present whenever the list
            // is.
            SERIALIZABLE_FIELDS_CACHE.put(cls, infos);
            SERIALIZABLE_HASHES_CACHE.put(cls, hashes);
        }
    }
	
	/**
	 * Returns the cached field list for cls and builds it on first use. The write order of the
	 * fields follows this list, and the reader does not depend on that order.
	 */
	public static Collection<SerializableFieldInfo> getFields(final Class<?> cls) {
        Assert.assertNotNull(cls);

        synchronized (SERIALIZABLE_FIELDS_CACHE) {
            if (!SERIALIZABLE_FIELDS_CACHE.containsKey(cls)) {
                addFields(cls);
            }
            return SERIALIZABLE_FIELDS_CACHE.get(cls);
        }
    }
	
	/**
	 * Lazy lookup like getFields. It checks the list cache, because addFields fills both caches at
	 * once.
	 */
	private static SparseArray<SerializableFieldInfo> getHashes(final Class<?> cls) {
        Assert.assertNotNull(cls);

        synchronized (SERIALIZABLE_FIELDS_CACHE) {
            if (!SERIALIZABLE_FIELDS_CACHE.containsKey(cls)) {
                addFields(cls);
            }
            return SERIALIZABLE_HASHES_CACHE.get(cls);
        }
    }
	
	/**
	 * Finds the enum constant whose name() equals name, using a per-class map that is built once.
	 * For example, with constants A and B, "B" returns B, while "C" or null returns null.
	 */
	public static <E extends Enum<E>> E getEnum(final String name, final Class<E> type) {
        Map<String, E> enumForClass = (Map<String, E>) ENUM_CACHE.get(type);
        if (enumForClass == null) {
            // Double-checked: the map is looked up again under the lock so that two threads
            // missing at the same time build it only once.
            synchronized (ENUM_CACHE) {
                enumForClass = (Map<String, E>) ENUM_CACHE.get(type);
                if (enumForClass == null) {
                    enumForClass = new HashMap<String, E>();
                    final E[] enums = type.getEnumConstants();
                    for (final E e : enums) {
                        enumForClass.put(e.name(), e);
                    }
                    ENUM_CACHE.put(type, enumForClass);
                }
            }
        }
        // A null name (a null enum was written) and an unknown name (the constant was removed)
        // both give null.
        return name != null ? enumForClass.get(name) : null;
    }
	
	static boolean readBoolean(final Parcel source) {
		return source.readInt() == TRUE_FLAG;
	}
	
	static void writeBoolean(final Parcel dest, final boolean b) {
		dest.writeInt(b ? TRUE_FLAG : FALSE_FLAG);
	}
	
	static boolean readIsNull(final Parcel source) {
		return source.readInt() == NULL_FLAG;
	}
	
	static void writeIsNull(final Parcel dest, final Object object) {
		dest.writeInt(object == null ? NULL_FLAG : NOT_NULL_FLAG);
	}
	
	@SuppressWarnings({"unchecked"})
	public static <T> T read(final byte[] buff) {
        return !ArrayUtils.isEmpty(buff) ? (T)read(buff, 0, buff.length) : null;
    }
	
	@SuppressWarnings({"unchecked"})
	public static <T> T read(final byte[] buff, final int offset, final int length) {
        T object = null;
        if (!ArrayUtils.isEmpty(buff)) {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                try {
                    // Position is reset to 0 after unmarshall, so reading starts at the class
                    // name.
                    parcel.unmarshall(buff, offset, length);
                    parcel.setDataPosition(0);
                } catch (final Exception e) {
                    L.e(e);
                    return object;
                }
                // read(Parcel) catches its own errors, so anything after unmarshall ends as null
                // rather than as an exception.
                object = (T) read(parcel);
            } finally {
                if (parcel != null) {
                    parcel.recycle();
                }
            }
        }
        return object;
    }
	
	/**
	 * Reads the class name written by write(Parcel, Object), loads that class, and fills a new
	 * instance of it. A failure is logged and gives null.
	 */
	public static <T> T read(final Parcel source) {
        T object = null;
        final String className = source.readString();
        // An empty or null class name gives null and nothing more is read.
        if (!TextUtils.isEmpty(className)) {
            final Class<? extends T> cls;
            try {
                cls = (Class<? extends T>) Class.forName(className);
            } catch (final ClassNotFoundException e) {
                L.e(e);
                return object;
            }
            try {
                // Any exception thrown while reading is logged and null is returned. The Parcel
                // position is then left wherever reading stopped.
                object = read(source, cls);
            } catch (final Exception e) {
                L.e(e);
            }
        }
        return object;
    }
	
	/**
	 * Expects the class name to have been read already. It starts at the field count, builds an
	 * instance with create and fills it.
	 */
	public static <T> T read(final Parcel source, final Class<T> cls) {
        final T object = Serializer.create(cls);
        Serializer.read(source, object);
        return object;
    }
	
	/**
	 * Walks the field records. Each record's stored length lets an unknown hash be skipped without
	 * knowing how its data is encoded.
	 */
	private static void read(final Parcel source, final Object instance) {
        Assert.assertNotNull(source);
        Assert.assertNotNull(instance);

        final Class<?> cls = instance.getClass();

        final SparseArray<SerializableFieldInfo> hashes = Serializer.getHashes(cls);
        final long timeStart = System.currentTimeMillis();
        final int size = source.readInt();
        for (int i = 0; i < size; ++i) {
            final int hash = source.readInt();
            // This length has to be read even for known fields, because it sits between the hash
            // and the data.
            final int dataSize = source.readInt();
            final SerializableFieldInfo fi = hashes.get(hash);
            if (fi != null) {
                try {
                    // A known field reads its own data. Its length is not checked against
                    // dataSize, so a type mismatch moves the position out of step.
                    fi.read(source, instance);
                } catch (final IllegalAccessException e) {
                    // Errors are turned into RuntimeExceptions here, and read(Parcel) then
                    // catches, logs and ends them as null.
                    throw new RuntimeException("Field " + fi.Field.getName() + " is not visible", e);
                } catch (final UnknownFieldTypeException e) {
                    throw new RuntimeException("Unknown type of field " + fi.Field.getName() + " in class " + cls.getSimpleName());
                }
            } else {
                // неизвестное поле - пропускаем его блок данных
                source.setDataPosition(source.dataPosition() + dataSize);
            }
        }

        // The custom block comes after all field records, in the same order write(Parcel, Object)
        // uses, so the two methods must stay in step.
        if (instance instanceof CustomSerializable) {
            final SerializableReader reader = new SerializableReader(source);
            reader.startRead();
            ((CustomSerializable) instance).read(reader);
            reader.endRead();
        }
        final long elapsed = System.currentTimeMillis() - timeStart;
    }
	
	@SuppressWarnings({"unchecked"})
	public static <T> T[] readArray(final byte[] buff, final Class<T> cls) {
        return !ArrayUtils.isEmpty(buff) ? (T[]) readArray(buff, 0, buff.length, cls) : null;
    }
	
	@SuppressWarnings({"unchecked"})
	public static <T> T[] readArray(final byte[] buff, final int offset, final int length, final Class<T> cls) {
        Object[] objects = null;
        if (!ArrayUtils.isEmpty(buff)) {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(buff, offset, length);
                    parcel.setDataPosition(0);
                } catch (final Exception e) {
                    L.e(e);
                    return (T[]) objects;
                }
                objects = Serializer.readArray(parcel, cls);
            } finally {
                if (parcel != null) {
                    parcel.recycle();
                }
            }
        }
        return (T[]) objects;
    }
	
	public static <T> T[] readArray(final Parcel source, final Class<T> cls) {
        Assert.assertNotNull(cls);

        T[] arr = null;
        if (source != null) {
            // A count of -1, written for a null array, makes the loop run zero times and gives an
            // empty array, not null.
            final int size = source.readInt();
            final Collection<T> objects = new ArrayList<T>(Math.max(size, 0));
            for (int i = 0; i < size; i++) {
                // Null items are dropped rather than kept as null entries. For example, writing
                // [a, null, b] reads back as an array of length 2.
                if (!readIsNull(source)) {
                    final T item = Serializer.read(source);
                    objects.add(item);
                }
            }
            // Array.newInstance makes the result's runtime type cls[] instead of Object[], so the
            // cast to T[] holds.
            arr = objects.toArray((T[]) Array.newInstance(cls, objects.size()));
        }
        return arr;
    }
	
	/**
	 * Writes the class name, the field count and then one length-prefixed record per field,
	 * followed by the custom block if there is one. The same Parcel may already hold other data,
	 * since nested objects are written inline.
	 */
	public static void write(final Parcel dest, final Object instance) {
        Assert.assertNotNull(dest);
        Assert.assertNotNull(instance);

        final Class<?> cls = instance.getClass();
        final Collection<SerializableFieldInfo> fields = Serializer.getFields(cls);
        final long timeStart = System.currentTimeMillis();
        // цикл по полям класса
        dest.writeString(cls.getName());
        // The count is the number of fields found now. A reader with a different class version
        // skips or misses records by hash.
        dest.writeInt(fields.size());
        for (final SerializableFieldInfo fi : fields) {
            // записываем код имени поля
            dest.writeInt(fi.HashCode);
            // текущая позиция
            final int sizePosition = dest.dataPosition();
            // заглушка для размера блока данных поля
            dest.writeInt(0);
            // начало блока данных поля
            final int dataStartPos = dest.dataPosition();
            // A field whose write fails still gets its length filled in, so the record stays well
            // formed, possibly with a length of 0.
            try {
                fi.write(dest, instance);
            } catch (final IllegalAccessException e) {
                // всегда public
            } catch (final UnknownFieldTypeException e) {
                // The UnknownFieldTypeException is logged and writing goes on with the next field.
                L.e(e);
            }
            // текущая позиция
            final int dataStopPos = dest.dataPosition();
            // возвращаемся
            dest.setDataPosition(sizePosition);
            // записываем размер данных
            dest.writeInt(dataStopPos - dataStartPos);
            // возвращаемся к текущей позиции
            dest.setDataPosition(dataStopPos);
        }

        // Must come after the field loop, because the reader expects the custom block only once
        // all records have been read.
        if (instance instanceof CustomSerializable) {
            final SerializableWriter writer = new SerializableWriter(dest);
            writer.startWrite();
            ((CustomSerializable) instance).write(writer);
            writer.endWrite();
        }
        final long elapsed = System.currentTimeMillis() - timeStart;
    }
	
	/**
	 * Returns a new Parcel holding the object, or null for a null object. The caller owns the
	 * Parcel and must recycle it.
	 */
	public static Parcel write(final Object object) {
        Parcel dest = null;
        if (object != null) {
            dest = Parcel.obtain();
            write(dest, object);
        }
        return dest;
    }
	
	/**
	 * A null array is written as a count of -1; otherwise the length is written, then a null flag
	 * before each item and the item itself if it isn't null.
	 */
	public static void writeArray(final Parcel dest, final Object[] objects) {
        if (objects != null) {
            dest.writeInt(objects.length);
            for (final Object item : objects) {
                Serializer.writeIsNull(dest, item);
                if (item != null) {
                    Serializer.write(dest, item);
                }
            }
        } else {
            dest.writeInt(-1);
        }
    }
	
	/**
	 * Null gives null; otherwise returns a new Parcel that the caller must recycle.
	 */
	public static Parcel writeArray(final Object[] objects) {
        Parcel parcel = null;
        if (objects != null) {
            parcel = Parcel.obtain();
            Serializer.writeArray(parcel, objects);
        }
        return parcel;
    }
	
	/**
	 * Marshals to a byte array and recycles the Parcel in every case. A null object gives null.
	 */
	public static <T> byte[] toBytes(final T object) {
        Parcel parcel = null;
        try {
            parcel = Serializer.write(object);
            return parcel == null ? null : parcel.marshall();
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }
	
	/**
	 * Array form of toBytes; a null array gives null rather than a -1 count.
	 */
	public static <T> byte[] toBytes(final T[] objects) {
        Parcel parcel = null;
        try {
            parcel = Serializer.writeArray(objects);
            return parcel == null ? null : parcel.marshall();
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }
	
	/**
	 * Field info with the hash of the field name that tags the field's record in the stream.
	 */
	private final static class SerializableFieldInfo extends FieldInfo {
    
	    public final int HashCode;
    
	    public SerializableFieldInfo(final Field field) {
	        super(field);
	        // Depends only on the name, so renaming a field makes stored data for it unreadable
	        // and that data is skipped. Changing only its type is not detected.
	        HashCode = field.getName().hashCode();
	    }

        /**
         * Reads one field with the same encoding that write uses for its declared type, and sets
         * it on instance. It returns false only for a null array, and then the field is left
         * untouched.
         */
        public boolean read(final Parcel source, final Object instance) throws IllegalAccessException, UnknownFieldTypeException {
            final Class<?> type = Field.getType();
            if (boolean.class == type) {
                Field.set(instance, readBoolean(source));
            } else if (int.class == type) {
                Field.set(instance, source.readInt());
            } else if (long.class == type) {
                Field.set(instance, source.readLong());
            } else if (float.class == type) {
                Field.set(instance, source.readFloat());
            } else if (double.class == type) {
                Field.set(instance, source.readDouble());
            } else if (String.class == type) {
                Field.set(instance, source.readString());
            } else if (type.isEnum()) {
                final String value = source.readString();
                final Object object = getEnum(value, (Class) type);
                Field.set(instance, object);
            } else if (type.isArray()) {
                // читаем размер
                final int size = source.readInt();
                // A length of -1 means the array was null when written.
                if (size < 0) {
                    return false;
                }

                final Class<?> componentType = type.getComponentType();
                Object array = null;
                if (boolean.class == componentType) {
                    final boolean[] booleanArray = new boolean[size];
                    source.readBooleanArray(booleanArray);
                    array = booleanArray;
                } else if (int.class == componentType) {
                    final int[] intArray = new int[size];
                    source.readIntArray(intArray);
                    array = intArray;
                } else if (long.class == componentType) {
                    final long[] longArray = new long[size];
                    source.readLongArray(longArray);
                    array = longArray;
                } else if (float.class == componentType) {
                    final float[] floatArray = new float[size];
                    source.readFloatArray(floatArray);
                    array = floatArray;
                } else if (double.class == componentType) {
                    final double[] doubleArray = new double[size];
                    source.readDoubleArray(doubleArray);
                    array = doubleArray;
                } else if (String.class == componentType) {
                    final String[] stringArray = new String[size];
                    source.readStringArray(stringArray);
                    array = stringArray;
                } else if (componentType.isEnum()) {
                    final String[] stringArray = new String[size];
                    source.readStringArray(stringArray);
                    final Enum<?>[] enumArray = (Enum<?>[])Array.newInstance(componentType, size);
                    for (int i = 0; i < size; ++i) {
                        enumArray[i] = Serializer.getEnum(stringArray[i], (Class) componentType);
                    }
                    array = enumArray;
                } else {
                    // иначе все другие сериализуемые объекты
                    final Object[] objArray = (Object[])Array.newInstance(componentType, size);
                    for (int i = 0; i < size; ++i) {
                        if (!readIsNull(source)) {
                            objArray[i] = Serializer.read(source);
                        }
                    }
                    array = objArray;
                }
                Field.set(instance, array);
            } else if (!readIsNull(source)) {
                Field.set(instance, Serializer.read(source));
            } else {
                Field.set(instance, null);
            }
            return true;
        }

        /**
         * Writes the field's value by its declared type, and has to stay the mirror image of read.
         */
        private void write(final Parcel dest, final Object instance) throws IllegalAccessException, UnknownFieldTypeException {
            final Class<?> type = Field.getType();
            // определяем тип поля
            if (boolean.class == type) {
                writeBoolean(dest, Field.getBoolean(instance));
            } else if (int.class == type) {
                dest.writeInt(Field.getInt(instance));
            } else if (long.class == type) {
                dest.writeLong(Field.getLong(instance));
            } else if (float.class == type) {
                dest.writeFloat(Field.getFloat(instance));
            } else if (double.class == type) {
                dest.writeDouble(Field.getDouble(instance));
            } else if (String.class == type) {
                dest.writeString((String) Field.get(instance));
            } else if (type.isEnum()) {
                final Object object = Field.get(instance);
                // A null enum is written as a null string, which reads back as null.
                dest.writeString(object != null ? ((Enum<?>)object).name() : null);
            } else if (type.isArray()) {
                final Object array = Field.get(instance);
                if (array != null) {
                    final Class<?> componentType = type.getComponentType();
                    if (boolean.class == componentType) {
                        final boolean[] booleanArray = (boolean[]) array;
                        // записать размер массива
                        dest.writeInt(booleanArray.length);
                        dest.writeBooleanArray(booleanArray);
                    } else if (int.class == componentType) {
                        final int[] intArray = (int[]) array;
                        dest.writeInt(intArray.length);
                        dest.writeIntArray(intArray);
                    } else if (long.class == componentType) {
                        final long[] longArray = (long[]) array;
                        dest.writeInt(longArray.length);
                        dest.writeLongArray(longArray);
                    } else if (float.class == componentType) {
                        final float[] floatArray = (float[]) array;
                        dest.writeInt(floatArray.length);
                        dest.writeFloatArray(floatArray);
                    } else if (double.class == componentType) {
                        final double[] doubleArray = (double[]) array;
                        dest.writeInt(doubleArray.length);
                        dest.writeDoubleArray(doubleArray);
                    } else if (String.class == componentType) {
                        final String[] stringArray = (String[]) array;
                        dest.writeInt(stringArray.length);
                        dest.writeStringArray(stringArray);
                    } else if (componentType.isEnum()) {
                        // Null elements become null names, which getEnum turns back into null.
                        final Enum<?>[] enumArray = (Enum<?>[]) array;
                        final String[] stringArray = new String[enumArray.length];
                        for (int i = 0; i < enumArray.length; ++i) {
                            stringArray[i] = enumArray[i] != null ? enumArray[i].name() : null;
                        }
                        dest.writeInt(stringArray.length);
                        dest.writeStringArray(stringArray);
                    } else {
                        final Object[] objArray = (Object[]) array;
                        // записать размер массива
                        dest.writeInt(objArray.length);
                        // записать каждый объект
                        for (final Object item : objArray) {
                            writeIsNull(dest, item);
                            if (item != null) {
                                Serializer.write(dest, item);
                            }
                        }
                    }
                } else {
                    // A null array is written only as -1, with no elements following.
                    dest.writeInt(-1);
                }
            } else {
                // иначе все другие сериализуемые объекты
                final Object object = Field.get(instance);
                writeIsNull(dest, object);
                if (object != null) {
                    Serializer.write(dest, object);
                }
            }
        }
    }
}
