/*
 * Mutable row model for the Appearance settings list: an index, a title, a detail text and an
 * integer selection flag, each read and written through plain getters and setters, with no
 * validation of any value.
 */
package com.selvalor.vpdp;

/**
 * A simple class structure for list items
 */
public class SettingsAppearanceListItems {

    /**
     * initDataset assigns the indexes 0, 1 and 2.
     */
    private Long index;                 // 고유 번호
    private String strTitle;            // 제목
    private String strDetail;           // 설명
    /**
     * Boxed Integer. Every row that initDataset builds passes 0.
     */
    private Integer isSelectedFlag;

    public SettingsAppearanceListItems(Long index, String strTitle, String strDetail, Integer isSelectedFlag) {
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
