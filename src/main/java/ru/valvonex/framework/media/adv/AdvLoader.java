/*
 * Loads the ad list for one video and block type and turns each entry into a playable Adv,
 * resolving VAST and vast_vi entries through VastHelper chains. loadAdvSync calls
 * loadAndCheckAdvs, which repeats loadAdvs until one pass accepts every entry, the attempts run
 * out or the wait time passes. Between passes, the accepted ids and rejected order ids build up in
 * two SparseBooleanArrays and are written into the RPC contexts, so the next request can leave the
 * rejected orders out. Extension urls in a VAST chain can rewrite the urlPart of the session and
 * block contexts, which later vast_vi urls then carry. A failed pass restores the urlParts it
 * started with.
 */
package ru.valvonex.framework.media.adv;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;

import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.BaseIviJsonRpc;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.VastHelper;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.AdvList;
import ru.valvonex.framework.model.value.AdvTimeoutParams;
import ru.valvonex.framework.model.value.PixelAudit;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Vast;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.MraidUtils;
import ru.valvonex.framework.utils.NetworkUtils;

public class AdvLoader {

    /**
     * Preroll VAST urls are recognised by these substrings in the final url before the request
     * pixel is sent.
     */
    private static final String VAST_PREROLL_SUBSTRING = "pre_roll_1";
    private static final String VAST_PREROLL_HTML_SUBSTRING = "pre_roll_html_1";

    private static final String REQUEST_PREROLL_PX_AUDIT_TITLE = "request_preroll";

    /**
     * Holds the advs accepted by the latest loadAdvs pass. It is cleared at the start of each pass
     * that got a list, so only the last pass's result is returned.
     */
    private List<Adv> mAdvs = new ArrayList<Adv>();

    /**
     * Ids of accepted advs, kept across passes and used as a key set. They become serialVideoIds
     * in both contexts before a retry.
     */
    private final SparseBooleanArray mGoodIds;
    /**
     * Order ids of rejected entries, kept across passes and sent as excludeOrders on the next
     * request.
     */
    private final SparseBooleanArray mExcludeOrders;

    private final RpcContext mRpcContext;
    private final int mVideoId;
    private final AdvBlock.Type mBlockType;
    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;

    private final AdvTimeoutParams mAdvTimeoutParams;
    private final AdvProblemContext.AdvErrorListener mAdvErrorListener;

    private final RpcAdvContext mRpcAdvContext;
    private final PixelAudit[] mPixelAudits;
    private final VersionInfo mVersionInfo;

    /**
     * VAST kept from the previously handled entry. For a vast_vi entry, a final extension url in
     * this VAST lets the chain be processed even when the current non-wrapper is empty.
     */
    private Vast mPreviousVast;

    /**
     * Ensures the request-preroll pixel goes out at most once for this loader, whatever the number
     * of passes or entries.
     */
    private boolean mVastRequestPixelAuditIsSent;

    /**
     * Вместо запроса списка рекламы используется один VAST по адресу sVastUrl
     */
    public static boolean sIsUseCustomVast;
    public static String sVastUrl;

    public AdvLoader(
            VersionInfo versionInfo,
            RpcContext rpcContext,
            int videoId,
            AdvBlock.Type blockType,
            PixelAudit[] pixelAudits,
            RpcAdvContextFactory rpcAdvContextFactory,
            IAdvDatabase.Factory databaseFactory,
            AdvProblemContext.AdvErrorListener advErrorListener) {

        mVersionInfo = versionInfo;
        mRpcContext = rpcContext;
        mVideoId = videoId;
        mBlockType = blockType;
        mPixelAudits = pixelAudits;
        mRpcAdvContextFactory = rpcAdvContextFactory;
        mDatabaseFactory = databaseFactory;
        mAdvErrorListener = advErrorListener;

        // Replaces the list set by the field initializer, so each loader starts with an empty
        // result.
        mAdvs = new ArrayList<>();
        mGoodIds = new SparseBooleanArray();
        mExcludeOrders = new SparseBooleanArray();
        mAdvTimeoutParams = VersionInfo.getAdvTimeoutParams(versionInfo);
        // The block context is created once, here. Later its urlPart, serialVideoIds and
        // excludeOrders are changed in place.
        mRpcAdvContext = mRpcAdvContextFactory.create(rpcContext, videoId);
    }

