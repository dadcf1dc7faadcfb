/*
 * Value object whose two public string fields are tagged through @Value with the JSON keys error
 * and description.
 */
package ru.valvonex.framework.model.vigo;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.Value;

public class VigoError extends BaseValue {

	private static final String ERROR = "error";
	@Value(jsonKey = ERROR)
	public String error;

	private static final String DESCRIPTION = "description";
	@Value(jsonKey = DESCRIPTION)
	public String description;

}
