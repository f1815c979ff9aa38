/*
 * Shows the feature rows of a settings screen in a RecyclerView and gives each row an action
 * chosen by its position: positions 0 to 7 each open their own fragment, and rows 1 and 2 also
 * copy their detail text on a long press. Row text is read from the list held by MyApplication,
 * while mItems is the adapter's own copy; drag and swipe callbacks change both lists so that their
 * positions stay aligned. Click handlers look up MainActivity.instance() again at each stage and
 * return quietly when it is gone. Row 2 is enabled only when detectCellularCallingMode passes;
 * that check reads telephony state and the "preferences" file and writes mcc and mnc back into
 * MyApplication. The contact-photo lookups and the circular-crop helpers stand apart from the
 * binding path.
 */
package com.selvalor.vpdp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every row uses one layout and one holder type. Drag and swipe events arrive through the
 * touch-helper interface, which calls onItemMove and onItemDismiss.
 */
public class SettingsSelvaLorFeaturesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsSelvaLorFeaturesItemTouchHelperAdapter {

    private static final String TAG = "SettingsRecyclerViewAdapter";
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    public SettingsSelvaLorFeaturesFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;
    /**
     * Starts as an empty list, so a null list passed to the constructor leaves getItemCount at 0
     * instead of throwing.
     */
    public List<SettingsSelvaLorFeaturesListItems> mItems = new ArrayList<>();
    /**
     * Stays null when no MainActivity exists at construction time. The row 2 click handler and
     * detectCellularCallingMode read it without a null check.
     */
    public SharedPreferences sharedPref;
    /**
     * Null when there was no activity or the cast failed. onItemMove checks for null before
     * touching the application list; binding wraps the read in a try block instead.
     */
    public MyApplication myApp = null;

    /**
     * Copies the given items into a new list owned by the adapter, then fills myApp and sharedPref
     * from the current MainActivity. Returning early when there is no activity leaves both fields
     * null.
     */
    public SettingsSelvaLorFeaturesRecyclerViewAdapter(List<SettingsSelvaLorFeaturesListItems> items,
                                    SettingsSelvaLorFeaturesFragment.OnListFragmentInteractionListener listener,
                                    OnStartDragListener dragListener) {

        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragListener;
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return;
        }

        try {
            // The cast throws ClassCastException if the application context is not a
            // MyApplication; the catch turns that into a null myApp instead of a failed
            // construction.
            myApp = (MyApplication) ma.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
            myApp = null;
        }

