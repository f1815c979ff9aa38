/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * Media parameters of a call; the stand-in carries no media, it only keeps them.
 */
package org.linphone.core;

public class LinphoneCallParams {
    boolean videoEnabled;
    boolean lowBandwidth;
    int audioBandwidth;

    LinphoneCallParams copy() {
        LinphoneCallParams p = new LinphoneCallParams();
        p.videoEnabled = videoEnabled;
        p.lowBandwidth = lowBandwidth;
        p.audioBandwidth = audioBandwidth;
        return p;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public void enableLowBandwidth(boolean enabled) {
        lowBandwidth = enabled;
    }

    public void setAudioBandwidth(int kbps) {
        audioBandwidth = kbps;
    }
}
