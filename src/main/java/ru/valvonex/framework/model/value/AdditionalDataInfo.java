package ru.valvonex.framework.model.value;

/**
 * Short description of an additional material; TYPE_TRAILER is the data_type value that marks a
 * trailer.
 */
public class AdditionalDataInfo extends BaseValue {

    public static final String TYPE_TRAILER = "trailer";

    /**
     * The key constants are private, so outside code names fields and not raw JSON keys.
     */
    private static final String ADDITIONAL_DATA_ID = "additional_data_id";
    private static final String DATA_TYPE = "data_type";
    private static final String TITLE = "title";
    private static final String PREVIEW = "preview";
    private static final String DURATION = "duration";

    /**
     * id доп. материала (тот же, что в объекте из additional_data)
     */
    @Value(jsonKey = ADDITIONAL_DATA_ID)
    public int additional_data_id;

    /**
     * тип материала
     */
    @Value(jsonKey = DATA_TYPE)
    public String data_type;

    /**
     * Название материала (например, «Трейлер (на&nbsp;итальянском языке)»)
     */
    @Value(jsonKey = TITLE)
    public String title;

    /**
     * Путь к изображению-превью к трейлеру
     */
    @Value(jsonKey = PREVIEW)
    public String preview;

    /**
     * Продолжительность трейлера (в виде «00:02:50»)
     */
    @Value(jsonKey = DURATION)
    public String duration;
}
