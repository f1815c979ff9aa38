/*
 * Holds the data for one settings list row: index, name, phone number, email, title, detail and a
 * selection flag, all set through the constructor. Every field has a getter. Setters exist only
 * for index, email, title, detail and the flag, so name and phone number keep their constructor
 * values.
 */
package com.selvalor.vpdp;

public class SettingsListItems {
        private Long index;
        private String strName;
        private String strPhoneNumber;
        private String strEmail;
        private String strTitle;
        private String strDetail;
        /**
         * This uses a boxed Integer rather than a boolean, so it can also hold null.
         */
        private Integer isSelectedFlag;

        /**
         * Stores each argument exactly as passed, with no checks. Because the fields are boxed
         * types, any of them can be null.
         */
        public SettingsListItems(Long index, String strName, String strPhoneNumber, String strEmail, String strTitle, String strDetail, Integer isSelectedFlag)
        {
            this.index = index;
            this.strName = strName;
            this.strPhoneNumber = strPhoneNumber;
            this.strEmail = strEmail;
            this.strTitle = strTitle;
            this.strDetail = strDetail;
            this.isSelectedFlag = isSelectedFlag;
        }

        public Long getIndex()
        {
            return this.index;
        }
        public String getStrName()
        {
            return this.strName;
        }
        public String getStrPhoneNumber()
        {
            return this.strPhoneNumber;
        }
        public String getStrEmail()
        {
            return this.strEmail;
        }
    public String getStrTitle()
    {
        return this.strTitle;
    }
    public String getStrDetail()
    {
        return this.strDetail;
    }
        public Integer getIsSelectedFlag()
        {
            return this.isSelectedFlag;
        }
        public void setIndex(Long index)
        {
            this.index = index;
        }

        public void setStrEmail(String strEmail)
        {
            this.strEmail = strEmail;
        }
    public void setStrTitle(String strTitle) { this.strTitle = strTitle; }
    public void setStrDetail(String strDetail) { this.strDetail = strDetail; }
        public void setIsSelectedFlag(Integer isSelectedFlag)
        {
            this.isSelectedFlag = isSelectedFlag;
        }
    }
