/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * A SIP address such as "sip:5551234567@host" or a bare user name.
 */
package org.linphone.core;

public class LinphoneAddress {
    private final String userName;
    private final String domain;

    public LinphoneAddress(String address) {
        String a = address == null ? "" : address.trim();
        if (a.startsWith("sip:")) a = a.substring(4);
        else if (a.startsWith("sips:")) a = a.substring(5);
        int at = a.indexOf('@');
        userName = at >= 0 ? a.substring(0, at) : a;
        domain = at >= 0 ? a.substring(at + 1) : "";
    }

    public String getUserName() {
        return userName;
    }


    @Override
    public String toString() {
        return "sip:" + userName + (domain.length() > 0 ? "@" + domain : "");
    }
}
