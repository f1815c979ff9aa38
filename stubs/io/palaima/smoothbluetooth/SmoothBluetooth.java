package io.palaima.smoothbluetooth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Bluetooth serial-port library that the keypad's test code talks to
 * (not served by any registry; a device link, not rebuilt): it keeps what is sent to the device.
 */
public class SmoothBluetooth {

    public interface ConnectionCallback {
        void connectTo(Device device);
    }

    public interface Listener {
        void onBluetoothNotSupported();
        void onBluetoothNotEnabled();
        void onConnecting(Device device);
        void onConnected(Device device);
        void onDisconnected();
        void onConnectionFailed(Device device);
        void onDiscoveryStarted();
        void onDiscoveryFinished();
        void onNoDevicesFound();
        void onDevicesFound(List<Device> deviceList, ConnectionCallback connectionCallback);
        void onDataReceived(int data);
    }

    public final List<String> sent = new ArrayList<>();

    public SmoothBluetooth(Context context) {
    }

    /**
     * Only records the data in sent. The library writes it to the connected device's serial link
     * instead.
     */
    public void send(String data) {
        sent.add(data);
    }
}
