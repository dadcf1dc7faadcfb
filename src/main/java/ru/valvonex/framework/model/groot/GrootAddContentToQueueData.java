/*
 * Queue event for adding content, which supplies its own table of trigger names and ids to
 * GrootQueueData.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class GrootAddContentToQueueData extends GrootQueueData {

    /**
     * Each pair links a trigger name to a numeric trigger id from 0 to 3, in array order.
     */
    private static final Pair<String, Integer>[] TRIGGERS = new Pair[] {
            new Pair<String, Integer>("add_from_button", 0),
            new Pair<String, Integer>("add_from_player", 1),
            new Pair<String, Integer>("add_from_ads", 2),
            new Pair<String, Integer>("add_from_show", 3)
    };

    public GrootAddContentToQueueData(int appVersion, int subsiteId, ShortContentInfo contentInfo, int triggerId) {
        super("add_content_to_queue", appVersion, subsiteId, contentInfo, triggerId);
    }

    @Override
    protected Pair<String, Integer>[] getTriggers() {
        return TRIGGERS;
    }
}
