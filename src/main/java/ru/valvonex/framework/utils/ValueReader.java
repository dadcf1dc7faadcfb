package ru.valvonex.framework.utils;

/**
 * Объект для чтения параметров инициализации объектов.
 */
public interface ValueReader extends Iterable<String> {
    /**
     * Проверяет наличие параметра.
     *
     * @param key Название параметра.
     * @return {@code true} если параметр существует, {@code false} иначе.
     */
    boolean contains(String key);

    /**
     * Проверяет, имеет ли параметр значение {@code null}.
     *
     * @param key Название параметра.
     * @return {@code true} если параметр имеет значение {@code null}, {@code false} в противном случае.
     */
    boolean isNull(String key);

    /**
     * Чтение параметра-целого числа.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    int readInt(String key);

    /**
     * Чтение параметра-целого числа.
     *
     * @param key          Название параметра.
     * @param defaultValue Значение, которое будет использоваться если параметра нет или его значение {@code null}.
     * @return Значение параметра или {@code defaultValue} если параметра нет или его значение {@code null}.
     */
    int readInt(String key, int defaultValue);

    /**
     * Чтение параметра-массива целых чисел.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    int[] readIntArray(String key);

    /**
     * Чтение параметра-числа с плавающей запятой.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    float readFloat(String key);

    /**
     * Чтение параметра-числа с плавающей запятой.
     *
     * @param key          Название параметра.
     * @param defaultValue Значение, которое будет использоваться если параметра нет или его значение {@code null}.
     * @return Значение параметра или {@code defaultValue} если параметра нет или его значение {@code null}.
     */
    float readFloat(String key, float defaultValue);

    /**
     * Чтение параметра-массива чисел с плавающей запятой.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    float[] readFloatArray(String key);

    /**
     * Чтение параметра-числа с повышенной точностью.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    double readDouble(String key);

    /**
     * Чтение параметра-числа с повышенной точностью.
     *
     * @param key          Название параметра.
     * @param defaultValue Значение, которое будет использоваться если параметра нет или его значение {@code null}.
     * @return Значение параметра или {@code defaultValue} если параметра нет или его значение {@code null}.
     */
    double readDouble(String key, double defaultValue);

    /**
     * Чтение параметра-массива чисел с повышенной точностью.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    double[] readDoubleArray(String key);

    /**
     * Чтение параметра-числа большой длины.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    long readLong(String key);

    /**
     * Чтение параметра-числа большой длины.
     *
     * @param key          Название параметра.
     * @param defaultValue Значение, которое будет использоваться если параметра нет или его значение {@code null}.
     * @return Значение параметра или {@code defaultValue} если параметра нет или его значение {@code null}.
     */
    long readLong(String key, long defaultValue);

    /**
     * Чтение параметра-массива чисел большой длины.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    long[] readLongArray(String key);

    /**
     * Чтение параметра-логической переменной.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    boolean readBoolean(String key);

    /**
     * Чтение параметра-логической переменной.
     *
     * @param key          Название параметра.
     * @param defaultValue Значение, которое будет использоваться если параметра нет или его значение {@code null}.
     * @return Значение параметра или {@code defaultValue} если параметра нет или его значение {@code null}.
     */
    boolean readBoolean(String key, boolean defaultValue);

    /**
     * Чтение параметра-массива логических переменных.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    boolean[] readBooleanArray(String key);

    /**
     * Чтение параметра-строки.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    String readString(String key);

    /**
     * Чтение параметра-строки.
     *
     * @param key          Название параметра.
     * @param defaultValue Значение, которое будет использоваться если параметра нет или его значение {@code null}.
     * @return Значение параметра или {@code defaultValue} если параметра нет или его значение {@code null}.
     */
    String readString(String key, String defaultValue);

    /**
     * Чтение параметра-массива строк.
     *
     * @param key Название параметра.
     * @return Значение параметра.
     */
    String[] readStringArray(String key);

    /**
     * Чтение параметра-объекта.
     *
     * @param key Название параметра.
     * @param <T> Тип объекта.
     * @return Значение параметра.
     * @throws Exception При ошибке инициализации объекта.
     */
    <T> T readObject(String key) throws Exception;

    /**
     * Чтение параметра-объекта.
     *
     * @param key   Название параметра.
     * @param clazz Класс создаваемого объекта.
     * @param <T>   Тип объекта.
     * @return Значение параметра.
     * @throws Exception При ошибке инициализации объекта.
     */
    <T> T readObject(String key, Class<T> clazz) throws Exception;

    /**
     * Чтение параметра-массива объектов.
     *
     * @param key   Название параметра.
     * @param clazz Класс создаваемых объектов.
     * @param <T>   Тип объекта.
     * @return Значение параметра.
     * @throws Exception При ошибке инициализации объекта.
     */
    <T> T[] readObjectArray(String key, Class<T> clazz) throws Exception;

    /**
     * Чтение параметра-значения перечисления (enum).
     *
     * @param key       Название параметра.
     * @param enumClass Класс перечисления.
     * @param <E>       Тип перечисления.
     * @return Значение параметра.
     * @throws Exception При некорректном значении или неверном классе перечисления.
     */
    <E extends Enum<E>> E readEnum(String key, Class<E> enumClass) throws Exception;

    /**
     * Чтение параметра-массива значений перечисления (enum).
     *
     * @param key       Название параметра.
     * @param enumClass Класс перечисления.
     * @param <E>       Тип перечисления.
     * @return Значение параметра.
     * @throws Exception При некорректном значении или неверном классе перечисления.
     */
    <E extends Enum<E>> E[] readEnumArray(String key, Class<E> enumClass) throws Exception;
}
