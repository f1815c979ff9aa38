package com.selvalor.vpdp;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.BluetoothManager;
import java.util.List;
import java.util.Timer;

/**
 * Fragment for the live caption view. It owns the caption-mode button icon and the alternate
 * caption area, and it holds the Bluetooth route check and the mic level mapping used by the
 * caller.
 */
public class LiveCaptionViewFragment extends Fragment
{
    static final String TAG;
    private AppCompatTextView textViewAltCaption;
    private ConstraintLayout constraintLayout600;
    public LinearLayoutCompat linearLayoutButtonCaptionMode;
    public AppCompatImageView imageViewCaptionMode;

    public SharedPreferences sharedPref;
    public MyApplication myApp;

    /**
     * Read by getMicLevelValue, where false adds 3 to the mapped level.
     */
    public boolean tbSpeakerFlag = false;

    /**
     * Null when no timer is pending. asrButtonTimerClear cancels it and sets it back to null.
     */
    Timer asrButtonTimer = null;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // asr button title
    ////////////////////////////////////////////////////////////////////////////////////////////
    public void asrButtonTitle(int _inCallAsrType)
    {
        MainActivity am = MainActivity.instance();
        if (am == null)
            return;

        Log.d("2020101009","asrButtonTitle : " + _inCallAsrType);

        Log.cwd(TAG,"20230911 getPaddingBottom: " + imageViewCaptionMode.getPaddingBottom());
        Log.cwd(TAG,"20230911 getPaddingTop: " + imageViewCaptionMode.getPaddingTop());
        Log.cwd(TAG,"20230911 getPaddingStart: " + imageViewCaptionMode.getPaddingStart());
        Log.cwd(TAG,"20230911 getPaddingEnd: " + imageViewCaptionMode.getPaddingEnd());

        // Phones get a fixed padding around the caption mode icon
        if (!MainActivity.isTablet(am) && !MainActivity.isTabletDevice(am))
        {
            // setPadding takes pixels, so this is 25 px on every side whatever the screen density.
            // Tablets keep whatever padding the view already has.
            imageViewCaptionMode.setPadding(25, 25, 25, 25);
        }

        if (_inCallAsrType == 0)
        {
            // The caption off icon gets a larger padding on phones
            if (!MainActivity.isTablet(am) && !MainActivity.isTabletDevice(am))
            {
                // This runs after the 25 px padding above, so on phones the off icon ends with 35
                // px.
                imageViewCaptionMode.setPadding(35, 35, 35, 35);
            }

            imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_caption_off_icon);
        }
        else if (_inCallAsrType == 1)
        {
            imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_human_icon);
        }
        else if(_inCallAsrType == 2)
        {
            // captionModeSelectionLanguageStr must not be null here, since equalsIgnoreCase is
            // called on it.
            if (myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("0"))
            {
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);
            }
            else if (myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("1"))
            {
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);

                // "es-US" is used when no secondary language is stored. Codes compare
                // case-insensitively, and regional variants of one language share an icon.
                String secondSelectedLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

                if (    secondSelectedLanguage.equalsIgnoreCase("de-DE")    )
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_de);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("es-ES"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_es);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("es-US"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_es);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("fil-PH"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_fil);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("fr-CA"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_fr);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("fr-FR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_fr);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("it-IT"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_it1);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("pl-PL"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_pl);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("pt-BR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_pt);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("pt-PT"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_pt);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("vi-VN"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_vi);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("el-GR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_el);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ru-RU"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ru);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("he-IL"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_he);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ar-EG"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ar);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("hi-IN"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_hi);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("zh-CN"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_zh);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("zh-HK"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_zh);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ja-JP"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ja);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ko-KR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ko);
                }
                else
                {
                    // A stored secondary language outside the list above is overwritten with
                    // "es-US", the same default used when none is stored, so later reads find a
                    // known code.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SECONDARY_LANGUAGE","es-US");
                    editor.apply();

                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_es);
                }
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);
            }
            else
            {
                // Any selection string other than "0" or "1" is reset to "0" and shown with the AI
                // icon.
                myApp.captionModeSelectionLanguageStr = "0";
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);
            }
        }
        else
        {
            // An unknown type is written back to myApp.inCallAsrType as 1 and shown with the human
            // icon. The parameter itself is left as passed.
            myApp.inCallAsrType = 1;
            imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_human_icon);
        }
        // Applied for every type. The background stays transparent until asrButtonTimerClear
        // restores the themed one, and the icon is always tinted white.
        imageViewCaptionMode.setBackgroundResource(android.R.color.transparent);
        // set color for icon
        imageViewCaptionMode.setColorFilter(ContextCompat.getColor(am, R.color.white));
    }

    /**
     * Cancels any pending caption-mode timer and makes the button clickable again. With no
     * MainActivity instance it returns before touching the timer, so a pending timer stays
     * scheduled.
     */
    public void asrButtonTimerClear()
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        if (asrButtonTimer != null)
        {
            asrButtonTimer.cancel();
            // Nulling the field marks that no timer is pending, so a second call skips the cancel.
            asrButtonTimer = null;
        }

        // View changes must happen on the main thread. Posting them lets this method be called
        // from other threads, such as a Timer's.
        ma.runOnUiThread(new Runnable()
        {
            public void run()
            {
                linearLayoutButtonCaptionMode.setClickable(true);

                TypedValue outValue = new TypedValue();
                // Resolves the theme attribute to a drawable resource id, replacing the
                // transparent background set in asrButtonTitle.
                ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);

                imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
            }
        });
    }

    /**
     * _visibility must not be null, since it is unboxed. This shows or hides the whole
     * constraintLayout600 container, not only the text view. GONE, not INVISIBLE, so the hidden
     * container takes no layout space.
     */
    public void setVisibilityTextViewAltCaption(Boolean _visibility)
    {
        if (_visibility)
        {
            constraintLayout600.setVisibility(View.VISIBLE);
        }
        else
        {
            constraintLayout600.setVisibility(View.GONE);
        }
    }

    public void displayTextViewAltCaption(String _string)
    {
        // Any exception from setText is printed and swallowed, so callers never see a failure.
        try
        {
            textViewAltCaption.setText(_string);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no MainActivity instance. Below O it checks headset devices,
     * then SCO output devices, then SCO or A2DP routing. From O on it checks headset devices, or
     * profile states when there is no headset proxy, and then only SCO.
     */
    final boolean isBluetoothA2DP(Context _context)
    {
        AudioManager am = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
        if (null == am)
        {
            Log.bt(TAG, "20190429 - 90999 - isBluetoothA2DP() :: am == null");
            Log.bt(TAG, "20210210 : isBluetoothA2DP : 1001 : false");
        }

        MainActivity activity = MainActivity.instance();
        if (activity == null)
            return false;

        Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 001");
        // The device scan needs getDevices, available from M. Below M only the SCO/A2DP routing
        // check at the end is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                try
                {
                    AudioDeviceInfo[] list = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

                    boolean isValidChkCnt = false;
                    try {
                        ContextCompat.checkSelfPermission( activity, Manifest.permission.BLUETOOTH_CONNECT );

                        List<BluetoothDevice> pairedDevices =
                                BluetoothManager.getInstance()
                                        .mBluetoothHeadset
                                        .getConnectedDevices();
                        // The single-device and multi-device branches scan the same way. The first
                        // device whose lowercased name contains "watch", "gear" or "fitbit", or
                        // whose type is LE, ends the scan with false. The first CLASSIC device
                        // ends it with true. Other types, such as dual-mode, are skipped. A null
                        // name counts as empty, so only the type decides.
                        if (pairedDevices.size() == 1) {
                            for (BluetoothDevice device : pairedDevices) {
                                String deviceName = device.getName();
                                Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                                if (deviceName == null)
                                    deviceName = "";
                                deviceName = deviceName.toLowerCase();
                                if (    deviceName.contains("watch")
                                        || deviceName.contains("gear")
                                        || deviceName.contains("fitbit")
                                        || device.getType() == BluetoothDevice.DEVICE_TYPE_LE )
                                    break;

                                if ( device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC ) {
                                    isValidChkCnt = true;
                                    break;
                                }
                            }
                        }
                        else if (pairedDevices.size() >= 2)
                        {
                            for (BluetoothDevice device : pairedDevices) {
                                String deviceName = device.getName();
                                Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                                if (deviceName == null)
                                    deviceName = "";
                                deviceName = deviceName.toLowerCase();
                                if (    deviceName.contains("watch")
                                        || deviceName.contains("gear")
                                        || deviceName.contains("fitbit")
                                        || device.getType() == BluetoothDevice.DEVICE_TYPE_LE )
                                    break;

                                if ( device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                    isValidChkCnt = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // No connected headset device: go on with the audio device check
                            isValidChkCnt = true;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any failure reading the headset list, including a null headset proxy,
                        // returns false here instead of falling through to the routing check.
                        return false;
                    }

                    if (!isValidChkCnt)
                    {
                        return isValidChkCnt;
                    }

                    // Any SCO output device counts as connected. If none is found, the routing
                    // check below decides.
                    for(int i=0; i<list.length; i++)
                    {
                        AudioDeviceInfo device = list[i];
                        Log.bt(TAG, "20190507 : 002 device.getProductName().toString() " + device.getProductName().toString());

                        switch (device.getType())
                        {
                            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                                Log.bt(TAG, "20190507 : AudioDeviceInfo.TYPE_BLUETOOTH_SCO ");
                                Log.bt(TAG, "20210210 : isBluetoothA2DP : 102 : true");
                                return true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Errors in the device scan are swallowed and fall through to the routing
                    // check.
                    e.printStackTrace();
                }
            }

            if (am.isBluetoothScoOn() || am.isBluetoothA2dpOn()) {
                Log.bt(TAG, "20210210 : isBluetoothA2DP : 1002 : true");
            }
            else {
                Log.bt(TAG, "20210210 : isBluetoothA2DP : 1002 : false");
            }


            // These are read again after logging, so the logged result and the returned one come
            // from separate reads.
            return am.isBluetoothScoOn() || am.isBluetoothA2dpOn();
        }
        else
        {
            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 002");

            if (BluetoothManager.getInstance() == null)
            {
                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 032");
                return false;
            }
            // Without a headset proxy, the adapter's profile states decide. HEADSET is tried first
            // and is enough on its own. HEARING_AID and LE_AUDIO count only when
            // myApp.connectionService is 1.
            if (BluetoothManager.getInstance().mBluetoothHeadset == null)
            {
                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 033");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // Bluetooth connect permission is required from SDK 31.
                int iBtConnVal;
                // From S on, the profile state query needs BLUETOOTH_CONNECT. Without it the
                // result is false and the adapter is never queried.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    //Check permission
                    if ( ContextCompat.checkSelfPermission( activity, Manifest.permission.BLUETOOTH_CONNECT ) == PackageManager.PERMISSION_GRANTED )
                    {
                        iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                        if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED)
                        {
                            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 053");
                            return true;
                        }
                        iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEARING_AID);
                        if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0531");
                            if ( myApp.connectionService == 1 )
                                return true;
                            else
                                return false;


                        }
                        iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.LE_AUDIO);
                        if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0532");
                            if ( myApp.connectionService == 1 )
                                return true;
                            else
                                return false;
                        }

                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 054");
                        return false;
                    }
                    return false;
                }


                iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                    Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 053");
                    return true;
                }
                iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEARING_AID);
                if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                    Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0532");

                    if ( myApp.connectionService == 1 )
                        return true;
                    else
                        return false;

                }
                iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.LE_AUDIO);
                if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                    Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0533");

                    if ( myApp.connectionService == 1 )
                        return true;
                    else
                        return false;
                }

                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 054");
                return false;
            }


            try
            {
                boolean isValidChkCnt = false;

                List<BluetoothDevice> pairedDevices = BluetoothManager.getInstance().mBluetoothHeadset.getConnectedDevices();
                // This is the same first-match scan as below O, but here an empty device list
                // returns false instead of going on.
                if (pairedDevices.size() == 1)
                {
                    for (BluetoothDevice device : pairedDevices)
                    {
                        String deviceName = device.getName();
                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                        if (deviceName == null)
                            deviceName = "";
                        deviceName = deviceName.toLowerCase();
                        if (    deviceName.contains("watch")
                                || deviceName.contains("gear")
                                || deviceName.contains("fitbit")
                                || device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            break;
                        }

                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            isValidChkCnt = true;
                            break;
                        }
                    }
                }
                else if (pairedDevices.size() >= 2)
                {
                    for (BluetoothDevice device : pairedDevices)
                    {
                        String deviceName = device.getName();
                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                        if (deviceName == null)
                            deviceName = "";
                        deviceName = deviceName.toLowerCase();
                        if (    deviceName.contains("watch")
                                || deviceName.contains("gear")
                                || deviceName.contains("fitbit")
                                || device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                        {
                            break;
                        }

                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            isValidChkCnt = true;
                            break;
                        }
                    }
                }
                else
                {
                    return false;
                }

                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 003");

                if (!isValidChkCnt)
                {
                    return isValidChkCnt;
                }


            }
            catch (Exception e)
            {
                e.printStackTrace();

                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 012");
                // If reading the headset list fails, the HEADSET profile state alone decides. SDK
                // above 30 means S and later, where BLUETOOTH_CONNECT must be granted first.
                if ( android.os.Build.VERSION.SDK_INT > 30 ) { //R
                    // Bluetooth connect permission is required from SDK 31.
                    BluetoothAdapter bluetoothAdapter = null;
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (     ContextCompat.checkSelfPermission( activity, Manifest.permission.BLUETOOTH_CONNECT ) == PackageManager.PERMISSION_GRANTED)
                    {
                        return bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    int iConnStus = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                    return iConnStus == BluetoothHeadset.STATE_CONNECTED;
                }

            }

            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 004");

            // In this path only SCO counts: SCO routing, then any SCO output device, then SCO
            // routing once more. isBluetoothA2dpOn is not consulted.
            if (am.isBluetoothScoOn()) {
                    Log.bt(TAG, "20210210 : isBluetoothA2DP : 1013 : true");
                    return true;
            }
            AudioDeviceInfo[] list = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for(int i=0; i<list.length; i++)
            {
                AudioDeviceInfo device = list[i];
                Log.bt(TAG, "20190507 : 001 device.getProductName() " + device.getProductName());

                switch (device.getType())
                {
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        Log.bt(TAG, "20190507 : AudioDeviceInfo.TYPE_BLUETOOTH_SCO ");
                        Log.bt(TAG, "20210210 : isBluetoothA2DP : 1004 : true");
                        return true;
                }
            }


            // Any exception from this last check is swallowed, so the method ends with false.
            try
            {
                if (am.isBluetoothScoOn())
                {
                    Log.bt(TAG, "20210210 : isBluetoothA2DP : 1005 : true");
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Log.bt(TAG, "20210210 : isBluetoothA2DP : 1006 : false");
        return false;
    }

    /**
     * Maps _value linearly from 0.._steps onto _start.._end. Negative values clamp to 0, but
     * values above _steps are not clamped and go past _end. _steps must not be 0, because the
     * float division then gives infinity or NaN instead of throwing. Example: start -60, end 0,
     * steps 20, value 10 gives -60 + 10 * 3 = -30.
     */
    float getMicLevelValue(int _start, int _end, int _steps, int _value)
    {
        float db = (_value < 0) ? 0 : _value;
        db = _start + (db * ((_end - (float) _start) / _steps));

        // When tbSpeakerFlag is false the level is raised by 3, so the example above becomes -27.
        if (!tbSpeakerFlag)
        {
            db = db + 3;
            Log.null_pointer(TAG, "20181121 - SpeakPhone:ON - db: " + db);
        }
        else  Log.null_pointer(TAG, "20181121 - SpeakPhone:OFF - db: " + db);

        return db;
    }

}
