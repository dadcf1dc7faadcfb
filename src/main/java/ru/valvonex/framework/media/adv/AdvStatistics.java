/*
 * Records tracking events for one ad and sends each of them at most once. The once-only flags and
 * counters are `@Value` fields, and each send method checks and sets its flag under this object's
 * lock. `tick` is called with the current playback second. For a video ad it works out the percent
 * watched and fires the start, quartile, watched, five-second and adriver events. For an MRAID ad
 * it sends the watched event once the ad has loaded. Audit URL lists go out through `Presenter`
 * model message 6129 together with a percent code; single event URLs go through `StatisticsLayer`.
 */
package ru.valvonex.framework.media.adv;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IAdvStatistics;
import ru.valvonex.framework.model.StatisticsLayer;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class AdvStatistics extends BaseValue implements IAdvStatistics {
    /**
     * Exclusive bound for the random value put in the adriver pixel, so `rnd` is always between 0
     * and 999999.
     */
    private static final int ADRIVER_RANDOM_BASE = 1000000;
    private static final Random ADRIVER_RANDOM_GEN = new SecureRandom();
	/**
	 * Once-only guard: its send method sets it before sending, and nothing shown clears it, so
	 * repeated ticks cannot send the event again.
	 */
	@Value
	public volatile boolean IsAdvWatchedSent = false;

	@Value
	public volatile boolean IsStartSent = false;
	@Value
	public volatile boolean Is25PercentSent = false;
	@Value
	public volatile boolean Is50PercentSent = false;
	@Value
	public volatile boolean Is75PercentSent = false;
	@Value
	public volatile boolean Is100PercentSent = false;
	@Value
	public volatile boolean IsFinishSent = false;
    /**
     * Appended as `type=` to each adriver pixel and post-incremented, so the first pixel carries
     * `type=0` and the next `type=1`.
     */
    @Value
    public volatile int AdriverPixelEventsCounter = 0;

	/**
	 * Counts distinct seconds; `LastSec` keeps repeated ticks for the same second from counting
	 * twice.
	 */
	@Value
	public volatile int SecCount = 0;
	@Value
	public volatile int LastSec = 0;

	private final IAdvDatabase.Factory mDatabaseFactory;

	private volatile boolean mIsFiveSecondPointSent = false;

	public AdvStatistics(IAdvDatabase.Factory databaseFactory) {
		mDatabaseFactory = databaseFactory;
	}

	@Override
	public synchronized void tick(RpcContext rpcContext, VideoFull videoInfo, int videoId, AdvBlock.Type type, Adv adv, int sec) {
		switch (adv.getType()) {
			case VIDEO: {
				final int duration = adv.duration;
                if (duration > 0) {
					final int secToMark = adv.sec_to_mark;
					final int percentToMark = adv.percent_to_mark;
					// Integer cast truncates, e.g. sec 15 of duration 60 gives 15/60*100 = 25,
					// which triggers the 25% audit.
					final int percent = (int) ((double) sec / duration * 100d);
					if (BaseBuildConfiguration.logTicks) {
						L.i("EventTime: ", sec, " Duration: ", duration, " SecToMark: ", secToMark, " PercentToMark: ", percentToMark);
						L.i("Current percent: ", percent);
					}
					// Start fires only on a tick with sec exactly 1; a tick sequence that skips 1
					// sends no start from here.
					if (sec == 1) {
						sendAdvStart(type, adv);
					}
					// The checks are independent, so a jump from 10% to 80% in one tick sends the
					// 25, 50 and 75 audits together.
					if (percent >= 25) {
						send25Percent(adv);
					}
					if (percent >= 50) {
						send50Percent(adv);
					}
					if (percent >= 75) {
						send75Percent(adv);
					}
					if (conditionToSendAdvWatched(secToMark, sec, percentToMark, percent)) {
						sendAdvWatched(rpcContext, videoInfo, videoId, adv);
					}
					if (sec == 5 && !mIsFiveSecondPointSent && !TextUtils.isEmpty(adv.fiveSecondPoint)) {
						mIsFiveSecondPointSent = true;
						sendFiveSecondPoint(adv);
					}
					// Fires on every tick whose sec is a multiple of five, including 0, and no
					// once-only flag guards it.
					if (sec == 0 || sec % 5 == 0) {
						sendAdriverPixel(adv);
					}
                    if (LastSec != sec) {
                        LastSec = sec;
                        SecCount++;
                        onNewSec(SecCount, adv.rpcAdvContext);
                    }
                }
			}
			break;
			case MRAID: {
				if (adv.mraidLoaded) {
					// Goes through the statistics object held by the ad, so that object's
					// `IsAdvWatchedSent` flag decides whether anything is sent.
					adv.advStatistics.sendAdvWatched(rpcContext, videoInfo, videoId, adv);
				}
			}
			break;
		}
	}

	/**
	 * Any one clause is enough: secToMark 10 needs sec ≥ 10; percentToMark 50 needs percent ≥ 50;
	 * with neither mark set, sec == 1 counts as watched.
	 */
	private boolean conditionToSendAdvWatched(int secToMark, int sec, int percentToMark, int percent) {
		return (secToMark > 0 && sec >= secToMark) ||
				(secToMark <= 0 && percentToMark <= 0 && sec == 1) ||
				(percentToMark > 0 && percent >= percentToMark);
	}

	@Override
	public void onVideoCompletion(AdvBlock.Type type, Adv adv) {
		send100Percent(type, adv);
	}

	@Override
	public void onVideoClose(Adv adv) {
		sendAdvClose(adv);
	}

	private synchronized void onNewSec(int sec, RpcAdvContext advContext) {
	}

    @Override
    public synchronized void sendAdvStart(AdvBlock.Type type, Adv adv) {
        if (!IsStartSent) {
            IsStartSent = true;
            L.d("Video id: ", adv.id);
            L.dTag("<statistics>", "sending px_audits (adv.start)");
            sendAudits(0, adv.pxVastAudit);
        }
    }

    @Override
    public synchronized void sendAdvClicked(int videoId, AdvBlock.Type type, Adv adv) {
        // The click guard lives on the ad rather than in this object, so it holds for every
        // statistics object that shares the ad.
        if (!adv.clicked) {
        	adv.clicked = true;
            L.d("addClick");
            StatisticsLayer.sendAdvEvent(adv.addClick);
            StatisticsLayer.sendAdvEvent(adv.px_audit_click);
        }
    }

    @Override
    public synchronized void sendAdvWatched(RpcContext rpcContext, VideoFull videoInfo, int videoId, Adv adv) {
        if (!IsAdvWatchedSent) {
            IsAdvWatchedSent = true;
	        // Stores the ad with the watch id and subsite before the midroll, postroll and audit
	        // messages go out.
	        IAdvDatabase dh = mDatabaseFactory.create();
            dh.addAdv(adv, rpcContext.watchid, rpcContext.getSubsite());
            // Compares the ad's type string; any other value sends neither the midroll nor the
            // postroll message.
            if ("postroll".equals(adv.type)) {
                sendPostrollWatched(videoInfo);
            } else if ("midroll".equals(adv.type)) {
                sendMidrollWatched(videoInfo);
            }
	        L.dTag("<statistics>", "sending px_audits (adv.watched)");
            sendAudits(0, adv.px_audit);
        }
    }

    @Override
    public void sendMidrollWatched(VideoFull videoInfo) {
        Presenter.getInst().sendModelMessage(6127, videoInfo.tns_id);
    }

    @Override
    public void sendPostrollWatched(VideoFull videoInfo) {
        Presenter.getInst().sendModelMessage(6128, videoInfo.tns_id);
    }

    @Override
    public synchronized void send25Percent(Adv adv) {
        if (!Is25PercentSent) {
            Is25PercentSent = true;
            sendAudits(25, adv.px_audit_25);
        }
    }

    @Override
    public synchronized void send50Percent(Adv adv) {
        if (!Is50PercentSent) {
            Is50PercentSent = true;
            sendAudits(50, adv.px_audit_50);
        }
    }

    @Override
    public synchronized void send75Percent(Adv adv) {
        if (!Is75PercentSent) {
            Is75PercentSent = true;
            sendAudits(75, adv.px_audit_75);
        }
    }

    @Override
    public synchronized void send100Percent(AdvBlock.Type type, Adv adv) {
        if (!Is100PercentSent) {
            Is100PercentSent = true;
            sendAudits(100, adv.px_audit_100);
            // Completion also fires an adriver pixel, as close does.
            sendAdriverPixel(adv);
        }
    }

    @Override
    public synchronized void sendAdvClose(Adv adv) {
        if (!IsFinishSent) {
            IsFinishSent = true;
            final String auditUrl = adv.close_px_audit;
            if (!isAuditEmpty(auditUrl)) {
                // Close uses the percent code 101 and sends only this single URL.
                Presenter.getInst().sendModelMessage(6129, 101, 0, new String[]{auditUrl});
            }
             sendAdriverPixel(adv);
        }
    }

    /**
     * Null, empty and a literal "null" in any letter case all count as no audit.
     */
    public static boolean isAuditEmpty(String audit) {
        return TextUtils.isEmpty(audit) || "null".equalsIgnoreCase(audit);
    }

    /**
     * Drops empty entries and sends nothing if none remain; `percent` is the code passed along, 0
     * for start and watched.
     */
    public static void sendAudits(int percent, String[] audits) {
        if (!ArrayUtils.isEmpty(audits)) {
            List<String>auditList = new ArrayList<>();
            for (String audit : audits) {
                if (!isAuditEmpty(audit)) {
                    auditList.add(audit);
                }
            }
            if (!auditList.isEmpty()) {
                Presenter.getInst().sendModelMessage(6129, percent, 0, auditList.toArray(new String[auditList.size()]));
           }
        }
    }


	@Override @Deprecated
	public void sendAdvSkip(AdvBlock.Type type) {
	}

	@Override
	public void sendFiveSecondPoint(Adv adv) {
		StatisticsLayer.sendAdvEvent(adv.fiveSecondPoint);
	}

	@Override
	public synchronized void sendAdriverPixel(Adv adv) {
		if (!TextUtils.isEmpty(adv.adriverPixel)) {
			int rnd = ADRIVER_RANDOM_GEN.nextInt(ADRIVER_RANDOM_BASE);
			StringBuilder url = new StringBuilder();

			// Replaces only the first `rnd=` followed by digits, e.g. `?rnd=42&x=1` becomes
			// `?rnd=731&x=1`; a URL that contains "rnd" without a following "=" does not match the
			// pattern and stays unchanged.
			if (adv.adriverPixel.contains("rnd")) {
				url.append(adv.adriverPixel.replaceFirst("rnd=\\d*", "rnd=" + rnd));
			} else {
				// Starts the query with `?` or extends an existing one with `&`.
				url.append(adv.adriverPixel).append(adv.adriverPixel.contains("?") ? "&" : "?").append("rnd=").append(rnd);
			}
			url.append("&type=").append(AdriverPixelEventsCounter++);

			StatisticsLayer.sendAdvEvent(url.toString());
		}
	}
}
