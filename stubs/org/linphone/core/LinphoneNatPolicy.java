/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * NAT traversal settings of the core; the stand-in keeps them, it opens no STUN/ICE session.
 */
package org.linphone.core;

public class LinphoneNatPolicy {
    boolean stun;
    boolean ice;
    boolean turn;
    boolean upnp;
    String stunServer;

    public void enableStun(boolean enable) {
        stun = enable;
    }

    public void enableIce(boolean enable) {
        ice = enable;
    }

    public void enableTurn(boolean enable) {
        turn = enable;
    }

    public void enableUpnp(boolean enable) {
        upnp = enable;
    }

    public void setStunServer(String server) {
        stunServer = server;
    }

    public boolean iceEnabled() {
        return ice;
    }
}
