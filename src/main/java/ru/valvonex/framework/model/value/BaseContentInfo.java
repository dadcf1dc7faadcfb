/*
 * Extends BaseContent with a nested Video parsed from the same JSON data, plus reload flags and a
 * separate video for the player. read first runs the base read, then builds video from the whole
 * input object and gives it the parent's content_paid_types array. write merges the video's JSON
 * back into the output object.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class BaseContentInfo extends BaseContent {
    protected static final String COMPILATION = "compilation";
    protected static final String SEASON = "season";
    protected static final String EPISODE = "episode";

    @Value
    public Video video = null;

    @Value
    public boolean needReload = false;

    @Value
    public boolean needReloadPaidType = false;

    // Видео для передачи в плеер
    @Value
    public Video videoForPlayer = null;

    @Override
    public void read(JsonableReader in) throws JSONException {
        super.read(in);
        if (!in.AllFields) {
            video = Jsoner.read(in.getData(), Video.class);
            video.content_paid_types = this.content_paid_types;
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        super.write(out);
        if (!out.AllFields) {
            Jsoner.appendObject(out.getData(), Jsoner.write(video, out.AllFields));
        }
    }
}
