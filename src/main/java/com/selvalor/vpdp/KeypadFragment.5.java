package com.selvalor.vpdp;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.LinphoneManager;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keypad screen. It also hosts the nearby-devices dialog, the location lookup, the data-network
 * check and the caption-mode button title. Most methods return early when MainActivity.instance()
 * is null.
 */
public class KeypadFragment extends Fragment {

    private static final String TAG = KeypadFragment.class.getSimpleName();

    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    private AppCompatEditText textViewPhoneNumber = null;
    private AppCompatButton buttonCaptionMode = null;
    private AppCompatTextView textViewServerType = null;

    /**
     * Offers a shortcut to the app's settings screen. It returns early when there is no
     * MainActivity, Bluetooth is off or absent, the dialog was shown within the last hour, a
     * number is being entered, the test-call preference is "YES", or a call is in progress.
     */
    public void bluetoothConnectEnableDialogueV2() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter || ! bluetoothAdapter.isEnabled())
            return;

        // show the dialog at most once an hour
        if (0 < myApp.nearbyAlertDialogueTime) {
            // Zero means the dialog has never been shown, so the first call skips the time check.
            long diffTime = System.currentTimeMillis() - myApp.nearbyAlertDialogueTime;
            Log.cwd(TAG, "20230820 bluetoothConnectEnableDialogueV2 diffTime: " + diffTime);
            // A non-positive difference also returns, so a clock set backwards suppresses the
            // dialog instead of showing it. 3600*1000 is 3,600,000 ms, so a dialog shown 10
            // minutes ago (600,000 ms) is still too recent.
            if ( 0 >= diffTime || 3600*1000 > diffTime )
                return;
        }

        // Any digits in the field, or in the app-level copy of the number, keep the dialog from
        // interrupting dialing. The app-level copy is only checked when the field text is
        // non-null.
        if (null != textViewPhoneNumber.getText()) {
            if (1 <= textViewPhoneNumber.getText().toString().length())
                return;
            if (null != myApp.keypadTextViewPhoneNumber && 1 <= myApp.keypadTextViewPhoneNumber.length())
                return;
        }

        // Only one dialog is kept in myApp.bcAlertDialog101, so an older one still showing is
        // closed first.
        if (null != myApp.bcAlertDialog101) {
            if (true == myApp.bcAlertDialog101.isShowing()) {
                try {
                    myApp.bcAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String selvalorTestCall = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        if ( selvalorTestCall.equalsIgnoreCase("YES")) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }
        else {
            // getLcIfManagerNotDestroyedOrNull() is checked first so getLc() is only called when
            // it returned non-null.
            if ( LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null
                    && LinphoneManager.getLc().getCallsNb() >= 1) {
                return;
            }
        }

        try {
            AlertDialog.Builder builder;
            // API 21 uses the platform Material alert theme, 22 and later the app style, and
            // anything older the default theme.
            if (android.os.Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
            } else if (android.os.Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(ma);
            }
            builder.setTitle("Nearby devices are not allowed!");
            builder.setMessage("CaptionApp needs access to nearby devices");
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The shared reference is cleared on either button so a later call does not
                    // try to dismiss this dialog again.
                    myApp.bcAlertDialog101 = null;
                    try {
                        /// Start Android Setting Screen
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:com.selvalor.vpdp"));

                        startActivity(intent);
                    } catch (Exception e) {
                        // If the app-details screen cannot be started, the general application
                        // list is opened instead.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intent);
                    }
                }
            });

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    myApp.bcAlertDialog101 = null;
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();

            if ( null != myApp.bcAlertDialog101 ) {
                if ( myApp.bcAlertDialog101.isShowing() ) {
                    try {
                        myApp.bcAlertDialog101.dismiss();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }

            // Kept app-wide so a later call can find and dismiss it.
            myApp.bcAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        } catch (Exception e) { e.printStackTrace(); }

        // This sits outside the try, so the one-hour wait starts even when building or showing the
        // dialog threw.
        myApp.nearbyAlertDialogueTime = System.currentTimeMillis();

    } /// bluetoothConnectEnableDialogueV2

    public void turnGPSOn() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        // Only acts on KitKat and older; on newer releases the method does nothing. The same
        // broadcast is sent to turn on and to turn off, so it is sent only when "network" is
        // absent from the allowed providers.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
            String provider = Settings.Secure.getString(ma.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(!provider.contains("network")){
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                intent.setData(Uri.parse("3"));
                ma.sendBroadcast(intent);
            }
        }
    } /// turnGPSOn()

    public void turnGPSOff() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
            String provider = Settings.Secure.getString(ma.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Sent only when "network" is currently listed, mirroring turnGPSOn().
            if(provider.contains("network")){
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                intent.setData(Uri.parse("3"));
                ma.sendBroadcast(intent);
            }
        }
    } /// turnGPSOff()

    /**
     * Always returns true. Failure is reported only through the six myApp fields, which are all
     * set to "NONE" when no address can be produced.
     */
    private boolean getLastBestLocation() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) {
            myApp.adminArea = "NONE"; // adminArea
            myApp.locality = "NONE"; // locality
            myApp.postalCode = "NONE"; // postalCode
            myApp.longitude = "NONE"; // longitude
            myApp.latitude = "NONE"; // latitude
            myApp.poi = "NONE"; // poi
            return true;
        }
        if (ma.locationManager == null) {
            myApp.adminArea = "NONE"; // adminArea
            myApp.locality = "NONE"; // locality
            myApp.postalCode = "NONE"; // postalCode
            myApp.longitude = "NONE"; // longitude
            myApp.latitude = "NONE"; // latitude
            myApp.poi = "NONE"; // poi
            Log.cwd(TAG, "20220905 03 - ma.locationManager == null");
            return true;
        }

        Location locationGPS = null;
        Location locationNet = null;
        long GPSLocationTime = 0;
        long NetLocationTime = 0;

        // From API 23 fine location is a runtime permission; without it nothing is read and every
        // field becomes "NONE".
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(ma.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }

            try {
                locationGPS = ma.locationManager.getLastKnownLocation("gps");
                locationNet = ma.locationManager.getLastKnownLocation("network");
            } catch (Exception e) {
                e.printStackTrace();

                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }
        } else {
            try {
                locationGPS = ma.locationManager.getLastKnownLocation("gps");
                locationNet = ma.locationManager.getLastKnownLocation("network");
            } catch (Exception e) {
                e.printStackTrace();
                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }
        }
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        double latitude = 0.0d;
        double longitude = 0.0d;

        // use the newer of the GPS and network locations
        if (0 < GPSLocationTime - NetLocationTime) {
            try {
                latitude = locationGPS.getLatitude();
                longitude = locationGPS.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();

                // Reached only when reading the newer GPS fix throws; the older network fix is
                // used instead.
                try {
                    latitude = locationNet.getLatitude();
                    longitude = locationNet.getLongitude();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    myApp.adminArea = "NONE"; // adminArea
                    myApp.locality = "NONE"; // locality
                    myApp.postalCode = "NONE"; // postalCode
                    myApp.longitude = "NONE"; // longitude
                    myApp.latitude = "NONE"; // latitude
                    myApp.poi = "NONE"; // poi

                    return true;
                }
            }
        } else {
            try {
                latitude = locationNet.getLatitude();
                longitude = locationNet.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();

                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi

                return true;
            }
        }

        // Locale.US fixes the language of the returned address names regardless of the device
        // locale; at most one result is requested below.
        Geocoder gecoder = new Geocoder(ma.getApplicationContext(), Locale.US);

        List<Address> list;
        try {
            list = gecoder.getFromLocation(latitude, longitude, 1);
            if( list.size() > 0 ) {
                Address addr = list.get(0);

                // Fields are joined as
                // subThoroughfare,thoroughfare,locality,adminArea,postalCode,country. A null field
                // concatenates as "null,", which is stripped below. For example, "null,Main
                // St,..." becomes "Main St,...".
                String strPOI = "";
                strPOI += (addr.getSubThoroughfare() + ",");
                strPOI += (addr.getThoroughfare() + ",");
                strPOI += (addr.getLocality() + ",");
                strPOI += (addr.getAdminArea() + ",");
                strPOI += (addr.getPostalCode() + ",");
                strPOI += (addr.getCountryName());

                // The 250-character cap is applied before "null," is removed, so the stored POI
                // can end up shorter than 250.
                if( 250 < strPOI.length() ) {
                    strPOI = strPOI.substring(0, 250);
                }

                Log.d2(TAG, "GPS INFO, Address : " + strPOI);

                // Address getters can return null here; they are turned into "NONE" after the try.
                myApp.adminArea = addr.getAdminArea(); // adminArea
                myApp.locality = addr.getLocality(); // locality
                myApp.postalCode = addr.getPostalCode(); // postalCode

                try {
                    // Six decimals with the default locale: 37.7749 gives "37.774900", or
                    // "37,774900" in a locale that uses a comma separator.
                    myApp.longitude = String.format(java.util.Locale.getDefault(), "%.6f", longitude); // longitude
                } catch (Exception e) { e.printStackTrace(); myApp.longitude = "0.000000"; };

                try {
                    myApp.latitude = String.format(java.util.Locale.getDefault(), "%.6f", latitude); // latitude
                } catch (Exception e) { e.printStackTrace(); myApp.latitude = "0.000000"; };

                myApp.poi = strPOI; // poi
                myApp.poi = myApp.poi.replace("null,",""); // remove "null,"

                Log.d2(TAG, "GPS INFO, Address : " + myApp.poi);

                Log.log20170831GpsInfo(TAG, "Longitude: " + myApp.longitude); // gps 정보 추가 하기.
                Log.log20170831GpsInfo(TAG, "Latitude: " + myApp.latitude); // gps 정보 추가 하기.
                Log.log20170831GpsInfo(TAG, "POI: " + myApp.poi); // gps 정보
            }
            else {
                myApp.adminArea = "NONE"; // adminArea
                myApp.locality = "NONE"; // locality
                myApp.postalCode = "NONE"; // postalCode
                myApp.longitude = "NONE"; // longitude
                myApp.latitude = "NONE"; // latitude
                myApp.poi = "NONE"; // poi
            }

        } catch (IOException e) {
            e.printStackTrace();

            myApp.adminArea = "NONE"; // adminArea
            myApp.locality = "NONE"; // locality
            myApp.postalCode = "NONE"; // postalCode
            myApp.longitude = "NONE"; // longitude
            myApp.latitude = "NONE"; // latitude
            myApp.poi = "NONE"; // poi

        }

        // Every path through the method leaves all six fields non-null; at worst they hold "NONE".
        if (myApp.adminArea == null) { // adminArea
            myApp.adminArea = "NONE";
        }
        if (myApp.locality == null) { // locality
            myApp.locality = "NONE";
        }
        if (myApp.postalCode == null) { // postalCode
            myApp.postalCode = "NONE";
        }
        if (myApp.longitude == null) { // longitude
            myApp.longitude = "NONE";
        }
        if (myApp.latitude == null) { // latitude
            myApp.latitude = "NONE";
        }
        if (myApp.poi == null) { // poi
            myApp.poi = "NONE"; // poi
        }

        if (myApp.adminArea.length() <= 0) {
            myApp.adminArea = "";
        }
        if (myApp.locality.length() <= 0) {
            myApp.locality = "";
        }
        if (myApp.postalCode.length() <= 0) {
            myApp.postalCode = "";
        }
        if (myApp.longitude.length() <= 0) {
            myApp.longitude = "";
        }
        if (myApp.latitude.length() <= 0) {
            myApp.latitude = "";
        }
        if (myApp.poi.length() <= 0) {
            myApp.poi = "";
        }

        if ( Locale.getDefault().toString().contains("_US") ) {
        }

        return true;
    } /// getLastBestLocation

    /**
     * Returns true on any usable connection. Otherwise it shows a dialog whose OK button closes
     * the app, and returns false.
     */
    public boolean checkDataNetworkAvailable() {
        MainActivity ma = MainActivity.instance();
        if (null == ma) return false;

        ConnectivityManager connMgr = (ConnectivityManager) ma.getSystemService(ma.CONNECTIVITY_SERVICE);

        // A type of 1 or 2 from getConnectionType() returns true before NetworkInfo is consulted.
        int type = ma.getConnectionType(ma);
        if (type == 1) {
            return true;
        }
        else if (type == 2) {
            return true;
        }

        boolean isMobileConn = false;
        boolean isWifiConn = false;
        int isWiFi = 0;
        int isWiMax = 0;
        if (null != connMgr) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (null != netInfo) {
                if (true == netInfo.isConnectedOrConnecting()) {
                    // WiFi and WiMAX both count as WiFi below; mobile, DUN and any other connected
                    // type count as mobile data.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWiFi = 1;
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isMobileConn = true;
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                        isMobileConn = true;
                    }
                    else if (netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                        isWiMax = 1;
                    }
                    else {
                        // any other connected network type counts as mobile data
                        isMobileConn = true;
                    }
                }
            }
        }

        if (1 == isWiFi || 1 == isWiMax) {
            isWifiConn = true;
        }
        else {
            isWifiConn = false;
        }

        Log.networkChanged(TAG, "20190809 - type : " + type);
        Log.networkChanged(TAG, "20190809 - isWifiConn : " + isWifiConn);

        Log.networkChanged(TAG, "20190809 - isMobileConn : " + isMobileConn);

        int packetNetworkType = 0;
        if (isMobileConn) {
            // Without a TelephonyManager or the READ_PHONE_STATE permission, the network type
            // stays 0 instead of being queried.
            TelephonyManager telephonyManager = (TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == telephonyManager) {
                packetNetworkType = 0;
            }
            else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_PHONE_STATE) ) {
                packetNetworkType = 0;
            }
            else {
                try {
                    packetNetworkType = telephonyManager.getNetworkType();
                    Log.linphone(TAG, "20190308 - packetNetworkType: " + packetNetworkType);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    packetNetworkType = ParameterID.MIPX_NW_TYPE_UNKNOWN;
                    Log.linphone(TAG, "20190308 - packetNetworkType: unknown");
                }
            }
        }

        if ( android.os.Build.VERSION.SDK_INT >= 9 ) {
            if ( isWifiConn || isMobileConn ) {
                return true;
            }
            else {
                if (null == ma) return false;

                // packetNetworkType is reassigned above, so it is not effectively final; the
                // Runnable needs final copies to capture.
                final MainActivity ma_ = ma;
                final int packetNetworkType_ = packetNetworkType;
                // The dialog is only posted to the UI thread; this method does not wait for it and
                // returns false at once.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String limitedNetwork_messsage = "\nUnsupported data network(" + packetNetworkType_ + ")\n Please turn on WiFi - 20190809\n";
                        SpannableStringBuilder ssb = new SpannableStringBuilder(limitedNetwork_messsage);
                        // AbsoluteSizeSpan(48) is in pixels and covers the whole message.
                        ssb.setSpan(new AbsoluteSizeSpan(48),0,limitedNetwork_messsage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        try {

                            AlertDialog.Builder builder;
                            if (android.os.Build.VERSION.SDK_INT == 21) {
                                builder = new AlertDialog.Builder(ma_, android.R.style.Theme_Material_Dialog_Alert);
                            }
                            else if (android.os.Build.VERSION.SDK_INT >= 22) {
                                builder = new AlertDialog.Builder(ma_, R.style.AlertDialogStyle1);
                            }
                            else {
                                builder = new AlertDialog.Builder(ma_);
                            }

                            builder.setMessage(ssb);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    MainActivity activity = MainActivity.instance();
                                    if (null != activity) {
                                        // Closes MainActivity and the activities beneath it in its
                                        // task with the same affinity, so pressing OK leaves the
                                        // app.
                                        ActivityCompat.finishAffinity(activity);
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        return false;
    } /// checkDataNetworkAvailable()


    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setButtonLanguageTitle() {
        // Any exception from updating the titles is logged and swallowed here.
        try {
            setButtonCaptionModeTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives asrControlType from the CAPTION_ASR preference, then sets the caption-mode and
     * server-type labels. An unrecognised preference value falls back to ASR only.
     */
    public void setButtonCaptionModeTitle() {

        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        // Does nothing until the views, the preferences and MainActivity are all available.
        if (null == buttonCaptionMode) return;
        if (null == textViewServerType) return;

        if (null == sharedPref) return;
        if (null == buttonCaptionMode) return;

        String strCaptionAsrValue = sharedPref.getString("CAPTION_ASR", ma.getString(R.string.asr_only));

        // Matching is case-insensitive against the string resources, so the stored value must
        // equal one of those resource texts.
        if( strCaptionAsrValue.equalsIgnoreCase(ma.getString(R.string.asr_only)) ) { // ASR Only
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
        }
        else if( strCaptionAsrValue.equalsIgnoreCase(ma.getString(R.string.ca_priority)) ) {// ASR CA Priority
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
        }
        else if( strCaptionAsrValue.equalsIgnoreCase(ma.getString(R.string.ca_only)) ) {// CA Only
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
        }
        else {
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
        }

        if( myApp.asrControlType == ParameterID.MIPX_ASR_ONLY ) {

            if( myApp.language == ParameterID.MIPX_LANG_ENG ) {

                if( buttonCaptionMode != null )
                    buttonCaptionMode.setText(ma.getString(R.string.ai) + " - EN");

            } else {

                // Falls back to "es-US" when unset. The initial "ZH" is overwritten on every
                // branch; for example, "pt-BR" gives the title "AI - PT".
                String strSecondaryLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

                String strSttLanguage = "ZH";
                if (strSecondaryLanguage.equalsIgnoreCase("de-DE"))
                    strSttLanguage = "DE";
                else if (strSecondaryLanguage.equalsIgnoreCase("es-ES"))
                    strSttLanguage = "ES";
                else if (strSecondaryLanguage.equalsIgnoreCase("es-US"))
                    strSttLanguage = "ES";
                else if (strSecondaryLanguage.equalsIgnoreCase("fil-PH"))
                    strSttLanguage = "FIL";
                else if (strSecondaryLanguage.equalsIgnoreCase("fr-CA"))
                    strSttLanguage = "FR";
                else if (strSecondaryLanguage.equalsIgnoreCase("fr-FR"))
                    strSttLanguage = "FR";
                else if (strSecondaryLanguage.equalsIgnoreCase("it-IT"))
                    strSttLanguage = "IT";
                else if (strSecondaryLanguage.equalsIgnoreCase("pl-PL"))
                    strSttLanguage = "PL";
                else if (strSecondaryLanguage.equalsIgnoreCase("pt-BR"))
                    strSttLanguage = "PT";
                else if (strSecondaryLanguage.equalsIgnoreCase("pt-PT"))
                    strSttLanguage = "PT";
                else if (strSecondaryLanguage.equalsIgnoreCase("vi-VN"))
                    strSttLanguage = "VI";
                else if (strSecondaryLanguage.equalsIgnoreCase("el-GR"))
                    strSttLanguage = "EL";
                else if (strSecondaryLanguage.equalsIgnoreCase("ru-RU"))
                    strSttLanguage = "RU";
                else if (strSecondaryLanguage.equalsIgnoreCase("he-IL"))
                    strSttLanguage = "HE";
                else if (strSecondaryLanguage.equalsIgnoreCase("ar-EG"))
                    strSttLanguage = "AR";
                else if (strSecondaryLanguage.equalsIgnoreCase("hi-IN"))
                    strSttLanguage = "HI";
                else if (strSecondaryLanguage.equalsIgnoreCase("zh-CN"))
                    strSttLanguage = "ZH";
                else if (strSecondaryLanguage.equalsIgnoreCase("zh-HK"))
                    strSttLanguage = "ZH";
                else if (strSecondaryLanguage.equalsIgnoreCase("ja-JP"))
                    strSttLanguage = "JA";
                else if (strSecondaryLanguage.equalsIgnoreCase("ko-KR"))
                    strSttLanguage = "KO";
                else {
                    // An unrecognised tag is shown as ES and rewritten to "es-US", so later reads
                    // agree with the label.
                    strSttLanguage = "ES";

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SECONDARY_LANGUAGE", "es-US");
                    editor.apply();
                }

                String strTitle = "AI - " + strSttLanguage;
                try {
                    buttonCaptionMode.setText(strTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if( myApp.asrControlType == ParameterID.MIPX_ASR_CA_PRIORITY ) {
            try {
                // Both CA modes show the same title.
                buttonCaptionMode.setText(getString(R.string.human));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if( myApp.asrControlType == ParameterID.MIPX_ASR_CA_ONLY ) {
            try {
                buttonCaptionMode.setText(getString(R.string.human));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            try {
                buttonCaptionMode.setText(getString(R.string.ai) + " - EN");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } /// if

        // Only the host checked second gets the "TB" label; the first host and any other host
        // leave it empty. The comparison ignores case.
        if ( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example") ) {
            try {
                textViewServerType.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example") ) {
            try {
                textViewServerType.setText("TB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                textViewServerType.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.cwd(TAG, "20230207 02 Rx setButtonCaptionModeTitle");

    } /// setButtonCaptionModeTitle()

}
