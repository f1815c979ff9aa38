/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * It keeps the calls, accounts and settings the app hands it and moves calls through their
 * states, reporting each change to the listener on the main looper. It sends no SIP and plays
 * no audio: an outgoing call is answered by the far end at once, and an incoming call is raised
 * with receiveIncomingCall (what a SIP INVITE does in the real engine).
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum GlobalState { GlobalOff, GlobalOn }

    public enum RegistrationState { RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }

    private final LinphoneCoreListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxies = new ArrayList<>();
    private final List<String[]> authInfos = new ArrayList<>();
    private LinphoneProxyConfig defaultProxy;
    private LinphoneNatPolicy natPolicy = new LinphoneNatPolicy();
    private GlobalState globalState = GlobalState.GlobalOn;
    private boolean networkReachable = true;
    private boolean mediaNetworkReachable = true;
    private boolean micMuted;
    private boolean speakerEnabled;
    private int incomingTimeout;
    private float playbackGain;
    private float microphoneGain;

    LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
    }

    private void setState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        if (state == LinphoneCall.State.Connected) call.connectedAt = SystemClock.elapsedRealtime();
        if (state == LinphoneCall.State.CallReleased) calls.remove(call);
        LinphoneCoreFactory.instance().log("call " + call.remote + " " + state + " " + message);
        // Callbacks go to the main looper by themselves, whereas liblinphone delivers them only
        // during the application's periodic iterate() calls.
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.callState(LinphoneCore.this, call, state, message);
            }
        });
    }

    private void end(LinphoneCall call, String message) {
        if (call == null || !calls.contains(call)) return;
        if (call.state != LinphoneCall.State.Error) setState(call, LinphoneCall.State.CallEnd, message);
        setState(call, LinphoneCall.State.CallReleased, message);
    }

    private void connect(LinphoneCall call) {
        setState(call, LinphoneCall.State.Connected, "Connected");
        setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    /** Places a call to a user name or SIP address. The stand-in's far end answers right away. */
    public LinphoneCall invite(String destination) throws LinphoneCoreException {
        if (globalState != GlobalState.GlobalOn) throw new LinphoneCoreException("core is off");
        final LinphoneCall call = new LinphoneCall(new LinphoneAddress(destination));
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        handler.post(new Runnable() {
            public void run() {
                if (call.state != LinphoneCall.State.OutgoingInit) return;
                if (!networkReachable) {
                    setState(call, LinphoneCall.State.Error, "Network unreachable");
                    end(call, "Network unreachable");
                    return;
                }
                setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                setState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
                connect(call);
            }
        });
        return call;
    }

    /** Raises an incoming call from the given user, as a SIP INVITE would. Unanswered, it ends after the incoming timeout. */
    public LinphoneCall receiveIncomingCall(String from) {
        final LinphoneCall call = new LinphoneCall(new LinphoneAddress(from));
        calls.add(call);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        if (incomingTimeout > 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (call.state == LinphoneCall.State.IncomingReceived) end(call, "Not answered");
                }
            }, incomingTimeout * 1000L);
        }
        return call;
    }

    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(0);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return call == null ? new LinphoneCallParams() : call.params.copy();
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        acceptCallWithParams(call, call == null ? null : call.params);
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || call.state != LinphoneCall.State.IncomingReceived)
            throw new LinphoneCoreException("no incoming call to accept");
        if (params != null) call.params = params.copy();
        connect(call);
    }

    public void declineCall(LinphoneCall call, Reason reason) {
        if (call != null && call.state == LinphoneCall.State.IncomingReceived) end(call, "Declined: " + reason);
    }

    public void terminateCall(LinphoneCall call) {
        end(call, "Call terminated");
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) end(call, "Call terminated");
    }

    /**
     * These setters only store values, because the stub carries no audio, whereas liblinphone
     * applies them to the running call's audio.
     */
    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public LinphoneNatPolicy getNatPolicy() {
        return natPolicy;
    }

    public void setNatPolicy(LinphoneNatPolicy policy) {
        natPolicy = policy;
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    public void setMediaNetworkReachable(boolean reachable) {
        mediaNetworkReachable = reachable;
    }

    public void setIncomingTimeout(int seconds) {
        incomingTimeout = seconds;
    }

    public void setPlaybackGain(float gain) {
        playbackGain = gain;
    }

    public void setMicrophoneGain(float gain) {
        microphoneGain = gain;
    }

    public GlobalState getGlobalState() {
        return globalState;
    }

    /** Turns the core off: every call ends and the accounts unregister. */
    public void destroy() {
        terminateAllCalls();
        clearProxyConfigs();
        globalState = GlobalState.GlobalOff;
    }

    public void addAuthInfo(String userName, String password, String domain) {
        authInfos.add(new String[]{userName, password, domain});
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    public void addProxyConfig(LinphoneProxyConfig cfg) {
        if (!proxies.contains(cfg)) proxies.add(cfg);
        cfg.core = this;
        register(cfg);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxy = cfg;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        if (cfg == null || !proxies.remove(cfg)) return;
        cfg.registerEnabled = false;
        register(cfg);
        cfg.core = null;
        if (defaultProxy == cfg) defaultProxy = null;
    }

    public void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : getProxyConfigList()) removeProxyConfig(cfg);
    }

    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : proxies) register(cfg);
    }

    /** Registration with the stand-in registrar: it succeeds while the network is reachable and the account has credentials. */
    void register(final LinphoneProxyConfig cfg) {
        final RegistrationState next;
        if (!cfg.registerEnabled) {
            if (cfg.state == RegistrationState.RegistrationNone || cfg.state == RegistrationState.RegistrationCleared) return;
            next = RegistrationState.RegistrationCleared;
        } else if (networkReachable && !authInfos.isEmpty()) {
            next = RegistrationState.RegistrationOk;
        } else {
            next = RegistrationState.RegistrationFailed;
        }
        // The state jumps straight to Ok, Failed or Cleared, whereas liblinphone first reports
        // RegistrationProgress.
        cfg.state = next;
        LinphoneCoreFactory.instance().log("register " + cfg.identity + " " + next);
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.registrationState(LinphoneCore.this, cfg, next, next.toString());
            }
        });
    }
}
