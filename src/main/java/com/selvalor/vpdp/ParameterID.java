/*
 * Holds the program's shared constants as static fields of one class: build-time feature flags,
 * message codes, protocol and event codes, database file and table names, and screen IDs. Each
 * group is a set of int codes whose numbers matter only as values to compare against, so different
 * groups reuse the same numbers (LoginAction_Login and OsType_iOS are both 1). Only the boolean
 * flags near the top and five message codes are final. The rest are plain statics, so any code can
 * reassign them at runtime, and every later reader sees the change.
 */
package com.selvalor.vpdp;

/**
 * 변수등 코드에서 사용하도록 정의되어 있음.
 */
public class ParameterID {


    /**
     * These final booleans are compile-time constants, so changing one takes effect only after a
     * rebuild and cannot be switched at runtime.
     */
    public static final boolean PhoneNumberFormattingTextWatcher_Use_Flag   = false;
    public static final boolean SOCKET_TCP_FLAG = true;
    public static final boolean TEXT_INPUT_DISPLAY_FALG = false;



    public static final boolean GPS_TEST_FLAG = false;
    public static final boolean E911_FLAG = true;

    public static final boolean VOICE_PATH_MSG_TX_FLAG = true;
    public static final boolean PING_INFO_MSG_TX_FLAG = true;
    public static final boolean VM_INFO_MSG_TX_FLAG = true;

    public static final boolean PUSH_SERVICE_FLAG = true;
    public static final boolean PUSH_INFO_MSG_TX_FLAG = true;

    public static final boolean MIPX_EVENT_CA_RELEASED_FALG = false ;


    /**
     * Unlike the flags, the default server port is not final, so it can be overwritten at runtime
     * and every later reader gets the new value.
     */
    static public int SYSTEM_DEFAULT_SERVER_PORT = 443;


    /**
     * These final message codes keep distinct values (200, 300, 100, 4, 5), so any of them can be
     * told apart when compared.
     */
    static public final int ACTIVATION_DELAY_MESSAGE = 200;
    static public final int ASYNC_TASK_READ_DB       = 300;

    public static final int SPLASH_DELAY_MESSAGE = 100;
    public static final int NETOWRK_ALERT_SENSITIVITY_ENABLE = 4;
    public static final int NETOWRK_ALERT_SENSITIVITY_DISABLE = 5;




    /**
     * Login and auto-login states are booleans where true means logged in or enabled, while the
     * matching actions are ints 1 and 0. OS type here codes Android as 0 and iOS as 1, the same as
     * the MIPX_OS_TYPE values below.
     */
    static public boolean LoginStatus_Login = true;
    static public boolean LoginStatus_Logout = false;
    static public boolean AutoLogin_True= true;
    static public boolean AutoLogin_False = false;
    static public int LoginAction_Login = 1;
    static public int LoginAction_Logout = 0;
    static public int OsType_iOS = 1;
    static public int OsType_Android = 0;




    /**
     * Caller ID modes are 0 for the CU number, 1 for the original number and 2 for blocked, so the
     * declaration order does not follow the numbers.
     */
    static public int MIPX_CALLER_ID_ORIGINAL_NUMBER = 1;
    static public int MIPX_CALLER_ID_CU_NUMBER  = 0;
    static public int MIPX_CALLER_ID_BLOCKED   = 2;

    static public int MIPX_BLOCK_SPAM_PHONE    = 0;
    static public int MIPX_UNBLOCK_SPAM_PHONE  = 1;

    static public int MIPX_MAX_CAPTION_DATA_LENGTH = 1024;

    /**
     * Push notice types run 0 to 5: 0 to 3 are the Android, FCM, in-house and Apple Store
     * variants, and the two debug variants take 4 and 5.
     */
    static public int MIPX_PUSH_NOTICE_TYPE_ANDROID  = 0;
    static public int MIPX_PUSH_NOTICE_TYPE_ANDROID_FCM = 1;
    static public int MIPX_PUSH_NOTICE_TYPE_INHOUSE  = 2;
    static public int MIPX_PUSH_NOTICE_TYPE_APPLE_STORE = 3;

    static public int MIPX_PUSH_NOTICE_TYPE_APPLE_STORE_DEBUG = 4;
    static public int MIPX_PUSH_NOTICE_TYPE_INHOUSE_DEBUG = 5;


    /**
     * The three ASR modes are 0, 1 and 2.
     */
    static public int MIPX_ASR_CA_PRIORITY = 0;
    static public int MIPX_ASR_CA_ONLY = 1;
    static public int MIPX_ASR_ONLY    = 2;

    static public int MIPX_PROTOCOL_VER_UDP = 1;
    static public int MIPX_PROTOCOL_VER_TCP = 2;

