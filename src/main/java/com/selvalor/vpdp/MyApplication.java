/*
 * Holds the app's process-wide state in one Application instance. Its public fields carry server
 * endpoints, on-screen fragments, list data, dialogs, and call, caption and voicemail values, and
 * private slots hold one object per TCP request type behind getter and setter pairs. onCreate runs
 * once per process before any activity or service is created. It overrides the default
 * registration and proxy endpoints with values saved in the "preferences" file, records device and
 * app version numbers, builds the JNILoader and registers three notification channels. Nothing
 * here creates the Tcp objects, the activation intent or the server type, so each of those getters
 * returns null until some caller has set it. The class also hands WorkManager its Configuration
 * through Configuration.Provider.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Application object shared by every screen, service and TCP request of the app: each one casts
 * getApplicationContext() to MyApplication and reads and writes these fields directly.
 */
public class MyApplication extends Application implements Configuration.Provider
{
    // Server hosts and ports (loaded in onCreate, changed by the keypad codes and the server replies)
    public boolean csSocketSslUseFlag;
    /**
     * Neither SSL flag has an initialiser and nothing in this class assigns them, so both read
     * false until another class sets them.
     */
    public boolean tbSocketSslUseFlag;
    /**
     * This is the fallback proxy host. onCreate passes it as the default of its
     * WCTSS_distribution_IP lookup, so it survives only while the "preferences" file has no such
     * key.
     */
    public String TCP_PROXY_SERVER_IP = "tb.server.example";
    /**
     * Starts at the same SYSTEM_DEFAULT_SERVER_PORT as the registration port. onCreate keeps it
     * only when no WCTSS_distribution_PORT is saved.
     */
    public int TCP_PROXY_SERVER_PORT = ParameterID.SYSTEM_DEFAULT_SERVER_PORT;
    /**
     * Fallback registration host, used on a fresh install. Once KEY_REGISTRATION_SERVER_DNS is
     * saved, every new process starts from the saved host instead.
     */
    public String TCP_REGISTRATION_SERVER_DNS = "reg.service.example";
    public int TCP_REGISTRATION_SERVER_PORT = ParameterID.SYSTEM_DEFAULT_SERVER_PORT;
    /**
     * This host and port have no initialiser, so they read null and 0 until another class assigns
     * them, and onCreate does not restore them.
     */
    public String TCP_WCTSS_SERVER_IP;
    public int TCP_WCTSS_SERVER_PORT;
    /**
     * Also null and 0 at start and never loaded from preferences here, so a value set during a run
     * is gone after the process restarts.
     */
    public String tcpHostAddress;
    public int tcpHostPort;
    /**
     * The UDP pair follows the same rule: no default value and no restore in onCreate.
     */
    public String UdpIPAddress_WCTSS_distribution;
    public int UdpPORT_WCTSS_distribution;

