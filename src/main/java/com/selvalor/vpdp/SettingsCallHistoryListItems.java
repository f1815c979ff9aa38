/*
 * Holds one row of the call history settings list as four mutable boxed values: an id, a title, a
 * detail text and a selection flag, each with a getter and a setter. The settings fragment creates
 * every row with a flag of 0.
 */
package com.selvalor.vpdp;

public class SettingsCallHistoryListItems
{
    /**
     * The id need not equal the row's list position.
     */
    private Long index;
    private String strTitle;
    private String strDetail;
    private Integer isSelectedFlag;


    public SettingsCallHistoryListItems(Long index, String strTitle, String strDetail, Integer isSelectedFlag)
    {
        this.index = index;
        this.strTitle = strTitle;
        this.strDetail = strDetail;
        this.isSelectedFlag = isSelectedFlag;
    }


    public Long getIndex()
    { return this.index; }
    public String getStrTitle()
    { return this.strTitle; }
    public String getStrDetail()
    { return this.strDetail; }
    public Integer getIsSelectedFlag()
    { return this.isSelectedFlag; }

    public void setIndex(Long index)
    { this.index = index; }
    public void setStrTitle(String strTitle)
    { this.strTitle = strTitle; }
    public void setStrDetail(String strDetail)
    { this.strDetail = strDetail; }
    public void setIsSelectedFlag(Integer isSelectedFlag)
    { this.isSelectedFlag = isSelectedFlag; }
}