    static public int TCP_RX_MSG_TIMER_VALUE = 10000;


    static public int MIPX_SERVICE_TYPE_VCDP = 0;
    static public int MIPX_SERVICE_TYPE_VPDP  = 1;

    /**
     * Each protocol code combines two parts: the tens digit separates VPDP (1x) from DESK (2x),
     * and the units digit is 1 for UDP and 2 for TCP, which matches MIPX_PROTOCOL_VER_UDP and
     * MIPX_PROTOCOL_VER_TCP. For example, VPDP over TCP is 12.
     */
    static public int MIPX_PPROTOCOL_VPDP_UDP = 11;
    static public int MIPX_PPROTOCOL_VPDP_TCP = 12;
    static public int MIPX_PPROTOCOL_DESK_UDP = 21;
    static public int MIPX_PPROTOCOL_DESK_TCP = 22;

    static public int MIPX_APP_TYPE_VCDP = 0;
    static public int MIPX_APP_TYPE_VPDP = 1;
    static public int MIPX_APP_TYPE_DESK = 2;

    /**
     * Event codes run 0 to 7 with no gaps, and 0 means no event.
     */
    static public int MIPX_EVENT_NONE   = 0;
    static public int MIPX_EVENT_CA_TRYING     = 1;
    static public int MIPX_EVENT_CA_CONNECTED  = 2;
    static public int MIPX_EVENT_CA_RELEASED   = 3;
    static public int MIPX_EVENT_CU_READY      = 4;

    static public int MIPX_EVENT_CU_RECON_DATA    = 5;
    static public int MIPX_EVENT_DOC_CONNECTED  = 6;
    static public int MIPX_EVENT_DOC_DISCONNECTED  = 7;

    /**
     * Language codes are not contiguous: English is 0, Spanish 1 and Korean 10.
     */
    static public int MIPX_LANG_SPN = 1;
    static public int MIPX_LANG_ENG = 0;
    static public int MIPX_LANG_KOR = 10;

    static public int MIPX_OS_TYPE_ANDROID = 0;
    static public int MIPX_OS_TYPE_IOS     = 1;
    static public int MIPX_OS_TYPE_WINDOWS = 2;
    static public int MIPX_OS_TYPE_LINUX   = 3;

    /**
     * Data types run 0 to 11 with no gaps.
     */
    static public int MIPX_DATA_TYPE_TEXT            = 0;
    static public int MIPX_DATA_TYPE_HTML            = 1;
    static public int MIPX_DATA_TYPE_DTMF            = 2;
    static public int MIPX_DATA_TYPE_CWNT            = 3;
    static public int MIPX_DATA_TYPE_NOTY            = 4;
    static public int MIPX_DATA_TYPE_DIALOGUE        = 5;
    static public int MIPX_DATA_TYPE_TRANSCRIPT      = 6;
    static public int MIPX_DATA_TYPE_TRANSCRIPT_AVABILABLE = 7;

    static public int MIPX_DATA_TYPE_ALTERNATIVE_TEXT = 8;
    static public int MIPX_DATA_TYPE_CONTROL          = 9;
    static public int MIPX_DATA_TYPE_BT_INFO          = 10;

    static public int MIPX_DATA_TYPE_USER_INFO       = 11;


    /**
     * Network types skip values (there is no 1, 2, 4, 5, 11 or 12) and use 249 for unknown and 255
     * for no connection, so code must compare exact values rather than treat them as a range.
     */
    static public int MIPX_NW_TYPE_WIFI              = 0;
    static public int MIPX_NW_TYPE_UMTS              = 3;
    static public int MIPX_NW_TYPE_EVDO_A            = 6;
    static public int MIPX_NW_TYPE_1xRTT             = 7;
    static public int MIPX_NW_TYPE_HSDPA             = 8;
    static public int MIPX_NW_TYPE_HSUPA             = 9;
    static public int MIPX_NW_TYPE_HSPA              = 10;
    static public int MIPX_NW_TYPE_LTE               = 13;
    static public int MIPX_NW_TYPE_EHRPD             = 14;
    static public int MIPX_NW_TYPE_HSPAP = 15;
    static public int MIPX_NW_TYPE_UNKNOWN           = 249;
    static public int MIPX_NW_TYPE_NO_CONNECT        = 255;


    static public int MIPX_CUR_CALL_STATE_IDLE       = 0;  //발신, 착신이 없는 상태
    static public int MIPX_CUR_CALL_STATE_BUSY       = 1;
    /**
     * Failure uses 99, well apart from the idle state 0 and the busy state 1.
     */
    static public int MIPX_CUR_CALL_STATE_FAILURE    = 99;


