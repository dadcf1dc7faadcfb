/*
 * Film-card click event. At construction it copies the paid type, price and quality from an
 * optional purchase item. At serialisation it adds the button label, the source and one m_* flag
 * to the content properties, plus a quality-specific price key for EST and TVOD.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductQuality;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;

public class GrootFilmCardClickData extends GrootContentData {

    private final ContentPaidType mPaidType;
	private final int mPrice;
	private final ProductQuality mQuality;
    private final GrootConstants.Source mSource;
    private final String mButtonLabel;

    public GrootFilmCardClickData(final int appVersion,
                                  final int subsiteId,
                                  final GrootContentContext contentContext,
                                  final IPurchaseItem item,
                                  final GrootConstants.Source source,
                                  final String buttonLabel) {
        super(GrootConstants.Event.FILMCARD_CLICK, appVersion, subsiteId, contentContext);

        // A null item counts as free content: AVOD, price 0 and UNKNOWN quality, so only the
        // m_avod flag is written later.
        mPaidType = item == null ? ContentPaidType.AVOD : item.getPaidType();
		mPrice = item == null ? 0 : item.getPrice();
		mQuality = item == null ? ProductQuality.UNKNOWN : item.getQuality();
        mSource = source;
        mButtonLabel = buttonLabel;
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);

        json.put(GrootConstants.Props.BUTTON_LABEL, mButtonLabel);
        // Reads source.Value directly, so a source must always be supplied. A null button label
        // removes its key, because org.json's put drops a mapping when the value is null.
        json.put(GrootConstants.Props.SOURCE, mSource.Value);

        // These m_* flags describe the clicked item's single paid type, whereas the monetization_*
        // flags from super describe every paid type the content offers.
        switch (mPaidType) {
            case EST:
                json.put(GrootConstants.Monetization.M_EST, 1);

				// The price is written only for HD or SD. For example, an EST HD item at 299 gives
				// m_est 1 and m_est_hd 299, while UNKNOWN quality gives m_est alone.
				if (mQuality == ProductQuality.HD) json.put(GrootConstants.Price.EST_HD, mPrice);
				else if (mQuality == ProductQuality.SD) json.put(GrootConstants.Price.EST_SD, mPrice);
                break;
            case TVOD:
                json.put(GrootConstants.Monetization.M_TVOD, 1);

				if (mQuality == ProductQuality.HD) json.put(GrootConstants.Price.TVOD_HD, mPrice);
				else if (mQuality == ProductQuality.SD) json.put(GrootConstants.Price.TVOD_SD, mPrice);
                break;
            // SVOD and AVOD set only their flag and never a price, even when the item has one.
            case SVOD:
                json.put(GrootConstants.Monetization.M_SVOD, 1);
                break;
            case AVOD:
                json.put(GrootConstants.Monetization.M_AVOD, 1);
                break;
        }
    }
}
