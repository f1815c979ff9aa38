/*
 * Mutable row model for the caption-mode settings list, holding an index, title, detail text and
 * selection flag. The constructor sets all four, and the getters and setters read and replace them
 * individually.
 */
package com.selvalor.vpdp;

public class SettingsCaptionModeListItems
{
    /**
     * initDataset assigns 0 to 3, matching each row's position in the list.
     */
    private Long index;

    private String strTitle;
    /**
     * Text shown for the setting's current value, such as "AI - EN" or "Enabled".
     */
    private String strDetail;
    /**
     * Boxed Integer, so it can hold null; the rows built in initDataset all pass 0.
     */
    private Integer isSelectedFlag;

    public SettingsCaptionModeListItems(Long index,
                                        final String strTitle,
                                        final String strDetail,
                                        final Integer isSelectedFlag) {

        this.index = index;

        this.strTitle = strTitle;
        this.strDetail = strDetail;
        this.isSelectedFlag = isSelectedFlag;
    }

    /**
     * Below are the getters
     */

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

    /**
     * Below are the setters
     */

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