    /**
     * The packet path values are not sequential: mobile is 2, wire is 3 and wifi is 128.
     */
    static public int MIPX_CUR_PKT_WIRE                 = 3;
    static public int MIPX_CUR_PKT_MOBILE               = 2;
    static public int MIPX_CUR_PKT_WIFI                 = 128;


    static public int MIPX_NW_PROVIDER_UNKNOWN         = 99;


    /**
     * Codes 1 to 5 name specific carriers, 0 is MVNO, and 99 (declared above) is unknown.
     */
    static public int MIPX_NW_PROVIDER_ATT      = 1;
    static public int MIPX_NW_PROVIDER_VERIZON  = 2;
    static public int MIPX_NW_PROVIDER_TMOBILE  = 3;
    static public int MIPX_NW_PROVIDER_SPRINT   = 4;
    static public int MIPX_NW_PROVIDER_FI_NETWORK = 5;
    static public int MIPX_NW_PROVIDER_MVNO     = 0;

    /**
     * Call types run 1 to 5 and then 7 to 11, so no call type uses 6.
     */
    static public int MIPX_CALL_TYPE_IB        = 1;
    static public int MIPX_CALL_TYPE_OB        = 2;
    static public int MIPX_CALL_TYPE_MISSED    = 3;
    static public int MIPX_CALL_TYPE_DECLINE_IB = 4;
    static public int MIPX_CALL_TYPE_VOICE_MAIL = 5;

    static public int MIPX_CALL_TYPE_FRAUD = 7;
    static public int MIPX_CALL_TYPE_SPAM_IB = 8;
    static public int MIPX_CALL_TYPE_SPAM_MISSED = 9;
    static public int MIPX_CALL_TYPE_ROBO_IB = 10;
    static public int MIPX_CALL_TYPE_ROBO_MISSED = 11;


    /**
     * App actions run 1 to 6 with no gaps.
     */
    static public int MIPX_APP_ACTION_REGISTER = 1;
    static public int MIPX_APP_ACTION_UNREGISTER = 2;
    static public int MIPX_APP_ACTION_UPDATE = 3;
    static public int MIPX_APP_ACTION_REFRESH = 4;
    static public int MIPX_APP_ACTION_VOIP_ERR = 5;

    static public int MIPX_APP_ACTION_SERVER_REQ = 6;


    // 기능확장 Code
    static public int MIPX_FEATURE_TYPE_QUERYS = 255;

    /**
     * Feature types run 1 to 14, and 255 is set apart for queries. The four CAPTION_MODE_* values
     * 0 to 3 are sub-values, not feature types, so they overlap feature numbers 1 to 3.
     */
    static public int MIPX_FEATURE_TYPE_SPAM_CALL_FILTER = 1;
    static public int MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE = 2;
    static public int MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE = 3;
    static public int MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE = 4;
    static public int MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_FLAG = 5;
    static public int MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_URL = 6;
    static public int MIPX_FEATURE_TYPE_CAPTION_MODE = 7;
    static public int MIPX_FEATURE_TYPE_CAPTION_MODE_ASR_EN = 0;
    static public int MIPX_FEATURE_TYPE_CAPTION_MODE_ASR_2ND = 1;
    static public int MIPX_FEATURE_TYPE_CAPTION_MODE_CART_PRIORITY = 2;
    static public int MIPX_FEATURE_TYPE_CAPTION_MODE_CART_ONLY = 3;


    // 방해금지(DND : Do Not Disturb) 기능.
    static public int MIPX_FEATURE_TYPE_DND = 8;

    static public int MIPX_FEATURE_TYPE_LAB_MODE = 9;
    static public int MIPX_FEATURE_TYPE_CALL_FORWARDING_SET = 10;
    static public int MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET = 11;
    static public int MIPX_FEATURE_TYPE_TTS = 12;
    static public int MIPX_FEATURE_TYPE_USER_AGE = 13;
    static public int MIPX_FEATURE_TYPE_GAID = 14;


    /**
     * There are two DND states: 0 is normal and 1 is active.
     */
    static public int MIPX_DND_NORMAL                    = 0;
    static public int MIPX_DND_DND                       = 1;

    // Web page Type
    static public int MIPX_WEB_PAGE_TYPE_BILL_INFO = 1;

    //MIPX_ACTION
    static public int MIPX_ACTION_NONE = 0;
    /**
     * Action codes run 0 to 15 with no gaps.
     */
    static public int MIPX_ACTION_CALL_RELEASE        = 1;
    static public int MIPX_ACTION_CALL_RELEASE_CNF    = 2;
    static public int MIPX_ACTION_VOTE_INFO           = 3;
    static public int MIPX_ACTION_TTS_PLAY            = 4;
    static public int MIPX_ACTION_TTS_INPUT_ING       = 5;
    static public int MIPX_ACTION_CALL_BACK           = 6;
    static public int MIPX_ACTION_ALT_TEXT_VIEWER_ON  = 7;
    static public int MIPX_ACTION_ALT_TEXT_VIEWER_OFF = 8;

