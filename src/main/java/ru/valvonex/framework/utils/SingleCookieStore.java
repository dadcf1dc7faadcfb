/*
 * Holds one process-wide CookieStore and runs each CookieProcessor against it. Building the single
 * instance installs a CookieManager that accepts all cookies as the default CookieHandler, then
 * lets each processor load its saved cookies. The processCookies and applyCookies methods then
 * hand URLs, stores and requests to every processor in array order.
 */
package ru.valvonex.framework.utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URL;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Синглетон для сохранения cookie-файлов
 *
 */
public class SingleCookieStore {
    private final CookieStore mCookieStore;
    private final CookieProcessor[] mCookieProcessors = {
            new CookieProcessor.AdriverCookieProcessor(),
            new CookieProcessor.AdfoxCookieProcessor()
    };

    /**
     * The holder class is loaded on first call, so the constructor runs once, on first use.
     */
    public static SingleCookieStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
		public static final SingleCookieStore INSTANCE = new SingleCookieStore();
	}

    /**
     * Создаем хранилище куков и загружаем в него сохранённые куки
     */
    private SingleCookieStore() {
        final CookieManager manager = new CookieManager();
        mCookieStore = manager.getCookieStore();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        for (CookieProcessor processor : mCookieProcessors) {
            processor.loadCookies(mCookieStore);
        }
    }

    /**
     * Синхронизация cookie
     */
    public void processCookies(URL url) {
        for (CookieProcessor processor : mCookieProcessors) {
            processor.processCookies(url, mCookieStore);
        }
    }

	/**
	 * Синхронизация cookie
	 */
	public void processCookies(URL url, DefaultHttpClient httpClient) {
		for (CookieProcessor processor : mCookieProcessors) {
			processor.processCookies(url, httpClient.getCookieStore());
		}
	}

	/**
	 * Lets each processor add its cookies to an outgoing Apache request.
	 */
	public void applyCookies(HttpUriRequest req) {
		for (CookieProcessor processor : mCookieProcessors) {
			processor.applyCookie(req);
		}
	}
}
