/*
 * Encodes the parameter string for each VIGO request kind; ENCODING is also the charset
 * VigoRequester uses to read replies.
 */
package ru.valvonex.framework.model.vigo;

public interface VigoParamsEncoder {

    String ENCODING = "UTF-8";

    String encodeContentParams(String params) throws Exception;

    String encodeNetworkParams(String params) throws Exception;

    String encodeEventParams(String params) throws Exception;

    String encodeStatsParams(String params) throws Exception;

}
