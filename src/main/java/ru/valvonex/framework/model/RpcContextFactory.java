/*
 * Builds the request contexts sent with RPC calls. An RpcContext holds device, app-version, user
 * and content data plus the last ad times. An RpcAdvContext copies such a context and adds ad id
 * lists from the ad database. The narrower create overloads fill in user data and delegate to the
 * seven-argument one.
 */
package ru.valvonex.framework.model;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class RpcContextFactory {

    public static RpcContext create(final int baseAppVersion, final int castAppVersion, final int castSubsiteId, final int userId, final String userSession, final int watchid, final IAdvDatabase advDatabase) {
        final RpcContext rpcContext = new RpcContext();
        rpcContext.device = BaseUtils.getDeviceModel();

        rpcContext.baseAppVersion = baseAppVersion;
        rpcContext.castAppVersion = castAppVersion;
        rpcContext.castSubsiteId = castSubsiteId;

        rpcContext.uid = BaseUtils.getUid();
        // A user id of 0 means there is no user, so iviuid stays null rather than "0". The
        // overloads below pass 0 and a null session when no User is given.
        rpcContext.iviuid = userId != 0 ? String.valueOf(userId) : null;
        rpcContext.session = userSession;
        rpcContext.contentid = watchid;

        // Without an ad database, the three ad times keep whatever defaults RpcContext gives them.
        if(advDatabase != null) {
            rpcContext.prerollTime = advDatabase.lastAdv("preroll");
            rpcContext.midrollTime = advDatabase.lastAdv("midroll");
            rpcContext.pauserollTime = advDatabase.lastAdv("pauseroll");
        }

        return rpcContext;
    }

    public static RpcContext create(final int baseAppVersion, final int castAppVersion, final int castSubsiteId, final User user, final int watchid, final IAdvDatabase advDatabase) {
        return create(baseAppVersion, castAppVersion, castSubsiteId, user != null ? user.id : 0, user != null ? user.session : null, watchid, advDatabase);
    }

    public static RpcContext create(final int baseAppVersion, final int castAppVersion, final int castSubsiteId, final int watchid, final IAdvDatabase advDatabase) {
        // Uses whichever user UserController reports as current at call time, which may be null.
        return create(baseAppVersion, castAppVersion, castSubsiteId, UserController.getInstance().getCurrentUser(), watchid, advDatabase);
    }

    public static RpcAdvContext create(final RpcContext rpcContext, final int advVideoId, final IAdvDatabase advDatabase) {
        // Both arguments are required; a null one fails with Assert's AssertionFailedError before
        // anything is built.
        Assert.assertNotNull("rpcContext == null : 40281A81542A640701542A6407170000", rpcContext);
        Assert.assertNotNull("advDatabase == null : 40281A81542A640701542A65F3060001", advDatabase);

        final RpcAdvContext rpcAdvContext = new RpcAdvContext();
        rpcAdvContext.device = rpcContext.device;

        rpcAdvContext.baseAppVersion = rpcContext.baseAppVersion;
        rpcAdvContext.castAppVersion = rpcContext.castAppVersion;
        rpcAdvContext.actualAppVersion = rpcContext.actualAppVersion;

        rpcAdvContext.castSubsiteId = rpcContext.castSubsiteId;
        rpcAdvContext.actualSubsiteId = rpcContext.actualSubsiteId;

        rpcAdvContext.uid = rpcContext.uid;
        rpcAdvContext.session = rpcContext.session;

        rpcAdvContext.watchid = rpcContext.watchid;

        rpcAdvContext.prerollTime = rpcContext.prerollTime;
        rpcAdvContext.midrollTime = rpcContext.midrollTime;
        rpcAdvContext.pauserollTime = rpcContext.pauserollTime;
        rpcAdvContext.advVideoId = advVideoId;

        // The id lists are looked up by the source context's watchid, so the ad context covers the
        // same content.
        rpcAdvContext.campaignIds = advDatabase.getIds(rpcContext.watchid, "campaign_id");
        rpcAdvContext.orderIds = advDatabase.getIds(rpcContext.watchid, "order_id");
        rpcAdvContext.videoIds = advDatabase.getIds(rpcContext.watchid, "id");

        // A failure here is only logged. Previous lists read before the failing call stay set,
        // later ones keep their defaults, and the context is still returned.
        try {
            rpcAdvContext.prevSites = advDatabase.getPrevious("site");
            rpcAdvContext.prevCampaigns = advDatabase.getPrevious("campaign_id");
            rpcAdvContext.prevOrders = advDatabase.getPrevious("order_id");
            rpcAdvContext.prevVideos = advDatabase.getPrevious("id");
        } catch (Exception e) {
            L.e(e);
        }

        return rpcAdvContext;
    }

}