    // Fragments on screen: each sets itself here when it starts
    public ActivationForgotPasswordWebviewFragment activationForgotPasswordWebviewFragment;
    /**
     * Each fragment field is null until its fragment stores itself, and this class never clears
     * one. A field can therefore still point at a fragment that has left the screen, so check for
     * null and that the fragment is still added before touching its views.
     */
    public ActivationFragment activationFragment;
    public ActivationRegisterWebviewFragment activationRegisterWebviewFragment;
    public BlockListEditFragment blockListEditFragment;
    public BlockListFragment blockListFragment;
    public CaptionViewFragment captionViewFragment;
    public ContactsDetailFragment contactsDetailFragment;
    public ContactsFragment contactsFragment;
    public ContactsSyncFragment contactsSyncFragment;
    public ContactsTranscriptCaptionViewFragment contactsTranscriptCaptionViewFragment;
    public ContactsTranscriptFragment contactsTranscriptFragment;
    public ForwardCallAudioFragment forwardCallAudioFragment;
    public KeypadFragment keypadFragment;
    public LiveCaptionViewFragment liveCaptionViewFragment;
    public NewOnboardingPage002Fragment newOnboardingPage002Fragment;
    public NewOnboardingPage002PrivacyPolicyWebviewFragment newOnboardingPage002PrivacyPolicyWebviewFragment;
    public NewOnboardingPage002TermsOfServiceWebviewFragment newOnboardingPage002TermsOfServiceWebviewFragment;
    public NewOnboardingPage003ForgotPasswordWebviewFragment newOnboardingPage003ForgotPasswordWebviewFragment;
    public NewOnboardingPage003Fragment newOnboardingPage003Fragment;
    public NewOnboardingPage003RegisterWebviewFragment newOnboardingPage003RegisterWebviewFragment;
    /**
     * Typed as plain Fragment, like pages 004, 006, 010 to 012, 014, 016, 017 and 020. Callers
     * must cast to the concrete page class to reach its own members.
     */
    public Fragment newOnboardingPage004Fragment;
    public NewOnboardingPage005Fragment newOnboardingPage005Fragment;
    public Fragment newOnboardingPage006Fragment;
    public NewOnboardingPage007Fragment newOnboardingPage007Fragment;
    public NewOnboardingPage008Fragment newOnboardingPage008Fragment;
    public NewOnboardingPage009Fragment newOnboardingPage009Fragment;
    public Fragment newOnboardingPage010Fragment;
    public Fragment newOnboardingPage011Fragment;
    public Fragment newOnboardingPage012Fragment;
    public NewOnboardingPage013Fragment newOnboardingPage013Fragment;
    public Fragment newOnboardingPage014Fragment;
    public NewOnboardingPage015Fragment newOnboardingPage015Fragment;
    public Fragment newOnboardingPage016Fragment;
    public Fragment newOnboardingPage017Fragment;
    public NewOnboardingPage018Fragment newOnboardingPage018Fragment;
    public NewOnboardingPage019Fragment newOnboardingPage019Fragment;
    public Fragment newOnboardingPage020Fragment;
    public NewTestCallTryFragment newTestCallTryFragment;
    public OnboardingCaptionModesFragment onboardingCaptionModesFragment;
    public OnboardingImportantNoticeFragment onboardingImportantNoticeFragment;
    public OnboardingMyCallerIDFragment onboardingMyCallerIDFragment;
    public OnboardingPermissionFragment onboardingPermissionFragment;
    public OnboardingSelectCaptionModeFragment onboardingSelectCaptionModeFragment;
    public OnboardingSelectLanguageFragment onboardingSelectLanguageFragment;
    public OnboardingSpamCallFilteringFragment onboardingSpamCallFilteringFragment;
    public RecentsEditFragment recentsEditFragment;
    public RecentsFragment recentsFragment;
    public ServerCaptionViewFragment serverCaptionViewFragment;
    public SettingsAdvancedFeaturesFragment settingsAdvancedFeaturesFragment;
    public SettingsAppearanceCaptionScreenFragment settingsAppearanceCaptionScreenFragment;
    public SettingsAppearanceFragment settingsAppearanceFragment;
    public SettingsAsrCaptionLanguageFragment settingsAsrCaptionLanguageFragment;
    public SettingsCallHistoryAutoSaveFragment settingsCallHistoryAutoSaveFragment;
    public SettingsCallHistoryDisplayFragment settingsCallHistoryDisplayFragment;
    public SettingsCallHistoryFragment settingsCallHistoryFragment;
    public SettingsCallHistoryPeriodFragment settingsCallHistoryPeriodFragment;
    public SettingsCaptionModeFragment settingsCaptionModeFragment;
    public SettingsCaptionRatingFragment settingsCaptionRatingFragment;
    public SettingsCellularCallingModeFragment settingsCellularCallingModeFragment;
    public SettingsDefaultCaptionModeFragment settingsDefaultCaptionModeFragment;
    public SettingsDeviceInformationFragment settingsDeviceInformationFragment;
    public SettingsDialerSettingsFragment settingsDialerSettingsFragment;
    public SettingsDoNotDisturbFragment settingsDoNotDisturbFragment;
    public SettingsEnableLEDFlashForAlertsFragment settingsEnableLEDFlashForAlertsFragment;
    public SettingsEnableSpeakerModeFragment settingsEnableSpeakerModeFragment;
    public SettingsEnableTouchToneFragment settingsEnableTouchToneFragment;
    public SettingsEnableTouchVibrationFragment settingsEnableTouchVibrationFragment;
    public SettingsFeedbackFragment settingsFeedbackFragment;
    public SettingsFragment settingsFragment;
    public SettingsInboundCallCaptioningWebviewFragment settingsInboundCallCaptioningWebviewFragment;
    public SettingsLabModeFragment settingsLabModeFragment;
    public SettingsNetworkAlertSensitivityFragment settingsNetworkAlertSensitivityFragment;
    public SettingsNewsAndUpdatesWebviewFragment settingsNewsAndUpdateWebviewFragment;
    public SettingsSelvaLorFeaturesFragment settingsSelvaLorFeaturesFragment;
    public SettingsSpamCallFilteringFragment settingsSpamCallFilteringFragment;
    public SettingsSupportFragment settingsSupportFragment;
    public SettingsSupportGettingStartedUserGuideFragment settingsSupportGettingStartedUserGuideFragment;
    public SettingsTtsWebviewFragment settingsTtsWebviewFragment;
    public SettingsVerifiedAddress911WebviewFragment settingsVerifiedAddress911WebviewFragment;
    public SettingsVerifiedAddressWebviewFragment settingsVerifiedAddressWebviewFragment;
    public SettingsVerifiedDeleteYourAccountWebviewFragment settingsVerifiedDeleteYourAccountWebviewFragment;
    public SettingsVerifiedDeskViewPlusWebviewFragment settingsVerifiedDeskViewPlusWebviewFragment;
    public SettingsVerifiedEmailWebviewFragment settingsVerifiedEmailWebviewFragment;
    public SettingsVerifiedFragment settingsVerifiedFragment;
    public SettingsVerifiedTermsOfServiceWebviewFragment settingsVerifiedTermsOfServiceWebviewFragment;
    public SettingsVoiceMailPinCodeFragment settingsVoiceMailPinCodeFragment;
    public SpeedDialListEditModeFragment speedDialListEditModeFragment;
    public SpeedDialListFragment speedDialListFragment;
    public UpdateAvailableFragment updateAvailableFragment;
    public UpdateIntroduction00Fragment updateIntroduction00Fragment;
    public UpdateIntroduction07Fragment updateIntroduction07Fragment;
    public VoiceMailFragment voiceMailFragment;

