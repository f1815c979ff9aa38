/*
 * Holds one entry of the contact-detail list (index, type, name, phone number, label and favorites
 * flag), with a plain getter and setter for each field; ContactsDetailSwipeController clears an
 * entry in place by blanking name, number and label and writing 0 to the flag.
 */
package com.selvalor.vpdp;

public class ContactsDetailListItems {

    private Long index;
    private Integer type;
    private String strName;
    private String strPhoneNumber;
    private String strLabel;
    /**
     * Stored as a boxed Integer rather than a boolean, so it can be null; the swipe controller
     * writes 0 here when an entry is cleared.
     */
    private Integer isFavoritesFlag;

    /**
     * Stores each argument exactly as given, with no defaults or checks, so a null argument comes
     * back unchanged from its getter.
     */
    public ContactsDetailListItems(Long index, Integer type, String strName, String strPhoneNumber, String strLabel, Integer isFavoritesFlag) {
        this.index = index;
        this.type = type;
        this.strName = strName;
        this.strPhoneNumber = strPhoneNumber;
        this.strLabel = strLabel;
        this.isFavoritesFlag = isFavoritesFlag;
    }

    public Long getIndex() {
        return index;
    }

    public Integer getType() {
        return type;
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

    public Integer getIsFavoritesFlag() {
        return isFavoritesFlag;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public void setIsFavoritesFlag(Integer isFavoritesFlag) {
        this.isFavoritesFlag = isFavoritesFlag;
    }
}
