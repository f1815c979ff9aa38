/*
 * Mutable data holder for one support list row: an index, a title, a detail string and an integer
 * selection flag, each read and written through its own getter and setter.
 */
package com.selvalor.vpdp;

public class SettingsSupportListItems {

    private Long index;
    private String strTitle;
    private String strDetail;
    /**
     * The support list creates every entry with this flag set to 0 and an empty detail; all four
     * fields are boxed types, so any of them may be null.
     */
    private Integer isSelectedFlag;

    public SettingsSupportListItems(Long index,
                                    String strTitle,
                                    String strDetail,
                                    Integer isSelectedFlag) {

        this.index = index;
        this.strTitle = strTitle;
        this.strDetail = strDetail;
        this.isSelectedFlag = isSelectedFlag;
    }

    public Long getIndex() {

        return this.index;
    }

    public String getStrTitle() {

        return this.strTitle;
    }

    public String getStrDetail() {

        return this.strDetail;
    }

    public Integer getIsSelectedFlag() {

        return this.isSelectedFlag;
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
