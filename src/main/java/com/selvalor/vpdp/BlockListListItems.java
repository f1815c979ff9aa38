/*
 * Holds one block list row: an index, a name, a phone number, a label and a selection flag. Each
 * field has a plain getter and setter.
 */
package com.selvalor.vpdp;

public class BlockListListItems
{
    private Long index;
    private String strName;
    private String strPhoneNumber;
    private String strLabel;
    /**
     * The unblock swipe sets this to 1 just before the row is removed from the list.
     */
    private Integer isSelectedFlag;

    /**
     * The index arrives as a primitive long and is boxed to Long, while setIndex can also store
     * null.
     */
    public BlockListListItems(long index, String name, String phoneNumber, String label,
                              Integer isSelectedFlag) {
        this.index = index;
        this.strName = name;
        this.strPhoneNumber = phoneNumber;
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

    public Integer getIsSelectedFlag()
    {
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

    public void setIsSelectedFlag(Integer isSelectedFlag)
    {
        this.isSelectedFlag = isSelectedFlag;
    }
}
