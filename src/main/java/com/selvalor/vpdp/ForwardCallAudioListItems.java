/*
 * Mutable holder for one forward-call audio row: an index, a name, a phone number, a label and a
 * selection flag. All fields are boxed types, so any of them may be null. The constructor stores
 * its arguments as given. The swipe controller reads the phone number to decide whether a row may
 * be swiped, treating null as empty. It blanks a row in place through the setters.
 */
package com.selvalor.vpdp;

public class ForwardCallAudioListItems {

    private Long index;
    private String strName;
    private String strPhoneNumber;
    private String strLabel;
    /**
     * An Integer rather than a boolean; clearing a row writes 0 here.
     */
    private Integer isSelectedFlag;

    public ForwardCallAudioListItems( Long index, String name, String phone_number, String label,  Integer isSelectedFlag)
    {
        this.index = index;
        this.strName = name;
        this.strPhoneNumber = phone_number;
        this.strLabel = label;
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
    public Integer getIsSelectedFlag() {
        return isSelectedFlag;
    }

    public void setIndex(Long index)
    {
        this.index = index;
    }
    public void setStrName(String strName)
    {
        this.strName = strName;
    }
    public void setStrPhoneNumber(String strPhoneNumber)
    {
        this.strPhoneNumber = strPhoneNumber;
    }
    public void setStrLabel(String strLabel)
    {
        this.strLabel = strLabel;
    }
    public void setIsSelectedFlag(Integer isSelectedFlag)
    {
        this.isSelectedFlag = isSelectedFlag;
    }
}
