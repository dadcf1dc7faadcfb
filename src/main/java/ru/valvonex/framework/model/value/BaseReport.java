/*
 * Abstract report model carrying message text, sender details, app version and log, with volatile
 * approval and cancel flags that other threads can read; subclasses supply filling, building,
 * storage and send rules.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;

public abstract class BaseReport extends BaseValue {

    @Value
    public String subject;

    @Value
    public String body;

    @Value
    public String email;

    @Value
    public String name;

    @Value
    public String uid;

    @Value
    public int appVersion;

    @Value
    public String appLog;

    @Value
    public VersionInfo versionInfo;

    @Value
    public volatile boolean waitForApprove = false;

    @Value
    public volatile boolean isCancelled = false;


    @Override
    public boolean equals(Object o) {
        // Identity only, overriding BaseValue's field comparison, so two reports with equal fields
        // stay distinct.
        return this == o;
    }

    public abstract boolean fill(Context context);

    public abstract boolean build();

    public abstract void writeToDatabase();

    public abstract boolean needToBuildAppLog();

    public abstract boolean needToSend();

    public abstract void removeFromDatabase();
}
