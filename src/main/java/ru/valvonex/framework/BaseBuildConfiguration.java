/*
 * Holds build-wide switches, nearly all of them public static final constants, so each value is
 * fixed when the code is compiled and the Java compiler can fold away any check against it in
 * other classes. The few fields without final are the only ones that can be reassigned while the
 * app runs: logTicks and the flags in the NexPlayerSettings and ExoPlayerSettings holders. Every
 * reader shares that one static value. The class has no methods or instances and is only read
 * through its static fields.
 */
package ru.valvonex.framework;

public class BaseBuildConfiguration {

    public final static boolean onlyLoadAdvBlock = false;

    /**
     * Groups three constant switches in one nested holder, so callers read them as
     * VigoConfig.availableByDefault and so on. It has no state beyond those constants.
     */
    public static final class VigoConfig {
        public final static boolean availableByDefault = true;
        public final static boolean notifyAboutWiFiNetworks = false;
        public final static boolean fakeEventNotify = false;
    }

    //Quality tests
    public final static boolean emulateSlowVideoLoading = false;
    public final static boolean emulateQualityAutodecrease = false;
    public final static boolean needQualityAvailabilities = false;

    public final static boolean emulateVideoDataLoadingFailed = false;

    //Widevine test
    public final static boolean forceWidevineUrlChoosing = false;
    public final static boolean checkWidevineSecurityLevel = false;

    //For statistics test. Send stats for content each second
    public final static boolean sendContentTimeEverySecond = false;

    public final static boolean needVerimatrix = true;
    public final static boolean emulateSvodSeries = false;
    public final static boolean SHOW_TUTORIAL = false;

    /**
     * Not final, unlike most of its neighbours, so code may set it while the app runs; it starts
     * false.
     */
    public static boolean logTicks = false;
    public final static boolean needInternet = true;

    public final static boolean showAdvertisement = true; // show advertisement
    public final static boolean moreThanOneAdvertisement = false;
    public final static boolean secondAdvertisementVast = false;

    public final static boolean forceUrlBinding = false;

    //For debug Mraid in emulator set true
    public final static boolean enableMraidOnx86Devices = true;

    /**
     * Like ExoPlayerSettings below, this holder keeps a mutable static flag rather than a
     * constant, so the value read depends on any earlier assignment made elsewhere.
     */
    public static final class NexPlayerSettings {
        public static boolean fullLogs = false;
    }

    public static final class ExoPlayerSettings {
        public static boolean isEnabled = true;
    }

    public final static boolean isRunOnEmulator = false;

    public final static long grootInitDelay = 0;
    public final static long advRequestDelay = 0;
    public final static boolean emulateMobileInternet = false;
    public final static boolean emulateVerySlowInternet = false;

    public final static int timeOfLoading = 10000;

    public final static boolean errorVastVideoUrl = false;
    public final static boolean advTimeoutsTest = false;
    public final static String gaTestId = null;

    public final static int useTestXmlForVast = -1;
    public final static boolean isTestBilling = false;
    public final static int creditsAtSecond = -1;
    public final static boolean giveRandomDeviceId = false;

    public final static boolean GZIP_REPORT_REQUEST = true;

    //设备模拟配置
    public final static boolean EMULATE_RUSSIA = false;
    public final static boolean EMULATE_FOREIGN_COUNTRY = false;
    public final static boolean EMULATE_ANDROID_TV = false;

    public final static boolean DEBUG_ANDROID_TV_PLAYER = false;

    public final static boolean EMULATE_SERVER_RESPONSE_ERROR = false;
    public final static boolean EMULATE_REQUEST_TIMEOUT_EXCEPTION = false;

    public final static boolean emulateEmptyMediaFileNode = false;

    public final static boolean sendStatistics = true;

    public final static boolean emulateInvalidSessiontStarup = false;
    public final static boolean emulateMergeError = false;

    //Purpose of this is to show user advertisement on continue watch.
    public final static boolean SHOW_PREROLL_ADVS_FOR_CONTINUE_WATCH = true;

}
