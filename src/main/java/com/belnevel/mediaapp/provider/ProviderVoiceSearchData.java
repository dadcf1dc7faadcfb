/*
 * Holds the API base address and deep-link scheme used by voice search.
 */
package com.belnevel.mediaapp.provider;

public class ProviderVoiceSearchData {
    public static final String SERVER_PROD = "https://api.media.example:8449";
    public static final String URL_SCHEME = "almatel";
}
