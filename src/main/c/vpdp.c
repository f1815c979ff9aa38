/*
 * libvpdp: the native side of com.selvalor.vpdp.JNILoader. Each XxxDe(data, fl, kn) decodes one
 * reply frame held at the start of data and calls the static TcpXxx.DeXxx callback.
 *
 * Frame: [0..1] length = total - 2 (big-endian), [2] id, body, [n-1] checksum = low 8 bits of
 * the sum of the plain bytes 2..n-2. On the wire fl = b0 + b1 is added to bytes 2..n-2, then the
 * request's kn to bytes 5..n-2 (kn 0 on the call connection), as the Tx code encodes requests.
 * A reply carries its request's id, except CONNECTION_OPEN_RESULT, RE_CONNECTION_OPEN_RESULT
 * and GET_VM_INFO_RESULT_V5. chk passed to Java: 0 when the checksum matches, else 1.
 *
 * Reply bodies (after the id), the one layout the server stand-in also follows.
 * u8/u16/u32/u64 big-endian; s8 = u8 byte count + UTF-8; s16 = u16 byte count + UTF-8.
 *   APP_CONTROL_V5       result u8, action u8, serviceType u8, s8 cuNumber, s8 wctssNumber,
 *                        s8 wctssHostAddr, u16 wctssHostPort, s8 howToUseUrl, s8 faqsUrl,
 *                        s8 pswsHostAddr, u16 pswsHostPort, s8 pswsHostPassword, s8 supportSms,
 *                        s8 originalPhoneNumber, s8 supportEmail, s8 uuid, u64 devIdx
 *   ASR_CTRL             asrType u8, s8 phone (textLen = its byte count)
 *   CALLER_ID_CTRL, DO_NOT_DISTURB_CTRL, GET_CALL_INFO, LANG_CTRL, SET_NUMBER_CTRL,
 *   SCF_CTRL (id 0)      type u8, result u8
 *   CALL_FAIL_REPORT, CA_RATING_REPORT, ERROR_REPORT, PUSH_INFO_V2, SET_CALL_BACK_INFO,
 *   USER_QOS_REPORT, CONNECTION_OPEN_RESULT, RE_CONNECTION_OPEN_RESULT,
 *   CONNECTION_CLOSE_RESULT  result u8 (CONNECTION_CLOSE: cause u8)
 *   CONNECTION_INFO_GET  callType u8, s8 host, u16 port, u64 callIndex, nodeId u8, sockId u16,
 *                        channelId u16, s8 docNumber, result u8, registerRequired u8
 *   CAPTION_DATA         dataType u8, action u8, event u8, s16 data (may be absent)
 *   FEATURE_CTRL         featureType u8, s8 value, result u8
 *   GET_NUMBER_CTRL_LIST s8 cuNumber, type u8, count u8, end u8, s16 numbers joined by ':'
 *   GET_PING_INFO        result u8, nextPingTime u16, 2 reserved u8, fg r,g,b u8, bg r,g,b u8
 *   GET_UPDATE_CONTENT_INFO_V2  s16 content
 *   GET_VM_INFO_RESULT_V5  vmCnt, registerRequired, appUpdateRequired, curCallState, 7 reserved
 *                        (u8 each), s8 noCaptionAgentMsg, callerIdType u8, reserved u8,
 *                        newsFlag u8, result u8 (a bad checksum is passed as result -1)
 *   GET_WEB_INFO         pageType u8, result u8, s8 url
 *   SELECT_VOICE_PATH_V2 callType u8, result u8, registerRequired u8, simultaneous u8, s8 notice
 *   SUBS_INFO_GET        result u8, authState u8, s8 name, mbn, email, manualUrl, faqUrl,
 *                        deskViewUrl, callFwUrl
 *   VM_ITEM_CONTROL      s8 cuNumber, control u8
 *   VM_ITEM_GET          result u8 (0 list, 255 unchanged), last u8 (2 = last), count u8,
 *                        s16 records joined by '`', fields number!@timeSec!@durSec!@state
 *   VM_ITEM_TEXT_GET     result u8, segmentEnd u8 (1 = last), s16 text
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "msgid.h"

typedef struct { JNIEnv *e; unsigned char *b; int n, p, id, chk; } F;

/* Copies the frame, undoes the shifts and checks the sum; 0 when there is nothing to decode. */
static int open_f(JNIEnv *e, jbyteArray a, jint fl, jint kn, F *f)
{
    int i, len, sum = 0;
    if (a == NULL || (len = (*e)->GetArrayLength(e, a)) < 3) return 0;
    f->e = e;
    f->b = malloc(len);
    if (f->b == NULL) return 0;
    (*e)->GetByteArrayRegion(e, a, 0, len, (jbyte *) f->b);
    f->n = ((f->b[0] << 8) | f->b[1]) + 2;
    if (f->n > len) f->n = len;
    for (i = 5; i < f->n - 1; i++) f->b[i] -= kn;
    for (i = 2; i < f->n - 1; i++) f->b[i] -= fl;
    for (i = 2; i < f->n - 1; i++) sum += f->b[i];
    f->chk = (f->n < 4 || (sum & 0xFF) != f->b[f->n - 1]) ? 1 : 0;
    f->id = f->b[2];
    f->p = 3;
    (*e)->PushLocalFrame(e, 32);
    return 1;
}

