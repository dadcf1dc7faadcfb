/*
 * Tracks cast-capable remote devices found by Connect SDK discovery, lets the user pick one from a
 * dialog, and keeps the single device that is currently connected for video playback. init and
 * done are reference-counted: the first init creates the discovery manager and the picker adapter,
 * and the matching last done tears them down, so startDiscover and stopDiscover work only between
 * them. Discovery callbacks feed addDevice and removeDevice, which keep the id-keyed map and the
 * picker list in step. Picking a device subscribes this controller to that device and calls
 * connect, and onDeviceReady or onDeviceDisconnected then swap mConnectedDevice. Registered
 * OnDeviceEventsListeners are told of each change.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.api.VersionInfoProvider;
import ru.valvonex.framework.model.api.VersionInfoProviderFactory;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;

public enum RemoteDeviceController implements ConnectableDeviceListener, DiscoveryManagerListener {
    INSTANCE;

    /**
     * Only devices that report the video-play capability pass discovery, so every device reaching
     * onDeviceAdded can play video.
     */
    private static final CapabilityFilter CAPABILITY_FILTER = new CapabilityFilter("MediaPlayer.Play.Video");

    /**
     * Stays null until the asynchronous version request in init succeeds; until then only devices
     * with empty names are treated as excluded.
     */
    private volatile VersionInfo mVersionInfo = null;

    private final Object mDiscoveryManagerLock = new Object();
    /**
     * Counts init calls not yet matched by done; the manager and adapter exist only while it is
     * above zero.
     */
    private volatile int mDiscoveryManagerInitCount = 0;
    private volatile DiscoveryManager mDiscoveryManager = null;

    /**
     * Keyed by ConnectableDevice id, so a device rediscovered under the same id replaces its old
     * entry instead of adding a second one; each value is the same Pair object held by the picker
     * adapter, which lets remove find it.
     */
    private final Map<String, Pair<ConnectableDevice, String>> mDiscoveredDevices = new HashMap<>();
    private DevicePickerAdapter mDevicePickerAdapter;

    /**
     * A LinkedHashSet ignores duplicate registrations and keeps the order in which listeners were
     * added for notification.
     */
    private final Collection<OnDeviceEventsListener> mOnDeviceEventsListeners = new LinkedHashSet<>();

    private volatile RemoteDevice mConnectedDevice;
    private final Object mConnectedDeviceLock = new Object();

    /**
     * Theme and context saved by the latest createDevicePicker, reused by onPairingRequired to
     * build the PIN dialog on the same screen.
     */
    private int mDialogTheme;
    private Reference<Context> mDialogContextRef;

    public interface OnDeviceEventsListener {
        void onDeviceAdded(ConnectableDevice device);
        void onDeviceRemoved(ConnectableDevice device);
        void onDeviceConnected(RemoteDevice oldDevice, RemoteDevice newDevice);
    }

    /**
     * Every call must be matched by one done; only the first call in a series builds the discovery
     * manager, and the application context is used for it.
     */
    public void init(final Context context, int baseAppVersion) {
        Assert.assertNotNull(context);

        synchronized (mDiscoveryManagerLock) {
            if (mDiscoveryManagerInitCount == 0) {
                Assert.assertNull(mDiscoveryManager);

                mDevicePickerAdapter = new DevicePickerAdapter(context);
                DiscoveryManager.init(context.getApplicationContext());
                mDiscoveryManager = DiscoveryManager.getInstance();
                mDiscoveryManager.setCapabilityFilters(CAPABILITY_FILTER);
                mDiscoveryManager.addListener(this);
            }
            mDiscoveryManagerInitCount++;
        }

        // Requested on every init; on success the stored info also governs later addDevice calls,
        // and devices already listed are pruned by its exclusion list.
        VersionInfoProviderFactory.getVersionInfo(baseAppVersion, new VersionInfoProvider.OnVersionInfoListener() {
            @Override
            public void onVersionInfo(int requestFromVersion, @NonNull VersionInfo versionInfo) {
                mVersionInfo = versionInfo;
                filterExcludedDevices(versionInfo.excluded_cast_receivers);
            }

            @Override
            public void onError(int requestFromVersion, @NonNull Retrier.ErrorContainer error) {
                /* Ничего не делаем */
            }
        });
    }

    /**
     * A done with no init outstanding does nothing, so extra calls cannot drive the count below
     * zero.
     */
    public void done() {
        synchronized (mDiscoveryManagerLock) {
            if (mDiscoveryManagerInitCount > 0) {
                mDiscoveryManagerInitCount--;
                if (mDiscoveryManagerInitCount == 0) {
                    Assert.assertNotNull(mDiscoveryManager);

                    // Discovery is stopped and the device store emptied before the listener is
                    // removed and the manager destroyed, so no further callbacks reach the cleared
                    // map.
                    stopDiscover();
                    mDiscoveryManager.getConnectableDeviceStore().removeAll();
                    mDiscoveryManager.removeListener(this);
                    mDiscoveryManager = null;
                    DiscoveryManager.destroy();

                    mDevicePickerAdapter = null;
                    synchronized (mDiscoveredDevices) {
                        mDiscoveredDevices.clear();
                    }
                }
            }
        }
    }

    /**
     * Requires init to have run; junit Assert throws if the manager is null.
     */
    public void startDiscover() {
        synchronized (mDiscoveryManagerLock) {
            Assert.assertNotNull(mDiscoveryManager);
            mDiscoveryManager.start();
        }
    }

    public void stopDiscover() {
        synchronized (mDiscoveryManagerLock) {
            Assert.assertNotNull(mDiscoveryManager);
            mDiscoveryManager.stop();
        }
    }

    public void addOnDeviceEventsListener(OnDeviceEventsListener listener) {
        if (listener != null) {
            synchronized (mOnDeviceEventsListeners) {
                mOnDeviceEventsListeners.add(listener);
            }
        }
    }

    public void removeOnDeviceEventsListener(OnDeviceEventsListener listener) {
        if (listener != null) {
            synchronized (mOnDeviceEventsListeners) {
                mOnDeviceEventsListeners.remove(listener);
            }
        }
    }

    /**
     * The connected device is read once, so both buttons act on the device that was connected when
     * the dialog was built, even if the connection changes while it is shown.
     */
    public AlertDialog createRemoteDeviceDialog(final Context context, final int dialogTheme) {
        final RemoteDevice connectedDevice = mConnectedDevice;
        if (connectedDevice != null) {
            return new AlertDialog.Builder(context, dialogTheme)
                    .setMessage(context.getString(R.string.remote_connect_dialog_message, connectedDevice.getDeviceName()))
                    .setPositiveButton(R.string.remote_connect_choose_another_device, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createDevicePicker(context, dialogTheme).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setNeutralButton(R.string.remote_connect_disconnect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectedDevice.disconnect();
                        }
                    })
                    .create();
        } else {
            return createDevicePicker(context, dialogTheme);
        }

    }

    /**
     * The adapter serves as both the list content and the click handler, so a tap goes to
     * DevicePickerAdapter.onClick with the row index.
     */
    private AlertDialog createDevicePicker(Context context, int dialogTheme) {
        mDialogContextRef = new WeakReference<>(context);
        mDialogTheme = dialogTheme;
        return new AlertDialog.Builder(context, dialogTheme)
                .setTitle(R.string.remote_connect_dialog_title)
                .setAdapter(mDevicePickerAdapter, mDevicePickerAdapter)
                .create();
    }

    /**
     * Returns a snapshot, so listeners run without the set's lock and may add or remove listeners
     * during a callback without disturbing the loop.
     */
    private OnDeviceEventsListener[] getOnDeviceEventsListeners() {
        synchronized (mOnDeviceEventsListeners) {
            return mOnDeviceEventsListeners.toArray(new OnDeviceEventsListener[mOnDeviceEventsListeners.size()]);
        }
    }

    private void notifyDeviceAdded(ConnectableDevice addedDevice) {
        for (OnDeviceEventsListener listener : getOnDeviceEventsListeners()) {
            listener.onDeviceAdded(addedDevice);
        }
    }

    private void notifyDeviceRemoved(ConnectableDevice removedDevice) {
        for (OnDeviceEventsListener listener : getOnDeviceEventsListeners()) {
            listener.onDeviceRemoved(removedDevice);
        }
    }

    /**
     * Called with oldDevice null on a first connection and with newDevice null when the current
     * device drops.
     */
    protected void notifyDeviceConnected(RemoteDevice oldDevice, RemoteDevice newDevice) {
        for (OnDeviceEventsListener listener : getOnDeviceEventsListeners()) {
            listener.onDeviceConnected(oldDevice, newDevice);
        }
    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        // A ready device without a MediaPlayer capability is ignored and mConnectedDevice is left
        // as it was.
        final MediaPlayer mediaPlayer = device.getCapability(MediaPlayer.class);
        if (mediaPlayer != null) {
            final RemoteDevice newDevice = new RemoteDevice(device, mediaPlayer);
            boolean isConnectedDeviceChanged = false;

            RemoteDevice oldDevice = null;
            synchronized (mConnectedDeviceLock) {
                // The swap happens under the lock and the disconnect and notify run after it, so
                // listener code never runs while mConnectedDeviceLock is held; a repeat ready
                // event for a device equal to the current one, as RemoteDevice.equals judges,
                // changes nothing.
                if (!newDevice.equals(mConnectedDevice)) {
                    oldDevice = mConnectedDevice;
                    mConnectedDevice = newDevice;
                    isConnectedDeviceChanged = true;
                }
            }
            if (isConnectedDeviceChanged) {
                // Отключаем старый девайс, вне локов.
                if (oldDevice != null) {
                    // The volume listener is cleared before disconnect so the replaced device
                    // reports no more volume changes.
                    oldDevice.setVolumeChangedListener(null);
                    oldDevice.disconnect();
                }

                // Уведомляем о смене девайса, вне локов.
                notifyDeviceConnected(oldDevice, newDevice);
            }
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        RemoteDevice oldDevice = null;
        synchronized (mConnectedDeviceLock) {
            // Matches by id, so a disconnect event from any other device is ignored here.
            if (mConnectedDevice != null && device.getId().equals(mConnectedDevice.getConnectableDevice().getId())) {
                // Отличный от null если и только если отключаются от текущего коннекта.
                oldDevice = mConnectedDevice;
                mConnectedDevice = null;
            }
        }
        if (oldDevice != null) {
            // Отключаем старый девайс, вне локов.
            oldDevice.setVolumeChangedListener(null);
            oldDevice.disconnect();
            // Unsubscribing stops further callbacks from this device until the picker subscribes
            // it again.
            oldDevice.getConnectableDevice().removeListener(this);

            // Уведомляем о смене девайса, вне локов.
            notifyDeviceConnected(oldDevice, null);
        }
    }

    @Override
    public void onPairingRequired(final ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        // Reads the context saved by createDevicePicker; if that screen is gone or pairing is not
        // by PIN, no dialog is shown and the pairing request gets no answer here.
        final Context context = mDialogContextRef.get();
        if (context != null && pairingType == DeviceService.PairingType.PIN_CODE) {
            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            final AlertDialog pinDialog = new AlertDialog.Builder(context, mDialogTheme)
                    .setTitle(R.string.remote_connect_enter_pairing_code)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Whitespace around the typed code is trimmed before sending.
                            final String code = input.getText().toString().trim();
                            device.sendPairingKey(code);
                            BaseUtils.hideSoftKeyboard(input);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseUtils.hideSoftKeyboard(input);
                            // Cancelling drops the subscription added by the picker, so this
                            // device's later events are no longer handled.
                            device.removeListener(RemoteDeviceController.this);
                        }
                    })
                    .create();
            pinDialog.show();
        }
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> addedCapabilities, List<String> removedCapabilities) {
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        // The subscription added in the picker is dropped on failure; choosing the device again
        // adds it back.
        device.removeListener(this);
    }

    @Override
    public void onDeviceAdded(DiscoveryManager discoveryManager, final ConnectableDevice device) {
        addDevice(device);
    }

    /**
     * Remove and add run under one hold of the map's monitor, so other threads never see the
     * device missing between the two steps; the nested synchronized blocks in both methods
     * re-enter the same monitor.
     */
    @Override
    public void onDeviceUpdated(DiscoveryManager discoveryManager, ConnectableDevice device) {
        synchronized (mDiscoveredDevices) {
            removeDevice(device);
            addDevice(device);
        }
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager discoveryManager, ConnectableDevice device) {
        removeDevice(device);
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager discoveryManager, ServiceCommandError error) {
    }

    private void addDevice(ConnectableDevice device) {
        Assert.assertNotNull(device);

        String deviceName = RemoteDevice.makeDeviceName(device);
        // A Chromecast device is kept whatever its name; any other device needs a non-empty name
        // not hit by the exclusion list.
        if (hasDeviceChromecastService(device) || !isDeviceExcluded(mVersionInfo, deviceName)) {
            synchronized (mDiscoveredDevices) {
                Pair<ConnectableDevice, String> deviceAndName = new Pair<>(device, deviceName);
                // put returns the entry previously stored under this id, whose Pair is taken out
                // of the adapter so the device appears only once.
                Pair<ConnectableDevice, String> oldDeviceAndName = mDiscoveredDevices.put(device.getId(), deviceAndName);
                if (oldDeviceAndName != null) {
                    mDevicePickerAdapter.remove(oldDeviceAndName);
                }
                // The adapter's add re-sorts the list, so the new entry lands in name order.
                mDevicePickerAdapter.add(deviceAndName);
            }

            // Уведомляем о смене девайса, вне локов.
            notifyDeviceAdded(device);
        }
    }

    private boolean hasDeviceChromecastService(@NonNull ConnectableDevice device) {
        for (DeviceService service : device.getServices()) {
            // Both checks are needed: the service must be a CastService and report the name
            // Chromecast, compared without regard to case.
            if ((service instanceof CastService) && "Chromecast".equalsIgnoreCase(((CastService) service).getServiceName())) {
                return true;
            }
        }
        return false;
    }

    private void removeDevice(ConnectableDevice device) {
        Assert.assertNotNull(device);
        Pair<ConnectableDevice, String> oldDeviceAndName = null;
        synchronized (mDiscoveredDevices) {
            // A device that was never added, or was already removed, leaves nothing to remove and
            // triggers no notification.
            oldDeviceAndName = mDiscoveredDevices.remove(device.getId());
            if (oldDeviceAndName != null) {
                mDevicePickerAdapter.remove(oldDeviceAndName);
            }
        }

        // Уведомляем о смене девайса, вне локов.
        if (oldDeviceAndName != null) {
            // Listeners get the device object that was stored, not the one passed in.
            notifyDeviceRemoved(oldDeviceAndName.first);
        }
    }

    /**
     * Lists a fixed local-playback row plus each discovered device, shows the connected one as
     * checked, and turns a tapped row into a connect or disconnect request.
     */
    private static class DevicePickerAdapter extends ArrayAdapter<Pair<ConnectableDevice, String>> implements DialogInterface.OnClickListener {
        private final Comparator<Pair<ConnectableDevice, String>> mComparator = new Comparator<Pair<ConnectableDevice, String>>() {
            @Override
            public int compare(Pair<ConnectableDevice, String> lhs, Pair<ConnectableDevice, String> rhs) {
                // The local row is the only item with a null device, so it always sorts first and
                // stays at index 0, which onClick relies on; the rest sort by name with
                // String.compareTo, which is case-sensitive, so "Living room" comes before
                // "bedroom" since 'L' is 76 and 'b' is 98.
                if (lhs.first == null) {
                    return -1;
                } else if (rhs.first == null) {
                    return 1;
                } else {
                    return lhs.second.compareTo(rhs.second);
                }
            }
        };

        public DevicePickerAdapter(Context context) {
            super(context, android.R.layout.select_dialog_singlechoice);

            // Equality by identity means only this exact instance matches, so removing a real
            // device Pair can never remove the local row.
            Pair<ConnectableDevice, String> pseudoDevice = new Pair<ConnectableDevice, String>(null, context.getString(R.string.remote_connect_use_local)) {
                @Override
                public boolean equals(Object o) {
                    return o == this;
                }

                @Override
                public int hashCode() {
                    return second.hashCode();
                }
            };
            // Вызываем add, потому что там нет сортировки
            super.add(pseudoDevice);
        }

        @Override
        public void add(Pair<ConnectableDevice, String> object) {
            // Sorting after each insert keeps the list ordered.
            super.add(object);
            sort(mComparator);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemoteDeviceController controller = RemoteDeviceController.INSTANCE;
            RemoteDevice connectedDevice = controller.getConnectedDevice();
            // Null when nothing is connected, which makes the local row the checked one.
            String connectedDeviceId = connectedDevice != null ? connectedDevice.getConnectableDevice().getId() : null;

            Pair<ConnectableDevice, String> deviceAndName = getItem(position);
            Assert.assertNotNull(deviceAndName);
            String deviceId = null;
            if (deviceAndName.first != null) {
                deviceId = deviceAndName.first.getId();
            }

            View view = super.getView(position, convertView, parent);
            Assert.assertTrue(view instanceof CheckedTextView);
            CheckedTextView checkedTextView = (CheckedTextView) view;

            // The radio drawable is loaded each time a row is built and tinted white to go with
            // the white text.
            Drawable checkMarkDrawable = getContext().getResources().getDrawable(R.drawable.abc_btn_radio_material);
            if (checkMarkDrawable != null) {
                checkMarkDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                checkedTextView.setCheckMarkDrawable(checkMarkDrawable);
            }

            checkedTextView.setTextColor(Color.WHITE);
            // A row is checked when both ids are null, meaning the local row with no connection,
            // or when its device id equals the connected id.
            if ((deviceId == null && connectedDeviceId == null) || (deviceId != null && deviceId.equals(connectedDeviceId))) {
                checkedTextView.setChecked(true);
                checkedTextView.setSelected(true);
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setSelected(false);
            }
            checkedTextView.setText(deviceAndName.second);

            return view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            RemoteDeviceController controller = RemoteDeviceController.INSTANCE;
            RemoteDevice oldRemoteDevice = controller.getConnectedDevice();

            Pair<ConnectableDevice, String> deviceAndName = getItem(which);
            Assert.assertNotNull(deviceAndName);
            // Index 0 is the local row, so choosing it disconnects the current device, if any, and
            // returns playback to this device.
            if (which == 0) {
                Assert.assertNull(deviceAndName.first);
                if (oldRemoteDevice != null) {
                    oldRemoteDevice.disconnect();
                }
            } else {
                Assert.assertNotNull(deviceAndName.first);
                // Если переключи не на тот же самый коннект.
                if (oldRemoteDevice == null || !oldRemoteDevice.getConnectableDevice().getId().equals(deviceAndName.first.getId())) {
                    deviceAndName.first.addListener(controller);
                    deviceAndName.first.connect();
                }
            }
        }
    }

    /**
     * With no version info only an empty name excludes a device.
     */
    private static boolean isDeviceExcluded(VersionInfo versionInfo, String deviceName) {
        return TextUtils.isEmpty(deviceName) ||
                (versionInfo != null && isDeviceExcluded(deviceName, versionInfo.excluded_cast_receivers));
    }

    /**
     * Empty names are always excluded; otherwise a device is excluded when its lowercased name
     * contains any list entry. The entries are not lowercased, so "Living Room TV" becomes "living
     * room tv" and matches "room" but not "Room".
     */
    private static boolean isDeviceExcluded(final String deviceName, String[] excludedNames) {
        if (!TextUtils.isEmpty(deviceName)) {
            if (!ArrayUtils.isEmpty(excludedNames)) {
                final String lowerCaseDeviceName = deviceName.toLowerCase();
                for (String excludedName : excludedNames) {
                    if (lowerCaseDeviceName.contains(excludedName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public void filterExcludedDevices(final String[] excludedNames) {
        // Works on a copy of the values, because removeDevice changes the map while the loop runs.
        Collection<Pair<ConnectableDevice, String>> discoveredDevices = new ArrayList<Pair<ConnectableDevice, String>>();
        synchronized (mDiscoveredDevices) {
            discoveredDevices.addAll(mDiscoveredDevices.values());
            for (Pair<ConnectableDevice, String> discoveredDevicesPair : discoveredDevices) {
                if (isDeviceExcluded(discoveredDevicesPair.second, excludedNames)) {
                    removeDevice(discoveredDevicesPair.first);
                }
            }
        }
    }

    public boolean hasDiscoveredDevices() {
        synchronized (mDiscoveredDevices) {
            return mDiscoveredDevices.size() > 0;
        }
    }

    public RemoteDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public boolean hasConnectedDevice() {
        return mConnectedDevice != null;
    }

    public void disconnect() {
        // Reading the volatile once means the null check and the call see the same device.
        RemoteDevice controller = mConnectedDevice;
        if (controller != null) {
            controller.disconnect();
        }
    }
}
