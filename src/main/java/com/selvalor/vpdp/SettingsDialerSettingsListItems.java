/*
 * Holds one row of the dialer settings list: an index, a title, a detail text and a selection
 * flag, each with a getter and setter.
 */
package com.selvalor.vpdp;

public class SettingsDialerSettingsListItems {

    /**
     * These defaults are always overwritten by the constructor, which stores whatever it receives,
     * including null.
     */
    private Long index = 0L;
    private String strTitle = "";
    private String strDetail = "";
    /**
     * initDataset always passes 0 here.
     */
    private Integer isSelectedFlag = 0;

    public SettingsDialerSettingsListItems(Long _index, String _strTitle, String _strDetail, Integer _isSelectedFlag) {
        this.index = _index;
        this.strTitle = _strTitle;
        this.strDetail = _strDetail;
        this.isSelectedFlag = _isSelectedFlag;
    }

    public Long getIndex() {
        return (index);
    }

    public String getStrTitle() {
        return (strTitle);
    }

    public String getStrDetail() {
        return (strDetail);
    }

    public Integer getIsSelectedFlag() {
        return (isSelectedFlag);
    }

    public void setIndex(Long _index) {
        this.index = _index;
    } // public void setIndex(Long _index)

    public void setStrTitle(String _strTitle) {
        this.strTitle = _strTitle;
    } // public void setStrTitle(String _strTitle)

    public void setStrDetail(String _strDetail) {
        this.strDetail = _strDetail;
    } // public void setStrDetail(String _strDetail)

    public void setIsSelectedFlag(Integer _isSelectedFlag) {
        this.isSelectedFlag = _isSelectedFlag;
    } // public void setIsSelectedFlag(Integer _isSelectedFlag)
}