    // List screens: their adapters, RecyclerViews and empty-list views
    public BlockListRecyclerViewAdapter adapter_blockList;
    /**
     * On most list screens the adapter, RecyclerView and empty view share the name after the
     * underscore, for example adapter_recents, recyclerView_recents and emptyView_recents; all of
     * them start null.
     */
    public BlockListEditRecyclerViewAdapter adapter_blockListEdit;
    public ContactsRecyclerViewAdapter adapter_contacts;
    public ContactsDetailRecyclerViewAdapter adapter_contactsDetail;
    public ContactsTranscriptRecyclerViewAdapter adapter_contactsTranscript;
    public ForwardCallAudioRecyclerViewAdapter adapter_forwardCallAudio;
    public RecentsRecyclerViewAdapter adapter_recents;
    public RecentsEditRecyclerViewAdapter adapter_recentsEdit;
    public SettingsRecyclerViewAdapter adapter_settings;
    public SettingsAdvancedFeaturesRecyclerViewAdapter adapter_settingsAdvancedFeatures;
    public SettingsAppearanceRecyclerViewAdpater adapter_settingsAppearance;
    /**
     * Held through the wildcard type, as are the caption mode and feedback adapters. Callers can
     * signal data changes but need a cast to call any method of the concrete adapter.
     */
    public RecyclerView.Adapter<?> adapter_settingsCallHistory;
    public RecyclerView.Adapter<?> adapter_settingsCaptionMode;
    public SettingsDeviceInformationRecyclerViewAdapter adapter_settingsDeviceInformation;
    public SettingsDialerSettingsRecyclerViewAdapter adapter_settingsDialerSettings;
    public RecyclerView.Adapter<?> adapter_settingsFeedback;
    public SettingsSelvaLorFeaturesRecyclerViewAdapter adapter_settingsSelvaLorFeatures;
    public SettingsSupportRecyclerViewAdapter adapter_settingsSupport;
    public SettingsVerifiedRecyclerViewAdapter adapter_settingsVerified;
    public SpeedDialListRecyclerViewAdapter adapter_speedDialList;
    public SpeedDialListEditModeRecyclerViewAdapter adapter_speedDialListEditMode;
    public VoiceMailRecyclerViewAdapter adapter_voiceMail;
    public VoiceMailEditRecyclerViewAdapter adapter_voiceMailEdit;
    public ContentLoadingProgressBar contactsFragmentProgressBar;
    public TextView emptyView_blockList;
    public TextView emptyView_blockListEdit;
    public TextView emptyView_contacts;
    public TextView emptyView_contactsDetail;
    public TextView emptyView_contactsTranscript;
    public TextView emptyView_forwardCallAudio;
    public TextView emptyView_recents;
    public TextView emptyView_recentsEdit;
    public TextView emptyView_settings;
    public TextView emptyView_settingsAdvancedFeatures;
    public TextView emptyView_settingsAppearance;
    public TextView emptyView_settingsCallHistory;
    public TextView emptyView_settingsCaptionMode;
    public TextView emptyView_settingsDeviceInformation;
    public TextView emptyView_settingsDialerSettings;
    public TextView emptyView_settingsFeedback;
    public TextView emptyView_settingsSelvaLorFeatures;
    public TextView emptyView_settingsSupport;
    public TextView emptyView_speedDialList;
    public TextView emptyView_speedDialListEditMode;
    public TextView emptyView_voiceMail;
    public TextView emptyView_voiceMailEdit;
    public RecyclerView recyclerView_blockList;
    public RecyclerView recyclerView_blockListEdit;
    public RecyclerView recyclerView_contacts;
    public RecyclerView recyclerView_contactsDetail;
    public RecyclerView recyclerView_contactsTranscript;
    public RecyclerView recyclerView_forwardCallAudio;
    public RecyclerView recyclerView_recents;
    public RecyclerView recyclerView_recentsEdit;
    public RecyclerView recyclerView_settings;
    public RecyclerView recyclerView_settingsAdvancedFeatures;
    public RecyclerView recyclerView_settingsAppearance;
    public RecyclerView recyclerView_settingsCallHistory;
    public RecyclerView recyclerView_settingsCaptionMode;
    public RecyclerView recyclerView_settingsDeviceInformation;
    public RecyclerView recyclerView_settingsDialerSettings;
    public RecyclerView recyclerView_settingsFeedback;
    public RecyclerView recyclerView_settingsSelvaLorFeatures;
    public RecyclerView recyclerView_settingsSupport;
    public RecyclerView recyclerView_speedDialList;
    public RecyclerView recyclerView_speedDialListEditMode;
    public RecyclerView recyclerView_voiceMail;
    public RecyclerView recyclerView_voiceMailEdit;

