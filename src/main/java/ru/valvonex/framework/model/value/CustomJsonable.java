package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Для очень специфичных моделей.
 *
 * @see ru.valvonex.framework.utils.JsonableWriter
 * @see ru.valvonex.framework.utils.JsonableReader
 */

public interface CustomJsonable {
    /**
     * Для специальной обработки converter полями, которые не соответствуют значениям в json
     *
     * @throws JSONException
     */
    public void write(JsonableWriter s) throws JSONException;

    /**
     * Для специальной обработки converter полями, которые не соответствуют значениям в json
     *
     * @throws JSONException
     */
    public void read(JsonableReader s) throws JSONException;
}
