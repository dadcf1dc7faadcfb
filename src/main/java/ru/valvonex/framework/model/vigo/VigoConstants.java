/*
 * Holds the service identifier as a public constant.
 */
package ru.valvonex.framework.model.vigo;

public class VigoConstants {
	public static final String SERVICE_ID = "YOUR_VIGO_SERVICE_ID";
}
