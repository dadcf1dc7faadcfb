/*
 * Checks hostnames by passing every call to the platform's default HttpsURLConnection verifier.
 */
package ru.valvonex.framework.utils.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Верификатор хоста, который проверяет хост стандартным верификатором платформы
 */
public class VerifyEverythingHostnameVerifier implements HostnameVerifier {

    /**
     * Read once at class initialization, so a default set later through
     * HttpsURLConnection.setDefaultHostnameVerifier is not picked up.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
