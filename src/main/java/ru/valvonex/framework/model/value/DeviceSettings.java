/*
 * Describes a device-targeting rule plus per-device logging, UHD and player options. Each read
 * hook runs filterDeviceIds on whatever field values are present at that moment. That step sorts
 * the rule into one of two kinds: one device chosen by verimatrixId, or a group of devices chosen
 * by brand plus at least one hardware field. If neither kind applies, it clears the group fields.
 * checkSuitable then compares the rule with the running device. Both write hooks are empty.
 */
package ru.valvonex.framework.model.value;

import android.os.Build;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import junit.framework.Assert;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;
import ru.valvonex.framework.utils.VerimatrixUtils;

public class DeviceSettings implements CustomJsonable, CustomSerializable {
    private static final String VERIMATRIX_ID = "verimatrixId";
    private static final String BRAND = "brand";
    private static final String MODEL = "model";
    private static final String DEVICE = "device";
    private static final String BOARD = "board";
    private static final String DISPLAY = "display";
    private static final String VERSION = "version";

    private static final String LOG = "log";
    private static final String AUTO_LOG_DRM_ERROR = "autoLogDrmError";
    private static final String NEX_PLAYER_SETTINGS = "nexPlayerSettings";
    private static final String EXO_PLAYER_SETTINGS = "exoPlayerSettings";

    private static final String UHD_ENABLED = "uhdEnabled";
    private static final boolean DEFAULT_UHD_ENABLED = true;

    @Value(jsonKey = VERIMATRIX_ID)
    public String verimatrixId;

    @Value(jsonKey = BRAND)
    public String brand;
    @Value(jsonKey = MODEL)
    public String model;
    @Value(jsonKey = DEVICE)
    public String device;
    @Value(jsonKey = BOARD)
    public String board;
    @Value(jsonKey = DISPLAY)
    public String display;
    @Value(jsonKey = VERSION)
    public String version;

    @Value(jsonKey = LOG)
    public LogMode logMode = LogMode.values()[0].getDefault();

    @Value(jsonKey = AUTO_LOG_DRM_ERROR)
    public boolean autoLogDrmError = false;

    @Value(jsonKey = UHD_ENABLED)
    public boolean uhdEnabled = DEFAULT_UHD_ENABLED;

    private boolean mIsGroup = false;
    @Value(jsonKey = NEX_PLAYER_SETTINGS)
    public NexPlayerSettings nexPlayerSettings;

    @Value(jsonKey = EXO_PLAYER_SETTINGS)
    public ExoPlayerSettings exoPlayerSettings;


    /**
     * Group mode needs an empty verimatrixId, a non-empty brand and at least one of model, device,
     * board or display; version alone does not count. For example, brand "x" with only version set
     * is not a group, so brand and version are both nulled. A set verimatrixId also clears every
     * group field.
     */
    private void filterDeviceIds() {
        if (TextUtils.isEmpty(verimatrixId) && !TextUtils.isEmpty(brand)
                && (!TextUtils.isEmpty(model) || !TextUtils.isEmpty(device) || !TextUtils.isEmpty(board) || !TextUtils.isEmpty(display))) {
            mIsGroup = true;
        } else {
            mIsGroup = false;
            brand = null;
            model = null;
            device = null;
            board = null;
            display = null;
            version = null;
        }
        // Group rules always force autoLogDrmError to false; other rules keep the value they were
        // read with.
        this.autoLogDrmError = !mIsGroup && this.autoLogDrmError;
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        filterDeviceIds();
        // Restores the default true when the JSON has no uhdEnabled key.
        if (!reader.contains(UHD_ENABLED)) uhdEnabled = DEFAULT_UHD_ENABLED;
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
    }

    @Override
    public void read(SerializableReader reader) {
        filterDeviceIds();
    }

    @Override
    public void write(SerializableWriter writer) {

    }

    /**
     * A verimatrixId rule matches only if it equals the id VerimatrixUtils reports for the
     * application context. A group rule compares each non-empty field with the Build value,
     * ignoring case, and empty fields act as wildcards. Any other rule never matches.
     */
    public boolean checkSuitable() {
        if (!TextUtils.isEmpty(verimatrixId)) {
            return verimatrixId.equals(VerimatrixUtils.getDeviceId((Presenter.getInst().getApplicationContext())));
        } else if (mIsGroup) {
            // These assertions restate the group condition that filterDeviceIds set up.
            Assert.assertFalse(TextUtils.isEmpty(brand));
            Assert.assertFalse(TextUtils.isEmpty(model) && TextUtils.isEmpty(device) && TextUtils.isEmpty(board) && TextUtils.isEmpty(display));
            // Version is compared with Build.VERSION.RELEASE as a whole string: "7.0" matches
            // "7.0" but not "7".
            return brand.equalsIgnoreCase(Build.BRAND)
                    && (TextUtils.isEmpty(model) || model.equalsIgnoreCase(Build.MODEL))
                    && (TextUtils.isEmpty(device) || device.equalsIgnoreCase(Build.DEVICE))
                    && (TextUtils.isEmpty(board) || board.equalsIgnoreCase(Build.BOARD))
                    && (TextUtils.isEmpty(display) || display.equalsIgnoreCase(Build.DISPLAY))
                    && (TextUtils.isEmpty(version) || version.equalsIgnoreCase(Build.VERSION.RELEASE));
        } else {
            return false;
        }
    }
}
