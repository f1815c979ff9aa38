/*
 * Holds one row of the contacts transcript list, built in ContactsTranscriptFragment.initDataset
 * by copying each field of a matched recents row. The boxed fields may hold null; flag3 also
 * starts that way, but its getter turns null into an empty string. Only the keep and selected
 * flags, the name and the number can change after construction.
 */
package com.selvalor.vpdp;

public class ContactsTranscriptListItems {
    private Long id;
    private String strPhoneName;
    private String strPhoneNumber;
    private Long longDateTimeStart;
    private Long longDateTimeEnd;
    private Integer integerDirection;
    private String strCaption;
    private Integer keepFlag;
    private Integer isSelectedFlag;
    private String callIndex;
    private Integer flag1;
    private Long flag2;
    private String flag3;

    /**
     * Stores every argument as given, nulls included; the parameter order matches the getter calls
     * in initDataset.
     */
    public ContactsTranscriptListItems(Long id, String phoneName, String phoneNumber,
                                      Long dateTimeStart, Long dateTimeEnd, Integer direction,
                                      String strCaption, Integer keepFlag, Integer isSelectedFlag,
                                      String callIndex, Integer flag1, Long flag2, String flag3){
        this.id = id;
        this.strPhoneName = phoneName;
        this.strPhoneNumber = phoneNumber;
        this.longDateTimeStart = dateTimeStart;
        this.longDateTimeEnd = dateTimeEnd;
        this.integerDirection = direction;
        this.strCaption = strCaption;
        this.keepFlag = keepFlag;
        this.isSelectedFlag = isSelectedFlag;
        this.callIndex = callIndex;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
    }

    public Long getId(){
        return id;
    }

    public String getPhoneName(){
        return strPhoneName;
    }

    public String getPhoneNumber(){
        return strPhoneNumber;
    }

    public Long getDateTimeStart() {
        return longDateTimeStart;
    }

    public Long getDateTimeEnd(){
        return longDateTimeEnd;
    }

    public Integer getDirection(){
        return integerDirection;
    }

    public String getCaption() {
        return strCaption;
    }

    public Integer getKeepFlag(){
        return keepFlag;
    }

    public Integer getIsSelectedFlag(){
        return isSelectedFlag;
    }

    public String getCallIndex(){
        return callIndex;
    }

    public Integer getFlag1(){
        return flag1;
    }

    public Long getFlag2(){
        return flag2;
    }

    /**
     * Stores an empty string in place of null the first time it is read, so this call and every
     * later one return non-null.
     */
    public String getFlag3(){
        if(flag3==null){
            flag3 = "";
        }
        return flag3;
    }

    /**
     * Takes a primitive, so a boxed null passed by a caller would throw on unboxing; the field
     * itself can still be null from the constructor.
     */
    public void setKeepFlag(int flag){
        this.keepFlag = flag;
    }

    public void setIsSelectedFlag(int flag){
        this.isSelectedFlag = flag;
    }

    public void setPhoneName(String strPhoneName){
        this.strPhoneName = strPhoneName;
    }

    public void setPhoneNumber(String strPhoneNumber){
        this.strPhoneNumber = strPhoneNumber;
    }
}