    // Data of the list screens; a null list is created and loaded by its screen
    public ArrayList<BlockListListItems> blockListListItemsArrayList;
    /**
     * A single item rather than a list, so the null-list rule above does not apply. It stays null
     * until a screen assigns the item it shows.
     */
    public RecentsListItems captionViewItem;
    public ContactsDetailListItems contactsDetailListItems;
    public ArrayList<ContactsDetailListItems> contactsDetailListItemsArrayList;
    public ArrayList<ContactsListItems> contactsListItemsArrayList;
    public ArrayList<ContactsListItems> contactsListItemsStarArrayList;
    public ContactsTranscriptListItems contactsTranscriptListItems;
    public ArrayList<ContactsTranscriptListItems> contactsTranscriptListItemsArrayList;
    public ContactsTranscriptListItems contactTranscriptCaptionViewItem;
    public ArrayList<ForwardCallAudioListItems> forwardCallAudioListItemsArrayList;
    /**
     * Defaults to 0, so it names the first position until a screen sets it, even while the
     * matching list is empty or still null.
     */
    public int forwardCallAudioSelectIndex;
    public ArrayList<RecentsListItems> recentsListItemsArrayList;
    public ArrayList<SettingsAdvancedFeaturesListItems> settingsAdvancedFeaturesListItemsArrayList;
    public ArrayList<SettingsAppearanceListItems> settingsAppearanceListItemsArrayList;
    public ArrayList<SettingsCallHistoryListItems> settingsCallHistoryListItemsArrayList;
    public ArrayList<SettingsCaptionModeListItems> settingsCaptionModeListItemsArrayList;
    /**
     * The only list created at field initialisation. It is never null, only possibly empty,
     * whereas the other lists wait for their screens to create them.
     */
    public ArrayList<SettingsDeviceInformationListItems> settingsDeviceInformationListItemsArrayList = new ArrayList<>();
    public ArrayList<SettingsDialerSettingsListItems> settingsDialerSettingsListItemsArrayList;
    public ArrayList<SettingsFeedbackListItems> settingsFeedbackListItemsArrayList;
    public ArrayList<SettingsListItems> settingsListItemsArrayList;
    public ArrayList<SettingsSelvaLorFeaturesListItems> settingsSelvaLorFeaturesListItemsArrayList;
    public ArrayList<SettingsSupportListItems> settingsSupportListItemsArrayList;
    public ArrayList<SettingsVerifiedListItems> settingsVerifiedListItemsArrayList;
    public ArrayList<SpeedDialListListItems> speedDialListListItemsArrayList;
    /**
     * Like forwardCallAudioSelectIndex, this is 0 until set.
     */
    public int speedDialListSelectIndex;
    public int voiceMailListItemPosition;
    public ArrayList<VoiceMailListItems> voiceMailListItemsArrayList;
    public VoiceMailListItems voiceMailListItemServerView;

    // Web page addresses
    public String address911URL;
    /**
     * Every address here starts null except newsAndUpdatesURL, and nothing in this class fills
     * them.
     */
    public String addressURL;
    public String deleteYourAccountURL;
    public String deskViewPlusURL;
    public String emailURL;
    public String faqsUrl;
    public String forgotPasswordURL;
    public String frequentlyAskedQuestionsURL;
    public String gettingStartedUserGuideURL;
    public String howToUseUrl;
    public String inboundCallCaptioningURL;
    /**
     * An empty string rather than null, so calling a String method on it before it is set does not
     * throw.
     */
    public String newsAndUpdatesURL = "";
    public String privavyPolicyURL;
    public String registerURL;
    public String selvalorDeskviewURL;
    public String termsOfServiceURL;
    public String ttsURL;

    // Dialogs, timers and other objects shared between screens and services
    public AlertDialog alertDialogAppUpgradeRequired;
    /**
     * Dialog fields start null, and this class neither shows, dismisses nor clears them. A stored
     * dialog stays referenced after it closes until someone overwrites the field.
     */
    public AlertDialog alertDialogGetVmInfoResult;
    public AlertDialog alertDialogNoCaptionAgent;
    public AlertDialog bcAlertDialog101;
    public AlertDialog callingProgressDialog;
    /**
     * Not created in onCreate; it stays null until another class assigns an instance.
     */
    public FirebaseAnalytics firebaseAnalytics;
    public AlertDialog gsAlertDialog101;
    public Intent iLegalAgreementViewActivity;
    public MyFirebaseMessagingService myFirebaseMessagingService;
    /**
     * This field and responseAlertDialog use the androidx.appcompat AlertDialog, while the others
     * use the platform android.app.AlertDialog. The two types are unrelated, so a dialog of one
     * kind cannot be stored in a field of the other.
     */
    public androidx.appcompat.app.AlertDialog ratingAlertDialog;
    /**
     * A java.util.Timer runs its tasks on its own background thread, so a task that dismisses
     * ratingAlertDialog has to post that work to the main thread. Once cancelled, a Timer cannot
     * schedule again and must be replaced by a new one.
     */
    public Timer ratingAlertDialogDismissTimer;
    public androidx.appcompat.app.AlertDialog responseAlertDialog;
    public AlertDialog rmAlertDialog101;
    public AlertDialog saveAlertDialog;
    public AlertDialog trunOnWiFiDialog101;
    public Toast voicemailToast;
    public MyConnection voipConnection;

    // Call quality report values (USER_QOS_REPORT)
    public String strBandwidthRx;
    /**
     * Report values are kept as strings and all start null. A report assembled before a call has
     * set them holds nulls unless its builder checks.
     */
    public String strBandwidthTx;
    public String strCallDuration;
    public String strCallIndex;
    public String strCallQuality;
    public String strJitterBufSize;
    public String strJitterMax;
    public String strJitterMin;
    public String strOutOfTime;
    public String strPacketBad;
    public String strPacketDiscard;
    public String strPacketLoss;
    public String strPacketRx;
    public String strPacketTx;
    public String strPayloadType;
    public String strRecvTimeStamp;
    public String strRtcpRx;
    public String strRtcpTx;

