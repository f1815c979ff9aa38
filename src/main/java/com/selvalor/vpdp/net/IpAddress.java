/*
 * Wraps one resolved InetAddress so the package's sockets connect to that fixed address.
 * getInetAddress is package-private, so only classes in this package reach the raw address.
 */
package com.selvalor.vpdp.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address resolved from a host name or a numeric address. toString gives the numeric form,
 * so two lookups of the same host compare equal as strings.
 */
public class IpAddress {
    private final InetAddress inetAddress;

    private IpAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    /** Resolves host; blocks on a DNS lookup, so it is called off the main thread. */
    public static IpAddress getByName(String host) throws UnknownHostException {
        return new IpAddress(InetAddress.getByName(host));
    }

    InetAddress getInetAddress() {
        return inetAddress;
    }

    @Override
    public String toString() {
        // getHostAddress gives the textual address alone, without the host name it was looked up
        // by.
        return inetAddress.getHostAddress();
    }
}
