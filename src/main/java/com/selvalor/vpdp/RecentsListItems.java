/*
 * Holds one recents list entry: a database id, name, number, start and end times, a direction, a
 * caption, keep and selection flags, an index string and three general flags. Every field except
 * flag3 is returned exactly as stored, so boxed values may come back null. There is no equals
 * override, so list removal matches this object only by reference.
 */
package com.selvalor.vpdp;

public class RecentsListItems {

    private String strPhoneName;
    private String strCaption;
    /**
     * The key used when the swipe controller deletes the database row.
     */
    private Long id;
    private String strPhoneNumber;
    /**
     * Boxed values that may be null from the constructor; the setters take primitive long, so they
     * can never store null again.
     */
    private Long longDateTimeStart;
    private Long longDateTimeEnd;
    private Integer integerDirection;
    private Integer keepFlag;
    private Integer isSelectedFlag;
    private String callIndex;
    private Integer flag1;
    private Long flag2;
    private String flag3;

    public RecentsListItems(Long id, String strPhoneName, String strPhoneNumber, Long longDateTimeStart, Long longDateTimeEnd,
                            Integer integerDirection, String strCaption, Integer keepFlag, Integer isSelectedFlag, String callIndex,
                            Integer flag1, Long flag2, String flag3) {

        this.id = id;
        this.strPhoneName = strPhoneName;
        this.strPhoneNumber = strPhoneNumber;
        this.longDateTimeStart = longDateTimeStart;
        this.longDateTimeEnd = longDateTimeEnd;
        this.integerDirection = integerDirection;
        this.strCaption = strCaption;
        this.keepFlag = keepFlag;
        this.isSelectedFlag = isSelectedFlag;
        this.callIndex = callIndex;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    public Long getId() {
        return id;
    }

    public String getPhoneName() {
        return strPhoneName;
    }

    public String getPhoneNumber() {
        return strPhoneNumber;
    }

    public Long getDateTimeStart() {
        return longDateTimeStart;
    }

    public Long getDateTimeEnd() {
        return longDateTimeEnd;
    }

    public Integer getDirection() {
        return integerDirection;
    }

    public String getCaption() {
        return strCaption;
    }


    public Integer getKeepFlag() {
        return keepFlag;
    }

    public Integer getIsSelectedFlag() {
        return isSelectedFlag;
    }

    public String getCallIndex() {
        return callIndex;
    }

    public Integer getFlag1() {
        return flag1;
    }

    public Long getFlag2() {
        return flag2;
    }

    /**
     * Turns a null flag3 into an empty string and stores it, so after the first call the field is
     * never null.
     */
    public String getFlag3() {

        if(flag3 == null) flag3 = "";

        return flag3;
    }

    /**
     * The int parameter is boxed, so unlike the constructor these setters never store null.
     */
    public void setKeepFlag(int keepFlag) {
        this.keepFlag = keepFlag;
    }

    public void setIsSelectedFlag(int isSelectedFlag) {
        this.isSelectedFlag = isSelectedFlag;
    }

    public void setPhoneName(String strPhoneName) {
        this.strPhoneName = strPhoneName;
    }

    public void setPhoneNumber(String strPhoneNumber) {
        this.strPhoneNumber = strPhoneNumber;
    }

    public void setCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public void setDateTimeEnd(long dateTimeEnd) {
        this.longDateTimeEnd = dateTimeEnd;
    }

    public void setDateTimeStart(long dateTimeStart) {
        this.longDateTimeStart = dateTimeStart;
    }

    public void setCallIndex(String callIndex) {
        this.callIndex = callIndex;
    }

    public void setFlag1(Integer flag1) {
        this.flag1 = flag1;
    }

    public void setFlag2(Long flag2) {
        this.flag2 = flag2;
    }

    public void setFlag3(String flag3) {
        this.flag3 = flag3;
    }

    /**
     * Writes the same field as setCaption.
     */
    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }
}