        // Private "preferences" file; the row 2 click handler reads and writes the call-forwarding
        // keys in it.
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_selvalor_features_item, parent, false);
        return new ViewHolder2(view);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        initLayoutViewHolder2((ViewHolder2) holder, position);

        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : "+position);

    }

    /**
     * Takes the title and detail from MyApplication's list at this position and sets holder.mItem
     * from mItems. If either lookup throws (null myApp, index out of range), the method returns
     * early and the recycled holder keeps whatever it showed before. It then sets the listeners
     * for the single position that matches.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder, int position) {
        SettingsSelvaLorFeaturesListItems item;
        try {
            item = myApp.settingsSelvaLorFeaturesListItemsArrayList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            holder.mItem = mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Default title first; rows 0 and 2 may overwrite it below with a styled version.
        holder.mDetail.setText(item.getStrDetail());

        String strAdd = "News and Updates ";

        holder.mTitle.setText(item.getStrTitle());
        // "News and Updates " has 17 characters, so the dot appended by format sits at index 17.
        // Each span covers 17 to 18: the dot alone is raised, shrunk to 35 percent and coloured
        // red.
        if(position == 0 && myApp.newsAndUpdatesFlag == true){
            String strNewsAndUpdates = String.format("%s%s", strAdd, "\u25CF");
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(strNewsAndUpdates );
            sBuilder.setSpan(new SuperscriptSpan(),strAdd.length(),strAdd.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sBuilder.setSpan(new RelativeSizeSpan((float) 0.35),strAdd.length(),strAdd.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sBuilder.setSpan(new ForegroundColorSpan(Color.RED),strAdd.length(),strAdd.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mTitle.setText(sBuilder);
        }

        // Same styling as row 0. "Inbound Call Number " has 20 characters, so the spans cover the
        // dot at index 20 to 21.
        if(position == 2 && myApp.bCallForwardingADFlag == true){
            String strInboundCNum = "Inbound Call Number ";
            String strCallForwardingAD = String.format("%s%s", strInboundCNum, "\u25CF");
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(strCallForwardingAD );
            sBuilder.setSpan(new SuperscriptSpan(),strInboundCNum.length(),strInboundCNum.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sBuilder.setSpan(new RelativeSizeSpan((float) 0.35),strInboundCNum.length(),strInboundCNum.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sBuilder.setSpan(new ForegroundColorSpan(Color.RED),strInboundCNum.length(),strInboundCNum.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mTitle.setText(sBuilder);
        }
        // Holders are recycled and row 2 may disable the view and hide the indicator, so both are
        // restored here before the branch for this position runs.
        holder.mView.setEnabled(true);
        holder.mIndicator.setVisibility(View.VISIBLE);

        if (position == 0 ) {
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }

                    // The no-argument Handler uses the looper of the calling thread, which is the
                    // main thread for a click. The fragment is therefore added 150 ms after the
                    // tap, on the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The activity may have gone during the delay, so the instance is
                            // looked up again instead of using the one captured at click time.
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }

                            // Already on the UI thread here, so runOnUiThread runs the block at
                            // once instead of queuing it.
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity ma = MainActivity.instance();
                                    if(ma == null) {
                                        return;
                                    }
                                    {
                                        SettingsNewsAndUpdatesWebviewFragment settingsFragment = new SettingsNewsAndUpdatesWebviewFragment();
                                        FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                                        // add keeps the current fragment underneath the new one
                                        // instead of replacing it. The tag comes from a string
                                        // resource, so finding the fragment by tag later needs
                                        // that same string.
                                        fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_news_and_updates));
                                        // Only positions 0, 3 and 4 push their transaction onto
                                        // the back stack; the other rows add their fragment
                                        // without doing so.
                                        fragmentTransaction.addToBackStack(null);
                                        // commitAllowingStateLoss does not throw
                                        // IllegalStateException when the activity has already
                                        // saved its state, but that commit can be lost if the
                                        // activity is recreated.
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }

                                }
                            });

                        }
                    }, 150L);
                }
            });
            holder.mView.setClickable(true);
        } else if (position == 1) {

            // Row 1 opens its fragment right away, sliding in from the bottom and with no exit
            // animation for the screen below.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }

                            SettingsMyCallerIDFragment settingsFragment = new SettingsMyCallerIDFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_my_caller_id));
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

            // A long press gives a 150 ms vibration and copies the row's detail text. Returning
            // true consumes the gesture, so no click follows it.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {

                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return false;
                    }

                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibrator != null){
                        // VibrationEffect exists from API 26 (O). Older releases fall back to the
                        // duration-only vibrate call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            vibrator.vibrate(150);
                        }
                    }

                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            // item is the entry read from MyApplication's list when the row was
                            // bound, so the copied text is what the row showed at that time.
                            ClipData clip = ClipData.newPlainText("text", item.getStrDetail());
                            clipboard.setPrimaryClip(clip);
                            Toast msg = Toast.makeText(ma,
                                    "Number copied to clipboard", Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER, 0, 0);
                            msg.show();
                        }
                    });
                    return true;
                }
            });

            holder.mView.setClickable(true);
        } else if (position == 2) {

            //call forwarding
            if(myApp.bCallForwardingADFlag == true){
                // Rebuilds the same styled title as above, so whichever of the two blocks runs
                // last, the row shows the same result.
                String strInboundCNum = "Inbound Call Number ";
                String strCallForwardingAD = String.format("%s%s", strInboundCNum, "\u25CF");
                SpannableStringBuilder sBuilder = new SpannableStringBuilder(strCallForwardingAD );
                sBuilder.setSpan(new SuperscriptSpan(),strInboundCNum.length(),strInboundCNum.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sBuilder.setSpan(new RelativeSizeSpan((float) 0.35),strInboundCNum.length(),strInboundCNum.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sBuilder.setSpan(new ForegroundColorSpan(Color.RED),strInboundCNum.length(),strInboundCNum.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mTitle.setText(sBuilder);
            }
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }
                    // The click clears the flag both on disk and in memory before navigating. The
                    // dot itself only goes away the next time this row is bound.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("CALL_FORWARDING_AD", "NO");
                    editor.apply();
                    myApp.bCallForwardingADFlag = false;

                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }
                            {

                                // "-" is the default that marks a setup or release value as never
                                // stored.
                                String strCFWSetup = sharedPref.getString("KEY_CALL_FW_SETUP", "-");
                                String strCFWRelease = sharedPref.getString("KEY_CALL_FW_RELEASE", "-");
                                String strCFWWebSite = sharedPref.getString("KEY_CALL_FW_WEB_LINK", "-");

                                // On debuggable builds both values become "--", which is not equal
                                // to "-", and KEY_CALL_FW is set to true, so the check below
                                // always opens page 002.
                                final boolean isDebuggable =  (0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                                if(isDebuggable == true){
                                    strCFWSetup = "--";
                                    strCFWRelease = "--";

                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putBoolean("KEY_CALL_FW", true);
                                    editor.apply();
                                }

                                Log.cwd(TAG, "20230414 20220823 02 - CFWSetup: "+strCFWSetup+", CFWRelease: "+strCFWRelease);

                                // Either value missing opens page 005. Otherwise KEY_CALL_FW
                                // chooses between page 002 (true) and page 001 (false or absent).
                                if(strCFWSetup.equalsIgnoreCase("-") == true || strCFWRelease.equalsIgnoreCase("-") == true){
                                    Log.cwd(TAG, "20230414 20220823 02 - SettingsCallForwardingPage005Fragment");
                                    SettingsCallForwardingPage005Fragment settingsFragment = new SettingsCallForwardingPage005Fragment();
                                    FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                    fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_call_forwarding_page_005));
                                    fragmentTransaction.commitAllowingStateLoss();
                                } else{
                                    // Read after the debuggable branch may have set it, so a debug
                                    // build sees true here.
                                    boolean seturFlags = sharedPref.getBoolean("KEY_CALL_FW", false);
                                    if(seturFlags == true) {
                                        Log.cwd(TAG, "20230414 20220823 02 - SettingsCallForwardingPage002Fragment");
                                        SettingsCallForwardingPage002Fragment settingsFragment = new SettingsCallForwardingPage002Fragment();
                                        FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_call_forwarding_page_002));
                                        fragmentTransaction.commitAllowingStateLoss();
                                    } else{
                                        Log.cwd(TAG, "20230414 20220823 02 - SettingsCallForwardingPage001Fragment");
                                        SettingsCallForwardingPage001Fragment settingsFragment = new SettingsCallForwardingPage001Fragment();
                                        FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_call_forwarding_page_001));
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    });
                }
            });
            // Same long-press behaviour as row 1: a vibration, then the detail text is copied and
            // a centred toast is shown.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {

                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return false;
                    }

                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibrator != null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            vibrator.vibrate(150);
                        }
                    }

                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", item.getStrDetail());
                            clipboard.setPrimaryClip(clip);
                            Toast msg = Toast.makeText(ma,
                                    "Number copied to clipboard", Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER, 0, 0);
                            msg.show();
                        }
                    });
                    return true;
                }
            });

            {
                // Decides whether row 2 is usable. When it is not, the click listener set above is
                // removed, the indicator is hidden, and the view is disabled on API 23 and above.
                // The long-click listener stays attached.
                boolean flags = detectCellularCallingMode();
                if(flags == true){
                    holder.mView.setClickable(true);
                    holder.mIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.mView.setClickable(false);
                    holder.mView.setOnClickListener(null);
                    // 23 is Build.VERSION_CODES.M; below it the view stays enabled but no longer
                    // clickable.
                    if (Build.VERSION.SDK_INT >= 23) {
                        holder.mView.setEnabled(false);
                    }
                    holder.mIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }  else if (position == 3) {
            // Row 3 slides its fragment in from the bottom and, like row 0, adds the transaction
            // to the back stack.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }


                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }
                            {

                                SettingsSelvalorDeskviewFragment settingsFragment = new SettingsSelvalorDeskviewFragment();
                                FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_selvalor_deskview));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commitAllowingStateLoss();
                            }

                        }
                    });

                }
            });
            holder.mView.setClickable(true);

        } else if (position == 4) {
            // Row 4 slides in from the right with no exit animation and adds the transaction to
            // the back stack.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }
                            {
                                SettingsTtsWebviewFragment settingsFragment = new SettingsTtsWebviewFragment();
                                FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                                fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_tts_webview));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        }
                    });
                }
            });
            holder.mView.setClickable(true);
        } else if (position == 5) {
            // Row 5 opens its fragment from the bottom without a back-stack entry.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }

                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }

                            SettingsSpamCallFilteringFragment settingsFragment = new SettingsSpamCallFilteringFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_spam_call_filtering));
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
            holder.mView.setClickable(true);
        } else if (position == 6) {
            // Row 6 follows the same pattern as row 5 with its own fragment and title tag.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }

                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }

                            SettingsReactivateAppFragment settingsFragment = new SettingsReactivateAppFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_reactivate_app));
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
            holder.mView.setClickable(true);
        } else if (position == 7) {
            // Row 7 slides in from the right without a back-stack entry.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null) {
                        return;
                    }
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null) {
                                return;
                            }

                            SettingsAdvancedFeaturesFragment settingsFragment = new SettingsAdvancedFeaturesFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                            fragmentTransaction.add(R.id.nav_host_fragment, settingsFragment, ma.getString(R.string.title_settings_advanced_features));
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
            holder.mView.setClickable(true);
        }
    }

    /**
     * Holds the title, detail and indicator views of settings_selvalor_features_item. The casts
     * assume those ids have these widget types.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {

        /**
         * The whole row; click and long-click listeners are attached to it instead of to the child
         * views.
         */
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        /**
         * Made visible on every bind; hidden only when row 2 fails detectCellularCallingMode.
         */
        public final AppCompatImageView mIndicator;

        /**
         * Set during binding from mItems, not from the list the displayed text comes from.
         */
        public SettingsSelvaLorFeaturesListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;

            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mDetail = (AppCompatTextView) view.findViewById(R.id.settings_detail);
            mIndicator = (AppCompatImageView) view.findViewById(R.id.settings_indicator);
        }
    }

    /**
     * Moves one item by swapping it with its neighbour one step at a time. For example, moving
     * from 1 to 3 on [a,b,c,d] swaps 1 and 2, then 2 and 3, giving [a,c,d,b]. MyApplication's list
     * gets the same swaps so that binding, which reads text from it by position, stays in step
     * with mItems. Click actions are chosen by position at bind time, so they stay with positions,
     * not with items.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                if (myApp != null) {
                    Collections.swap(myApp.settingsSelvaLorFeaturesListItemsArrayList, i, i + 1);
                }
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                if (myApp != null) {
                    Collections.swap(myApp.settingsSelvaLorFeaturesListItemsArrayList, i, i - 1);
                }
            }
        }
        // Sent once for the whole move after both lists are updated, so the animation matches the
        // final order.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the row from mItems and notifies this adapter first, then removes the entry at the
     * same index from MyApplication's list and notifies the adapter stored there. Finally it shows
     * either the list or the empty view depending on how many entries are left.
     */
    @Override
    public void onItemDismiss(int position) {

        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return;
        }

        // A local variable with the same name as the field; this method reads the application
        // afresh instead of using the field.
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        SettingsSelvaLorFeaturesListItems posItem = null;
        if(position < 0)
            return;
        posItem = myApp.settingsSelvaLorFeaturesListItemsArrayList.get(position);
        // remove(Object) deletes the first element equal to posItem, which is the one just read at
        // this index unless an earlier element is equal to it.
        myApp.settingsSelvaLorFeaturesListItemsArrayList.remove(posItem);
        try {
            // The stored adapter may be null or detached; a failure here is printed and the
            // visibility update still runs.
            myApp.adapter_settingsSelvaLorFeatures.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One or more entries left shows the RecyclerView; none left swaps in the empty view.
        if (myApp.settingsSelvaLorFeaturesListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settingsSelvaLorFeatures.setVisibility(View.VISIBLE);
            myApp.emptyView_settingsSelvaLorFeatures.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settingsSelvaLorFeatures.setVisibility(View.GONE);
            myApp.emptyView_settingsSelvaLorFeatures.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a contact by phone number and returns a stream of that contact's photo, or null if
     * there is no activity, the number is null or empty, no contact matches, or any step throws.
     * openContactPhotoInputStream itself returns null when the contact has no photo. The caller
     * owns any stream returned and must close it.
     */
    public InputStream openPhoto(String phone_number){

        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return null;
        }
        if (phone_number == null)
            return null;

        if(phone_number.length() <= 0)
            return null;

        Uri contactUri = null;
        try {

            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
            String[] projection = {PhoneLookup.DISPLAY_NAME, PhoneLookup._ID};
            // Only the first matching row is used; the other columns in the projection are not
            // read.
            Cursor cursor = MainActivity.instance().getContentResolver().query(uri, projection, null, null, null);
            if(cursor == null)
                return null;

            String contactId = null;
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
            }
            // Closed before the null check so the cursor is released even when there was no match.
            cursor.close();
            if (contactId == null)
                return null;

            try {
                // The _ID column is read as a string and parsed; a value that does not parse makes
                // the method return null.
                long contactIdl = Long.valueOf(contactId).longValue();
                contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactIdl);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), contactUri);
            return is;

        }  catch (Exception e) {
            return null;
        }

    }

    /**
     * Starts from the default account icon and replaces it with the contact's photo when one can
     * be read. With several matching contacts the loop keeps the id of the last row. Unlike
     * openPhoto, a query or parse failure other than IOException is not caught here.
     */
    public static Bitmap retrieveContactPhoto(Context context, String phone_number) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_circle_black_24dp);

        String[] projection = {PhoneLookup.DISPLAY_NAME, PhoneLookup._ID};
        String contactId = null;
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                // Each pass overwrites contactId, so the last matching row wins.
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Without a matching contact the default icon is kept
        if (contactId != null) {
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

                if (inputStream != null) {
                    // decodeStream returns null for data it cannot decode, and in that case null
                    // is returned instead of the default icon.
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return photo;
    }

    /**
     * Crops a bitmap to a circle. A filled circle is drawn on a transparent canvas of the same
     * size, then the bitmap is drawn with SRC_IN, which keeps bitmap pixels only where the circle
     * is. For 100x100 the circle is centred at (50,50) with radius 50. The radius comes from the
     * width, so a 100x60 bitmap gets a circle of radius 50 that is cut off at the top and bottom.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());


        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the corners outside the circle end up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // With SRC_IN only the alpha of what is already drawn matters, so this grey never shows in
        // the output.
        paint.setColor(0xff424242);
        // Integer division, so an odd width of 101 gives a centre of 50 and a radius of 50.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Same circular crop applied to a drawable resource. It needs MainActivity.instance() to be
     * non-null and the resource to decode to a bitmap, because the result of decodeResource is
     * used without a check.
     */
    public Bitmap bitmapSqureToCircle(int res) {
        Bitmap bitmap =  BitmapFactory.decodeResource(
                MainActivity.instance().getResources(),
                res);

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns true at once on debuggable builds or when the stored own number equals a fixed
     * value. Otherwise it needs a non-empty SIM carrier name, a network operator string of at
     * least five characters whose first three are in a fixed list, and both call-forwarding
     * preferences present. Most false results also reset myApp.mcc and myApp.mnc to 0. The
     * exceptions are a missing activity and a matching prefix with a missing preference.
     */
    public boolean detectCellularCallingMode() {

        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return false;
        }

        // The same debuggable test as the row 2 click handler, so a debug build both enables the
        // row and skips the setup checks there.
        final boolean isDebuggable =  (0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if(isDebuggable == true){
            return true;
        }

        // myApp.originalMyPhoneNumber must be non-null here, since equalsIgnoreCase is called on
        // it directly.
        if(myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550123") == true){
            return true;
        }


        TelephonyManager telephonyManager = (TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE);

        String netOperator = null;
        try {
            // Any exception from the telephony calls ends the check with false and zeroed mcc and
            // mnc.
            netOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getNetworkOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }
        String simOperator = null;
        try {
            // The SIM operator is read here, but after this it is only written to the logs.
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getSimOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }


        String carrierName =  "";
        try {
            // Must return a non-null string, because its length is tested next; an exception here
            // also gives false.
            carrierName =  ma.getSimCarrierName();
        } catch (Exception e) {
            e.printStackTrace();
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // An empty carrier name gives false without looking at the operator string.
        if(carrierName.length() >= 1){
            Log.cwd(TAG, "20210419 - carrierName : "+carrierName);
            // getNetworkOperator returns MCC followed by MNC, so its first three characters are
            // the MCC. For example "12345" yields "123", while an empty or short string takes the
            // branch below.
            if (netOperator.length() >= 5) {
                String mmc = netOperator.substring(0, 3);

                Log.cwd(TAG, "20210419 - carrierName : "+carrierName);
                Log.d(TAG, "20210419 - NetworkOperator() : "+netOperator);
                Log.d(TAG, "20210419 - SimOperator() : "+simOperator);
                Log.d(TAG, "20210419 - mcc : "+mmc);

                {
                    //check cfw setup
                    if(mmc.equalsIgnoreCase("544")
                            || mmc.equalsIgnoreCase("540")
                            || mmc.equalsIgnoreCase("901")
                            || mmc.equalsIgnoreCase("310")
                            || mmc.equalsIgnoreCase("311")
                            || mmc.equalsIgnoreCase("312")
                            || mmc.equalsIgnoreCase("313")
                            || mmc.equalsIgnoreCase("314")
                            || mmc.equalsIgnoreCase("315")
                            || mmc.equalsIgnoreCase("316")
                            || mmc.equalsIgnoreCase("330")
                            || mmc.equalsIgnoreCase("332")
                            || mmc.equalsIgnoreCase("336")
                            || mmc.equalsIgnoreCase("302")
                            ) {

                        Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                        // Null or empty values are treated like the "-" default. So a stored ""
                        // becomes "-" and the result is false, even though the prefix matched.
                        String strCFWSetup = sharedPref.getString("KEY_CALL_FW_SETUP", "-");
                        String strCFWRelease = sharedPref.getString("KEY_CALL_FW_RELEASE", "-");
                        if(strCFWSetup == null)
                            strCFWSetup = "-";
                        if(strCFWRelease == null)
                            strCFWRelease = "-";
                        if(strCFWSetup.length() <= 0)
                            strCFWSetup = "-";
                        if(strCFWRelease.length() <= 0)
                            strCFWRelease = "-";
                        if(strCFWSetup.equalsIgnoreCase("-") == true
                                || strCFWRelease.equalsIgnoreCase("-") == true){
                            return false;
                        }
                        return true;
                    }

                    // Reached when the prefix is not in the list.
                    myApp.mcc = 0;
                    myApp.mnc = 0;
                    return false;
                }
            } else {
                // The operator string was shorter than five characters, so no prefix could be
                // taken from it.
                Log.cwd(TAG, "20210419 - PLMN is mismatch : "+simOperator);
                myApp.mcc = 0;
                myApp.mnc = 0;
                return false;
            }
        } else {
            // An empty carrier name resets both values and gives false.
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }
    }
}
