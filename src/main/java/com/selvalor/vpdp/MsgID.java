/*
 * Public static final int ids only, with no state or methods. The values run from 1 to 34 without
 * gaps, so each one fits the frame's single id byte and none of them lands on the reserved 0 or
 * 0xFF.
 */
package com.selvalor.vpdp;

/**
 * Message ids of the app's TCP protocol (byte [2] of a frame). 0 and 0xFF are taken:
 * the SCF_CTRL frame sends 0 and a ping is 0xFF. A reply carries its request's id,
 * except where a *_RESULT id is named here. src/main/c/msgid.h holds the same values.
 */
public class MsgID {
    /**
     * Ids are numbered upward from 1. A new message would take 35, and any value up to 0xFE stays
     * clear of the two reserved ids.
     */
    public static final int MIPX_MSG_APP_CONTROL_V5                 = 1;
    public static final int MIPX_MSG_ASR_CTRL                       = 2;
    public static final int MIPX_MSG_CALLER_ID_CTRL                 = 3;
    public static final int MIPX_MSG_CALL_FAIL_REPORT               = 4;
    public static final int MIPX_MSG_CA_RATING_REPORT               = 5;
    public static final int MIPX_MSG_CONNECTION_INFO_GET            = 6;
    public static final int MIPX_MSG_CONNECTION_OPEN                = 7;
    /**
     * Each *_RESULT id is its request's id plus one: CONNECTION_OPEN 7 gives 8 here,
     * RE_CONNECTION_OPEN 9 gives 10, CONNECTION_CLOSE 12 gives 13, and GET_VM_INFO_V5 21 gives
     * GET_VM_INFO_RESULT_V5 22.
     */
    public static final int MIPX_MSG_CONNECTION_OPEN_RESULT         = 8;
    public static final int MIPX_MSG_RE_CONNECTION_OPEN             = 9;
    public static final int MIPX_MSG_RE_CONNECTION_OPEN_RESULT      = 10;
    public static final int MIPX_MSG_CAPTION_DATA                   = 11;
    public static final int MIPX_MSG_CONNECTION_CLOSE               = 12;
    public static final int MIPX_MSG_CONNECTION_CLOSE_RESULT        = 13;
    public static final int MIPX_MSG_DO_NOT_DISTURB_CTRL            = 14;
    public static final int MIPX_MSG_ERROR_REPORT                   = 15;
    public static final int MIPX_MSG_FEATURE_CTRL                   = 16;
    public static final int MIPX_MSG_GET_CALL_INFO                  = 17;
    public static final int MIPX_MSG_GET_NUMBER_CTRL_LIST           = 18;
    public static final int MIPX_MSG_GET_PING_INFO                  = 19;
    public static final int MIPX_MSG_GET_UPDATE_CONTENT_INFO_V2     = 20;
    public static final int MIPX_MSG_GET_VM_INFO_V5                 = 21;
    public static final int MIPX_MSG_GET_VM_INFO_RESULT_V5          = 22;
    public static final int MIPX_MSG_GET_WEB_INFO                   = 23;
    public static final int MIPX_MSG_LANG_CTRL                      = 24;
    public static final int MIPX_MSG_PUSH_INFO_V2                   = 25;
    public static final int MIPX_MSG_SELECT_VOICE_PATH_V2           = 26;
    public static final int MIPX_MSG_SET_CALL_BACK_INFO             = 27;
    public static final int MIPX_MSG_SET_NUMBER_CTRL                = 28;
    public static final int MIPX_MSG_SUBS_INFO_GET                  = 29;
    public static final int MIPX_MSG_USER_QOS_REPORT                = 30;
    public static final int MIPX_MSG_VM_ITEM_CONTROL                = 31;
    public static final int MIPX_MSG_VM_ITEM_GET                    = 32;
    public static final int MIPX_MSG_VM_ITEM_TEXT_GET               = 33;
    /**
     * This is the highest id in use. Java does not require constants to be distinct, so a
     * duplicate value added here would still compile, and two messages would then share one id.
     */
    public static final int MIPX_MSG_VM_STATUS_GET                  = 34;
}