    // Registration, call, caption and voicemail state
    public int action = ParameterID.MIPX_ACTION_NONE;
    /**
     * action and event start at their NONE constants from ParameterID rather than the int default
     * 0; the other int and long fields in this group start at 0.
     */
    public String adminArea;
    public String appendCaptionData;
    public int appUpdateRequired;
    public String appVersion;
    public int appVersionCodeMajor;
    public int appVersionCodeMinor;
    public int appVersionCodePatch;
    public int asrControlType;
    /**
     * blockPhoneNumber, caption, featureValue and the other strings with an initialiser start
     * empty, while strings without one start null. The two groups therefore need different
     * emptiness checks.
     */
    public String blockPhoneNumber = "";
    public int blockPhoneNumberType;
    public long caConnectTimeStart;
    public String callBackDialogueBodyText;
    public int callBackDialogueViewFlag;
    public int callerIdType;
    public long callIndex;
    public int callState;
    public int callType;
    public String caption = "";
    public int captionCallDisconnect_flag;
    public String captionModeSelectionLanguageStr = "";
    public String captionUserNumber;
    public int caRatingDialogueViewFlag;
    public int caRatingScore;
    public int caReviewIndex;
    public int cellularCallingMode;
    public int channelId;
    public int connectionCloseCause;
    public int connectionService;
    public String contactsDisplayName;
    public String contactSelectContactId = "";
    public String contactsPhoneNumber;
    public int curCallState;
    public String currentAppVersion;
    public String cwntPhoneName;
    public String cwntPhoneNumber;
    public int dataType;
    public long dateTimeEnd;
    public long dateTimeStart;
    public long devIdx;
    public long dialogueDB_index;
    public int displayCaptionLen;
    public int displayDebug;
    public String docUserNumber;
    public int doNotDisturbFlag;
    public int errorReportBlock;
    public int errorReportCode;
    public String errorReportErrorMessage;
    public int event = ParameterID.MIPX_EVENT_NONE;
    public int event1;
    public int failureCause;
    public int featureType;
    public String featureValue = "";
    public int flag1;
    public long flag2;
    public String flag3;
    public int headsetPlugState;
    public int historyListMaxCount;
    public int historyListTimeRange;
    public String hwVersion;
    public int icaActivationViewFlag;
    public int icaSplashViewFlag;
    public int inCallAsrChangingFlag;
    public int inCallAsrType;
    public int inCallViewDisplayFlag;
    public String incomingActivityAnswerDecline;
    public int incomingActivityHideButtonFlag;
    public String incomingNumber;
    public String incomingNumber_orig = "";
    public int innocapActivityResumePause;
    /**
     * InnoCapCenterPhoneNunmber and innoCapCenterPhoneNunmber differ only in the case of the first
     * letter. Java names are case-sensitive, so these are two separate fields, and writing one
     * leaves the other unchanged.
     */
    public String InnoCapCenterPhoneNunmber;
    public String innoCapCenterPhoneNunmber;
    public int innoCapState;
    public String keypadExtendNumber = "";
    public String keypadTextViewPhoneName = "";
    public String keypadTextViewPhoneNumber = "";
    public int kn_tcp_APP_CONTROL_kn;
    public int labMode;
    public int language;
    public String lastCallNumber;
    public String latitude;
    public int legacyMode;
    public int legalAgreementButtonClick;
    public int liveCaptionViewTTSVisible;
    public String locality;
    public String longitude;
    public int mcc;
    public int mipxEventDocDisconnected;
    public int mnc;
    public int msgId;
    public String name;
    /**
     * Time fields like this are longs. Nothing in this class sets them or fixes their unit.
     */
    public long nearbyAlertDialogueTime;
    public int networkAlertSensitivityType;
    public int nodeId;
    public String notiString = "";
    public String nwProvider = "";
    public String originalMyPhoneNumber;
    public String originalMyPhoneNumber_MVNO;
    public int originalPhoneNumberTxFlag;
    public String osVersion;
    public int permissionCallPhoneState;
    public int permissionContactState;
    public int permissionLocationState;
    public int permissionMicrophoneState;
    public int permissionPhoneState;
    public String poi;
    public String postalCode;
    public long postNotificationAlertDialogueTime;
    public int readContact_contact_flag;
    public long recentDB_index;
    public String regid;
    public int result;
    public int rxCaptionLen;
    public int rxCaptionOrigLen;
    public int selvalorFeature911UseFlag;
    public int sockId;
    public int spamCallFiltering;
    public String spamCallFiltering_a_type;
    public String spamCallFiltering_city = "";
    public String spamCallFiltering_desc;
    public int testAddRemoveContact;
    public String tmpFlag4;
    public int trafficChannelId;
    public String ttsCaptionStr;
    public int ttsPlayTimeDuration;
    public int txFeatureCtrlChceckNum;
    public int unstableNetworkNum;
    public int userAge;
    public String userInfoType;
    public String userPassword;
    public String uuid;
    public String vM_PinCode = "";
    public int vmControl;
    public long vmIdx;
    public int vmInfo_tx_flag;
    public int vmInfoNum;
    /**
     * Fixed at 255 slots, indexes 0 to 254. An index of 255 or above, or below 0, throws
     * ArrayIndexOutOfBoundsException, so any count used to index it has to stay under 255.
     */
    public long[] vmInfoNumTimeStamp = new long[255];
    public int vmListNum;
    public int vmPageNum;
    public long vmStorageAlertDialogueTime;
    public long vmTimeStamp;
    public int voiceMailCnt;
    public String voicePhoneNumber;
    public int voicMailList_clear;
    public int voipConnection_State;

    // Flags
    public boolean applicationUpdteAvailable;
    /**
     * Every flag starts false, and this class sets none of them.
     */
    public boolean appStartFlag;
    public boolean bCallForwardingADFlag;
    public boolean bContactsAsyncTaskFlag;
    public boolean bluetoothDeviceConnectFlag;
    public boolean bSelvaLorTestCallFlag;
    public boolean callEndButton;
    public boolean headsetPluggedFlag;
    public boolean inCallActivityAutoScrollFlag;
    public boolean inCallActivitySpeakerPhoneFlag;
    public boolean incomingCallDisplayFlag;
    public boolean microphoneFlag;
    public boolean newsAndUpdatesFlag;
    public boolean notificationHeadsUpButtonAnswer;
    public boolean notificationHeadsUpButtonDecline;
    public boolean notificationHeadsUpFlag;
    public boolean queryCellularCallingMode;
    public boolean queryDND;
    public boolean queryRemoteVoicemailAccess;
    public boolean querySpamCallFilter;
    public boolean startServiceFlag;

