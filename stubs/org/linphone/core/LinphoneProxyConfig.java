/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * A SIP account: identity, registrar, whether it registers, and its registration state.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
    final String identity;
    final String proxy;
    boolean registerEnabled = true;
    LinphoneCore core;
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    public LinphoneProxyConfig(String identity, String proxy) {
        this.identity = identity;
        this.proxy = proxy;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    /**
     * Empty here, whereas liblinphone requires it before changes, which done() then applies.
     */
    public void edit() {
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    /** Applies the edit: a proxy whose registration was turned off unregisters, one turned on registers. */
    public void done() {
        if (core != null) core.register(this);
    }
}
