/*
 * Carries one speed dial slot between the list and its adapters: the constructor sets all five
 * boxed values, the setters later change name, number, label and flag, and the index stays fixed,
 * read back narrowed to Integer.
 */
package com.selvalor.vpdp;

/**
 * One slot of the speed dial list. Index 0 is the notice row; indices 1 to 9 are the hotkeys of
 * the keypad digits 1 to 9. All fields are boxed types and may be null.
 */
public class SpeedDialListListItems
{
    private Long index;
    private String strName;
    private String strPhoneNumber;
    private String strLabel;
    /**
     * 1 while the slot is checked in edit mode, otherwise 0.
     */
    private Integer isSelectedFlag;

    /**
     * Every argument is stored as given, nulls included; nothing here checks that the index lies
     * in 0 to 9.
     */
    public SpeedDialListListItems(Long index, String name, String phoneNumber, String label,
                                  Integer isSelectedFlag) {
        this.index = index;
        this.strName = name;
        this.strPhoneNumber = phoneNumber;
        this.strLabel = label;
        this.isSelectedFlag = isSelectedFlag;
    }

    /**
     * The slot number as an Integer, the form the edit-mode adapter reads.
     */
    public Integer getIndex() {
        // A null index is returned as null instead of being unboxed, which would throw; otherwise
        // 7L reads back as 7.
        return index == null ? null : index.intValue();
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
