/*
 * Event sent when the landing page for a foreign country is opened. It reports the country name,
 * place id and IP from an optional country result.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.CountryResult;

public class GrootForeignCountryLanding extends BaseGrootTrackData {
    private final CountryResult mCountryResult;

    public GrootForeignCountryLanding(final int appVersion,
                                      final int subsiteId,
                                      final CountryResult countryResult) {
        super(GrootConstants.Event.FOREIGN_COUNTRY_LANDING_OPEN, appVersion, subsiteId);

        mCountryResult = countryResult;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        // With no country result, none of the three keys is added and the event carries only the
        // base properties.
        if (mCountryResult != null) {
            json.put(GrootConstants.Props.COUNTRY, mCountryResult.country_name);
            json.put(GrootConstants.Props.PLACE_ID, mCountryResult.country_place_id);
            json.put(GrootConstants.Props.IP, mCountryResult.ip);
        }
    }
}
