/*
 * Holds a VersionInfo and a WhoAmI as volatile fields, so a write on one thread is visible to
 * reads on others.
 */
package ru.valvonex.framework.model.api;

import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WhoAmI;

public class VersionContext {
    @Value
    public volatile VersionInfo VersionInfo;

    @Value
    public volatile WhoAmI WhoAmI;

}
