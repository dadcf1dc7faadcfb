/*
 * Holds a person's id, names, bio, star flag, video list and portrait, and derives an avatar URL
 * from the portrait path.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

public class Person extends BaseValue {

    private static final String ID = "id";
    private static final String NAME = "name";

    private static final String ENG_TITLE = "eng_title";
    private static final String GEN_TITLE = "gen_title";
    private static final String BIO = "bio";
    private static final String IS_STAR = "is_star";
    private static final String PORTRAIT = "portrait";

    @Value
    public String[] videos;

    @Value(jsonKey = ID)
    public int id = 0;

    @Value(jsonKey = NAME)
    public String name = null;

    @Value(jsonKey = ENG_TITLE)
    public String eng_title = null;

    @Value(jsonKey = GEN_TITLE)
    public String gen_title = null;

    @Value(jsonKey = BIO)
    public String bio = null;

    @Value(jsonKey = IS_STAR)
    public boolean is_star = false;

    @Value(jsonKey = PORTRAIT)
    public Portrait portrait = null;

    public String getAvatar() {
        // Returns null both when there is no portrait and when its path is null or empty, so
        // callers get either a usable path or null.
        return portrait != null && !TextUtils.isEmpty(portrait.path) ? portrait.path : null;
    }

    public String getAvatar(String suffix) {
        final String url = getAvatar();
        // The suffix is appended as is: path "/p/7.jpg" with suffix "_s" gives "/p/7.jpg_s". With
        // no avatar the result is null, not the bare suffix.
        return url != null ? url + suffix : null;
    }
}
