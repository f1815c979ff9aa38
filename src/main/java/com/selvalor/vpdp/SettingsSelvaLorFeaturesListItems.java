/*
 * Carries one row's index, title, detail and selection flag as given at construction. There are no
 * setters, so a row never changes, and only the title and detail can be read back.
 */
package com.selvalor.vpdp;

/**
 * Plain holder for one row of the SelvaLorFeatures settings list. Fields are boxed and may be null.
 */
public class SettingsSelvaLorFeaturesListItems {
    private Long index;
    private String strTitle;
    private String strDetail;
    private Integer isSelectedFlag;

    public SettingsSelvaLorFeaturesListItems(Long index, String strTitle, String strDetail, Integer isSelectedFlag) {
        this.index = index;
        this.strTitle = strTitle;
        this.strDetail = strDetail;
        this.isSelectedFlag = isSelectedFlag;
    }

    public String getStrTitle() {
        return this.strTitle;
    }

    public String getStrDetail() {
        return this.strDetail;
    }
}
