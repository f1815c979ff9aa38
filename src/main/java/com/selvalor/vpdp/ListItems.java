/*
 * Holds one list row, passed in whole through the constructor and read back through getters. Only
 * the name, the checked state and the keep flag can change afterwards. getFlag3 is the one getter
 * that replaces null.
 */
package com.selvalor.vpdp;

public class ListItems {
    /**
     * Numeric and timestamp fields are boxed, so they can hold null, and their getters return null
     * as given.
     */
    private Integer integerId;
    private String strName;
    private String strPhoneNumber;
    private Long longDateTimeStart;
    private Long longDateTimeEnd;
    private Integer integerDirection;
    private String strCaption;
    private boolean fChk;
    private Integer keepFlag;
    private String callIndex;

    private Integer flag1;
    private Integer flag2;
    private String flag3;

    /**
     * Stores each argument as passed, with no checks. fChk is primitive, so the checked state is
     * never null.
     */
    public ListItems(Integer integerId, String strName, String strPhoneNumber, Long longDateTimeStart,
                     Long longDateTimeEnd, Integer integerDirection, String strCaption, boolean fChk,
                     Integer keepFlag, String callIndex, Integer flag1, Integer flag2, String flag3) {
        this.integerId = integerId;
        this.strName = strName;
        this.strPhoneNumber = strPhoneNumber;
        this.longDateTimeStart = longDateTimeStart;
        this.longDateTimeEnd = longDateTimeEnd;
        this.integerDirection = integerDirection;
        this.strCaption = strCaption;
        this.fChk = fChk;
        this.keepFlag = keepFlag;
        this.callIndex = callIndex;

        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    public Integer getId() {
        return integerId;
    }

    public String getName() {
        return strName;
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

    public boolean isChk() {
        return fChk;
    }

    public Integer getKeepFlag() {
        return keepFlag;
    }

    public String getCallIndex() {
        return callIndex;
    }

    public Integer getFlag1() {
        return flag1;
    }

    public Integer getFlag2() {
        return flag2;
    }

    /**
     * Replaces a null flag3 with "" and keeps it, so this getter never returns null.
     */
    public String getFlag3() {
        if( flag3 == null ) {
            flag3 = "";
        }
        return flag3;
    }

    public void setName(String strName) {
        this.strName = strName;
    }

    public void setChk(boolean fChk) {
        this.fChk = fChk;
    }

    /**
     * Takes a primitive int that is autoboxed on assignment, so this setter cannot set the keep
     * flag back to null, although the constructor can.
     */
    public void setKeepFlag(int keepFlag) {
        this.keepFlag = keepFlag;
    }
}
