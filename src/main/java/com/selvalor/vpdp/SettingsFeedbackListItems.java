/*
 * Holds one row of the settings feedback list, made of an index, a title, detail text and a
 * selection flag, each with its own getter and setter.
 */
package com.selvalor.vpdp;

public class SettingsFeedbackListItems {

    /**
     * initDataset assigns 0 through 3 here, matching each row's position in its list.
     */
    @SuppressWarnings("unused")
    private Long index;
    private String strTitle;
    private String strDetail;
    /**
     * Always 0 for the rows that initDataset creates.
     */
    private Integer isSelectedFlag;

    public SettingsFeedbackListItems(Long index, String strTitle, String strDetail, Integer isSelectedFlag) {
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
