/*
 * Contract for models that write themselves to a SerializableWriter and restore themselves from a
 * SerializableReader, with no checked exceptions, unlike CustomJsonable.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

/**
 * Для очень специфичных моделей.
 *
 * @see ru.valvonex.framework.utils.SerializableReader
 * @see ru.valvonex.framework.utils.SerializableWriter
 */
@SuppressWarnings("UnusedDeclaration")
public interface CustomSerializable {
	public void write(SerializableWriter s);

	public void read(SerializableReader s);
}
