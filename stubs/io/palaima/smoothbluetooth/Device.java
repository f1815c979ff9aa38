package io.palaima.smoothbluetooth;

/**
 * Stand-in for the Bluetooth serial library's Device (not served by any registry): a device
 * that a discovery found, by name and address.
 */
public class Device {
    private final String name;
    private final String address;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }
}