static void close_f(F *f)
{
    (*f->e)->PopLocalFrame(f->e, NULL);
    free(f->b);
}

/* Reads n body bytes; past the end of the body it reads zeros and marks the frame bad. */
static unsigned long long un(F *f, int n)
{
    unsigned long long v = 0;
    while (n-- > 0) {
        if (f->p < f->n - 1) v = (v << 8) | f->b[f->p++];
        else { v <<= 8; f->chk = 1; }
    }
    return v;
}
static int u8(F *f) { return (int) un(f, 1); }
static int u16(F *f) { return (int) un(f, 2); }

static jbyteArray bytes(F *f, int n)
{
    jbyteArray r;
    if (n > f->n - 1 - f->p) { n = f->n - 1 - f->p; f->chk = 1; }
    if (n < 0) n = 0;
    r = (*f->e)->NewByteArray(f->e, n);
    if (r != NULL) (*f->e)->SetByteArrayRegion(f->e, r, 0, n, (jbyte *) f->b + f->p);
    f->p += n;
    return r;
}

/* new String(bytes, "UTF-8"): NewStringUTF would reject non-modified UTF-8. */
static jstring str(F *f, int n)
{
    JNIEnv *e = f->e;
    jbyteArray b = bytes(f, n);
    jclass c = (*e)->FindClass(e, "java/lang/String");
    jmethodID m = c ? (*e)->GetMethodID(e, c, "<init>", "([BLjava/lang/String;)V") : NULL;
    jstring r = (b && m) ? (*e)->NewObject(e, c, m, b, (*e)->NewStringUTF(e, "UTF-8")) : NULL;
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
    return r;
}
static jstring s8(F *f) { return str(f, u8(f)); }
static jstring s16(F *f) { return str(f, u16(f)); }

/* Calls com.selvalor.vpdp.<cls>.<name>; a Java exception is printed and cleared. */
static void call(F *f, const char *cls, const char *name, const char *sig, ...)
{
    JNIEnv *e = f->e;
    char path[96];
    jclass c;
    jmethodID m = NULL;
    va_list ap;
    snprintf(path, sizeof path, "com/selvalor/vpdp/%s", cls);
    c = (*e)->FindClass(e, path);
    if (c != NULL) m = (*e)->GetStaticMethodID(e, c, name, sig);
    if (m != NULL) {
        va_start(ap, sig);
        (*e)->CallStaticVoidMethodV(e, c, m, ap);
        va_end(ap);
    }
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
    close_f(f);
}

#define DE(name) JNIEXPORT void JNICALL Java_com_selvalor_vpdp_JNILoader_##name \
    (JNIEnv *e, jobject o, jbyteArray a, jint fl, jint kn)
#define OPEN F f; if (!open_f(e, a, fl, kn, &f)) return
/* Replies whose body is two u8 fields, or one. */
#define TWO(name, cls, cb) DE(name) { OPEN; int x = u8(&f), y = u8(&f); \
    call(&f, cls, cb, "(III)V", x, y, f.chk); }
#define ONE(name, cls, cb) DE(name) { OPEN; int x = u8(&f); call(&f, cls, cb, "(II)V", x, f.chk); }