    public AdvLoader(
            VersionInfo versionInfo,
            RpcContext rpcContext,
            int videoId,
            AdvBlock.Type blockType,
            RpcAdvContextFactory rpcAdvContextFactory,
            IAdvDatabase.Factory databaseFactory,
            AdvProblemContext.AdvErrorListener advErrorListener) {
        // Delegates with null pixel audits, so the preroll request pixel is never sent for loaders
        // built this way.
        this(versionInfo, rpcContext, videoId, blockType, null, rpcAdvContextFactory, databaseFactory, advErrorListener);
    }

    /**
     * Returns true only when a list was fetched and every entry in it was accepted. A false return
     * makes loadAndCheckAdvs retry.
     */
    private boolean loadAdvs() throws JSONException, JSONRPCException {
        L.dTag("ADV", "{New loading attempt}");
        AdvList advList;
        // In custom mode the server is not asked. One entry of type vast pointing at sVastUrl
        // stands in for the whole list.
        if (sIsUseCustomVast) {
            advList = new AdvList();
            Adv adv = new Adv();
            adv.content_type = "vast";
            adv.third_party_adv_xml_link = sVastUrl;
            advList.advs = new Adv[1];
            advList.advs[0] = adv;
        } else {
            advList = BaseIviJsonRpc.getAdvList(mRpcAdvContext, mDatabaseFactory.create(), mVideoId, mBlockType,
                    mAdvTimeoutParams.adv_request_wait_time);
        }

        // A null list counts as a failed pass but records no exclusions.
        if (advList != null) {
            boolean ok = true;
            int order = 0;
            mAdvs.clear();

            // Extension urls met during the pass may rewrite these parts. They are saved so a
            // failed pass can put them back before the retry.
            final String savedSessionUrlMod = mRpcContext.urlPart;
            final String savedBlockUrlMod = mRpcAdvContext.urlPart;

            L.dTag("ADV", "We load ", advList.advs.length, " advs");
            L.dTag("ADV", "Good ids: ", mGoodIds, ", exclude orders: ", mExcludeOrders);

            for (Adv adv : advList.advs) {
                L.dTag("ADV", "{New advertisement}", " Type: ", adv.content_type, " Order_id: ", adv.order_id);
                String vastUrl;
                if (isVastOrVastvi(adv)) {
                    Vast nonWrapperVast;

                    vastUrl = adv.third_party_adv_xml_link;

                    // Only vast_vi urls get the session and block url parts appended. Plain vast
                    // links are requested exactly as given.
                    if (!isVast(adv)) {
                        vastUrl = prepareVastUrl(vastUrl, mRpcContext.urlPart, mRpcAdvContext.urlPart);
                    }

                    L.d("Block context urlPart:", mRpcAdvContext.urlPart);

                    // The pixel is sent only for a preroll block whose url names a preroll slot,
                    // when audits exist, and only once per loader.
                    if (!ArrayUtils.isEmpty(mPixelAudits) && !mVastRequestPixelAuditIsSent && mBlockType == AdvBlock.Type.PREROLL
                            && (vastUrl.contains(VAST_PREROLL_SUBSTRING) || vastUrl.contains(VAST_PREROLL_HTML_SUBSTRING))) {
                        Collection<String> pixels = new ArrayList<>(mPixelAudits.length);
                        for (PixelAudit pxAudit : mPixelAudits) {
                            // Only audits titled request_preroll with a non-empty link are sent.
                            if (REQUEST_PREROLL_PX_AUDIT_TITLE.equals(pxAudit.title)
                                    && !TextUtils.isEmpty(pxAudit.link)) {
                                pixels.add(pxAudit.link);
                            }
                        }

                        // Посылаем пиксель
                        Presenter.getInst().sendModelMessage(6129, pixels.toArray(new String[pixels.size()]));
                        mVastRequestPixelAuditIsSent = true;
                    }
                    Vast vast = VastHelper.getVast(vastUrl, mAdvTimeoutParams.adv_request_wait_time,
                            adv.order_id, adv.id, mAdvErrorListener);
                    // The chain starts at the first response, and its last element is the deepest
                    // VAST reached.
                    List<Vast> vasts = VastHelper.collectVasts(vast, mAdvTimeoutParams.adv_request_wait_time,
                            adv.order_id, adv.id, mAdvErrorListener);
                    L.dTag("ADV", "We have collected ", vasts.size(), " vasts");
                    Vast currentVast;
                    if (vasts.isEmpty()) {
                        currentVast = null;
                    } else {
                        currentVast = vasts.get(vasts.size() - 1);
                    }
                    String adId;
                    // The ad id comes from the deepest VAST when it has one, and otherwise from
                    // the first response.
                    if (currentVast != null && !TextUtils.isEmpty(currentVast.adId)) {
                        adId = currentVast.adId;
                    } else if (vast != null) {
                        adId = vast.adId;
                    } else {
                        adId = null;
                    }
                    nonWrapperVast = currentVast;
                    // If the deepest VAST is still a wrapper, there is no playable ad, so it is
                    // treated as absent.
                    if (nonWrapperVast != null && nonWrapperVast.wrapper) {
                        nonWrapperVast = null;
                        L.dTag("ADV", "Non wrapper is empty");
                    }
                    sendOnVastEmptyAudits(vasts);
                    boolean processed = false;
                    if (isVastVi(adv)) {// extension
                        L.dTag("ADV", "Non wrapper vast is empty: ", VastHelper.isEmpty(nonWrapperVast));
                        // A vast_vi entry goes on only if the previous entry's VAST carries a
                        // final extension url or this chain ends in a non-empty ad. Otherwise the
                        // entry is rejected.
                        if ((mPreviousVast != null && !isNotFinalExtensionUrl(mPreviousVast))
                                || !VastHelper.isEmpty(nonWrapperVast)) {
                            processed = processVastChain(vasts, mRpcContext, mRpcAdvContext);
                            if (processed) {
                                // A processed chain ends the list at this entry. For example, with
                                // five entries and order 1, advs keeps the first two.
                                advList.advs = removeAllAfter(order + 1, advList.advs);
                            }
                        } else {
                            // The rejection restores the url parts, excludes the order and reports
                            // the error before moving on to the next entry.
                            ok = false;
                            // Восстанавливаем сохранённые модификаторы url
                            mRpcContext.urlPart = savedSessionUrlMod;
                            mRpcAdvContext.urlPart = savedBlockUrlMod;
                            mExcludeOrders.append(adv.order_id, true);
                            L.dTag("ADV", "We will add ", adv.order_id, " to excludeOrders");
                            mPreviousVast = nonWrapperVast;
                            // The increment sits here because continue skips the one at the end of
                            // the loop. This keeps order equal to the entry's index in advs.
                            order++;

                            AdvProblemContext.AdvErrorListener advErrorListener = mAdvErrorListener;
                            advErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, "non wrapper vast is empty",
                                    adv.third_party_adv_xml_link, adv.order_id, adv.id, adId);
                            continue;
                        }
                    }
                    Adv fullyVastAdv = Vast.createAdvFromVastAdv(nonWrapperVast, adv);
                    L.dTag("ADV", "Adv from vast: ", fullyVastAdv);

                    boolean addAdv = true;

                    // An entry is rejected when no Adv could be built, a video has no files, or an
                    // MRAID ad is not needed by this version or has an invalid url.
                    if (fullyVastAdv == null
                            || (fullyVastAdv.getType() == Adv.AdvType.VIDEO && ArrayUtils.isEmpty(fullyVastAdv.files))
                            || (fullyVastAdv.getType() == Adv.AdvType.MRAID
                                && (!MraidUtils.needMraid(mVersionInfo) || !NetworkUtils.isUrlValid(fullyVastAdv.mraidUrl)))) {
                        // While a remote device is connected, every unsuitable entry is also
                        // reported as CONNECTED_MRAID_SKIP.
                        if (RemoteDeviceController.INSTANCE.hasConnectedDevice()) {
                            mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.CONNECTED_MRAID_SKIP,
                                    adv.title, adv.third_party_adv_xml_link, adv.order_id, adv.id, adId);
                        }
                        // The url parts are restored only the first time this pass fails.
                        if (ok) {
                            ok = false;
                            mRpcContext.urlPart = savedSessionUrlMod;
                            mRpcAdvContext.urlPart = savedBlockUrlMod;
                        }
                        if (fullyVastAdv == null) {
                            AdvProblemContext.AdvErrorListener advErrorListener = mAdvErrorListener;
                            advErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR,
                                    "current vast is empty or unsuitable, skipped",
                                    adv.third_party_adv_xml_link, adv.order_id, adv.id, adId);
                        }
                        L.dTag("ADV", "We will add ", adv.order_id, " to excludeOrders");
                        mExcludeOrders.append(adv.order_id, true);
                        addAdv = false;
                    }

                    // Once ok is false, later entries are still checked so that their failures
                    // reach mExcludeOrders, but none of them is added.
                    if (ok && addAdv) {
                        addAudits(fullyVastAdv, adv);
                        mGoodIds.append(adv.id, true);
                        mAdvs.add(fullyVastAdv);
                    }

                    // After a processed chain, the list was cut at this entry, so the loop stops
                    // here.
                    if (processed) {
                        break;
                    }

                    // Remembers the first response of the chain, not its deepest VAST.
                    mPreviousVast = vast;
                } else {
                    // Non-VAST entries are used as they come. Only a video without files is
                    // rejected.
                    if (adv.getType() == Adv.AdvType.VIDEO && ArrayUtils.isEmpty(adv.files)) {
                        ok = false;
                        AdvProblemContext.AdvErrorListener advErrorListener = mAdvErrorListener;
                        advErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VIDEO_NOFILES, "adv video has empty files, skipped",
                                adv.third_party_adv_xml_link, adv.order_id, adv.id, null);
                        L.dTag("ADV", "We will add ", adv.order_id, " to excludeOrders");
                        mExcludeOrders.append(adv.order_id, true);
                    } else if (ok) {
                        mGoodIds.append(adv.id, true);
                        mAdvs.add(adv);
                    }
                }
                order++;
            }

            if (!ok) {
                L.dTag("ADV", "We will reload advs");
            }

            return ok;
        }
        return false;
    }

    private static boolean sendOnVastEmptyAudits(List<Vast> vastChain) {
        if (vastChain != null && !vastChain.isEmpty()) {
            for (Vast vast : vastChain) {
                if (!VastHelper.isEmpty(vast)) {
                    return false;
                }
            }
            L.dTag("ADV", "We will be sending onVastEmpty extension");
            List<String> audits = new ArrayList<String>();
            for (Vast vast : vastChain) {
                if (vast.extensionTracks != null && vast.extensionTracks.onVastEmpty != null) {
                    for (String pixelAudit : vast.extensionTracks.onVastEmpty) {
                        if (!AdvStatistics.isAuditEmpty(pixelAudit)) {
                            audits.add(pixelAudit);
                        }
                    }
                }
            }
            if (!audits.isEmpty()) {
                Presenter.getInst().sendModelMessage(6129,
                        audits.toArray(new String[audits.size()]));
            }
            return true;
        }
        return false;
    }

    private static void addAudits(Adv adv, Adv sourceAdv) {
        adv.px_audit = ArrayUtils.concat(adv.px_audit, sourceAdv.px_audit);
        adv.px_audit_25 = ArrayUtils.concat(adv.px_audit_25, sourceAdv.px_audit_25);
        adv.px_audit_50 = ArrayUtils.concat(adv.px_audit_50, sourceAdv.px_audit_50);
        adv.px_audit_75 = ArrayUtils.concat(adv.px_audit_75, sourceAdv.px_audit_75);
        adv.px_audit_100 = ArrayUtils.concat(adv.px_audit_100, sourceAdv.px_audit_100);
    }

    /**
     * Retries at least once, even when number_of_attempts is zero or negative. The wait is
     * measured from the first attempt, and a failed attempt past adv_wait_time throws. If every
     * attempt fails within the time limit, the advs the last attempt accepted are still returned.
     */
    private AdvList loadAndCheckAdvs() throws JSONException, JSONRPCException, TimeoutException {
        long loadStartTime = System.currentTimeMillis();

        // A zero or negative number_of_attempts still gives one attempt.
        int tryCount = Math.max(mAdvTimeoutParams.number_of_attempts, 1);
        for (int i = 0; i < tryCount; ++i) {

            if (loadAdvs()) {
                break;
            }

            long currentTime = System.currentTimeMillis();
            // The elapsed time is counted from before the first attempt. For example, with a 5000
            // ms limit, a second failure at 5100 ms throws, while a failure at 1200 ms leads to
            // another attempt.
            if (currentTime - loadStartTime >= mAdvTimeoutParams.adv_wait_time) {
                throw new TimeoutException();
            }

            // The keys of the sparse arrays are copied into plain int arrays for the next request.
            // The same goodIds array is shared by both contexts.
            int[] goodIds = new int[mGoodIds.size()];
            for (int j = 0; j < goodIds.length; ++j) {
                goodIds[j] = mGoodIds.keyAt(j);
            }

            int[] excludeOrders = new int[mExcludeOrders.size()];
            for (int j = 0; j < excludeOrders.length; ++j) {
                excludeOrders[j] = mExcludeOrders.keyAt(j);
            }
            mRpcContext.serialVideoIds = goodIds;
            mRpcAdvContext.serialVideoIds = goodIds;
            mRpcAdvContext.excludeOrders = excludeOrders;
        }

        // The result is built from whatever the last pass put in mAdvs, tagged with this loader's
        // block type.
        final AdvList advList = new AdvList(mBlockType, mAdvs.toArray(new Adv[mAdvs.size()]));

        return advList;
    }

    public AdvList loadAdvSync() throws Exception {
        AdvList advList = loadAndCheckAdvs();
        for (int i = 0; i < advList.advs.length; ++i) {
            // Each adv gets its own block context, built from the session context with the adv's
            // id in place of the video id, and sharing the loader's exclude-orders array.
            advList.advs[i].rpcAdvContext = mRpcAdvContextFactory.create(mRpcContext, advList.advs[i].id);
            advList.advs[i].rpcAdvContext.excludeOrders = mRpcAdvContext.excludeOrders;
        }

        L.dTag("ADV", "We have loaded ", advList.advs.length, " advs");
        return advList;
    }

    /**
     * The session part is appended before the block part. If the result has no '?', the first '&'
     * becomes one: "vast.xml" with "&a=1" and "&b=2" gives "vast.xml?a=1&b=2". An empty or null
     * part adds nothing.
     */
    public static String prepareVastUrl(String vastUrl, String sessionUrlMod, String blockUrlMod) {
        StringBuilder sb = new StringBuilder();
        sb.append(vastUrl);
        L.d("Url: ", vastUrl, " Context UrlMod: ", sessionUrlMod, " BlockUrlMod: ", blockUrlMod);
        if (!TextUtils.isEmpty(sessionUrlMod)) {
            sb.append(sessionUrlMod);
        }
        if (!TextUtils.isEmpty(blockUrlMod)) {
            sb.append(blockUrlMod);
        }
        vastUrl = sb.toString();
        if (!vastUrl.contains("?")) {
            vastUrl = vastUrl.replaceFirst("&", "?");
        }
        L.d(vastUrl);
        return vastUrl;
    }

    private static boolean isVastOrVastvi(Adv currentLoadingAdv) {
        return isVast(currentLoadingAdv) || isVastVi(currentLoadingAdv);
    }

    private static boolean isVast(Adv currentLoadingAdv) {
        return "vast".equalsIgnoreCase(currentLoadingAdv.content_type);
    }

    private static boolean isVastVi(Adv currentLoadingAdv) {
        return "vast_vi".equalsIgnoreCase(currentLoadingAdv.content_type);
    }

    /**
     * Keeps the first index elements. index must not exceed the array length. A null array gives
     * null.
     */
    private static Adv[] removeAllAfter(int index, Adv[] array) {
        Adv[] newArray = null;
        if (array != null) {
            newArray = new Adv[index];
            System.arraycopy(array, 0, newArray, 0, index);
        }
        return newArray;
    }

    /**
     * Drops elements from the end until at most index remain.
     */
    private static void removeAllAfter(int index, List<?> list) {
        while (list.size() > index) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * True when the extension url's isFinal is empty or "false". Any other value except "true" is
     * neither final nor non-final for the chain checks.
     */
    private static boolean isNotFinalExtensionUrl(Vast vast) {
        return vast != null
                && vast.extUrl != null
                && (TextUtils.isEmpty(vast.extUrl.isFinal) || vast.extUrl.isFinal.equals("false"));
    }

    /**
     * @return обработан ли цепочечный вызов вастов
     */
    private static boolean processVastChain(List<Vast> vasts, RpcContext rpcContext, RpcAdvContext advContext) {
        // i counts only the non-null VASTs walked. It is the cut point passed to removeAllAfter.
        if (vasts != null && !vasts.isEmpty()) {
            int i = 0;
            Vast prevVast = null;
            for (Vast vast : vasts) {
                // An empty VAST after a non-final extension url drops that VAST and everything
                // after it.
                if (prevVast != null && VastHelper.isEmpty(vast) && isNotFinalExtensionUrl(prevVast)) {
                    L.dTag("Urlmod", "Current vast is empty. Previous in chain has non final urlmod");
                    removeAllAfter(i, vasts);
                    return true;
                }
                if (vast != null) {
                    if (vast.extUrl != null) {
                        // The extension url is applied before the final check, so a final url
                        // still changes the contexts.
                        processExtensionUrl(vast.extUrl, rpcContext, advContext);
                        if ("true".equals(vast.extUrl.isFinal)) {
                            L.dTag("Urlmod", "Vast urlmod is final. Remove all vasts after index ", i);
                            removeAllAfter(i + 1, vasts);
                            return true;
                        }
                    } else {
                        // Without an extension url, an exclusive ad ends the chain at this VAST.
                        if (vast.vastAdv.exclusive) {
                            removeAllAfter(i + 1, vasts);
                            return true;
                        }
                    }
                    prevVast = vast;
                    i++;
                }
            }
            L.dTag("Urlmod", "Processing vast chain return false");
            return false;
        } else {
            return false;
        }
    }

    private static void processExtensionUrl(Vast.ExtensionUrl extensionUrl, RpcContext rpcContext, RpcAdvContext advContext) {
        L.ee("Extension url. Url part: ", extensionUrl.urlPart, " Scope: ", extensionUrl.scope, " Method: ", extensionUrl.method);
        // Scope 0 changes the session context and any other scope changes the block context.
        // Method 0 replaces urlPart and any other method appends to it, so "&a=1" appended with
        // "&b=2" gives "&a=1&b=2".
        if (extensionUrl.scope == 0) {
            if (extensionUrl.method == 0) {
                rpcContext.urlPart = extensionUrl.urlPart;
            } else {
                rpcContext.urlPart = rpcContext.urlPart + extensionUrl.urlPart;
            }
        } else {
            if (extensionUrl.method == 0) {
                advContext.urlPart = extensionUrl.urlPart;
            } else {
                advContext.urlPart = advContext.urlPart + extensionUrl.urlPart;
            }
        }
    }

    /**
     * Runs prepareVastUrl on one fixed input and throws RuntimeException when the output differs
     * from the expected string.
     */
    public static void test() {
        String string = prepareVastUrl("vast.xml?cb=123", "&a=12", null);
        if (!"vast.xml?a=12&cb=123".equals(string)) {
            throw new RuntimeException("Wrong method");
        }
    }
}