    // One instance per TCP request type, set by whoever creates it and reused (getTcpX/setTcpX)
    private TcpAppControl tcpAppControl;
    /**
     * Each request slot starts null, and nothing in this class creates its object. The getter
     * returns whatever the last setter stored, null included, and a new set replaces the old
     * reference without touching the old object.
     */
    private TcpAsrCtrl tcpAsrCtrl;
    private TcpCallerIdCtrl tcpCallerIdCtrl;
    private TcpCallFailReport tcpCallFailReport;
    private TcpCaRatingReport tcpCaRatingReport;
    private TcpConnectionInfoGet tcpConnectionInfoGet;
    private TcpConnectionOpen tcpConnectionOpen;
    private TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl;
    private TcpErrorReport tcpErrorReport;
    private TcpFeatureCtrl tcpFeatureCtrl;
    private TcpGetCallInfo tcpGetCallInfo;
    private TcpGetNumberCtrlList tcpGetNumberCtrlList;
    private TcpGetPingInfo tcpGetPingInfo;
    private TcpGetUpdateContentInfo tcpGetUpdateContentInfo;
    private TcpGetVmInfo tcpGetVmInfo;
    private TcpGetWebInfo tcpGetWebInfo;
    private TcpLangCtrl tcpLangCtrl;
    private TcpPushInfo tcpPushInfo;
    /**
     * The one request type here with no constant in MsgID; the MsgID comment gives its frame the
     * id 0.
     */
    private TcpSCFCtrl tcpSCFCtrl;
    private TcpSelectVoicePath tcpSelectVoicePath;
    private TcpSetCallBackInfo tcpSetCallBackInfo;
    private TcpSetNumberCtrl tcpSetNumberCtrl;
    private TcpSubsInfoGet tcpSubsInfoGet;
    private TcpUserQosReport tcpUserQosReport;
    private TcpVmItemControl tcpVmItemControl;
    private TcpVmItemGet tcpVmItemGet;
    private TcpVmItemTextGet tcpVmItemTextGet;
    private TcpVmStatusGet tcpVmStatusGet;

    // Native decoder of the server replies
    private JNILoader jniLoader;

    // Intent that restarts ActivationActivity, kept by TcpAppControl
    private Intent intentActivationActivity;

    // "" or "TB": the registration server the last APP_CONTROL reply came from
    private String serverType;

    /**
     * Runs once per process on the main thread, before any activity, service or broadcast receiver
     * is created. The values it loads are therefore in place before those components read them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Uses one private preferences file named "preferences". The reads below only fill fields;
        // nothing is written back here.
        SharedPreferences sharedPref = getSharedPreferences("preferences", MODE_PRIVATE);

        // 등록 서버: ActivationFragment 와 keypad code 가 KEY_REGISTRATION_SERVER_DNS 에 저장한 값
        TCP_REGISTRATION_SERVER_DNS = sharedPref.getString("KEY_REGISTRATION_SERVER_DNS", TCP_REGISTRATION_SERVER_DNS);
        // Each getString and getInt call uses the field's current value as its default, so a
        // missing key leaves the initialiser's value in place. With no saved port, for example,
        // TCP_REGISTRATION_SERVER_PORT stays SYSTEM_DEFAULT_SERVER_PORT.
        TCP_REGISTRATION_SERVER_PORT = sharedPref.getInt("KEY_REGISTRATION_SERVER_PORT", TCP_REGISTRATION_SERVER_PORT);

        // Proxy server saved from the APP_CONTROL reply, read as TcpGetCallInfo reloads it
        TCP_PROXY_SERVER_IP = sharedPref.getString("WCTSS_distribution_IP", TCP_PROXY_SERVER_IP);
        // The proxy uses the same pattern: a saved WCTSS_distribution_PORT replaces the default,
        // and a missing one keeps it.
        TCP_PROXY_SERVER_PORT = sharedPref.getInt("WCTSS_distribution_PORT", TCP_PROXY_SERVER_PORT);

        // Versions sent to the server (APP_CONTROL, CONNECTION_INFO_GET) and shown by UpdateAvailableFragment
        hwVersion = Build.MODEL;
        // Build.MODEL and Build.VERSION.RELEASE are set before the try block, so they are filled
        // even if the version lookup below fails.
        osVersion = Build.VERSION.RELEASE;
        try {
            // Flags value 0 asks only for the basic PackageInfo. The lookup is for this app's own
            // package, but NameNotFoundException is a checked exception and so is caught below.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A package built without a versionName yields null here. In that case appVersion and
            // currentAppVersion stay null and the three version numbers stay 0.
            if (versionName != null) {
                appVersion = versionName;
                currentAppVersion = versionName;
                // The string is cut down to its digit runs. "v2.10.3-beta" loses the leading "v"
                // and becomes "2.10.3-beta"; splitting on each run of non-digits then gives ["2",
                // "10", "3"], because Java drops the trailing empty string that follows "beta".
                String[] parts = versionName.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
                // Only parts[0] can be empty. A name with no digits, such as "beta", becomes ""
                // and splits to [""], and the length check turns that into Major 0 instead of a
                // NumberFormatException.
                appVersionCodeMajor = parts.length > 0 && parts[0].length() > 0 ? Integer.parseInt(parts[0]) : 0;
                // Later entries are never empty, since each one lies between two non-digit runs. A
                // missing part just leaves 0, so "7" gives 7.0.0 and "4.1" gives 4.1.0.
                appVersionCodeMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                appVersionCodePatch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            Log.d("MyApplication", "versionName : " + e);
        }

        // Built once here and never replaced, since there is no setter. Components created after
        // onCreate therefore always get the same non-null instance from getJniLoader.
        jniLoader = new JNILoader();

        // Called on every start so the channels exist before the first notification is posted.
        // Creating a channel that already exists does not reset the user's settings for it.
        createNotificationChannels();
    }

    // WorkManager (BackupWorker) is initialised on demand from here: the build merges no library
    // manifest, so WorkManager's own start-up provider is not there.
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A default Configuration with no custom executor or worker factory, so WorkManager builds
        // each worker by reflection from its class name.
        return new Configuration.Builder().build();
    }

    // The channels the call (default_notification_channel_id), ringing-call (..._id1) and
    // voicemail (..._id_vm1) notifications are posted to.
    private void createNotificationChannels() {
        // getSystemService can return null; the next line checks for that, so channel creation is
        // skipped instead of throwing.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 (API 26). Below that the method returns without doing
        // anything, and notifications need no channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || nm == null) return;
        // Once a channel exists, its importance follows the user's settings. Changing
        // IMPORTANCE_HIGH here later has no effect on devices where the channel was already
        // created.
        nm.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id),
                getString(R.string.notification_channel_calls), NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id1),
                getString(R.string.notification_channel_incoming_call), NotificationManager.IMPORTANCE_HIGH));
        // IMPORTANCE_DEFAULT plays sound but shows no heads-up pop-up, so voicemail alerts rank
        // below the two call channels that use IMPORTANCE_HIGH.
        nm.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id_vm1),
                getString(R.string.notification_channel_voicemail), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Returns null only if called before onCreate has run.
     */
    public JNILoader getJniLoader() {
        return jniLoader;
    }

