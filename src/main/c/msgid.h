/* Message ids: the same values as src/main/java/com/selvalor/vpdp/MsgID.java. */
#ifndef VPDP_MSGID_H
#define VPDP_MSGID_H

#define MIPX_MSG_APP_CONTROL_V5                  1
#define MIPX_MSG_ASR_CTRL                        2
#define MIPX_MSG_CALLER_ID_CTRL                  3
#define MIPX_MSG_CALL_FAIL_REPORT                4
#define MIPX_MSG_CA_RATING_REPORT                5
#define MIPX_MSG_CONNECTION_INFO_GET             6
#define MIPX_MSG_CONNECTION_OPEN                 7
#define MIPX_MSG_CONNECTION_OPEN_RESULT          8
#define MIPX_MSG_RE_CONNECTION_OPEN              9
#define MIPX_MSG_RE_CONNECTION_OPEN_RESULT       10
#define MIPX_MSG_CAPTION_DATA                    11
#define MIPX_MSG_CONNECTION_CLOSE                12
#define MIPX_MSG_CONNECTION_CLOSE_RESULT         13
#define MIPX_MSG_DO_NOT_DISTURB_CTRL             14
#define MIPX_MSG_ERROR_REPORT                    15
#define MIPX_MSG_FEATURE_CTRL                    16
#define MIPX_MSG_GET_CALL_INFO                   17
#define MIPX_MSG_GET_NUMBER_CTRL_LIST            18
#define MIPX_MSG_GET_PING_INFO                   19
#define MIPX_MSG_GET_UPDATE_CONTENT_INFO_V2      20
#define MIPX_MSG_GET_VM_INFO_V5                  21
#define MIPX_MSG_GET_VM_INFO_RESULT_V5           22
#define MIPX_MSG_GET_WEB_INFO                    23
#define MIPX_MSG_LANG_CTRL                       24
#define MIPX_MSG_PUSH_INFO_V2                    25
#define MIPX_MSG_SELECT_VOICE_PATH_V2            26
#define MIPX_MSG_SET_CALL_BACK_INFO              27
#define MIPX_MSG_SET_NUMBER_CTRL                 28
#define MIPX_MSG_SUBS_INFO_GET                   29
#define MIPX_MSG_USER_QOS_REPORT                 30
#define MIPX_MSG_VM_ITEM_CONTROL                 31
#define MIPX_MSG_VM_ITEM_GET                     32
#define MIPX_MSG_VM_ITEM_TEXT_GET                33
#define MIPX_MSG_VM_STATUS_GET                   34

#endif
