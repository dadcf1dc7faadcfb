/*
 * Extends the RPC context with ad-related fields: shown campaign, order and video ids, excluded
 * orders and records of previous data. toJson builds on the base output and adds last_adv as the
 * seconds since the last ad, or 0 when there was none. It also puts serial_video_ids back after
 * the base class strips that key.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.Jsoner;

public class RpcAdvContext extends RpcContext {
    private static final String SHOWN_CAMPAIGN_IDS = "shown_campaign_ids";
    private static final String SHOWN_ORDER_IDS = "shown_order_ids";
    private static final String SHOWN_VIDEO_IDS = "shown_video_ids";
    private static final String EXCLUDE_ORDERS = "exclude_orders";
    private static final String LAST_ADV = "last_adv";
    private static final String PREVIOUS_VIDEOS = "previous_videos";
    private static final String PREVIOUS_ORDERS = "previous_orders";
    private static final String PREVIOUS_CAMPAIGNS = "previous_campaigns";
    private static final String PREVIOUS_SITES = "previous_sites";

    @Value(jsonKey = SHOWN_CAMPAIGN_IDS)
    public String[] campaignIds;

    @Value(jsonKey = SHOWN_ORDER_IDS)
    public String[] orderIds;

    @Value
    public int advVideoId = -1;

    @Value(jsonKey = EXCLUDE_ORDERS)
    public int[] excludeOrders = new int[0];

    @Value(jsonKey = PREVIOUS_VIDEOS)
    public PreviousData prevVideos;

    @Value(jsonKey = PREVIOUS_ORDERS)
    public PreviousData prevOrders;

    @Value(jsonKey = PREVIOUS_CAMPAIGNS)
    public PreviousData prevCampaigns;

    @Value(jsonKey = PREVIOUS_SITES)
    public PreviousData prevSites;

    @Value(jsonKey = SHOWN_VIDEO_IDS)
    public String[] videoIds;

    /**
     * This flag is static, so it applies to every instance. When it is true, toJson leaves out
     * last_adv and RpcContext.write skips the per-type ad times.
     */
    public static boolean sAlwaysShowAdv = false;

    @Override
    public JSONObject toJson(boolean forCast, long lastAdvTime) throws JSONException {
        final JSONObject data = super.toJson(forCast, lastAdvTime);
        // putSeconds writes nothing and returns false when lastAdvTime is zero or negative, so
        // that case falls through to an explicit 0.
        if (!sAlwaysShowAdv && !putSeconds(data, LAST_ADV, lastAdvTime)) {
            data.put(LAST_ADV, 0);
        }
        // The base toJson removes this key, so it must be added again after super.toJson for it to
        // appear in the ad request.
        data.put(SERIAL_VIDEO_IDS, Jsoner.toArray(serialVideoIds));

        return data;
    }
}