TWO(CallerIdCtrlResultDe, "TcpCallerIdCtrl", "DeCallerIdCtrlResult")
TWO(DoNotDisturbCtrlResultDe, "TcpDoNotDisturbCtrl", "DeDoNotDisturbCtrlResult")
TWO(GetCallInfoResultDe, "TcpGetCallInfo", "DeGetCallInfoResult")
TWO(SetNumberCtrlResultDe, "TcpSetNumberCtrl", "DeSetNumberCtrlResult")
TWO(SCFCtrlResultDe, "TcpSCFCtrl", "DeSCFCtrlResult")
ONE(ErrorReportReusultDe, "TcpErrorReport", "DeErrorReportResult")
ONE(UserQosReportResultDe, "TcpUserQosReport", "DeUserQosReportResult")
ONE(PushInfoResultDe, "TcpPushInfo", "DePushInfoResult")
ONE(SetCallBackInfoResultDe, "TcpSetCallBackInfo", "DeSetCallBackInfoResult")
ONE(ConnectionOpenResultDe, "TcpConnectionOpen", "DeConnectionOpenResult")
ONE(ConnectionCloseDe, "TcpConnectionOpen", "DeConnectionClose")
ONE(ConnectionCloseResultDe, "TcpConnectionOpen", "DeConnectionCloseResult")

/* The SCF_CTRL listener hands its reply here too: its id is 0. */
DE(LangCtrlResultDe)
{
    OPEN; int x = u8(&f), y = u8(&f);
    if (f.id == MIPX_MSG_LANG_CTRL) call(&f, "TcpLangCtrl", "DeLangCtrlResult", "(III)V", x, y, f.chk);
    else call(&f, "TcpSCFCtrl", "DeSCFCtrlResult", "(III)V", x, y, f.chk);
}

DE(CaRatingReportResultDe)
{
    OPEN; int r = u8(&f);
    call(&f, "TcpCaRatingReport", "DeCaRatingReportResult", "(II)V", f.chk, r);
}

DE(CallFailReportResultDe)
{
    OPEN; u8(&f);
    call(&f, "TcpCallFailReport", "DeCallFailReportResult", "(II)V", f.n - 4, f.chk);
}

DE(AsrCtrlResultDe)
{
    OPEN; int t = u8(&f), len = u8(&f);
    bytes(&f, len);
    call(&f, "TcpAsrCtrl", "DeAsrCtrlResult", "(III)V", t, len, f.chk);
}

DE(FeatureCtrlResultDe)
{
    OPEN; int t = u8(&f); jstring v = s8(&f); int r = u8(&f);
    call(&f, "TcpFeatureCtrl", "DeFeatureCtrlResult", "(ILjava/lang/String;II)V", t, v, r, f.chk);
}

DE(GetWebInfoResultDe)
{
    OPEN; int t = u8(&f), r = u8(&f); jstring u = s8(&f);
    call(&f, "TcpGetWebInfo", "DeGetWebInfoResult", "(IILjava/lang/String;I)V", t, r, u, f.chk);
}

DE(SubsInfoGetResultDe)
{
    OPEN; int i, r = u8(&f), st = u8(&f); jstring s[7];
    for (i = 0; i < 7; i++) s[i] = s8(&f);
    call(&f, "TcpSubsInfoGet", "DeSubsInfoGetResult", "(IILjava/lang/String;Ljava/lang/String;"
         "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V",
         r, st, s[0], s[1], s[2], s[3], s[4], s[5], s[6], f.chk);
}

DE(GetNumberCtrlListResultDe)
{
    OPEN; jstring cu = s8(&f); int t = u8(&f), c = u8(&f), end = u8(&f); jstring l = s16(&f);
    call(&f, "TcpGetNumberCtrlList", "DeGetNumberCtrlListResult",
         "(Ljava/lang/String;IIILjava/lang/String;I)V", cu, t, c, end, l, f.chk);
}

