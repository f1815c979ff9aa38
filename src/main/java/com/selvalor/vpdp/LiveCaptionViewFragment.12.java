package com.selvalor.vpdp;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live caption screen: shows received caption bytes, greys the TTS text as it plays, and drives
 * the caption mode and speaker buttons.
 */
public class LiveCaptionViewFragment extends Fragment
{
    static final String TAG;
    AppCompatTextView textViewCaption;
    private ConstraintLayout constraintLayout700;
    public AppCompatEditText editTextTTS;
    public SharedPreferences sharedPref;
    public MyApplication myApp;
    public AppCompatImageView imageViewCaptionMode;
    public AppCompatImageView tbSpeaker;
    public LinearLayoutCompat linearLayoutButtonCaptionMode;
    public LinearLayoutCompat linearLayoutButtonSpeaker;

    private ScrollView scrollView;

    PointF start = new PointF();

    public boolean tbSpeakerFlag = false;
    Timer asrButtonTimer = null;
    TimerTask asrButtonTimerTask = null;

    private ToneGenerator mToneGenerator = null;
    /**
     * Guards mToneGenerator; playTone reads it only while holding this lock.
     */
    private Object mToneGeneratorLock = new Object();

    private void showAlertDialogCaptionOffContinueCancel()
    {
        int i;
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        // Informactions
        int[] imageID_resID ={
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };

        // Strings
        String[] textStrings ={"Continue","Cancel"};

        List<Map<String, Object>> list = new ArrayList<>();
        //    为动态数组添加数据
        for (i=0;i<2;i++)
        {
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("image", imageID_resID[i]);
            temp.put("text", textStrings[i]);
            list.add(temp);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        View view = ma.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(view);
        AppCompatTextView tvTitle_ATD = (AppCompatTextView)view.findViewById(R.id.textview_alterdialog_title);
        tvTitle_ATD.setText(ma.getString(R.string.dialogue_msg_caption_off));
        ListView listView_ATD = (ListView) view.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog dialog = builder.create();
        //构造一个SimpleAdapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                ma,
                list, //数据源
                R.layout.dialogue_list_row, //布局Layout
                //动态数组中的数据源的键对应到定义布局的View中
                new String[]{"text"},
                new int[]{R.id.alertDialogItemTextView});

        listView_ATD.setAdapter(simpleAdapter);//配置适配器

        listView_ATD.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                android.util.Log.d("20200815","select index: " + position);

                MainActivity ma = MainActivity.instance();
                if (ma == null)
                {
                    dialog.dismiss();
                    return;
                }

                switch (position)
                {
                    case 0: // Continue
                        myApp.inCallAsrChangingFlag = 1;
                        // Continue runs 50 ms later on the handler, then on a new thread, so the
                        // request does not run on the handler's thread.
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    public void run() {
                                        if (ma != null)
                                        {
                                            try {
                                                myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
                                                myApp.action = ParameterID.MIPX_ACTION_NONE;
                                                myApp.event = ParameterID.MIPX_EVENT_NONE;
                                                myApp.inCallAsrType = 0;
                                                myApp.captionModeSelectionLanguageStr = "0";

                                                // Without an open connection it returns before the
                                                // button is disabled, so no timer is started and the
                                                // button stays clickable.
                                                if (myApp.getTcpConnectionOpen() == null)
                                                    return;
                                                myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("010", ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
                                                Log.d("20201009","Tx ready_TCP_CAPTION_DATA() : CA");

                                                ma.runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                                                                linearLayoutButtonCaptionMode.setClickable(false);
                                                            }
                                                        }
                                                );

                                                // The caption mode button stays disabled for 6000 ms
                                                // after the request. The task cancels its own
                                                // one-shot timer and re-enables the button on the UI
                                                // thread.
                                                asrButtonTimer = new Timer();
                                                asrButtonTimerTask = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        if (asrButtonTimer != null) {
                                                            asrButtonTimer.cancel();
                                                            asrButtonTimer = null;
                                                        }

                                                        Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");

                                                        ma.mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ma.runOnUiThread(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                linearLayoutButtonCaptionMode.setClickable(true);
                                                                                TypedValue outValue = new TypedValue();
                                                                                ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
                                                                                imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        });
                                                    }
                                                };
                                                asrButtonTimer.schedule(asrButtonTimerTask, 6000);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }).start();
                            }
                        }, 50);
                        break;
                    case 1: // Cancel
                    default:
                        break;

                }
                // Dismisses for both choices; setCancelable(false) below means only a choice
                // closes the dialog.
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        // Remove the dialog's default window background
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    void playTone(int tone) {

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            Log.cwd(TAG, "20210706 - playtone : 001 : ma == null");
            return;
        }
        AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int mode = audioManager.getRingerMode();
            switch (mode) {
                // In silent or vibrate mode no tone plays.
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    audioManager.setMicrophoneMute(false);
                    Log.cwd(TAG, "20210706 - playtone : 002 : ringerMode == RINGER_MODE_SILENT , RINGER_MODE_VIBRATE");
                    return;
                case AudioManager.RINGER_MODE_NORMAL:
            }
        }

        // dial tone can be disabled in the preferences
        if(!sharedPref.getBoolean("dial_enable_dial_tone",true)){
            audioManager.setMicrophoneMute(false);
            Log.cwd(TAG, "20210706 - playtone : 003 : dial_enable_dial_tone : false");
            return;
        }

        // don't play tone 255
        if(tone == 255) {
            Log.cwd(TAG, "20210706 - playtone : 005 : tone == 255");
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                Log.cwd(TAG, "20210706 - playtone : 004 : mToneGenerator == null");
                return;
            }

            // The microphone is muted before the 50 ms tone and unmuted 100 ms later, so it stays
            // muted for the tone plus a 50 ms margin. The earlier returns for ringer mode and the
            // disabled tone unmute it instead.
            audioManager.setMicrophoneMute(true);
            Log.cwd(TAG, "20210706 - playtone : 007 ");
            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, 50);
            ma.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioManager.setMicrophoneMute(false);
                }
            }, 100);
        }
        Log.cwd(TAG, "20210706 - playtone : 008 ");
    }


    /**
     * Cuts at the last "\n  " and drops everything after it as well, so "ab\n  cd" becomes "ab". A
     * string without it is returned unchanged.
     */
    public  String removeLastParagraph( String s )   { // delete the last "\n  "
        int lastCrLf = s.lastIndexOf("\n  ");
        if ( lastCrLf < 0 )
            return s ;
        return s.substring(0, lastCrLf ) ;
    }


    public void displayCaptionData(byte[] buffer,int rx_length) {

        String appendCaptionData;
        int byte_length_other_than_0x08;
        int backspaceCount;
        int backspace_delete_count;
        int appendCaptionData_length;

        // The trailing "\n  " added at the end of the previous call is stripped first so new text
        // lands before it; it is put back at the end.
        String a_str = textViewCaption.getText().toString();
        textViewCaption.setText(removeLastParagraph(a_str)); // delete the last "\n  "

        MainActivity ma = MainActivity.instance();
        if (ma != null) {
            Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
            toolbar.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
        }

        // Rejects a null, empty or length-mismatched buffer; the toolbar and navigation bar have
        // already been hidden by then.
        if (buffer == null)
            return;
        if (buffer.length <= 0) {
            return;
        }
        if (buffer.length != rx_length) {
            return;
        }

        byte[] buffer_organize = new byte[buffer.length];
        Arrays.fill(buffer_organize, (byte) 0);

        byte_length_other_than_0x08 = 0;
        // Copies every byte unchanged, so byte_length_other_than_0x08 ends equal to buffer.length.
        for (byte aBuffer : buffer) {
            {
                buffer_organize[byte_length_other_than_0x08] = aBuffer;
                byte_length_other_than_0x08++;
            }
        }
        byte[] buffer_other_than_0x08 = new byte[byte_length_other_than_0x08];
        int buffer_other_than_0x08_index;
        buffer_other_than_0x08_index = 0;
        boolean non_0x08_first;
        non_0x08_first = false;  // first non_0x08
        // After the first non-0x08 byte, a 0x08 erases the byte before it unless that byte is
        // itself 0x08. Leading 0x08 bytes are kept as backspaces for the stored caption. Example:
        // 08 08 'a' 'b' 08 'c' compacts to 08 08 'a' 'c'.
        for (int i = 0; i < byte_length_other_than_0x08; i++) {
            if (buffer_organize[i] == 0x08) {
                if (!non_0x08_first) {
                    buffer_other_than_0x08[buffer_other_than_0x08_index] = buffer_organize[i];
                    buffer_other_than_0x08_index++;
                } else {
                    // Backspaces that find nothing left to erase in this chunk are dropped, so 'a'
                    // 08 08 yields an empty result rather than erasing from the stored caption.
                    if(buffer_other_than_0x08_index<1)
                        continue;
                    // Erasure is per byte, so a 0x08 after a multi-byte UTF-8 character removes
                    // only its last byte, and the leftover bytes decode as a replacement
                    // character.
                    if (buffer_other_than_0x08[buffer_other_than_0x08_index - 1] != 0x08) {
                        buffer_other_than_0x08_index--;
                    }else {
                        buffer_other_than_0x08[buffer_other_than_0x08_index] = buffer_organize[i];
                        buffer_other_than_0x08_index++;
                    }
                }
            } else {
                buffer_other_than_0x08[buffer_other_than_0x08_index] = buffer_organize[i];
                buffer_other_than_0x08_index++;
                non_0x08_first = true;
            }
        }

        backspaceCount = 0;
        backspace_delete_count = 0;
        try
        {
            if(myApp.caption.length() <= 0)
            {
                // With an empty stored caption the leading backspaces are only counted, so they
                // are skipped when decoding but erase nothing.
                for (int i = 0; i < buffer_other_than_0x08_index; i++) {
                    if (buffer_other_than_0x08[i] == 0x08) {
                        backspaceCount++;
                    }
                }
            }
            else
            {
                // Each leading backspace removes one character from the stored caption.
                // rxCaptionLen is decremented only when the caption keeps at least one character,
                // not when it becomes empty.
                for (int i = 0; i < buffer_other_than_0x08_index; i++) {
                    if (buffer_other_than_0x08[i] == 0x08) {
                        if (myApp.caption.length() > 0) {
                            backspace_delete_count++;
                            if (myApp.caption.length() - 1 <= 0) {
                                myApp.caption = "";
                            } else {
                                myApp.caption = myApp.caption.substring(0, myApp.caption.length() - 1);
                                myApp.rxCaptionLen--;
                            }
                        }
                        backspaceCount++;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Kept 0x08 bytes always form a prefix, because one is kept only before any text or right
        // after another kept 0x08. Skipping backspaceCount bytes therefore decodes exactly the new
        // text, and this length is never negative.
        appendCaptionData_length = buffer_other_than_0x08_index - backspaceCount;
        if(appendCaptionData_length>=0)
        {
            appendCaptionData = "";
            try
            {
                appendCaptionData = new String(buffer_other_than_0x08,
                        backspaceCount,
                        appendCaptionData_length,
                        StandardCharsets.UTF_8);
            }catch (Exception e)
            {
                e.printStackTrace();
                appendCaptionData = "";
            }
        }
        else
        {
            appendCaptionData = "";
        }
        myApp.appendCaptionData = appendCaptionData;
        // After any deletion the whole view is replaced from myApp.caption. With no deletion, only
        // the new text goes through setStrCaption.
        if(backspace_delete_count>0)
        {
            if(myApp.appendCaptionData.length()>=1)
            {
                myApp.rxCaptionLen = myApp.rxCaptionLen + myApp.appendCaptionData.length();
                myApp.caption = myApp.caption + myApp.appendCaptionData;
            }
            else
            {
                myApp.rxCaptionLen = myApp.rxCaptionLen + myApp.appendCaptionData.length();
                myApp.caption = myApp.caption + myApp.appendCaptionData;
            }

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    textViewCaption.setText(myApp.caption);
                }
            });

        }
        else
        {
            // The count cannot be negative, so this branch covers every chunk without deletions.
            if(backspace_delete_count == 0)
            {
                if(myApp.appendCaptionData!=null) {
                    if (myApp.appendCaptionData.length() >= 1) {
                    myApp.rxCaptionLen = myApp.rxCaptionLen + myApp.appendCaptionData.length();
                    setStrCaption(myApp.appendCaptionData);

                    if (textViewCaption != null && textViewCaption.length() >= 1) {
                        if (myApp.inCallActivityAutoScrollFlag)
                            scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
                }
                else
                {
                    Log.cwd(TAG, "20210702 - myApp.appendCaptionData : " + 0);
                }

            }
        }

        // restore the caption from the newest recents item when it is nearly empty
        if (myApp.caption.length() <= 5)
        {
            Log.cwd(TAG, "20220309 090 myApp.caption(len:" + myApp.caption.length() + ") " + myApp.caption + "::" + myApp.appendCaptionData);
            if (myApp.recentsListItemsArrayList.size() >= 1)
            {
                RecentsListItems recentsListItem;
                recentsListItem = myApp.recentsListItemsArrayList.get(0);
                myApp.caption = recentsListItem.getCaption();
                myApp.caption = myApp.caption + myApp.appendCaptionData;
                Log.cwd(TAG, "20220309 091 recentsListItem.getCaption(len:" + recentsListItem.getCaption().length() + ") " + recentsListItem.getCaption());
            }
        }
        // to store the caption from MyApplication to database
        MainActivity ma2 = MainActivity.instance();
        if(ma2 != null){
            DBAdapter userdb = new DBAdapter(ma2, null, "call");

            userdb.open();
            ContentValues updateValues = new ContentValues();
            updateValues.put("h_caption", myApp.caption);
            // The call start time is set once, on the first write where dateTimeStart is not
            // positive; the end time is refreshed on every chunk.
            if(myApp.dateTimeStart>0){
                updateValues.put("h_callStartTime", myApp.dateTimeStart);
            } else{
                updateValues.put("h_callStartTime", new Date().getTime());
                myApp.dateTimeStart = new Date().getTime();
            }

            updateValues.put("h_callEndTime", new Date().getTime());
            updateValues.put("h_callIndex", String.valueOf(myApp.callIndex));
            // Rewrites the row keyed by dialogueDB_index on every received chunk, so the stored
            // caption follows myApp.caption after each chunk.
            userdb.updateTable(updateValues, "h_index", myApp.dialogueDB_index);
            userdb.close();

        }

        // to store the caption from MyApplication to recentsListItemsArrayList
        if(myApp.recentsListItemsArrayList!=null){
            // Recents entry 0 is treated as the current call; it is updated in place and only row
            // 0 is redrawn.
            if(myApp.recentsListItemsArrayList.size()>=1){
                final RecentsListItems recentsListItem = myApp.recentsListItemsArrayList.get(0);

                if(recentsListItem!=null){
                    myApp.dateTimeEnd = new Date().getTime();
                    recentsListItem.setCaption(myApp.caption);
                    recentsListItem.setDateTimeEnd(myApp.dateTimeEnd);
                    recentsListItem.setCallIndex(String.valueOf(myApp.callIndex));
                    if(myApp.adapter_recents!=null){
                        try{
                            ma2.runOnUiThread(new Runnable() {
                                public void run() {
                                    myApp.adapter_recents.notifyItemChanged(0);
                                }
                            });
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Trailing paragraph marker, stripped again at the start of the next call.
        textViewCaption.append("\n  ");

    }

    public void displayTTSUI()
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        Log.cwd(TAG,"20220125 01 03 20211102 - displayTTSUI () myApp.liveCaptionViewTTSVisible: " + myApp.liveCaptionViewTTSVisible);

        // Only a value of 1 shows the TTS panel; anything else hides it. Panel visibility is set
        // on the calling thread, while hiding the bars is posted to the UI thread.
        if(myApp.liveCaptionViewTTSVisible == 1)
        {
            constraintLayout700.setVisibility(View.VISIBLE);
        }
        else
        {
            constraintLayout700.setVisibility(View.GONE);
        }

        ma.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                        if (toolbar.getVisibility() != View.GONE)
                            toolbar.setVisibility(View.GONE);
                        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                        if (navView.getVisibility() != View.GONE)
                            navView.setVisibility(View.GONE);
                    }
                }
        );
    }

    public void displayTTSPlayTimeDuration()
    {
        int ttsTextLen;
        int add_step;
        int add_step_max;
        int ttsTextPlayEnd;

        if (MainActivity.instance() == null)
            return;

        if(myApp.ttsCaptionStr == null)
            return;
        if(myApp.ttsCaptionStr.length()==0)
            return;

        Log.cwd(TAG,"20211102 - displayTTSPlayTimeDuration : " + myApp.ttsCaptionStr);

        ttsTextLen = myApp.ttsCaptionStr.length();
        // ttsPlayTimeDuration counts seconds at two 0.5 s steps each and must be positive; zero
        // throws ArithmeticException. Example: 25 characters over 3 s gives add_step 25/6 = 4, six
        // steps reach 24, and the branch below greys the last character.
        add_step = ttsTextLen / (myApp.ttsPlayTimeDuration*2); // one step every 0.5 s
        add_step_max = myApp.ttsPlayTimeDuration * 2;
        ttsTextPlayEnd = 0;

        // Blocks the calling thread for ttsPlayTimeDuration seconds plus up to one more. Each pass
        // greys characters 0 to ttsTextPlayEnd as already spoken.
        for(int i=0;i<add_step_max;i++) // one step every 0.5 s
        {
            ttsTextPlayEnd = ttsTextPlayEnd + add_step;
            if(ttsTextPlayEnd>=ttsTextLen)
                ttsTextPlayEnd = ttsTextLen;

            String inputText = myApp.ttsCaptionStr;
            SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#A9A9A9")); // darkgray
            ssb.setSpan(foregroundColorSpan, 0, ttsTextPlayEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editTextTTS.setText(ssb);

            try
            {
                Thread.sleep(500); // 0.5S
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.cwd(TAG,"20211102 - 001 ttsTextPlayEnd : " + ttsTextPlayEnd);

        }

        // Integer division can leave a remainder ungreyed. If the text is shorter than the step
        // count, add_step is 0 and everything is greyed here at once.
        if(ttsTextLen>ttsTextPlayEnd)
        {
            try
            {
                Thread.sleep(500); // 0.5S
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            ttsTextPlayEnd = ttsTextLen;
            String inputText = myApp.ttsCaptionStr;
            SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#A9A9A9")); // darkgray
            ssb.setSpan(foregroundColorSpan, 0, ttsTextPlayEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editTextTTS.setText(ssb);
            Log.cwd(TAG,"20211102 - 002 ttsTextPlayEnd : " + ttsTextPlayEnd);
        }

        try
        {
            Thread.sleep(500); // 0.5S
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Clears the field 0.5 s after the whole text is greyed.
        editTextTTS.setText("");
    }

    public void setSpeakerButtonClickable(boolean isEnable)
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // Either tablet check forces the button disabled, whatever the caller passed.
        if(ma.getResources().getBoolean(R.bool.isTablet)) // it is Tablet , (not phone)
        {
            isEnable = false;
        }
        {
            if(MainActivity.isTablet(ma)) // it is Tablet , (not phone)
            {
                isEnable = false;
            }
        }
        if(isEnable)
        {
            ma.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            linearLayoutButtonSpeaker.setClickable(true);
                            Log.cwd(TAG, "20230925 l:16320 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                            // The background is cleared first, then the theme's button background
                            // is applied.
                            linearLayoutButtonSpeaker.setBackgroundResource(0);
                            TypedValue outValue = new TypedValue();
                            ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
                            linearLayoutButtonSpeaker.setBackgroundResource(outValue.resourceId);
                            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        }
                    }
            );

        }
        else
        {
            ma.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Disabling also clears tbSpeakerFlag, on the UI thread.
                            tbSpeakerFlag = false;
                            linearLayoutButtonSpeaker.setClickable(false);
                            Log.cwd(TAG, "20230925 l:16332 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                            linearLayoutButtonSpeaker.setBackgroundResource(0);
                            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        }
                    }
            );

        }

    }


}
