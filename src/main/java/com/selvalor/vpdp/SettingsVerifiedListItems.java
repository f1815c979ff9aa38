/*
 * Holds one row of the verified-settings list: an index, a name, a phone number, an email, title
 * and detail text, and a selection flag. Name and phone number are fixed when the row is built;
 * the other fields have setters, which is how clickCommit replaces the email of the first row.
 */
package com.selvalor.vpdp;

public class SettingsVerifiedListItems {

    /**
     * Index and flag are boxed types, so they may be null, and unboxing a null one into long or
     * int throws.
     */
    private Long index;
    private String strName;
    private String strPhoneNumber;
    private String strEmail;
    private String strTitle;
    private String strDetail;
    private Integer isSelectedFlag;

    public SettingsVerifiedListItems(Long index, String strName, String strPhoneNumber, String strEmail, String strTitle, String strDetail, Integer isSelectedFlag) {
        this.index = index;
        this.strName = strName;
        this.strPhoneNumber = strPhoneNumber;
        this.strEmail = strEmail;
        this.strTitle = strTitle;
        this.strDetail = strDetail;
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

    public String getStrEmail() {
        return strEmail;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public String getStrDetail() {
        return strDetail;
    }

    public Integer getIsSelectedFlag() {
        return isSelectedFlag;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setStrEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public void setStrDetail(String strDetail) {
        this.strDetail = strDetail;
    }

    public void setIsSelectedFlag(Integer isSelectedFlag) {
        this.isSelectedFlag = isSelectedFlag;
    }

}
