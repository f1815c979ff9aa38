/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * One call of the stand-in core. It carries no audio; its state is moved by LinphoneCore.
 */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging,
        Connected, StreamsRunning, Error, CallEnd, CallReleased
    }

    final LinphoneAddress remote;
    LinphoneCallParams params = new LinphoneCallParams();
    State state = State.Idle;
    long connectedAt;

    LinphoneCall(LinphoneAddress remote) {
        this.remote = remote;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    /** Call quality on the 0..5 scale: 5 while streams run (the stand-in loses no packets), 0 otherwise. */
    public float getCurrentQuality() {
        return state == State.StreamsRunning ? 5.0f : 0.0f;
    }

    /** Seconds since the call was connected, 0 before. */
    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
    }
}
