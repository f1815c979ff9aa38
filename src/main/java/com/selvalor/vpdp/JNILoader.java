/*
 * Bridge to the native library "vpdp", which the static initializer loads when the class is first
 * initialized. Every method is native and has no Java body. Most take a byte array with an offset
 * and a length and return nothing. stringFromJNI and start return a String. If the library cannot
 * be loaded, class initialization fails with UnsatisfiedLinkError.
 */
package com.selvalor.vpdp;

public class JNILoader
{
    static { System.loadLibrary("vpdp"); }

    /**
     * The native side must export or register a matching symbol for each method, so renaming the
     * package, the class or a method breaks the link on first call.
     */
    public native String stringFromJNI();

    /**
     * Each of these methods receives the slice data[offset, offset + length). The declarations
     * check no range, so callers must pass values inside the array. Because they return void, any
     * result comes only from what the native code does.
     */
    public native void CallerIdCtrlResultDe(byte[] data, int offset, int length);
    public native void ConnectionCloseDe(byte[] data, int offset, int length);
    public native void FeatureCtrlResultDe(byte[] data, int offset, int length);
    public native void ErrorReportReusultDe(byte[] data, int offset, int length);
    public native void CaRatingReportResultDe(byte[] data, int offset, int length);
    public native void UserQosReportResultDe(byte[] data, int offset, int length);
    public native void GetWebInfoResultDe(byte[] data, int offset, int length);
    public native void PushInfoResultDe(byte[] data, int offset, int length);
    public native void SubsInfoGetResultDe(byte[] data, int offset, int length);
    public native void SetNumberCtrlResultDe(byte[] data, int offset, int length);
    public native void GetNumberCtrlListResultDe(byte[] data, int offset, int length);
    public native void AppControlResultDe(byte[] data, int offset, int length);
    public native void CaptionDataDe(byte[] data, int offset, int length);
    public native void AsrCtrlResultDe(byte[] data, int offset, int length);
    public native void LangCtrlResultDe(byte[] data, int offset, int length);

    public native void GetVmInfoResultDe(byte[] data, int offset, int length);
    public native void GetPingInfoResultDe(byte[] data, int offset, int length);
    public native void GetCallInfoResultDe(byte[] data, int offset, int length);
    public native void GetUpdateContentInfoResultDe(byte[] data, int offset, int length);
    public native void SetCallBackInfoResultDe(byte[] data, int offset, int length);

    public native void DoNotDisturbCtrlResultDe(byte[] data, int offset, int length);
    public native void SCFCtrlResultDe(byte[] data, int offset, int length);
    public native void CallFailReportResultDe(byte[] data, int offset, int length);
    public native void VmStatusGetResultDe(byte[] data, int offset, int length);
    public native void VmItemGetResultDe(byte[] data, int offset, int length);
    public native void VmItemTextGetResultDe(byte[] data, int offset, int length);
    public native void VmItemControlResultDe(byte[] data, int offset, int length);

    /**
     * Has the same slice contract as the methods above.
     */
    public native void SelectVoicePathResultDe(byte[] data, int offset, int length);

    public native void ConnectionOpenResultDe(byte[] data, int offset, int length);
    public native void ConnectionCloseResultDe(byte[] data, int offset, int length);
    public native void ConnectionInfoGetResultDe(byte[] data, int offset, int length);

    /**
     * Takes the whole array, with no offset or length, unlike the slice-based methods, and returns
     * a String from native code.
     */
    public native String start(byte [] data);

}
