/*
 * Result model that binds the ip, country_name and country_place_id JSON keys to fields of the
 * same name, with no logic of its own.
 */
package ru.valvonex.framework.model.value;

public class CountryResult extends BaseValue {

	private static final String IP = "ip";
	@Value(jsonKey = IP)
	public String ip;

	private static final String COUNTRY_NAME = "country_name";
	@Value(jsonKey = COUNTRY_NAME)
	public String country_name;

	private static final String COUNTRY_PLACE_ID = "country_place_id";
	@Value(jsonKey = COUNTRY_PLACE_ID)
	public int country_place_id;
}
