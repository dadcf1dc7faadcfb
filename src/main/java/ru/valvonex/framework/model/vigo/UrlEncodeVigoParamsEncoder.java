/*
 * Encodes parameter strings for a URL with URLEncoder in UTF-8 and supplies the names network,
 * content, event and stats for the parameter groups of the base encoder.
 */
package ru.valvonex.framework.model.vigo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeVigoParamsEncoder extends BaseVigoParamsEncoder {

	private static final String PARAMS_NETWORK = "network";
	private static final String PARAMS_CONTENT = "content";
	private static final String PARAMS_EVENT = "event";
	private static final String  PARAMS_STATS = "stats";

	/**
	 * Form-encodes reserved characters; for example type=play,seq=1 becomes type%3Dplay%2Cseq%3D1.
	 */
	public static String encode(String params) throws UnsupportedEncodingException {
		return URLEncoder.encode(params, "UTF-8");
	}

	@Override
	protected String encodeParams(String params) throws UnsupportedEncodingException {
		return encode(params);
	}

	@Override
	protected String getNetworkParamsName() {
		return PARAMS_NETWORK;
	}

	@Override
	protected String getContentParamsName() {
		return PARAMS_CONTENT;
	}

	@Override
	protected String getEventParamsName() {
		return PARAMS_EVENT;
	}

	@Override
	protected String getStatsParamsName() {
		return PARAMS_STATS;
	}
	
}