DE(AppControlResultDe)
{
    OPEN; int r = u8(&f), act = u8(&f), svc = u8(&f);
    jstring cu = s8(&f), wn = s8(&f), wh = s8(&f); int wp = u16(&f);
    jstring how = s8(&f), faq = s8(&f), ph = s8(&f); int pp = u16(&f);
    jstring pw = s8(&f), sms = s8(&f), orig = s8(&f), mail = s8(&f), uuid = s8(&f);
    jlong dev = (jlong) un(&f, 8);
    call(&f, "TcpAppControl", "DeAppControlResult", "(IIILjava/lang/String;Ljava/lang/String;"
         "Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;"
         "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JI)V",
         r, act, svc, cu, wn, wh, wp, how, faq, ph, pp, pw, sms, orig, mail, uuid, dev, f.chk);
}

DE(CaptionDataDe)
{
    OPEN; int t = u8(&f), act = u8(&f), ev = u8(&f);
    jbyteArray d = (f.p < f.n - 1) ? bytes(&f, u16(&f)) : (*e)->NewByteArray(e, 0);
    call(&f, "TcpConnectionOpen", "DeCaptionData", "(IIILjava/lang/String;[BI)V",
         t, act, ev, (*e)->NewStringUTF(e, "01"), d, f.chk);
}

DE(GetVmInfoResultDe)
{
    OPEN; int i, v[15]; jstring msg;
    for (i = 0; i < 11; i++) v[i] = u8(&f);
    msg = s8(&f);
    for (i = 11; i < 15; i++) v[i] = u8(&f);
    call(&f, "TcpGetVmInfo", "DeGetVmInfoResult", "(IIIIIIIIIIILjava/lang/String;IIII)V",
         v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], msg,
         v[11], v[12], v[13], f.chk ? -1 : v[14]);
}

DE(GetPingInfoResultDe)
{
    OPEN; int i, r = u8(&f), next = u16(&f), v[8];
    for (i = 0; i < 8; i++) v[i] = u8(&f);
    call(&f, "TcpGetPingInfo", "DeGetPingInfoResult", "(IIIIIIIIIII)V",
         r, next, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], f.chk);
}

DE(GetUpdateContentInfoResultDe)
{
    OPEN; jstring s = s16(&f);
    call(&f, "TcpGetUpdateContentInfo", "DeGetUpdateContentInfoResult", "(Ljava/lang/String;I)V", s, f.chk);
}

/* VM_STATUS_GET: the unread count. */
ONE(VmStatusGetResultDe, "TcpVmStatusGet", "DeVmStatusGetResult")

DE(VmItemGetResultDe)
{
    OPEN; int r = u8(&f), last = u8(&f), c = u8(&f); jstring l = s16(&f);
    call(&f, "TcpVmItemGet", "DeVmItemGetResult", "(IIILjava/lang/String;I)V", r, last, c, l, f.chk);
}

DE(VmItemTextGetResultDe)
{
    OPEN; int r = u8(&f), end = u8(&f); jstring t = s16(&f);
    call(&f, "TcpVmItemTextGet", "DeVmItemTextGetResult", "(IILjava/lang/String;I)V", r, end, t, f.chk);
}

DE(VmItemControlResultDe)
{
    OPEN; jstring cu = s8(&f); int c = u8(&f);
    call(&f, "TcpVmItemControl", "DeVmItemControlResult", "(Ljava/lang/String;II)V", cu, c, f.chk);
}

DE(SelectVoicePathResultDe)
{
    OPEN; int t = u8(&f), r = u8(&f), reg = u8(&f), sim = u8(&f); jstring n = s8(&f);
    call(&f, "TcpSelectVoicePath", "DeSelectVoicePathResult", "(IIIILjava/lang/String;I)V",
         t, r, reg, sim, n, f.chk);
}

DE(ConnectionInfoGetResultDe)
{
    char idx[24];
    OPEN; int t = u8(&f); jstring host = s8(&f); int port = u16(&f);
    jlong ci = (jlong) un(&f, 8);
    int node = u8(&f), sock = u16(&f), ch = u16(&f); jstring doc = s8(&f);
    int r = u8(&f), reg = u8(&f);
    snprintf(idx, sizeof idx, "%lld", (long long) ci);
    call(&f, "TcpConnectionInfoGet", "DeConnectionInfoGetResult",
         "(ILjava/lang/String;IJLjava/lang/String;IIILjava/lang/String;III)V",
         t, host, port, ci, (*e)->NewStringUTF(e, idx), node, sock, ch, doc, r, reg, f.chk);
}
