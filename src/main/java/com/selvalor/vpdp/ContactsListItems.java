/*
 * Holds one row of the contacts list: contact id, name, phone number and type, selection, section
 * and favorites flags, and two sort keys. Four constructors fill the same ten fields and differ in
 * which values they take and which they default. Setters can change every field except the two
 * sort keys after construction.
 */
package com.selvalor.vpdp;

public class ContactsListItems {

    /**
     * Boxed Long; the five-argument constructor starts it at 0L.
     */
    private Long index;
    private String strContactId;
    private String strPhoneName;
    private String strPhoneNumber;
    private String strPhoneType;
    private Integer isSelectedFlag;
    private Integer itemSectionType;
    private Integer favoritesFlag;
    private String strSortByPrimary;
    private String strSortByAlternative;

    /**
     * Takes only id, name, section type and sort keys; index starts at 0, number and type are
     * empty strings, and both flags are 0.
     */
    public ContactsListItems(String strContactId,
                             String strPhoneName,
                             Integer itemSectionType,
                             String strSortByPrimary,
                             String strSortByAlternative) {

        this.index = 0L;
        this.strContactId = strContactId;
        this.strPhoneName = strPhoneName;
        this.strPhoneNumber = "";
        this.strPhoneType = "";
        this.isSelectedFlag = 0;
        this.itemSectionType = itemSectionType;
        this.favoritesFlag = 0;
        this.strSortByPrimary = strSortByPrimary;
        this.strSortByAlternative = strSortByAlternative;
    }

    /**
     * With no section type argument, itemSectionType defaults to 0, and favoritesFlag also starts
     * at 0.
     */
    public ContactsListItems(Long index,
                             String strContactId,
                             String strPhoneName,
                             String strPhoneNumber,
                             String strPhoneType,
                             Integer isSelectedFlag,
                             String strSortByPrimary,
                             String strSortByAlternative) {

        this.index = index;
        this.strContactId = strContactId;
        this.strPhoneName = strPhoneName;
        this.strPhoneNumber = strPhoneNumber;
        this.strPhoneType = strPhoneType;
        this.isSelectedFlag = isSelectedFlag;
        this.itemSectionType = 0;
        this.favoritesFlag = 0;
        this.strSortByPrimary = strSortByPrimary;
        this.strSortByAlternative = strSortByAlternative;
    }

    /**
     * Same as the previous constructor but with an explicit section type; favoritesFlag still
     * starts at 0.
     */
    public ContactsListItems(Long index,
                             String strContactId,
                             String strPhoneName,
                             String strPhoneNumber,
                             String strPhoneType,
                             Integer isSelectedFlag,
                             Integer itemSectionType,
                             String strSortByPrimary,
                             String strSortByAlternative) {
        this.index = index;
        this.strContactId = strContactId;
        this.strPhoneName = strPhoneName;
        this.strPhoneNumber = strPhoneNumber;
        this.strPhoneType = strPhoneType;
        this.isSelectedFlag = isSelectedFlag;
        this.itemSectionType = itemSectionType;
        this.favoritesFlag = 0;
        this.strSortByPrimary = strSortByPrimary;
        this.strSortByAlternative = strSortByAlternative;
    }

    /**
     * This is the only constructor that sets favoritesFlag from an argument rather than to 0.
     */
    public ContactsListItems(Long index,
                             String strContactId,
                             String strPhoneName,
                             String strPhoneNumber,
                             String strPhoneType,
                             Integer isSelectedFlag,
                             Integer itemSectionType,
                             Integer favoritesFlag,
                             String strSortByPrimary,
                             String strSortByAlternative) {

        this.index = index;
        this.strContactId = strContactId;
        this.strPhoneName = strPhoneName;
        this.strPhoneNumber = strPhoneNumber;
        this.strPhoneType = strPhoneType;
        this.isSelectedFlag = isSelectedFlag;
        this.itemSectionType = itemSectionType;
        this.favoritesFlag = favoritesFlag;
        this.strSortByPrimary = strSortByPrimary;
        this.strSortByAlternative = strSortByAlternative;
    }

    public Long getIndex() {
        return index;
    }

    public String getContactId() { return strContactId; }

    /**
     * getName and setPhoneName both work on strPhoneName.
     */
    public String getName() { return strPhoneName; }

    public String getPhoneNumber() { return strPhoneNumber; }

    public String getPhoneType() { return strPhoneType; }

    public Integer getIsSelectedFlag() {
        return isSelectedFlag;
    }


    public Integer getItemSectionType() { return itemSectionType; }

    public Integer getFavoritesFlag() { return favoritesFlag; }


    /**
     * The sort keys are fixed at construction, since no setter exists for either.
     */
    public String getStrSortByPrimary() { return strSortByPrimary; }

    public String getStrSortByAlternative() { return  strSortByAlternative; }


    public void setIndex(Long index) {
        this.index = index;
    }

    public void setContactId(String strContactId) {
        this.strContactId = strContactId;
    }

    public void setPhoneName(String strPhoneName) {
        this.strPhoneName = strPhoneName;
    }

    public void setPhoneNumber(String strPhoneNumber) {
        this.strPhoneNumber = strPhoneNumber;
    }

    public void setPhoneType(String strPhoneType) {
        this.strPhoneType = strPhoneType;
    }

    /**
     * Unlike the constructors, which default both flags to 0 where they are not given, these
     * setters store whatever Integer is passed, including null.
     */
    public void setIsSelectedFlag(Integer strIsSelectedFlag) { this.isSelectedFlag = strIsSelectedFlag; }


    public void setItemSectionType(Integer itemSectionType) { this.itemSectionType = itemSectionType; }

    public void setFavoritesFlag(Integer strFavoritesFlag) { this.favoritesFlag = strFavoritesFlag; }

}
