/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * What the core reports to the application, on the main looper.
 */
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);
}
