package com.selvalor.vpdp;

import android.app.Application;
import android.content.Intent;

public class MyApplication extends Application
{
    public ZZ InnoCapCenterPhoneNunmber;
    public ZZ TCP_PROXY_SERVER_IP;
    public ZZ TCP_PROXY_SERVER_PORT;
    public ZZ TCP_REGISTRATION_SERVER_DNS;
    public ZZ TCP_REGISTRATION_SERVER_PORT;
    public ZZ TCP_WCTSS_SERVER_IP;
    public ZZ TCP_WCTSS_SERVER_PORT;
    public ZZ UdpIPAddress_WCTSS_distribution;
    public ZZ UdpPORT_WCTSS_distribution;
    public ZZ action;
    public ZZ activationForgotPasswordWebviewFragment;
    public ZZ activationFragment;
    public ZZ activationRegisterWebviewFragment;
    public ZZ adapter_blockList;
    public ZZ adapter_blockListEdit;
    public ZZ adapter_contacts;
    public ZZ adapter_contactsDetail;
    public ZZ adapter_contactsTranscript;
    public ZZ adapter_forwardCallAudio;
    public ZZ adapter_recents;
    public ZZ adapter_recentsEdit;
    public ZZ adapter_settings;
    public ZZ adapter_settingsAdvancedFeatures;
    public ZZ adapter_settingsAppearance;
    public ZZ adapter_settingsCallHistory;
    public ZZ adapter_settingsCaptionMode;
    public ZZ adapter_settingsDeviceInformation;
    public ZZ adapter_settingsDialerSettings;
    public ZZ adapter_settingsFeedback;
    public ZZ adapter_settingsSelvaLorFeatures;
    public ZZ adapter_settingsSupport;
    public ZZ adapter_settingsVerified;
    public ZZ adapter_speedDialList;
    public ZZ adapter_speedDialListEditMode;
    public ZZ adapter_voiceMail;
    public ZZ adapter_voiceMailEdit;
    public ZZ address911URL;
    public ZZ addressURL;
    public ZZ adminArea;
    public ZZ alertDialogAppUpgradeRequired;
    public ZZ alertDialogGetVmInfoResult;
    public ZZ alertDialogNoCaptionAgent;
    public ZZ appStartFlag;
    public ZZ appUpdateRequired;
    public ZZ appVersion;
    public ZZ appVersionCodeMajor;
    public ZZ appVersionCodeMinor;
    public ZZ appVersionCodePatch;
    public ZZ appendCaptionData;
    public ZZ applicationUpdteAvailable;
    public ZZ asrControlType;
    public ZZ bCallForwardingADFlag;
    public ZZ bContactsAsyncTaskFlag;
    public ZZ bSelvaLorTestCallFlag;
    public ZZ bcAlertDialog101;
    public ZZ blockListEditFragment;
    public ZZ blockListFragment;
    public ZZ blockListListItemsArrayList;
    public ZZ blockPhoneNumber;
    public ZZ blockPhoneNumberType;
    public ZZ bluetoothDeviceConnectFlag;
    public ZZ caConnectTimeStart;
    public ZZ caRatingDialogueViewFlag;
    public ZZ caRatingScore;
    public ZZ caReviewIndex;
    public ZZ callBackDialogueBodyText;
    public ZZ callBackDialogueViewFlag;
    public ZZ callEndButton;
    public ZZ callIndex;
    public ZZ callState;
    public ZZ callType;
    public ZZ callerIdType;
    public ZZ callingProgressDialog;
    public ZZ caption;
    public ZZ captionCallDisconnect_flag;
    public ZZ captionModeSelectionLanguageStr;
    public ZZ captionUserNumber;
    public ZZ captionViewFragment;
    public ZZ captionViewItem;
    public ZZ cellularCallingMode;
    public ZZ channelId;
    public ZZ connectionCloseCause;
    public ZZ connectionService;
    public ZZ contactSelectContactId;
    public ZZ contactTranscriptCaptionViewItem;
    public ZZ contactsDetailFragment;
    public ZZ contactsDetailListItems;
    public ZZ contactsDetailListItemsArrayList;
    public ZZ contactsDisplayName;
    public ZZ contactsFragment;
    public ZZ contactsFragmentProgressBar;
    public ZZ contactsListItemsArrayList;
    public ZZ contactsListItemsStarArrayList;
    public ZZ contactsPhoneNumber;
    public ZZ contactsSyncFragment;
    public ZZ contactsTranscriptCaptionViewFragment;
    public ZZ contactsTranscriptFragment;
    public ZZ contactsTranscriptListItems;
    public ZZ contactsTranscriptListItemsArrayList;
    public ZZ csSocketSslUseFlag;
    public ZZ curCallState;
    public ZZ currentAppVersion;
    public ZZ cwntPhoneName;
    public ZZ cwntPhoneNumber;
    public ZZ dataType;
    public ZZ dateTimeEnd;
    public ZZ dateTimeStart;
    public ZZ deleteYourAccountURL;
    public ZZ deskViewPlusURL;
    public ZZ devIdx;
    public ZZ dialogueDB_index;
    public ZZ displayCaptionLen;
    public ZZ displayDebug;
    public ZZ doNotDisturbFlag;
    public ZZ docUserNumber;
    public ZZ emailURL;
    public ZZ emptyView_blockList;
    public ZZ emptyView_blockListEdit;
    public ZZ emptyView_contacts;
    public ZZ emptyView_contactsDetail;
    public ZZ emptyView_contactsTranscript;
    public ZZ emptyView_forwardCallAudio;
    public ZZ emptyView_recents;
    public ZZ emptyView_recentsEdit;
    public ZZ emptyView_settings;
    public ZZ emptyView_settingsAdvancedFeatures;
    public ZZ emptyView_settingsAppearance;
    public ZZ emptyView_settingsCallHistory;
    public ZZ emptyView_settingsCaptionMode;
    public ZZ emptyView_settingsDeviceInformation;
    public ZZ emptyView_settingsDialerSettings;
    public ZZ emptyView_settingsFeedback;
    public ZZ emptyView_settingsSelvaLorFeatures;
    public ZZ emptyView_settingsSupport;
    public ZZ emptyView_speedDialList;
    public ZZ emptyView_speedDialListEditMode;
    public ZZ emptyView_voiceMail;
    public ZZ emptyView_voiceMailEdit;
    public ZZ errorReportBlock;
    public ZZ errorReportCode;
    public ZZ errorReportErrorMessage;
    public ZZ event;
    public ZZ event1;
    public ZZ failureCause;
    public ZZ faqsUrl;
    public ZZ featureType;
    public ZZ featureValue;
    public ZZ firebaseAnalytics;
    public ZZ flag1;
    public ZZ flag2;
    public ZZ flag3;
    public ZZ forgotPasswordURL;
    public ZZ forwardCallAudioFragment;
    public ZZ forwardCallAudioListItemsArrayList;
    public ZZ forwardCallAudioSelectIndex;
    public ZZ frequentlyAskedQuestionsURL;
    public ZZ gettingStartedUserGuideURL;
    public ZZ gsAlertDialog101;
    public ZZ headsetPlugState;
    public ZZ headsetPluggedFlag;
    public ZZ historyListMaxCount;
    public ZZ historyListTimeRange;
    public ZZ howToUseUrl;
    public ZZ hwVersion;
    public ZZ iLegalAgreementViewActivity;
    public ZZ icaActivationViewFlag;
    public ZZ icaSplashViewFlag;
    public ZZ inCallActivityAutoScrollFlag;
    public ZZ inCallActivitySpeakerPhoneFlag;
    public ZZ inCallAsrChangingFlag;
    public ZZ inCallAsrType;
    public ZZ inCallViewDisplayFlag;
    public ZZ inboundCallCaptioningURL;
    public ZZ incomingActivityAnswerDecline;
    public ZZ incomingActivityHideButtonFlag;
    public ZZ incomingCallDisplayFlag;
    public ZZ incomingNumber;
    public ZZ incomingNumber_orig;
    public ZZ innoCapCenterPhoneNunmber;
    public ZZ innoCapState;
    public ZZ innocapActivityResumePause;
    public ZZ keypadExtendNumber;
    public ZZ keypadFragment;
    public ZZ keypadTextViewPhoneName;
    public ZZ keypadTextViewPhoneNumber;
    public ZZ kn_tcp_APP_CONTROL_kn;
    public ZZ labMode;
    public ZZ language;
    public ZZ lastCallNumber;
    public ZZ latitude;
    public ZZ legacyMode;
    public ZZ legalAgreementButtonClick;
    public ZZ liveCaptionViewFragment;
    public ZZ liveCaptionViewTTSVisible;
    public ZZ locality;
    public ZZ longitude;
    public ZZ mcc;
    public ZZ microphoneFlag;
    public ZZ mipxEventDocDisconnected;
    public ZZ mnc;
    public ZZ msgId;
    public ZZ myFirebaseMessagingService;
    public ZZ name;
    public ZZ nearbyAlertDialogueTime;
    public ZZ networkAlertSensitivityType;
    public ZZ newOnboardingPage002Fragment;
    public ZZ newOnboardingPage002PrivacyPolicyWebviewFragment;
    public ZZ newOnboardingPage002TermsOfServiceWebviewFragment;
    public ZZ newOnboardingPage003ForgotPasswordWebviewFragment;
    public ZZ newOnboardingPage003Fragment;
    public ZZ newOnboardingPage003RegisterWebviewFragment;
    public ZZ newOnboardingPage004Fragment;
    public ZZ newOnboardingPage005Fragment;
    public ZZ newOnboardingPage006Fragment;
    public ZZ newOnboardingPage007Fragment;
    public ZZ newOnboardingPage008Fragment;
    public ZZ newOnboardingPage009Fragment;
    public ZZ newOnboardingPage010Fragment;
    public ZZ newOnboardingPage011Fragment;
    public ZZ newOnboardingPage012Fragment;
    public ZZ newOnboardingPage013Fragment;
    public ZZ newOnboardingPage014Fragment;
    public ZZ newOnboardingPage015Fragment;
    public ZZ newOnboardingPage016Fragment;
    public ZZ newOnboardingPage017Fragment;
    public ZZ newOnboardingPage018Fragment;
    public ZZ newOnboardingPage019Fragment;
    public ZZ newOnboardingPage020Fragment;
    public ZZ newTestCallTryFragment;
    public ZZ newsAndUpdatesFlag;
    public ZZ newsAndUpdatesURL;
    public ZZ nodeId;
    public ZZ notiString;
    public ZZ notificationHeadsUpButtonAnswer;
    public ZZ notificationHeadsUpButtonDecline;
    public ZZ notificationHeadsUpFlag;
    public ZZ nwProvider;
    public ZZ onboardingCaptionModesFragment;
    public ZZ onboardingImportantNoticeFragment;
    public ZZ onboardingMyCallerIDFragment;
    public ZZ onboardingPermissionFragment;
    public ZZ onboardingSelectCaptionModeFragment;
    public ZZ onboardingSelectLanguageFragment;
    public ZZ onboardingSpamCallFilteringFragment;
    public ZZ originalMyPhoneNumber;
    public ZZ originalMyPhoneNumber_MVNO;
    public ZZ originalPhoneNumberTxFlag;
    public ZZ osVersion;
    public ZZ permissionCallPhoneState;
    public ZZ permissionContactState;
    public ZZ permissionLocationState;
    public ZZ permissionMicrophoneState;
    public ZZ permissionPhoneState;
    public ZZ poi;
    public ZZ postNotificationAlertDialogueTime;
    public ZZ postalCode;
    public ZZ privavyPolicyURL;
    public ZZ queryCellularCallingMode;
    public ZZ queryDND;
    public ZZ queryRemoteVoicemailAccess;
    public ZZ querySpamCallFilter;
    public ZZ ratingAlertDialog;
    public ZZ ratingAlertDialogDismissTimer;
    public ZZ readContact_contact_flag;
    public ZZ recentDB_index;
    public ZZ recentsEditFragment;
    public ZZ recentsFragment;
    public ZZ recentsListItemsArrayList;
    public ZZ recyclerView_blockList;
    public ZZ recyclerView_blockListEdit;
    public ZZ recyclerView_contacts;
    public ZZ recyclerView_contactsDetail;
    public ZZ recyclerView_contactsTranscript;
    public ZZ recyclerView_forwardCallAudio;
    public ZZ recyclerView_recents;
    public ZZ recyclerView_recentsEdit;
    public ZZ recyclerView_settings;
    public ZZ recyclerView_settingsAdvancedFeatures;
    public ZZ recyclerView_settingsAppearance;
    public ZZ recyclerView_settingsCallHistory;
    public ZZ recyclerView_settingsCaptionMode;
    public ZZ recyclerView_settingsDeviceInformation;
    public ZZ recyclerView_settingsDialerSettings;
    public ZZ recyclerView_settingsFeedback;
    public ZZ recyclerView_settingsSelvaLorFeatures;
    public ZZ recyclerView_settingsSupport;
    public ZZ recyclerView_speedDialList;
    public ZZ recyclerView_speedDialListEditMode;
    public ZZ recyclerView_voiceMail;
    public ZZ recyclerView_voiceMailEdit;
    public ZZ regid;
    public ZZ registerURL;
    public ZZ responseAlertDialog;
    public ZZ result;
    public ZZ rmAlertDialog101;
    public ZZ rxCaptionLen;
    public ZZ rxCaptionOrigLen;
    public ZZ saveAlertDialog;
    public ZZ selvalorDeskviewURL;
    public ZZ selvalorFeature911UseFlag;
    public ZZ serverCaptionViewFragment;
    public ZZ settingsAdvancedFeaturesFragment;
    public ZZ settingsAdvancedFeaturesListItemsArrayList;
    public ZZ settingsAppearanceCaptionScreenFragment;
    public ZZ settingsAppearanceFragment;
    public ZZ settingsAppearanceListItemsArrayList;
    public ZZ settingsAsrCaptionLanguageFragment;
    public ZZ settingsCallHistoryAutoSaveFragment;
    public ZZ settingsCallHistoryDisplayFragment;
    public ZZ settingsCallHistoryFragment;
    public ZZ settingsCallHistoryListItemsArrayList;
    public ZZ settingsCallHistoryPeriodFragment;
    public ZZ settingsCaptionModeFragment;
    public ZZ settingsCaptionModeListItemsArrayList;
    public ZZ settingsCaptionRatingFragment;
    public ZZ settingsCellularCallingModeFragment;
    public ZZ settingsDefaultCaptionModeFragment;
    public ZZ settingsDeviceInformationFragment;
    public ZZ settingsDeviceInformationListItemsArrayList;
    public ZZ settingsDialerSettingsFragment;
    public ZZ settingsDialerSettingsListItemsArrayList;
    public ZZ settingsDoNotDisturbFragment;
    public ZZ settingsEnableLEDFlashForAlertsFragment;
    public ZZ settingsEnableSpeakerModeFragment;
    public ZZ settingsEnableTouchToneFragment;
    public ZZ settingsEnableTouchVibrationFragment;
    public ZZ settingsFeedbackFragment;
    public ZZ settingsFeedbackListItemsArrayList;
    public ZZ settingsFragment;
    public ZZ settingsInboundCallCaptioningWebviewFragment;
    public ZZ settingsLabModeFragment;
    public ZZ settingsListItemsArrayList;
    public ZZ settingsNetworkAlertSensitivityFragment;
    public ZZ settingsNewsAndUpdateWebviewFragment;
    public ZZ settingsSelvaLorFeaturesFragment;
    public ZZ settingsSelvaLorFeaturesListItemsArrayList;
    public ZZ settingsSpamCallFilteringFragment;
    public ZZ settingsSupportFragment;
    public ZZ settingsSupportGettingStartedUserGuideFragment;
    public ZZ settingsSupportListItemsArrayList;
    public ZZ settingsTtsWebviewFragment;
    public ZZ settingsVerifiedAddress911WebviewFragment;
    public ZZ settingsVerifiedAddressWebviewFragment;
    public ZZ settingsVerifiedDeleteYourAccountWebviewFragment;
    public ZZ settingsVerifiedDeskViewPlusWebviewFragment;
    public ZZ settingsVerifiedEmailWebviewFragment;
    public ZZ settingsVerifiedFragment;
    public ZZ settingsVerifiedListItemsArrayList;
    public ZZ settingsVerifiedTermsOfServiceWebviewFragment;
    public ZZ settingsVoiceMailPinCodeFragment;
    public ZZ sockId;
    public ZZ spamCallFiltering;
    public ZZ spamCallFiltering_a_type;
    public ZZ spamCallFiltering_city;
    public ZZ spamCallFiltering_desc;
    public ZZ speedDialListEditModeFragment;
    public ZZ speedDialListFragment;
    public ZZ speedDialListListItemsArrayList;
    public ZZ speedDialListSelectIndex;
    public ZZ startServiceFlag;
    public ZZ strBandwidthRx;
    public ZZ strBandwidthTx;
    public ZZ strCallDuration;
    public ZZ strCallIndex;
    public ZZ strCallQuality;
    public ZZ strJitterBufSize;
    public ZZ strJitterMax;
    public ZZ strJitterMin;
    public ZZ strOutOfTime;
    public ZZ strPacketBad;
    public ZZ strPacketDiscard;
    public ZZ strPacketLoss;
    public ZZ strPacketRx;
    public ZZ strPacketTx;
    public ZZ strPayloadType;
    public ZZ strRecvTimeStamp;
    public ZZ strRtcpRx;
    public ZZ strRtcpTx;
    public ZZ tbSocketSslUseFlag;
    public ZZ tcpHostAddress;
    public ZZ tcpHostPort;
    public ZZ termsOfServiceURL;
    public ZZ testAddRemoveContact;
    public ZZ tmpFlag4;
    public ZZ trafficChannelId;
    public ZZ trunOnWiFiDialog101;
    public ZZ ttsCaptionStr;
    public ZZ ttsPlayTimeDuration;
    public ZZ ttsURL;
    public ZZ txFeatureCtrlChceckNum;
    public ZZ unstableNetworkNum;
    public ZZ updateAvailableFragment;
    public ZZ updateIntroduction00Fragment;
    public ZZ updateIntroduction07Fragment;
    public ZZ userAge;
    public ZZ userInfoType;
    public ZZ userPassword;
    public ZZ uuid;
    public ZZ vM_PinCode;
    public ZZ vmControl;
    public ZZ vmIdx;
    public ZZ vmInfoNum;
    public ZZ vmInfoNumTimeStamp;
    public ZZ vmInfo_tx_flag;
    public ZZ vmListNum;
    public ZZ vmPageNum;
    public ZZ vmStorageAlertDialogueTime;
    public ZZ vmTimeStamp;
    public ZZ voicMailList_clear;
    public ZZ voiceMailCnt;
    public ZZ voiceMailFragment;
    public ZZ voiceMailListItemPosition;
    public ZZ voiceMailListItemServerView;
    public ZZ voiceMailListItemsArrayList;
    public ZZ voicePhoneNumber;
    public ZZ voicemailToast;
    public ZZ voipConnection;
    public ZZ voipConnection_State;
    private TcpAppControl tcpAppControl;
    public TcpAppControl getTcpAppControl() { return tcpAppControl; }
    public void setTcpAppControl(TcpAppControl tcpAppControl) { this.tcpAppControl = tcpAppControl; }
    private TcpAsrCtrl tcpAsrCtrl;
    public TcpAsrCtrl getTcpAsrCtrl() { return tcpAsrCtrl; }
    public void setTcpAsrCtrl(TcpAsrCtrl tcpAsrCtrl) { this.tcpAsrCtrl = tcpAsrCtrl; }
    private TcpCaRatingReport tcpCaRatingReport;
    public TcpCaRatingReport getTcpCaRatingReport() { return tcpCaRatingReport; }
    public void setTcpCaRatingReport(TcpCaRatingReport tcpCaRatingReport) { this.tcpCaRatingReport = tcpCaRatingReport; }
    private TcpCallFailReport tcpCallFailReport;
    public TcpCallFailReport getTcpCallFailReport() { return tcpCallFailReport; }
    public void setTcpCallFailReport(TcpCallFailReport tcpCallFailReport) { this.tcpCallFailReport = tcpCallFailReport; }
    private TcpCallerIdCtrl tcpCallerIdCtrl;
    public TcpCallerIdCtrl getTcpCallerIdCtrl() { return tcpCallerIdCtrl; }
    public void setTcpCallerIdCtrl(TcpCallerIdCtrl tcpCallerIdCtrl) { this.tcpCallerIdCtrl = tcpCallerIdCtrl; }
    private TcpConnectionInfoGet tcpConnectionInfoGet;
    public TcpConnectionInfoGet getTcpConnectionInfoGet() { return tcpConnectionInfoGet; }
    public void setTcpConnectionInfoGet(TcpConnectionInfoGet tcpConnectionInfoGet) { this.tcpConnectionInfoGet = tcpConnectionInfoGet; }
    private TcpConnectionOpen tcpConnectionOpen;
    public TcpConnectionOpen getTcpConnectionOpen() { return tcpConnectionOpen; }
    public void setTcpConnectionOpen(TcpConnectionOpen tcpConnectionOpen) { this.tcpConnectionOpen = tcpConnectionOpen; }
    private TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl;
    public TcpDoNotDisturbCtrl getTcpDoNotDisturbCtrl() { return tcpDoNotDisturbCtrl; }
    public void setTcpDoNotDisturbCtrl(TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl) { this.tcpDoNotDisturbCtrl = tcpDoNotDisturbCtrl; }
    private TcpErrorReport tcpErrorReport;
    public TcpErrorReport getTcpErrorReport() { return tcpErrorReport; }
    public void setTcpErrorReport(TcpErrorReport tcpErrorReport) { this.tcpErrorReport = tcpErrorReport; }
    private TcpFeatureCtrl tcpFeatureCtrl;
    public TcpFeatureCtrl getTcpFeatureCtrl() { return tcpFeatureCtrl; }
    public void setTcpFeatureCtrl(TcpFeatureCtrl tcpFeatureCtrl) { this.tcpFeatureCtrl = tcpFeatureCtrl; }
    private TcpGetCallInfo tcpGetCallInfo;
    public TcpGetCallInfo getTcpGetCallInfo() { return tcpGetCallInfo; }
    public void setTcpGetCallInfo(TcpGetCallInfo tcpGetCallInfo) { this.tcpGetCallInfo = tcpGetCallInfo; }
    private TcpGetNumberCtrlList tcpGetNumberCtrlList;
    public TcpGetNumberCtrlList getTcpGetNumberCtrlList() { return tcpGetNumberCtrlList; }
    public void setTcpGetNumberCtrlList(TcpGetNumberCtrlList tcpGetNumberCtrlList) { this.tcpGetNumberCtrlList = tcpGetNumberCtrlList; }
    private TcpGetPingInfo tcpGetPingInfo;
    public TcpGetPingInfo getTcpGetPingInfo() { return tcpGetPingInfo; }
    public void setTcpGetPingInfo(TcpGetPingInfo tcpGetPingInfo) { this.tcpGetPingInfo = tcpGetPingInfo; }
    private TcpGetUpdateContentInfo tcpGetUpdateContentInfo;
    public TcpGetUpdateContentInfo getTcpGetUpdateContentInfo() { return tcpGetUpdateContentInfo; }
    public void setTcpGetUpdateContentInfo(TcpGetUpdateContentInfo tcpGetUpdateContentInfo) { this.tcpGetUpdateContentInfo = tcpGetUpdateContentInfo; }
    private TcpGetVmInfo tcpGetVmInfo;
    public TcpGetVmInfo getTcpGetVmInfo() { return tcpGetVmInfo; }
    public void setTcpGetVmInfo(TcpGetVmInfo tcpGetVmInfo) { this.tcpGetVmInfo = tcpGetVmInfo; }
    private TcpGetWebInfo tcpGetWebInfo;
    public TcpGetWebInfo getTcpGetWebInfo() { return tcpGetWebInfo; }
    public void setTcpGetWebInfo(TcpGetWebInfo tcpGetWebInfo) { this.tcpGetWebInfo = tcpGetWebInfo; }
    private TcpLangCtrl tcpLangCtrl;
    public TcpLangCtrl getTcpLangCtrl() { return tcpLangCtrl; }
    public void setTcpLangCtrl(TcpLangCtrl tcpLangCtrl) { this.tcpLangCtrl = tcpLangCtrl; }
    private TcpPushInfo tcpPushInfo;
    public TcpPushInfo getTcpPushInfo() { return tcpPushInfo; }
    public void setTcpPushInfo(TcpPushInfo tcpPushInfo) { this.tcpPushInfo = tcpPushInfo; }
    private TcpSCFCtrl tcpSCFCtrl;
    public TcpSCFCtrl getTcpSCFCtrl() { return tcpSCFCtrl; }
    public void setTcpSCFCtrl(TcpSCFCtrl tcpSCFCtrl) { this.tcpSCFCtrl = tcpSCFCtrl; }
    private TcpSelectVoicePath tcpSelectVoicePath;
    public TcpSelectVoicePath getTcpSelectVoicePath() { return tcpSelectVoicePath; }
    public void setTcpSelectVoicePath(TcpSelectVoicePath tcpSelectVoicePath) { this.tcpSelectVoicePath = tcpSelectVoicePath; }
    private TcpSetCallBackInfo tcpSetCallBackInfo;
    public TcpSetCallBackInfo getTcpSetCallBackInfo() { return tcpSetCallBackInfo; }
    public void setTcpSetCallBackInfo(TcpSetCallBackInfo tcpSetCallBackInfo) { this.tcpSetCallBackInfo = tcpSetCallBackInfo; }
    private TcpSetNumberCtrl tcpSetNumberCtrl;
    public TcpSetNumberCtrl getTcpSetNumberCtrl() { return tcpSetNumberCtrl; }
    public void setTcpSetNumberCtrl(TcpSetNumberCtrl tcpSetNumberCtrl) { this.tcpSetNumberCtrl = tcpSetNumberCtrl; }
    private TcpSubsInfoGet tcpSubsInfoGet;
    public TcpSubsInfoGet getTcpSubsInfoGet() { return tcpSubsInfoGet; }
    public void setTcpSubsInfoGet(TcpSubsInfoGet tcpSubsInfoGet) { this.tcpSubsInfoGet = tcpSubsInfoGet; }
    private TcpUserQosReport tcpUserQosReport;
    public TcpUserQosReport getTcpUserQosReport() { return tcpUserQosReport; }
    public void setTcpUserQosReport(TcpUserQosReport tcpUserQosReport) { this.tcpUserQosReport = tcpUserQosReport; }
    private TcpVmItemControl tcpVmItemControl;
    public TcpVmItemControl getTcpVmItemControl() { return tcpVmItemControl; }
    public void setTcpVmItemControl(TcpVmItemControl tcpVmItemControl) { this.tcpVmItemControl = tcpVmItemControl; }
    private TcpVmItemGet tcpVmItemGet;
    public TcpVmItemGet getTcpVmItemGet() { return tcpVmItemGet; }
    public void setTcpVmItemGet(TcpVmItemGet tcpVmItemGet) { this.tcpVmItemGet = tcpVmItemGet; }
    private TcpVmItemTextGet tcpVmItemTextGet;
    public TcpVmItemTextGet getTcpVmItemTextGet() { return tcpVmItemTextGet; }
    public void setTcpVmItemTextGet(TcpVmItemTextGet tcpVmItemTextGet) { this.tcpVmItemTextGet = tcpVmItemTextGet; }
    private TcpVmStatusGet tcpVmStatusGet;
    public TcpVmStatusGet getTcpVmStatusGet() { return tcpVmStatusGet; }
    public void setTcpVmStatusGet(TcpVmStatusGet tcpVmStatusGet) { this.tcpVmStatusGet = tcpVmStatusGet; }
    private JNILoader jniLoader;
    public JNILoader getJniLoader() { return jniLoader; }
    private Intent intentActivationActivity;
    public Intent getIntentActivationActivity() { return intentActivationActivity; }
    public void setIntentActivationActivity(Intent i) { intentActivationActivity = i; }
    private String serverType;
    public void setServerType(String s) { serverType = s; }
}
