/*
 * Holds UTM campaign parameters and their g_-prefixed counterparts as string entries in the
 * inherited parameter container. The keys it recognizes come from UtmHelper.PARAMS. Constructors
 * fill either six or ten of these keys, or take a whole map, and the typed getters read each value
 * back by its key name.
 */
package ru.valvonex.framework.model;

import java.util.Collection;
import java.util.Map;

import ru.valvonex.framework.model.value.BaseParamsContainer;
import ru.valvonex.framework.utils.UtmHelper;

public class AppStartData extends BaseParamsContainer {
	/**
	 * The only g_medium value for which hasReferer returns true.
	 */
	private static final String G_MEDIUM_CPA = "cpa";
	
	public AppStartData() {
		super(); 
	}
	
	/**
	 * Sets only campaign, source and medium for each prefix, leaving the term and content keys
	 * untouched.
	 */
	public AppStartData(String utmCampaign, String utmSource, String utmMedium,
			String GCampaign, String GSource, String GMedium) {
		set("utm_campaign", utmCampaign);
		set("utm_source", utmSource);
		set("utm_medium", utmMedium);
		set("g_campaign", GCampaign);
		set("g_source", GSource);
		set("g_medium", GMedium);
	}
	
	public AppStartData(String utmCampaign, String utmSource,
			String utmTerm, String utmMedium, String utmContent,
			String GCampaign, String GSource, String GTerm,
			String GMedium, String GContent) {
        set("utm_campaign", utmCampaign);
        set("utm_source", utmSource);
        set("utm_term", utmTerm);
        set("utm_medium", utmMedium);
        set("utm_content", utmContent);
        set("g_campaign", GCampaign);
        set("g_source", GSource);
        set("g_term", GTerm);
        set("g_medium", GMedium);
        set("g_content", GContent);
	}
	
	/**
	 * Hands the whole map to the base container instead of setting keys one by one.
	 */
	public AppStartData(Map<String, String> params) {
		super(params);
	}
	
	@Override
	protected Collection<String> getKnownKeys() {
		return UtmHelper.PARAMS;
	}
	
	public String getUtmCampaign() {
		return get("utm_campaign");
	}
	
	public String getUtmSource() {
		return get("utm_source");
	}
	
	public String getUtmTerm() {
		return get("utm_term");
	}
	
	public String getUtmMedium() {
		return get("utm_medium");
	}
	
	public String getUtmContent() {
		return get("utm_content");
	}
	
	public String getGCampaign() {
		return get("g_campaign");
	}
	
	public String getGSource() {
		return get("g_source");
	}
	
	public String getGTerm() {
		return get("g_term");
	}
	
	public String getGMedium() {
		return get("g_medium");
	}
	
	public String getGContent() {
		return get("g_content");
	}

	/**
	 * True only when g_medium equals "cpa" exactly. Because equals is called on the constant, a
	 * missing (null) value or a value in different letter case gives false without throwing.
	 */
	public boolean hasReferer() {
		return G_MEDIUM_CPA.equals(getGMedium());
	}
}
