/*
 * Turns statistics messages into network sends that run off the handler thread. handleMessage
 * switches on msg.what, copies the payload into final locals and wraps the call in a SendAction.
 * enqueueSendAction packs one or more actions into a SenderRunnable and submits it to a
 * single-thread executor; its priority queue orders waiting work by priority, then by creation.
 * Each SenderRunnable retries its actions a bounded number of times, waits for connectivity when a
 * send fails while offline, and stops an hour after it was created. loadUrl passes URLs that
 * handleAdriverUrl accepts to Apache HttpClient with a shared cookie store and fetches the rest
 * with HttpURLConnection; message 1152 wakes runnables waiting for the network.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.CookieProcessor;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;
import ru.valvonex.framework.utils.SingleCookieStore;

@Presenter.ModelLayer
public class StatisticsLayer implements Presenter.ModelLayerInterface {

    /**
     * Applied to each audit URL as both the connect and the read timeout, 10 seconds each.
     */
    private static final int PX_AUDIT_SEND_TIMEOUT = 10000;

    /**
     * One worker thread with an unbounded queue, so the pool never grows past one thread and sends
     * run strictly one at a time; waiting runnables leave the PriorityBlockingQueue in compareTo
     * order. A task submitted while no worker exists yet is handed straight to the new thread, so
     * it does not go through the queue ordering.
     */
    private static final Executor SENDER_EXECUTOR =
            new ThreadPoolExecutor(1, 1, 0,
                    TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

    /**
     * Nothing to set up, because all state this layer uses is held in static fields.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public Presenter.LayerStatus getStatus() {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each handled case copies what it needs out of the Message before enqueuing, because the
        // send runs later on the sender thread, after the Message has been returned to the pool
        // for reuse; returning true marks the message as consumed here.
        switch (msg.what) {
            case 1152:
                // Wakes every SenderRunnable parked in handleNoConnection; returns false, so the
                // message is not reported as consumed by this layer.
                SenderRunnable.notifyConnectionAvailable();
                return false;

            case 6117: {
                // msg.obj must be a ContentStatisticsBlock; any other type throws
                // ClassCastException on the handler thread before anything is queued.
                final ContentStatisticsBlock statisticsBlock = (ContentStatisticsBlock) msg.obj;
                // The one-argument overload queues this at LOW priority with
                // DEFAULT_STATISTICS_SEND_ATTEMPTS tries.
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        IviJsonRpc.contentWatched(statisticsBlock.RpcContext, statisticsBlock.JsonContext, statisticsBlock.ContentId, statisticsBlock.IsRemote);
                        L.dTag("<statistics>", "sending content.watched");
                    }
                });
                return true;
            }
            case 6118: {
                final Object obj = msg.obj;
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() {
                        // Both calls form one action, so a retry repeats both of them in this
                        // order.
                        loadTns(TNS_START1_VIDEO_PREV, obj, TNS_START1_VIDEO_SUFF);
                        loadTns(TNS_START2_VIDEO_PREV, obj, TNS_START2_VIDEO_SUFF);
                        L.dTag("<statistics>", "sending video start");
                    }
                });
                return true;
            }
            case 6122: {
                final Object obj = msg.obj;
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() {
                        loadTns(TNS_FINISH_VIDEO_PREF, obj, TNS_FINISH_VIDEO_SUFF);
                        L.dTag("<statistics>", "sending video finish");
                    }
                });
                return true;
            }
            // Consumed without sending anything.
            case 6123:
            case 6124:
                return true;
            case 6129: {
                // msg.obj must be a String array; arg1 is only written to the log line.
                final String[] audits = (String[]) msg.obj;
                final int auditValue = msg.arg1;
                // A null or empty array queues nothing.
                if (ArrayUtils.isEmpty(audits)) {
                    return true;
                }
                /* создаем массив задач (для аудита их несколько) */
                final List<SenderRunnable.SendAction> auditSendActions = new ArrayList<SenderRunnable.SendAction>();
                for (String audit : audits) {
                    // Empty entries are skipped; a trimmed value with neither prefix gets
                    // HTTP_PREFIX put in front, so it is fetched over plain HTTP.
                    if (!TextUtils.isEmpty(audit)) {
                        audit = audit.trim();
                        if (!(audit.startsWith(StatisticsLayer.HTTP_PREFIX) || audit.startsWith(StatisticsLayer.HTTPS_PREFIX))) {
                            audit = StatisticsLayer.HTTP_PREFIX + audit;
                        }

                        /* создаем задачу для аудита */
                        final String auditUrl = audit;
                        auditSendActions.add(new SenderRunnable.SendAction() {
                            @Override
                            public void send() throws Exception {
                                loadUrl(auditUrl, PX_AUDIT_SEND_TIMEOUT);
                                L.dTag("<statistics>", "sending px audit ", auditValue, " ", auditUrl);
                            }
                        });
                    }
                }
                // If every entry was empty, no runnable is queued.
                if (!auditSendActions.isEmpty()) {
                    /* отсылаем задачи (до 3 попыток) */
                    SenderRunnable.SendAction[] sendActions = auditSendActions.toArray(new SenderRunnable.SendAction[auditSendActions.size()]);
                    // All audit URLs share one HIGH runnable and are sent one after another, each
                    // with up to PX_AUDIT_SEND_ATTEMPTS tries; HIGH puts this ahead of queued LOW
                    // work.
                    enqueueSendAction(SenderRunnable.Priority.HIGH, SenderRunnable.PX_AUDIT_SEND_ATTEMPTS, sendActions);
                }
                return true;
            }
            case 6133: {
                // Bundle getters return 0 for a missing int key and null for a missing string key;
                // these values are forwarded unchecked.
                Bundle data = msg.getData();
                final int contentId = data.getInt("contentid");
                final String watchId = data.getString("watchid");
                final int fromStart = data.getInt("fromstart");
                final int seconds = data.getInt("seconds");
                final String site = data.getString("site");
                final String uid = data.getString("uid");
                final String iviUid = data.getString("iviuid");
                final int app_version = data.getInt("app_version");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_CONTENT_TIME:", iviUid);
                        ExtStatisticMethods.loggerContentTime(contentId, watchId, fromStart, seconds, site, uid, iviUid, app_version);
                        L.dTag(1, "<statistics>", "sending logger content time Seconds: ", seconds, " Current time: ", fromStart);
                    }
                });
                return true;
            }
            case 6135: {
                Bundle data = msg.getData();
                final int contentId = data.getInt("contentid");
                final String watchId = data.getString("watchid");
                final int fromStart = data.getInt("fromstart");
                final String site = data.getString("site");
                final int seconds = data.getInt("seconds");
                final String uid = data.getString("uid");
                final String device = data.getString("device");
                final String contentFormat = data.getString("content_format");
                final int duration = data.getInt("duration");
                final String iviUid = data.getString("iviuid");
                final int app_version = data.getInt("app_version");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_CONTENT_BUFFERING:", iviUid);
                        ExtStatisticMethods.loggerBufferingTime(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, app_version);
                        L.dTag(1, "<statistics>", "sending content buffering");
                    }
                });
                return true;
            }
            case 6136: {
                Bundle data = msg.getData();
                final String watchId = data.getString("watchid");
                final int speed = data.getInt("speed");
                final String iviUid = data.getString("iviuid");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_BANDWIDTH_SPEED:", iviUid);
                        ExtStatisticMethods.loggerBandwidthSpeed(watchId, speed, iviUid);
                        L.dTag("<statistics>", "sending bandwidth speed");
                    }
                });
                return true;
            }
            case 6137: {
                Bundle data = msg.getData();
                final int app_version = data.getInt("app_version");
                final int contentId = data.getInt("contentid");
                final String contentUrl = data.getString("content_url");
                final String errorType = data.getString("error_type");
                final String iviUid = data.getString("iviuid");
                // The explicit default of 0 matches what getInt returns for a missing key.
                final int errorId = data.getInt("errorId", 0);
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_PROBLEM_PLAY:", iviUid);
                        ExtStatisticMethods.loggerProblemPlay(contentId, contentUrl, errorType, app_version, iviUid, errorId);
                        L.dTag("<statistics>", "sending problem play");
                    }
                });
                return true;
            }
            case 6138: {
                Bundle data = msg.getData();
                final String watchId = data.getString("watchid");
                final int contentId = data.getInt("contentid");
                final int fromStart = data.getInt("fromstart");
                final int seconds = data.getInt("seconds");
                final int duration = data.getInt("duration");
                final String contentFormat = data.getString("content_format");
                final String site = data.getString("site");
                final String device = data.getString("device");
                final String uid = data.getString("uid");
                final String iviUid = data.getString("iviuid");
                final int app_version = data.getInt("app_version");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_START_LOADING_TIME:", iviUid);
                        ExtStatisticMethods.loggerStartLoadingTime(watchId, fromStart, duration, seconds, contentFormat, contentId, site, device, uid, app_version);
                        L.dTag("<statistics>", "sending start loading time");
                    }
                });
                return true;
            }
            case 6139: {
                Bundle data = msg.getData();
                final int contentId = data.getInt("contentid");
                final String watchId = data.getString("watchid");
                final int fromStart = data.getInt("fromstart");
                final String site = data.getString("site");
                final int seconds = data.getInt("seconds");
                final String uid = data.getString("uid");
                final String device = data.getString("device");
                final String contentFormat = data.getString("content_format");
                final int duration = data.getInt("duration");
                final String iviUid = data.getString("iviuid");
                final int app_version = data.getInt("app_version");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_SEEK_BUFFERING_TIME:", iviUid);
                        ExtStatisticMethods.loggerSeekWaitTime(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, app_version);
                        L.dTag(1, "<statistics>", "sending after seek content buffering time");
                    }
                });
                return true;
            }
            case 6140: {
                Bundle data = msg.getData();
                final int contentId = data.getInt("contentid");
                final String watchId = data.getString("watchid");
                final int fromStart = data.getInt("fromstart");
                final String site = data.getString("site");
                final int seconds = data.getInt("seconds");
                final int duration = data.getInt("duration");
                final String uid = data.getString("uid");
                final String device = data.getString("device");
                final String contentFormat = data.getString("content_format");
                final String iviUid = data.getString("iviuid");
                final int app_version = data.getInt("app_version");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_SEEK_BUFFERING_TIME:", iviUid);
                        ExtStatisticMethods.loggerBufferingStart(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, app_version);
                        L.dTag(1, "<statistics>", "sending after seek content buffering start");
                    }
                });
                return true;
            }

            case 6141: {
                // msg.obj must be an AdvProblemContext, or the cast throws on the handler thread.
                final AdvProblemContext problemContext = (AdvProblemContext) msg.obj;
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        ExtStatisticMethods.loggerProblemAdv(problemContext);
                        L.dTag("<statistics>", "sending problem adv");
                    }
                });
                return true;
            }

            // Any other what value is left unhandled.
            default:
                return false;
        }
    }

    /**
     * Wraps a single action at LOW priority with DEFAULT_STATISTICS_SEND_ATTEMPTS tries.
     */
    private static void enqueueSendAction(SenderRunnable.SendAction sendAction) {
        SenderRunnable SenderRunnable = new SenderRunnable(sendAction);
        SENDER_EXECUTOR.execute(SenderRunnable);
    }

    /**
     * All actions share one runnable, so they run in array order in one queue slot and share one
     * lifetime: if it expires midway, the rest are dropped.
     */
    private static void enqueueSendAction(SenderRunnable.Priority priority, int sendAttempts, SenderRunnable.SendAction... sendActions) {
        SenderRunnable SenderRunnable = new SenderRunnable(priority, sendAttempts, sendActions);
        SENDER_EXECUTOR.execute(SenderRunnable);
    }

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    public static final String TNS_START1_VIDEO_PREV = "http://www.tns-counter.ru/V13a****ivi_ru/ru/CP1251/tmsec=";
    public static final String TNS_START1_VIDEO_SUFF = "_player/";
    public static final String TNS_START2_VIDEO_PREV = "http://www.tns-counter.ru/V13a****ivi_ru/ru/CP1251/tmsec=";
    public static final String TNS_START2_VIDEO_SUFF = "_playstart/";
    public static final String TNS_FINISH_VIDEO_PREF = "http://www.tns-counter.ru/V13a****ivi_ru/ru/CP1251/tmsec=";
    public static final String TNS_FINISH_VIDEO_SUFF = "_playend/";

    public static void loadTns(String pref, final Object id, String suf) {
    }

    /**
     * Грузит урл без таймаута.
     */
    private static void loadUrl(String pref, String id, String suf) throws IOException {
        if (!TextUtils.isEmpty(id)) {
            loadUrl(pref + id + suf, 0);
        }
    }

    private static void loadUrl(final String string, int timeout) throws IOException {
        // A null or empty URL is ignored without an error.
        if (!TextUtils.isEmpty(string)) {

            /* Если Адривер URL, последовательно открываем ссылки редиректов через Apache HTTP Client */
            if (!handleAdriverUrl(string)) {
                L.d("url: ", string);
                URL url = new URL(string);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // A timeout of 0 or less keeps the HttpURLConnection default timeouts.
                if (timeout > 0) {
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                }
                // getResponseCode sends the request; an IOException here reaches SenderRunnable,
                // which counts the failed attempt and may wait for the network. A non-200 code is
                // only logged and never throws, so it is not retried.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    // On 200, the response stream is handed to IoUtils.readFake instead of being
                    // parsed.
                    IoUtils.readFake(in, true);
                } else {
                    L.d("loadUrl failed: responseCode=", responseCode);
                }
            }
        }
    }

    /**
     * Метод ищет в урле адривер. Если адривер найден, то грузит ссылку через
     * Apache HTTP Client с сохранием Cookie-headers в SingleCookieStore
     *
     * @param urlString URL Адривера
     * @return TRUE - если Адривер найден и ссылка загружена, FALSE - иначе
     */
    public static boolean handleAdriverUrl(String urlString) {

        // Becomes true only after both execute and processCookies have finished without an
        // exception.
        boolean adriverFound = false;

        try {

            /* Если this_url AdRiver URL */
            if (CookieProcessor.AdriverCookieProcessor.isAdriver(urlString)) {

                /* Последовательно открываем ссылки: this_url */
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(urlString);

                httpGet.setHeader("Referer", "http://valvonex.ru/");
                httpGet.setHeader("User-Agent", BaseConstants.USER_AGENT_FOR_ADV);

                SingleCookieStore cookieStoreInst = SingleCookieStore.getInstance();
                // Stored cookies are applied before the request and the response cookies are
                // stored after it, so the next call sends the updated set.
                cookieStoreInst.applyCookies(httpGet);

                /* полученные cookie-headers сохраняем в SingleCookieStore */
                httpClient.execute(httpGet);
                cookieStoreInst.processCookies(httpGet.getURI().toURL(), httpClient);
                adriverFound = true;
            }
        } catch (Exception ex) {
            // Every exception is logged and swallowed; the method then returns false, so loadUrl
            // falls back to fetching the same URL with HttpURLConnection.
            L.e(ex);
        }

        return adriverFound;
    }

    /**
     * A null or empty string is ignored.
     */
    public static void sendAdvEvent(String string) {
        if (!TextUtils.isEmpty(string)) {
            loadUrlInThread(string);
        }
    }

    public static void loadUrlInThread(final String url) {
        // Each call gets its own thread outside SENDER_EXECUTOR: no queue ordering, no retries, no
        // lifetime limit and no timeout on the connection.
        new Thread() {
            @Override
            public void run() {
                try {
                    L.d("Click");
                    StatisticsLayer.loadUrl(url, 0);
                } catch (Exception ex) {
                    L.e(ex);
                }
            }
        }.start();
    }

    /**
     * Shared payload of a JSON context and a content id that is passed through to the send calls.
     */
    protected static class BaseStatisticsBlock {
        public final JSONObject JsonContext;
        public final long ContentId;

        protected BaseStatisticsBlock(JSONObject jsonObject, long contentId) {
            JsonContext = jsonObject;
            ContentId = contentId;
        }
    }

    /**
     * Payload of message 6117; the queued action reads its fields when it runs on the sender
     * thread.
     */
    public static class ContentStatisticsBlock extends BaseStatisticsBlock {
        public final RpcContext RpcContext;
        public final boolean IsRemote;

        public ContentStatisticsBlock(RpcContext rpcContext, JSONObject jsonObject, long contentId, boolean isRemote) {
            super(jsonObject, contentId);
            RpcContext = rpcContext;
            IsRemote = isRemote;
        }
    }

    public static final class AdvStatisticsBlock extends BaseStatisticsBlock {
        public final int AdvVideoId;

        public AdvStatisticsBlock(JSONObject jsonObject, long contentId, int advVideoId) {
            super(jsonObject, contentId);
            AdvVideoId = advVideoId;
        }
    }

    /**
     * Раннебл для отправки статистики в отдельном потоке.
     * От подобных Runnable требуется соблюдение последовательности исполнения, которая описывается натуральной
     * сортировкой (приоритет + порядок создания).
     */
    public static class SenderRunnable implements Runnable, Comparable<SenderRunnable> {

        /**
         * Tries per audit URL when audits are sent from message 6129.
         */
        public static final int PX_AUDIT_SEND_ATTEMPTS = 3;

        /**
         * Priority Base plus a sequence number; a lower value leaves the queue earlier.
         */
        private final int mPriorityValue;
        private final int mSendAttempts;
        private final SendAction[] mSendActions;
        /**
         * Start point for lifeTimeExpired.
         */
        private final long mCreationTime;

        public SenderRunnable(SendAction... sendActions) {
            this(Priority.LOW, DEFAULT_STATISTICS_SEND_ATTEMPTS, sendActions);
        }

        public SenderRunnable(Priority priority, SendAction... sendActions) {
            this(priority, DEFAULT_STATISTICS_SEND_ATTEMPTS, sendActions);
        }

        public SenderRunnable(Priority priority, int sendAttempts, SendAction... sendActions) {
            // ID_GENERATOR is shared across every priority. Example: a HIGH runnable created
            // seventh gets 0 + 7 = 7, and a LOW one created third gets 200000000 + 3 = 200000003,
            // so the HIGH one is dequeued first even though it was created later; within one
            // priority, the one created earlier has the lower id and runs first.
            mPriorityValue = priority.Base + ID_GENERATOR.incrementAndGet();
            mSendAttempts = sendAttempts;
            mCreationTime = System.currentTimeMillis();
            // The array is kept as passed in, not copied.
            mSendActions = sendActions;
        }

        /**
         * One hour from construction; after that, run returns before its next attempt.
         */
        private static final long SENDER_LIFETIME = 60L * 60L * 1000L;

        /**
         * The lock and condition are static, so one signal reaches waiters from every runnable.
         */
        private static final ReentrantLock WAIT_LOCK = new ReentrantLock();
        private static final Condition NETWORK_AVAILABLE_CONDITION = WAIT_LOCK.newCondition();
        private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

        /**
         * Uses signalAll so every waiting runnable wakes and checks connectivity again for itself.
         */
        public static void notifyConnectionAvailable() {
            try {
                // The lock must be held to signal the condition.
                WAIT_LOCK.lock();
                NETWORK_AVAILABLE_CONDITION.signalAll();
            } finally {
                WAIT_LOCK.unlock();
            }
        }

        /**
         * Longest single wait for a network signal, one hour.
         */
        private static final long CHECK_CONNECTION_INTERVAL = 60L * 60L * 1000L;

        /**
         * Returns false at once when the network is up, so the failed attempt counts. When
         * offline, it waits for a signal: if none comes within the interval it returns false; each
         * signal leads to a fresh check of connectivity and lifetime, and it returns true once
         * connected or expired. An interrupt jumps to the loop condition, so it is not treated as
         * a timeout.
         */
        boolean handleNoConnection() {
            // Needs the Presenter instance to have an application context.
            Context appContext = Presenter.getInst().getApplicationContext();
            if (!NetworkUtils.isNetworkConnected(appContext)) {
                do {
                    boolean waitResult;
                    try {
                        WAIT_LOCK.lock();
                        waitResult = NETWORK_AVAILABLE_CONDITION.await(CHECK_CONNECTION_INTERVAL, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        continue;
                    } finally {
                        WAIT_LOCK.unlock();
                    }
                    // сигнала о появлении сети не было за интервал ожидания
                    if (!waitResult) {
                        return false;
                    }
                } while (!NetworkUtils.isNetworkConnected(appContext) && !lifeTimeExpired());
                // Also reached when the lifetime ran out; run then sees the expiry at the top of
                // its next attempt and returns.
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            // The thread is renamed for each task, so its name shows the value of the runnable now
            // running.
            Thread.currentThread().setName(SenderRunnable.class.getSimpleName() + mPriorityValue);
            // Actions run in array order; an action that fails on every attempt is dropped, and
            // the next action still runs.
            for (SendAction sendAction : mSendActions) {
                // Example with 2 attempts: the first send throws while offline, the network comes
                // back, handleNoConnection returns true, and i-- then i++ leaves i at 0, so both
                // tries remain. If it throws while online, i moves to 1 and one try is left.
                for (int i = 0; i < mSendAttempts; i++) {
                    // Expiry ends the whole runnable, including actions not yet sent.
                    if (lifeTimeExpired()) {
                        return;
                    }
                    try {
                        sendAction.send();
                        // Success stops the retries for this action.
                        break;
                    } catch (Exception ex) {
                        L.e(ex);
                        /* Если не получилось выслать сообщение, ждем
                         * доступности сети, после чего возобновляем отправки */
                        if (handleNoConnection()) {
                            i--;
                        }
                    }
                }
            }
        }

        boolean lifeTimeExpired() {
            return System.currentTimeMillis() - mCreationTime > SENDER_LIFETIME;
        }

        // Для списков, очередей
        @Override
        public boolean equals(Object o) {
            // Identity equality, the same as Object.
            return super.equals(o);
        }

        // Для осортированных коллекций
        @Override
        public int compareTo(@NonNull SenderRunnable another) {
            // Negative when this value is lower, so this runnable leaves the PriorityBlockingQueue
            // first.
            return this.mPriorityValue - another.mPriorityValue;
        }

        // Приоритеты рассчитываются как дистанции между очередями
        public static enum Priority {
            /**
             * Base values are HIGH 0, NORMAL 100000000 and LOW 200000000; the added sequence id
             * keeps the ranges apart while it stays below the window size.
             */
            LOW(2), NORMAL(1), HIGH(0);

            private static final int PRIORITY_WINDOW_SIZE = 100000000;

            public final int Base;

            Priority(int relativePriority) {
                Base = PRIORITY_WINDOW_SIZE * relativePriority;
            }
        }

        /**
         * Tries per action when no count is given.
         */
        public static final int DEFAULT_STATISTICS_SEND_ATTEMPTS = 2;

        /**
         * One unit of work; throwing any exception counts as one failed attempt.
         */
        public interface SendAction {
            void send() throws Exception;
        }
    }
}
