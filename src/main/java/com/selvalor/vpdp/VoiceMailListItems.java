/*
 * Mutable holder for one voicemail row: name, number, label, timestamp, duration, state, header
 * text and a selection flag, each with a plain getter and setter. VoiceMailEditSwipeController
 * counts state 0 as unread and copies the timestamp into MyApplication's server sync fields.
 */
package com.selvalor.vpdp;

public class VoiceMailListItems {
    /**
     * Boxed Long, so it may be null, unlike the int fields.
     */
    private Long index;
    private String strName;
    private String strPhoneNumber;
    private String strLabel;
    /**
     * Boxed and nullable; the swipe controller divides it by 1000 to build vmIdx and would throw
     * if it were null.
     */
    private Long timeStamp;
    private int timeDuration;
    /**
     * The value 0 is counted as unread when the voicemail badge is recomputed after a swipe.
     */
    private int state;
    private String strHeaderString;
    private int isSelectedFlag;

    public VoiceMailListItems(Long index, String strName, String strPhoneNumber, String strLabel, Long timeStamp, int timeDuration, int state, String strHeaderString, int isSelectedFlag) {
        this.index = index;
        this.strName = strName;
        this.strPhoneNumber = strPhoneNumber;
        this.strLabel = strLabel;
        this.timeStamp = timeStamp;
        this.timeDuration = timeDuration;
        this.state = state;
        this.strHeaderString = strHeaderString;
        this.isSelectedFlag = isSelectedFlag;
    }

    public Long getIndex() {
        return index;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrPhoneNumber() {
        return strPhoneNumber;
    }

    public String getStrLabel() {
        return strLabel;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public int getTimeDuration() {
        return timeDuration;
    }

    public int getState() {
        return state;
    }

    public String getStrHeaderString() {
        return strHeaderString;
    }

    public int getIsSelectedFlag() {
        return isSelectedFlag;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public void setStrPhoneNumber(String strPhoneNumber) {
        this.strPhoneNumber = strPhoneNumber;
    }

    public void setStrLabel(String strLabel) {
        this.strLabel = strLabel;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStrHeaderString(String strHeaderString) {
        this.strHeaderString = strHeaderString;
    }

    public void setIsSelectedFlag(int isSelectedFlag) {
        this.isSelectedFlag = isSelectedFlag;
    }

}
