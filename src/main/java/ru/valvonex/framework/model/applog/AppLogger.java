/*
 * Process-wide logger that turns errors into AppLog records and forwards each record to one
 * pluggable IAppLogger. A record reaches that logger only while the static sEnableLogging flag is
 * true and a custom logger has been set; otherwise it is dropped.
 */
package ru.valvonex.framework.model.applog;

import ru.valvonex.framework.utils.L;

public class AppLogger implements IAppLogger {

    private static AppLogger sInstance = null;

    public static boolean sEnableLogging = false;

    private IAppLogger mCustomLogger;

    /**
     * Вот и синглтон =)
     *
     * @return AppLogger instance
     */
    public static synchronized AppLogger getInstance() {
        if (sInstance == null) {
            sInstance = new AppLogger();
        }
        return sInstance;
    }

    private AppLogger() {
    }

    public void setCustomLogger(IAppLogger logger) {
        mCustomLogger = logger;
    }

    public void log(Throwable ex) {
        final AppLog appLog = new AppLog();
        appLog.setRequestDate(System.currentTimeMillis());
        appLog.setRequestType("error");
        // The message is the exception's toString, then a colon, then the stack trace text built
        // by L.
        appLog.setResponseMessage(ex.toString() + ":" + L.getStackTrace(ex));
        log(appLog);
    }

    @Override
    public void log(final AppLog log) {
        if (sEnableLogging && mCustomLogger != null) {
            mCustomLogger.log(log);
        }
    }
}
