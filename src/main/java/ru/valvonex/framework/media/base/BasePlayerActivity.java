package ru.valvonex.framework.media.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.moceanmobile.mast.MASTAdView;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.IntentUtils;
import ru.valvonex.framework.utils.StringUtils;
import ru.valvonex.framework.view.DialogBuilder;

/**
 * Базовая активити для проигрывания контента
 */
public abstract class BasePlayerActivity<O extends VideoOutputData>
        extends Activity
        implements BasePlaybackFlowController.OnPlayListener<O>,
        BasePlaybackFlowController.OnRefreshListener,
        PlaybackSessionController.ControllerListener,
        PlaybackSessionController.OnPlaybackStartedListener,
        PlaybackInfoProvider.OnPlaybackStateChangedListener,
        MediaPlayerProxy.OnPreparedListener,
        MediaPlayerProxy.OnBufferingUpdateListener,
        MediaPlayerProxy.PlaybackListener,
        PlaybackWatcher.LoaderHandler,
        TimedTextController.OnTimedTextListener,
        RemoteDeviceController.OnDeviceEventsListener, RemoteDevice.OnVolumeChangedListener {

    /**
     * The extra key and the tel, sms and smsto schemes below are Android intent conventions; the
     * separator splits an sms link into a number and a body.
     */
    private static final String INTENT_SMS_BODY = "sms_body";
    private static final String INTENT_SMS_BODY_SEPARATOR_CHARS = "&body=";

    private static final String INTENT_SCHEME_TEL = "tel";
    private static final String INTENT_SCHEME_SMS = "sms";
    private static final String INTENT_SCHEME_SMS_TO = "smsto";

    /**
     * Текущее состояние активити, используется для ситуаций, когда необходимо заранее узнать,
     * будет ли активити завершена, при этом не известно, в каком месте жизненного цикла активити
     * вызывается метод, исходя из чего можно сделать вывод, завершится ли активити		.
     */
    private boolean mIsDestroyed = false;

    /**
     * These flags track the real lifecycle callbacks; mIsPausePerformed and mIsStopPerformed track
     * whether the player-side pause and stop were actually done. While playback is remote they can
     * differ from the lifecycle.
     */
    protected boolean mIsActivityStarted = false;
    protected boolean mIsActivityResumed = false;

    protected boolean mIsPausePerformed = true;
    protected boolean mIsStopPerformed = true;

    /**
     * Контроллер текущей сессии проигрывания
     */
    protected BasePlaybackFlowController<O>  mPlaybackFlowController = null;

    /** Диалог, показываемый в рекламных роликах */
    private Dialog          mAdvDialog;
    /** Флаг, что пользователь кликнул ОК в диалоге, предлагающем позвонить рекламодателю */
    private boolean         mIsAdvDialogOkClicked;

    /**
     * Guards mLoaderPhase, so that only the latest show or hide request is applied on the UI
     * thread.
     */
    private final Object mLoaderLock = new Object();

    /** Состояние лоадера никогда не должно оставаться неверным после очередной смены состояния */
    private volatile int mLoaderPhase = 0;

    /**
     * Counts onInitialize calls; a value above 1 allows next-item playback even outside a
     * collection.
     */
    private int mInitializeCounter = 0;

    protected abstract BasePlaybackFlowController<O>  createPlaybackFlowController();
    protected abstract MASTAdView getMraidView();
    protected abstract int getLayoutId();
    protected abstract ViewGroup getPlayerLayout();
    protected abstract View getLoaderView();
    protected abstract void showErrorDialog(int messageId);
    protected abstract void onTime(int duration, int time);
    protected abstract void onProgress(int progress);
    protected abstract boolean needToStartPaused();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout fails, memory is freed and inflation is tried once more; a
        // second failure is not caught.
        try {
            setContentView(getLayoutId());
        } catch (final Exception error) {
            // освобождаем память и пробуем ещё раз
            getApplication().onLowMemory();
            setContentView(getLayoutId());
        }

        mPlaybackFlowController = createPlaybackFlowController();
        // Called here and again in onRestoreInstanceState, so it must tolerate a null bundle and
        // being called twice.
        mPlaybackFlowController.initFromSavedState(savedInstanceState);
    }

    @Override
    protected void onStart() {

        super.onStart();
        RemoteDeviceController.INSTANCE.addOnDeviceEventsListener(mPlaybackFlowController);

        // Local playback is started only when it was stopped, so a start already forced by a
        // device event is not repeated.
        if (!mPlaybackFlowController.isRemote() && mIsStopPerformed) {
            performOnStart();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        mIsActivityStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeInner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseInner();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listener is removed here so device events reach the controller only between onStart
        // and onStop.
        RemoteDeviceController.INSTANCE.removeOnDeviceEventsListener(mPlaybackFlowController);

        // While playback runs on a remote device, stopping the activity does not stop the player.
        if (!mPlaybackFlowController.isRemote() && !mIsStopPerformed) {
            performOnStop();
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }

        mIsActivityStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before stopping playback so isFinishing() already reports true during the teardown.
        mIsDestroyed = true;

        mPlaybackFlowController.stopPlayback();
        final MASTAdView mraidView = getMraidView();
        if (mraidView != null) {
            mraidView.onDestroy();
        }
    }

    protected void onResumeInner() {
        if (!mPlaybackFlowController.isRemote() && mIsPausePerformed) {
            performOnResume();
        }

        mIsActivityResumed = true;
    }

    protected void onPauseInner() {
        if (!mPlaybackFlowController.isRemote() && !mIsPausePerformed) {
            performOnPause();
        }

        mIsActivityResumed = false;
    }

    protected void performOnStart() {
        mIsStopPerformed = false;

        mPlaybackFlowController.handleActivityStart();
    }

    protected void performOnResume() {
        mIsPausePerformed = false;

        mPlaybackFlowController.handleActivityResume();
    }

    protected void performOnPause() {
        mPlaybackFlowController.handleActivityPause();

        mIsPausePerformed = true;
    }

    protected void performOnStop() {
        mPlaybackFlowController.handleActivityStop();
        
        // The ad dialog is dismissed on stop so it does not outlive the visible activity.
        if (mAdvDialog != null && mAdvDialog.isShowing()) {
            mAdvDialog.dismiss();
            mAdvDialog = null;
        }

        mIsStopPerformed = true;
    }

    @Override
    public boolean isFinishing() {
        // Also true after onDestroy, so code that checks it from any point in the lifecycle sees
        // the activity as finishing.
        return super.isFinishing() || mIsDestroyed;
    }

    @Override
    public void onBackPressed() {
        mPlaybackFlowController.stopPlayback();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mPlaybackFlowController.saveParams(outState);

        // An empty bundle is given a placeholder entry so the saved state is never empty.
        if (outState.isEmpty()) {
            // обход бага с сохранением пустого бандла
            outState.putString("WORKAROUND_FOR_BUG_KEY", "WORKAROUND_FOR_BUG_VALUE");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPlaybackFlowController.initFromSavedState(savedInstanceState);
    }


    @Override
    public void onVideoRefresh(ShortContentInfo contentInfo, PlaybackSessionController contentController, boolean force, int duration, int time, int percent) {
        // The time is updated only with a known duration unless the caller forces it; progress is
        // always updated.
        if (force || duration > 0) {
            onTime(duration, time);
        }

        onProgress(percent);
    }

    /**
     * Each visibility change increments the phase, and the posted runnable applies it only if no
     * newer change came after it. For example, show then hide before the UI thread runs: phase
     * becomes 1 then 2, and only the hide is applied. A request matching the current visibility
     * still advances the phase, so it cancels any pending change.
     */
    private void changeLoaderState(final int visibility) {
        final View loaderView = getLoaderView();
        final int currentStateId;
        synchronized (mLoaderLock) {
            if (loaderView == null) return;
            ++mLoaderPhase;
            currentStateId = mLoaderPhase;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLoaderLock) {
                    if (currentStateId == mLoaderPhase) {
                        loaderView.setVisibility(visibility);
                    }
                }
            }
        });
    }

    @Override
    public void showLoader() {
        changeLoaderState(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        changeLoaderState(View.GONE);
    }

    protected boolean hasNext() {
        // Next-item playback is allowed only for collections or after more than one
        // initialisation.
        return (mPlaybackFlowController.isCollection() || mInitializeCounter > 1) && mPlaybackFlowController.hasNext();
    }

    protected boolean playNext() {
        return (mPlaybackFlowController.isCollection() || mInitializeCounter > 1) && mPlaybackFlowController.playNext();
    }

    protected abstract void onAdvDialogCancel();

    /**
     * Показывает диалог с возможностью позвонить/перейти в браузер
     *
     * @param defaultLinkText текст для кнопки перехода по ссылке, если для рекламы он не задан
     * @param contentController контроллер текущего контента
     * @param adv информация о текущем рекламном блоке
     * @param mraidLink дополнительная возможная ссылка "В форме дополнительных нативных действий (см. MRAID)"
     * @param onDismissListenerMraid аналог стандартного OnDismissListener от диалога, вызывается, когда диалог спрятался
     * @return Показан ли диалог.
     */
    protected boolean showAdvDialog(final String defaultLinkText, final PlaybackSessionController contentController, final Adv adv, final String mraidLink, final DialogInterface.OnDismissListener onDismissListenerMraid) {
        // Returns false without a dialog if the activity is finishing or destroyed.
        if (isFinishing()) {
            return false;
        }

        // итоговые телефон и ссылка
        final String mraidPhone;
        final String mraidSmsBody;
        boolean isMraidSms = false;
        boolean isMraidLink = false;

        // телефон и ссылка берутся из параметра MRAID, если он задан, иначе из рекламы
        if (!TextUtils.isEmpty(mraidLink)) {
            final Uri mraid = Uri.parse(mraidLink);
            final String mraidScheme = mraid.getScheme();

            final String mraidSchemeSpecificPart = mraid.getSchemeSpecificPart();
            if (INTENT_SCHEME_TEL.equalsIgnoreCase(mraidScheme)) {
                mraidPhone = mraidSchemeSpecificPart;
                mraidSmsBody = null;
            } else if (INTENT_SCHEME_SMS.equalsIgnoreCase(mraidScheme)) {
                // With "&body=" as the separator, "123&body=hi" gives number "123" and body "hi".
                final String[] contentParts = StringUtils.split(mraidSchemeSpecificPart, INTENT_SMS_BODY_SEPARATOR_CHARS);
                if (contentParts.length > 1) {
                    mraidPhone = contentParts[0];
                    mraidSmsBody = contentParts[1];
                    isMraidSms = true;
                } else {
                    mraidPhone = null;
                    mraidSmsBody = null;
                }
            } else {
                // в остальных случаях отдаем ссылку в мрэйд
                mraidPhone = null;
                mraidSmsBody = null;
                isMraidLink = true;
            }
        } else {
            mraidPhone = null;
            mraidSmsBody = null;
        }

        // на всякий случай делаем самое простое - если диалог уже есть, то закрываем и пробуем создать новый
        if (mAdvDialog != null) {
            if (mAdvDialog.isShowing()) {
                mAdvDialog.dismiss();
            }
            mAdvDialog = null;
        }

        // если придет валидный смс-интент, то см. ниже
        if (isMraidSms) {
            // если нет номера телефона или текста, диалог не показываем
            if (TextUtils.isEmpty(mraidSmsBody) || TextUtils.isEmpty(mraidPhone)) {
                return false;
            }
            // иначе показываем диалог "Отправить смс"
            mAdvDialog = buildAdvSendSmsDialog(mraidSmsBody, mraidPhone);
        } else {
            // An MRAID phone number takes precedence over the ad's number; the ad's link is
            // replaced only when the MRAID link is not tel or sms.
            final String phone = TextUtils.isEmpty(mraidPhone) ? adv.phone : mraidPhone;
            final String link = isMraidLink ? mraidLink : adv.link;

            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(link)) return false;
            mAdvDialog = buildAdvCallDialog(adv, defaultLinkText, link, phone);
        }

        if (mAdvDialog != null) {
            // Closes the dialog when the ad it was shown for ends. The listener is removed in
            // onDismiss, so each shown dialog registers exactly one listener.
            final PlaybackSessionController.OnAdvEndedListener advEndedListener = new PlaybackSessionController.OnAdvEndedListener() {
                @Override
                public void onAdvEnded(final Adv endedAdv) {
                    if (adv.equals(endedAdv)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdvDialog != null) {
                                    if (mAdvDialog.isShowing()) {
                                        mAdvDialog.dismiss();
                                    }
                                    mAdvDialog = null;
                                }
                            }
                        });
                    }
                }
            };
            contentController.addOnAdvEndedListener(advEndedListener);

            mAdvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // The OK flag tells confirmation apart from cancellation and is reset for the
                    // next dialog.
                    if (mIsAdvDialogOkClicked) {
                        // диалог закрыт подтверждающей кнопкой
                        mIsAdvDialogOkClicked = false;
                    } else {
                        // диалог закрыт кнопкой отказа, отмены либо по 'BACK'
                        onAdvDialogCancel();
                    }

                    contentController.removeOnAdvEndedListener(advEndedListener);

                    if (onDismissListenerMraid != null) {
                        onDismissListenerMraid.onDismiss(dialog);
                    }

                    mAdvDialog = null;
                }
            });
            mAdvDialog.show();
            return true;
        }

        return false;
    }

    /**
     * Вызывается, когда пользователь клинкул по ОК в диалоге для рекламы.
     */
    protected void onAdvDialogOkClick(final Adv adv, final String link, final Intent callIntent, final boolean needToCall) {
        // The flag must be set before the dialog closes, because onDismiss reads it to decide
        // whether to call onAdvDialogCancel.
        mIsAdvDialogOkClicked = true;
        mPlaybackFlowController.goToAdvOwner(this, adv, link, callIntent, needToCall);
    }

    /**
     * Создает диалог для рекламы. Не менять логику.
     */
    private Dialog buildAdvCallDialog(final Adv currentAdv, final String defaultLinkText, final String link, String phoneNumber) {
        // т.к. или телефон, или ссылка могут отсутствовать, то хоть что-то да придет
        Assert.assertFalse(TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(link));

        final DialogBuilder builder = new DialogBuilder(this, false);

        if (!TextUtils.isEmpty(phoneNumber)) {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PhoneNumberUtils.formatNumber(phoneNumber)));
            // If no app can dial, the dialog falls back to the link, or to a "cannot call" dialog
            // when there is no link.
            if (!IntentUtils.isTargetAvailable(this, callIntent)) {
                if (TextUtils.isEmpty(link)) {
                    return buildAdvCannotCallOrSendSmsDialog(false);
                }
                // позвонить нельзя, дальше работаем только со ссылкой
                phoneNumber = null;
            } else {
                // информация для первой кнопки если есть телефон
                builder.setNeutralButton(R.string.call_adv_owner,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                onAdvDialogOkClick(currentAdv, link, callIntent, true);
                            }
                        });
            }
        }

        if (!TextUtils.isEmpty(link)) {
            // если телефона нет, то кнопка "да", иначе "перейти"
            builder.setPositiveButton(TextUtils.isEmpty(phoneNumber) ? R.string.yes : R.string.go_to_adv_owner,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            onAdvDialogOkClick(currentAdv, link, null, false);
                        }
                    });
        }

        // информация для второй кнопки
        // "нет" когда есть телефон ИЛИ ссылка
        // "отмена" когда есть телефон И ссылка
        builder.setNegativeButton(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(link) ? R.string.cancel : R.string.no,
                null);

        // если есть и телефон, и ссылка - общее предложение связаться с рекламодателем
        // если есть только телефон - предложение позвонить
        // иначе текст ссылки рекламы, а если его нет - текст по умолчанию
        final String message;
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(link)) {
            message = getString(R.string.dialog_contact_the_advertiser);
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            message = getString(R.string.call_adv_owner_q, phoneNumber);
        } else {
            String linkText = null;
            if (!TextUtils.isEmpty(currentAdv.linkText)) {
                linkText = Html.fromHtml(currentAdv.linkText).toString();
            }
            message = !TextUtils.isEmpty(linkText) ? linkText : defaultLinkText;
        }

        builder.setMessage(message);

        return builder.build();
    }

    /**
     * Диалог отправки СМС
     * @param mraidSmsBody  тело сообщения, которое требуется отправить
     * @param mraidPhone    номер, на который надо отправить сообщение mraidSmsBody
     */
    private Dialog buildAdvSendSmsDialog(final String mraidSmsBody, final String mraidPhone) {
        // должны быть и телефон, и тело сообщения
        Assert.assertFalse(TextUtils.isEmpty(mraidSmsBody));
        Assert.assertFalse(TextUtils.isEmpty(mraidPhone));

        // The number goes into an smsto URI and the body into the sms_body extra.
        final Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(INTENT_SCHEME_SMS_TO + ":" + mraidPhone));
        smsIntent.putExtra(INTENT_SMS_BODY, mraidSmsBody);

        // If no app can handle the SMS intent, an information dialog is returned instead.
        if (!IntentUtils.isTargetAvailable(this, smsIntent)) {
            return buildAdvCannotCallOrSendSmsDialog(true);
        }

        final DialogBuilder builder = new DialogBuilder(this, false);

        builder.setMessage(getString(R.string.send_sms_q, mraidSmsBody, mraidPhone));

        // кнопка отправки смс
        builder.setNeutralButton(R.string.send_sms,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // другие поля не актуальны, пусть smsIntent, true
                        onAdvDialogOkClick(null, null, smsIntent, true);
                    }
                });
        // кнопка отказа
        builder.setNegativeButton(R.string.no, null);
        return builder.build();
    }

    private Dialog buildAdvCannotCallOrSendSmsDialog(final boolean sms) {
        final DialogBuilder builder = new DialogBuilder(this, false);
        builder.setMessage(getString(sms ? R.string.adv_cannot_send_sms_message : R.string.adv_cannot_call_message));
        builder.setNegativeButton(R.string.ok, null);
        return builder.build();
    }

    @Override
    public void onPrepared(@NonNull MediaPlayerProxy mp, int token) {
    }

    @Override
    public void onDeviceConnected(final RemoteDevice prevConnectedDevice, final RemoteDevice newConnectedDevice) {
        // A null new device means the remote session ended. Lifecycle steps skipped while playback
        // was remote are performed now, if the activity is no longer resumed or started.
        if (newConnectedDevice != null) {
            // регистрируемся для прослушивания события изменения громкости
            newConnectedDevice.setVolumeChangedListener(this);
        } else {
            // если приложение из фона не вернулось и уже вышло из onResume/onStart, то событие было пропущено
            // и надо вызвать onPause/onStop
            if (!mIsActivityResumed && !mIsPausePerformed) {
                performOnPause();
            }
            if (!mIsActivityStarted && !mIsStopPerformed) {
                performOnStop();
            }
        }
    }

    @Override
    public boolean onInitialize(O outputData) {
        // Counted before the purchase check, so refused attempts also count toward enabling
        // next-item playback.
        ++mInitializeCounter;

        // Playback starts only for trailers, purchased content or content with a free video;
        // otherwise false is returned and nothing is started.
        final boolean isAlreadyPurchasedOrFree = mPlaybackFlowController.isTrailer() || outputData.ContentInfo.isPurchased() || outputData.ContentInfo.videoForPlayer.hasFree();
        if (!isAlreadyPurchasedOrFree) return false;

        // Начинаем проигрывание только после прихода outputData с ссылками
        mPlaybackFlowController.startPlayback(this, getPlayerLayout(), getMraidView(), needToStartPaused(), this);
        return true;
    }
}
