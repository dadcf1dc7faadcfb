/*
 * Defines negative numeric codes for media-framework failures and pairs each with a readable
 * message through a nested enum. The private int constants hold the values, and each enum constant
 * takes one of them as its ExtraCode along with matching ErrorText, so code outside this class
 * reaches the numbers only through the enum. The codes run from -1 to -32 with no gaps or repeats.
 * The enum order follows that sequence, so a constant's ordinal equals minus its code minus one.
 */
package ru.valvonex.framework.media.base;

public class PvmfErrorExtraCodes {
    /**
     * Each constant binds one code to its text. No lookup by code is declared here, so turning a
     * reported integer back into a constant means scanning values() for a matching ExtraCode.
     * Because the codes are unique, at most one constant matches, and a code outside -1 to -32,
     * including zero or any positive value, matches none.
     */
    public enum PvmfErrorExtras {

        /**
         * The enum constants can use the outer class's private constants declared further down,
         * because those are compile-time constants of the enclosing class, which a nested type may
         * read.
         */
        PVMF_ERROR_EXTRA_FAILURE(PVMFFailure,                             "PVMFFailure, Return code for general failure"),
        PVMF_ERROR_EXTRA_ERR_CANCELLED(PVMFErrCancelled,                          "PVMFErrCancelled , Error due to cancellation"),
        PVMF_ERROR_EXTRA_ERR_NO_MEMORY(PVMFErrNoMemory,                             "PVMFErrNoMemory , Error due to no memory being available"),
        PVMF_ERROR_EXTRA_ERR_NOT_SUPPORTED(PVMFErrNotSupported,                         "PVMFErrNotSupported , Error due to request not being supported"),
        PVMF_ERROR_EXTRA_ERR_ARGUMENT(PVMFErrArgument,                             "PVMFErrArgument , Error due to invalid argument"),
        PVMF_ERROR_EXTRA_ERR_BAD_HANDLE(PVMFErrBadHandle,                            "PVMFErrBadHandle , Error due to invalid resource handle being specified"),
        PVMF_ERROR_EXTRA_ERR_ALREADY_EXISTS(PVMFErrAlreadyExists,                         "PVMFErrAlreadyExists , Error due to resource already exists and another one cannot be created"),
        PVMF_ERROR_EXTRA_ERR_BUSY(PVMFErrBusy,                                 "PVMFErrBusy , Error due to resource being busy and request cannot be handled"),
        PVMF_ERROR_EXTRA_ERR_NOT_READY(PVMFErrNotReady,                              "PVMFErrNotReady , Error due to resource not ready to accept request"),
        PVMF_ERROR_EXTRA_ERR_CORRUPT(PVMFErrCorrupt,                              "PVMFErrCorrupt , Error due to data corruption being detected"),
        PVMF_ERROR_EXTRA_ERR_TIMEOUT(PVMFErrTimeout,                              "PVMFErrTimeout , Error due to request timing out"),
        PVMF_ERROR_EXTRA_ERR_OVERFLOW(PVMFErrOverflow,                             "PVMFErrOverflow , Error due to general overflow"),
        PVMF_ERROR_EXTRA_ERR_UNDERFLOW(PVMFErrUnderflow,                            "PVMFErrUnderflow , Error due to general underflow"),
        PVMF_ERROR_EXTRA_ERR_INVALID_STATE(PVMFErrInvalidState,                          "PVMFErrInvalidState , Error due to resource being in wrong state to handle request"),
        PVMF_ERROR_EXTRA_ERR_NO_RESOURCES(PVMFErrNoResources,                           "PVMFErrNoResources , Error due to resource not being available"),
        PVMF_ERROR_EXTRA_ERR_RESOURCE_CONFIGURATION(PVMFErrResourceConfiguration,              "PVMFErrResourceConfiguration , Error due to invalid configuration of resource"),
        PVMF_ERROR_EXTRA_ERR_RESOURCE(PVMFErrResource,                                "PVMFErrResource , Error due to general error in underlying resource"),
        PVMF_ERROR_EXTRA_ERR_PROCESSING(PVMFErrProcessing,                              "PVMFErrProcessing , Error due to general data processing"),
        PVMF_ERROR_EXTRA_ERR_PORT_PROCESSING(PVMFErrPortProcessing,                          "PVMFErrPortProcessing , Error due to general port processing"),
        PVMF_ERROR_EXTRA_ERR_ACCESS_DENIED(PVMFErrAccessDenied,                            "PVMFErrAccessDenied , Error due to lack of authorization to access a resource."),
        /**
         * A valueOf lookup must use this constant's name exactly as written, and its prefix
         * differs from its neighbours'.
         */
        PVMF_ERR_ERR_LICENSE_REQUIRED(PVMFErrLicenseRequired,                           "PVMFErrLicenseRequired , Error due to the lack of a valid license for the content"),
        PVMF_ERROR_EXTRA_ERR_LICENSE_REQUIRED_PREVIEW_AVAILABLE(PVMFErrLicenseRequiredPreviewAvailable,  "PVMFErrLicenseRequiredPreviewAvailable , Error due to the lack of a valid license for the content.  However a preview is available."),
        PVMF_ERROR_EXTRA_ERR_CONTENT_TOO_LARGE(PVMFErrContentTooLarge,                         "PVMFErrContentTooLarge , Error due to the download content length larger than the maximum request size"),
        PVMF_ERROR_EXTRA_ERR_MAX_REACHED(PVMFErrMaxReached,                               "PVMFErrMaxReached , Error due to a maximum number of objects in use"),
        /**
         * Although its name lacks the Err marker, this entry sits in the same negative sequence as
         * the rest, at -25.
         */
        PVMF_ERROR_EXTRA_LOW_DISK_SPACE(PVMFLowDiskSpace,                              "PVMFLowDiskSpace , Return code for low disk space"),
        PVMF_ERROR_EXTRA_ERR_HTTP_AUTHENTICATION_REQUIRED(PVMFErrHTTPAuthenticationRequired,          "PVMFErrHTTPAuthenticationRequired , Error due to the requirement of user-id and password input from app for HTTP basic/digest authentication"),
        /**
         * The two clock entries describe callback outcomes rather than rejected requests, yet they
         * share the negative range, so their sign alone does not set them apart from the other
         * entries.
         */
        PVMF_ERROR_EXTRA_ERR_CALLBACK_HAS_BECOME_INVALID(PVMFErrCallbackHasBecomeInvalid,             "PVMFErrCallbackHasBecomeInvalid , PVMFMediaClock specific error. Callback has become invalid due to change in direction of NPT clock."),
        PVMF_ERROR_EXTRA_ERR_CALLBACK_CLOCK_STOPPED(PVMFErrCallbackClockStopped,                 "PVMFErrCallbackClockStopped , PVMFMediaClock specific error. Callback is called as clock has stopped."),
        PVMF_ERROR_EXTRA_ERR_RELEASE_METADATA_VALUE_NOT_DONE(PVMFErrReleaseMetadataValueNotDone,          "PVMFErrReleaseMetadataValueNotDone , Error due to missing call for ReleaseMatadataValue() API"),
        PVMF_ERROR_EXTRA_ERR_REDIRECT(PVMFErrRedirect,                                 "PVMFErrRedirect , Error due to the redirect error"),
        /**
         * This entry is distinct from the not-supported entry: this one is -31 and that one is -4,
         * so a caller that treats them alike must compare against both.
         */
        PVMF_ERROR_EXTRA_ERR_NOT_IMPLEMENTED(PVMFErrNotImplemented,                          "PVMFErrNotImplemented , Error if a given method or API is not implemented. This is NOT the same as PVMFErrNotSupported."),
        /**
         * The semicolon ends the constant list, so any new entry goes before it and needs a
         * matching private constant below.
         */
        PVMF_ERROR_EXTRA_ERR_CONTENT_INVALID_FOR_PROGRESSIVE_PLAYBACK(PVMFErrContentInvalidForProgressivePlayback,   "PVMFErrContentInvalidForProgressivePlayback , Error: the video container is not valid for progressive playback.");

