package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import ru.valvonex.framework.model.IAdvStatistics;

/**
 * One advertisement of an ad block, as the ad server lists it (da.adv.get) or as a VAST answer
 * makes it. A video ad plays its files; an MRAID ad shows its page; a "none" entry is an empty
 * slot.
 */
public class Adv extends BaseValue {

    public enum AdvType {
        NONE, VIDEO, MRAID
    }

    @Value(jsonKey = "id")
    public int id;
    @Value(jsonKey = "order_id")
    public int order_id;
    @Value(jsonKey = "campaign_id")
    public int campaign_id;
    @Value(jsonKey = "title")
    public String title;
    /** The block the server meant it for: "preroll", "midroll", "pauseroll" or "postroll". */
    @Value(jsonKey = "type")
    public String type;
    /** "video", "vast", "vast_vi", "mraid" or "none". */
    @Value(jsonKey = "content_type")
    public String content_type;
    @Value(jsonKey = "third_party_adv_xml_link")
    public String third_party_adv_xml_link;
    /** Seconds. */
    @Value(jsonKey = "duration")
    public int duration;
    @Value(jsonKey = "files")
    public MediaFile[] files;
    @Value(jsonKey = "mraid_url")
    public String mraidUrl;

    @Value(jsonKey = "px_audit")
    public String[] px_audit;
    @Value(jsonKey = "px_audit_25")
    public String[] px_audit_25;
    @Value(jsonKey = "px_audit_50")
    public String[] px_audit_50;
    @Value(jsonKey = "px_audit_75")
    public String[] px_audit_75;
    @Value(jsonKey = "px_audit_100")
    public String[] px_audit_100;
    @Value(jsonKey = "px_audit_click")
    public String px_audit_click;
    @Value(jsonKey = "close_px_audit")
    public String close_px_audit;
    @Value(jsonKey = "add_click")
    public String addClick;
    @Value(jsonKey = "sec_to_mark")
    public int sec_to_mark;
    @Value(jsonKey = "percent_to_mark")
    public int percent_to_mark;

    @Value(jsonKey = "link")
    public String link;
    @Value(jsonKey = "link_text")
    public String linkText;
    @Value(jsonKey = "phone")
    public String phone;
    @Value(jsonKey = "can_skip")
    public boolean can_skip;
    @Value(jsonKey = "skip_time")
    public int skipTime;

    /** What a VAST answer adds. */
    @Value
    public String adId;
    @Value
    public int startTime;
    @Value
    public String[] pxVastAudit;
    @Value
    public String[] clickTracking;
    @Value
    public String fiveSecondPoint;
    @Value
    public String adriverPixel;
    @Value
    public boolean closeAct;

    /** The state of its showing. */
    public boolean clicked;
    public boolean mraidLoaded;
    public IAdvStatistics advStatistics;
    public RpcAdvContext rpcAdvContext;

    public Adv() {
    }

    /**
     * An MRAID address wins over content_type, so a "none" entry that has one is MRAID. Anything
     * else, including a null, "vast" or "mraid" content_type with no address, counts as video.
     */
    public AdvType getType() {
        if (!TextUtils.isEmpty(mraidUrl))
            return AdvType.MRAID;
        if ("none".equals(content_type))
            return AdvType.NONE;
        return AdvType.VIDEO;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    /** The ad becomes an MRAID page at the file's address. */
    public void setMraidFile(final Vast.AdvMediaFile mraidFile) {
        // mraidFile must not be null. A file duration of 0 or less keeps the server's duration
        // instead of clearing it. A non-empty url makes getType() answer MRAID from now on.
        mraidUrl = mraidFile.url;
        if (mraidFile.duration > 0)
            duration = mraidFile.duration;
    }
}