    /**
     * Null until setIntentActivationActivity is first called; nothing in this class creates the
     * intent.
     */
    public Intent getIntentActivationActivity() {
        return intentActivationActivity;
    }

    public void setIntentActivationActivity(Intent intentActivationActivity) {
        this.intentActivationActivity = intentActivationActivity;
    }

    /**
     * The field starts null rather than "" or "TB", so a check made before the first APP_CONTROL
     * reply sees null. Passing null here also clears it.
     */
    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    /**
     * Returns the stored value as it is. Compare it with equals, because == on Strings tests
     * identity, not content.
     */
    public String getServerType() {
        return serverType;
    }

    public TcpAppControl getTcpAppControl() {
        return tcpAppControl;
    }

    /**
     * No checks are made. A second call replaces the first instance here, and null empties the
     * slot, so the next getTcpAppControl returns null.
     */
    public void setTcpAppControl(TcpAppControl tcpAppControl) {
        this.tcpAppControl = tcpAppControl;
    }

    public TcpAsrCtrl getTcpAsrCtrl() {
        return tcpAsrCtrl;
    }

    public void setTcpAsrCtrl(TcpAsrCtrl tcpAsrCtrl) {
        this.tcpAsrCtrl = tcpAsrCtrl;
    }

    public TcpCallerIdCtrl getTcpCallerIdCtrl() {
        return tcpCallerIdCtrl;
    }

    public void setTcpCallerIdCtrl(TcpCallerIdCtrl tcpCallerIdCtrl) {
        this.tcpCallerIdCtrl = tcpCallerIdCtrl;
    }

    public TcpCallFailReport getTcpCallFailReport() {
        return tcpCallFailReport;
    }

    public void setTcpCallFailReport(TcpCallFailReport tcpCallFailReport) {
        this.tcpCallFailReport = tcpCallFailReport;
    }

    public TcpCaRatingReport getTcpCaRatingReport() {
        return tcpCaRatingReport;
    }

    public void setTcpCaRatingReport(TcpCaRatingReport tcpCaRatingReport) {
        this.tcpCaRatingReport = tcpCaRatingReport;
    }

    public TcpConnectionInfoGet getTcpConnectionInfoGet() {
        return tcpConnectionInfoGet;
    }

    public void setTcpConnectionInfoGet(TcpConnectionInfoGet tcpConnectionInfoGet) {
        this.tcpConnectionInfoGet = tcpConnectionInfoGet;
    }

    public TcpConnectionOpen getTcpConnectionOpen() {
        return tcpConnectionOpen;
    }

    public void setTcpConnectionOpen(TcpConnectionOpen tcpConnectionOpen) {
        this.tcpConnectionOpen = tcpConnectionOpen;
    }

    public TcpDoNotDisturbCtrl getTcpDoNotDisturbCtrl() {
        return tcpDoNotDisturbCtrl;
    }

    public void setTcpDoNotDisturbCtrl(TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl) {
        this.tcpDoNotDisturbCtrl = tcpDoNotDisturbCtrl;
    }

    public TcpErrorReport getTcpErrorReport() {
        return tcpErrorReport;
    }

    public void setTcpErrorReport(TcpErrorReport tcpErrorReport) {
        this.tcpErrorReport = tcpErrorReport;
    }