        /**
         * Holds the negative integer from the constants below, fixed at construction; for example,
         * PVMF_ERROR_EXTRA_ERR_TIMEOUT holds -11.
         */
        public final int ExtraCode;
        /**
         * The text takes the form name, comma, description, so a caller that displays it shows the
         * code's name as well.
         */
        public final String ErrorText;

        /**
         * Enum constructors are implicitly private, so these pairs are created only by the
         * constant list above.
         */
        PvmfErrorExtras(int code, String text) {
            ExtraCode = code;
            ErrorText = text;
        }
    }

    /**
     * These values are private so the raw numbers stay inside this class, and changing one changes
     * which reported integer an enum entry stands for.
     */
    private static final int PVMFFailure = -1;
    private static final int PVMFErrCancelled = -2;
    private static final int PVMFErrNoMemory = -3;
    private static final int PVMFErrNotSupported = -4;
    private static final int PVMFErrArgument = -5;
    private static final int PVMFErrBadHandle = -6;
    private static final int PVMFErrAlreadyExists = -7;
    private static final int PVMFErrBusy = -8;
    private static final int PVMFErrNotReady = -9;
    private static final int PVMFErrCorrupt = -10;
    private static final int PVMFErrTimeout = -11;
    private static final int PVMFErrOverflow = -12;
    private static final int PVMFErrUnderflow = -13;
    private static final int PVMFErrInvalidState = -14;
    private static final int PVMFErrNoResources = -15;
    private static final int PVMFErrResourceConfiguration = -16;
    private static final int PVMFErrResource = -17;
    private static final int PVMFErrProcessing = -18;
    private static final int PVMFErrPortProcessing = -19;
    private static final int PVMFErrAccessDenied = -20;
    private static final int PVMFErrLicenseRequired = -21;
    private static final int PVMFErrLicenseRequiredPreviewAvailable = -22;
    private static final int PVMFErrContentTooLarge = -23;
    private static final int PVMFErrMaxReached = -24;
    private static final int PVMFLowDiskSpace =  -25;
    private static final int PVMFErrHTTPAuthenticationRequired = -26;
    private static final int PVMFErrCallbackHasBecomeInvalid = -27;
    private static final int PVMFErrCallbackClockStopped = -28;
    private static final int PVMFErrReleaseMetadataValueNotDone = -29;
    private static final int PVMFErrRedirect = -30;
    private static final int PVMFErrNotImplemented = -31;
    /**
     * This is the lowest code in use. A new code would take -33 to keep the sequence without gaps,
     * and the ordinal relation holds only if its entry is added last in the enum.
     */
    private static final int PVMFErrContentInvalidForProgressivePlayback = -32;
}
