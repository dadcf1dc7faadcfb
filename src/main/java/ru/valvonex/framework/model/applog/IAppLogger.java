/*
 * Sink for AppLog records; AppLogger forwards records to one.
 */
package ru.valvonex.framework.model.applog;

public interface IAppLogger {
    void log(AppLog log);
}
