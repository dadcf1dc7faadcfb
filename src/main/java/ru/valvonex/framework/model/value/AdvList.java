/*
 * Carries an ordered array of ads together with the ad block type they belong to. The ads come
 * either from a ready array or from reading each JSON object of an array into an Adv through
 * Jsoner. create builds such a list and inserts one extra ad at a clamped position.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONArray;
import org.json.JSONException;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class AdvList {
    public AdvList() {
    }

    public AdvList(final AdvBlock.Type type, final Adv[] advs) {
        blockType = type;
        this.advs = advs;
    }

    /**
     * A null JSON array gives an empty advs array rather than null, so create and other callers
     * can always read advs.length.
     */
    public AdvList(final AdvBlock.Type type, final JSONArray advs) throws JSONException {
        blockType = type;
        if (advs != null) {
            final int advsCount = advs.length();
            this.advs = new Adv[advsCount];
            final boolean randomEnabled = false;
            for (int i = 0; i < advsCount; i++) {
                L.d("Creating adv. Index: ", i);
                if (i > 0 && randomEnabled) {
                    this.advs[i] = Jsoner.read(advs.getJSONObject(0), Adv.class);
                } else {
                    this.advs[i] = Jsoner.read(advs.getJSONObject(i), Adv.class);
                }
            }
        } else {
            this.advs = new Adv[0];
        }
    }

    /**
     * Inserts additionalAdv at position, clamped to the end of the list. Example: 3 parsed ads and
     * position 10 give pos 3, so the extra ad becomes the fourth element. With position 1, advs[0]
     * is kept, the extra ad goes to index 1 and the rest shift up by one.
     */
    public static AdvList create(final AdvBlock.Type type, final JSONArray advs, final Adv additionalAdv, int position) throws JSONException {
        final AdvList advList = new AdvList(type, advs);
        final Adv[] newAdvs = new Adv[advList.advs.length + 1];
        final int pos = Math.min(position, newAdvs.length - 1);
        System.arraycopy(advList.advs, 0, newAdvs, 0, pos);
        newAdvs[pos] = additionalAdv;
        System.arraycopy(advList.advs, pos, newAdvs, pos + 1, advList.advs.length - pos);
        advList.advs = newAdvs;
        return advList;
    }

    @Value
    public Adv[] advs;

    @Value
    public AdvBlock.Type blockType;
}
