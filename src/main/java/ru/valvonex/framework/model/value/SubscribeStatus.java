/*
 * Holds a subscription status read from JSON; status starts as "disabled", so isEnabled stays
 * false until the JSON supplies "enabled".
 */
package ru.valvonex.framework.model.value;

public class SubscribeStatus extends BaseValue
{
	private static final String STATUS = "status";
	private static final String CANCELABLE = "cancelable";
	private static final String POSSIBLE_PAYMENT_SYSTEM = "possible_payment_systems";
	private static final String EXTERNAL = "external";

	public static final String STATUS_ENABLED = "enabled";
	public static final String STATUS_DISABLED = "disabled";

	@Value(jsonKey = STATUS)
	public String status = STATUS_DISABLED;

	@Value(jsonKey = CANCELABLE)
	public boolean cancelable;

	@Value(jsonKey = POSSIBLE_PAYMENT_SYSTEM)
	public PaymentSystem[] possible_payment_systems;

	@Value(jsonKey = EXTERNAL)
	public boolean external;

	public Balance balance;

	/**
	 * Only the exact "enabled" string counts; a null or any other status gives false.
	 */
	public boolean isEnabled()
	{
		return STATUS_ENABLED.equals(status);
	}
}
