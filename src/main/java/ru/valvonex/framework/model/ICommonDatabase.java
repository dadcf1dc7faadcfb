/*
 * Joins the watch-history, ad and downloads storage contracts into one type that a single database
 * object can implement.
 */
package ru.valvonex.framework.model;

public interface ICommonDatabase extends IDatabase, IAdvDatabase, IDownloadsDatabase {
}
