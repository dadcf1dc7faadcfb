/*
 * Holds one additional-material entry read from JSON, binding each field to the key in its
 * constant, with duration and id as ints and files as a MediaFile array.
 */
package ru.valvonex.framework.model.value;

public class AdditionalData extends BaseValue {

    public static final String DATA_TYPE = "data_type";
    public static final String TITLE = "title";
    public static final String DURATION = "duration";
    public static final String FILES = "files";
    public static final String ID = "id";

    @Value(jsonKey = DATA_TYPE)
    public String data_type;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = DURATION)
    public int duration;

    @Value(jsonKey = FILES)
    public MediaFile[] files;

    @Value(jsonKey = ID)
    public int id;
}
