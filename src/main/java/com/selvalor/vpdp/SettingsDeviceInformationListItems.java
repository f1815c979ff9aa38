/*
 * Holds one row of the device-information settings list: a Long index, a title, a detail string
 * and an Integer flag. Every field is read and replaced through plain getter and setter pairs with
 * no checks, so any of them may be null. The adapter in this package reads only the title and
 * detail.
 */
package com.selvalor.vpdp;

public class SettingsDeviceInformationListItems {
    private Long index;
    private String strTitle;
    private String strDetail;
    private Integer isSelectedFlag;

    public SettingsDeviceInformationListItems(Long index, String strTitle, String strDetail, Integer isSelectedFlag) {
        this.index = index;
        this.strTitle = strTitle;
        this.strDetail = strDetail;
        this.isSelectedFlag = isSelectedFlag;
    }

    public Long getIndex() {
        return index;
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