    public TcpFeatureCtrl getTcpFeatureCtrl() {
        return tcpFeatureCtrl;
    }

    public void setTcpFeatureCtrl(TcpFeatureCtrl tcpFeatureCtrl) {
        this.tcpFeatureCtrl = tcpFeatureCtrl;
    }

    public TcpGetCallInfo getTcpGetCallInfo() {
        return tcpGetCallInfo;
    }

    public void setTcpGetCallInfo(TcpGetCallInfo tcpGetCallInfo) {
        this.tcpGetCallInfo = tcpGetCallInfo;
    }

    public TcpGetNumberCtrlList getTcpGetNumberCtrlList() {
        return tcpGetNumberCtrlList;
    }

    public void setTcpGetNumberCtrlList(TcpGetNumberCtrlList tcpGetNumberCtrlList) {
        this.tcpGetNumberCtrlList = tcpGetNumberCtrlList;
    }

    public TcpGetPingInfo getTcpGetPingInfo() {
        return tcpGetPingInfo;
    }

    public void setTcpGetPingInfo(TcpGetPingInfo tcpGetPingInfo) {
        this.tcpGetPingInfo = tcpGetPingInfo;
    }

    public TcpGetUpdateContentInfo getTcpGetUpdateContentInfo() {
        return tcpGetUpdateContentInfo;
    }

    public void setTcpGetUpdateContentInfo(TcpGetUpdateContentInfo tcpGetUpdateContentInfo) {
        this.tcpGetUpdateContentInfo = tcpGetUpdateContentInfo;
    }

    public TcpGetVmInfo getTcpGetVmInfo() {
        return tcpGetVmInfo;
    }

    public void setTcpGetVmInfo(TcpGetVmInfo tcpGetVmInfo) {
        this.tcpGetVmInfo = tcpGetVmInfo;
    }

    public TcpGetWebInfo getTcpGetWebInfo() {
        return tcpGetWebInfo;
    }

    public void setTcpGetWebInfo(TcpGetWebInfo tcpGetWebInfo) {
        this.tcpGetWebInfo = tcpGetWebInfo;
    }

    public TcpLangCtrl getTcpLangCtrl() {
        return tcpLangCtrl;
    }

    public void setTcpLangCtrl(TcpLangCtrl tcpLangCtrl) {
        this.tcpLangCtrl = tcpLangCtrl;
    }

    public TcpPushInfo getTcpPushInfo() {
        return tcpPushInfo;
    }

    public void setTcpPushInfo(TcpPushInfo tcpPushInfo) {
        this.tcpPushInfo = tcpPushInfo;
    }

    public TcpSCFCtrl getTcpSCFCtrl() {
        return tcpSCFCtrl;
    }

    public void setTcpSCFCtrl(TcpSCFCtrl tcpSCFCtrl) {
        this.tcpSCFCtrl = tcpSCFCtrl;
    }

    public TcpSelectVoicePath getTcpSelectVoicePath() {
        return tcpSelectVoicePath;
    }

    public void setTcpSelectVoicePath(TcpSelectVoicePath tcpSelectVoicePath) {
        this.tcpSelectVoicePath = tcpSelectVoicePath;
    }

    public TcpSetCallBackInfo getTcpSetCallBackInfo() {
        return tcpSetCallBackInfo;
    }

    public void setTcpSetCallBackInfo(TcpSetCallBackInfo tcpSetCallBackInfo) {
        this.tcpSetCallBackInfo = tcpSetCallBackInfo;
    }

    public TcpSetNumberCtrl getTcpSetNumberCtrl() {
        return tcpSetNumberCtrl;
    }

    public void setTcpSetNumberCtrl(TcpSetNumberCtrl tcpSetNumberCtrl) {
        this.tcpSetNumberCtrl = tcpSetNumberCtrl;
    }

    public TcpSubsInfoGet getTcpSubsInfoGet() {
        return tcpSubsInfoGet;
    }

    public void setTcpSubsInfoGet(TcpSubsInfoGet tcpSubsInfoGet) {
        this.tcpSubsInfoGet = tcpSubsInfoGet;
    }

    public TcpUserQosReport getTcpUserQosReport() {
        return tcpUserQosReport;
    }

    public void setTcpUserQosReport(TcpUserQosReport tcpUserQosReport) {
        this.tcpUserQosReport = tcpUserQosReport;
    }

    public TcpVmItemControl getTcpVmItemControl() {
        return tcpVmItemControl;
    }

    public void setTcpVmItemControl(TcpVmItemControl tcpVmItemControl) {
        this.tcpVmItemControl = tcpVmItemControl;
    }

    public TcpVmItemGet getTcpVmItemGet() {
        return tcpVmItemGet;
    }

    public void setTcpVmItemGet(TcpVmItemGet tcpVmItemGet) {
        this.tcpVmItemGet = tcpVmItemGet;
    }

    public TcpVmItemTextGet getTcpVmItemTextGet() {
        return tcpVmItemTextGet;
    }

    public void setTcpVmItemTextGet(TcpVmItemTextGet tcpVmItemTextGet) {
        this.tcpVmItemTextGet = tcpVmItemTextGet;
    }

    public TcpVmStatusGet getTcpVmStatusGet() {
        return tcpVmStatusGet;
    }

    /**
     * The last setter. Like all the others, it only stores the reference and does not start, stop
     * or check the request object.
     */
    public void setTcpVmStatusGet(TcpVmStatusGet tcpVmStatusGet) {
        this.tcpVmStatusGet = tcpVmStatusGet;
    }
}
