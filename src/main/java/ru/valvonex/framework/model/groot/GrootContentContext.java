/*
 * Pairs a short content description with a rotator id, and GrootContentData reads both fields when
 * it adds content properties to an event.
 */
package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Value;

public class GrootContentContext extends BaseValue {
    @Value
    public ShortContentInfo contentInfo;
    @Value
    public int rotatorId;

    /**
     * Leaves contentInfo null and rotatorId 0. Since 0 is not the -1 that GrootContentData treats
     * as absent, rotator_id 0 would be sent, and a null contentInfo fails its assertion.
     */
    public GrootContentContext() {
    }

    public GrootContentContext(ShortContentInfo contentInfo, int rotatorId) {
        this.contentInfo = contentInfo;
        this.rotatorId = rotatorId;
    }
}
