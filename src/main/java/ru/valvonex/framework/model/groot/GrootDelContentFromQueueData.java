/*
 * Removal-from-queue event: fixes the event name to "del_content_from_queue", forwards the content
 * info and trigger id to GrootQueueData, and supplies its own trigger table through getTriggers.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class GrootDelContentFromQueueData extends GrootQueueData {

    private static final Pair<String, Integer>[] TRIGGERS;
    static {
        // Trigger names paired with numeric ids 0, 1, 2 and 4, so id 3 has no entry. getTriggers
        // returns this same static array on every call.
        TRIGGERS = new Pair[]{
                new Pair<>("del_from_button", 0),
                new Pair<>("del_from_player", 1),
                new Pair<>("del_from_ads", 2),
                new Pair<>("del_from_screen", 4)
        };
    }

    public GrootDelContentFromQueueData(final int appVersion,
                                        final int subsiteId,
                                        final ShortContentInfo contentInfo,
                                        final int triggerId) {
        super(GrootConstants.Event.DEL_CONTENT_FROM_QUEUE,
                appVersion, subsiteId, contentInfo, triggerId);
    }

    @Override
    protected Pair<String, Integer>[] getTriggers() {
        return TRIGGERS;
    }
}