    static public int MIPX_ACTION_TTS_INPUT_CANCEL    = 9;
    static public int MIPX_ACTION_TTS_PLAY_START      = 10;
    static public int MIPX_ACTION_TTS_PLAY_END        = 11;

    static public int MIPX_ACTION_TTS_EDITOR_OPEN     = 12;
    static public int MIPX_ACTION_TTS_EDITOR_CLOSE    = 13;

    static public int MIPX_ACTION_CAPTION_PLAY        = 14;
    static public int MIPX_ACTION_CAPTION_PAUSE       = 15;



    /**
     * Success is 0, and no other result code is defined here.
     */
    static public int MIPX_RESULT_SUCCESS = 0;

    /**
     * The server environments are numbered 1 to 3.
     */
    static public int MIPX_SERVER_COMMERCIAL = 1;
    static public int MIPX_SERVER_TEST_BED_USA = 2;
    static public int MIPX_SERVER_TEST_BED_KOREA = 3;


    /**
     * Two generations of file names are kept: the v2 history database with its backup, and the v1
     * sqlite file with its backup.
     */
    static public String DB_FILE_NAME = "vpdpv2_history.db";
    static public String DB_BACKUP_FILE_NAME = "vpdpv2_history_backup.db";
    static public String DB_BACKUP_V1_FILE_NAME = "innocap_db_backup.sqlite";
    static public String DB_V1_FILE_NAME = "innocap_db.sqlite";
    //---------------------------v2 table-----------------------------------------------------------------------//
    /* Call Log table name */
    static public String DB_TABLE_NAME_RECENTS = "call";
    /* Favorites table name */
    static public String DB_TABLE_NAME_FAVORITES = "favorites";
    /* Speed Dial table name */
    static public String DB_TABLE_NAME_SPEED_DIAL = "speed_dial";
    /* Voice Mail table name */
    static public String DB_TABLE_NAME_VOICE_MAIL = "voice_mail";
    /* Block List table name */
    static public String DB_TABLE_NAME_BLOCK_LIST = "block";

    /**
     * The constant name and the table name differ; the table itself is called forward_call_audio.
     */
    static public String DB_TABLE_NAME_YOUR_OTHER_VOICE = "forward_call_audio";
    //---------------------------v1 table-----------------------------------------------------------------------//
    static public String DB_BACKUP_V1_TABLE_NAME = "dialogue";

    //----------------------------------------------------------------------------------------------------------//

    //====================
    // Activity & UI ID
    //====================
    static public int ID_FAVORITES = 10000;
    /**
     * Screen IDs are grouped by ten-thousands per area (favorites 1xxxx, recents 2xxxx, contacts
     * 30000, keypad 4xxxx, voice mail 5xxxx, settings 8xxxx). Each edit mode or sub-screen is
     * offset from its parent by 1000, 100 or 10; for example, favorites edit mode is 10000 + 1000
     * = 11000.
     */
    static public int ID_FAVORITES_EDIT_MODE = 11000;
    static public int ID_RECENTS = 20000;
    static public int ID_RECENTS_EDIT_MODE = 21000;
    static public int ID_CAPTION_VIEW = 22000;

    static public int ID_SETTINGS = 80000;
    static public int ID_SETTINGS_OTHERS = 81000;
    static public int ID_COLOR_PICKER = 81100;
    static public int ID_BLOCK_LIST = 81200;
    static public int ID_BLOCK_LIST_EDIT_MODE = 81210;
    static public int ID_YOUR_OTHER_PHONE = 81400;
    static public int ID_YOUR_OTHER_PHONE_EDIT_MODE = 81410;
    /**
     * Speed dial is 81300, numerically below your other phone at 81400 even though it is declared
     * after it. Each edit mode here adds 10 to its screen ID.
     */
    static public int ID_SPEED_DIAL = 81300;
    static public int ID_SPEED_DIAL_EDIT_MODE = 81310;

    static public int ID_WEB_VIEW = 82000;

    static public int ID_VOICE_MAIL = 50000;
    static public int ID_VOICE_MAIL_EDIT_MODE = 51000;

    static public int ID_KEYPAD = 40000;
    static public int ID_KEYPAD_SPEED_DIAL = 41000;
    static public int ID_KEYPAD_SPEED_DIAL_EDIT_MODE = 41100;



    /**
     * Contacts has a single ID and no edit-mode ID.
     */
    static public int ID_CONTACTS = 30000;

}
