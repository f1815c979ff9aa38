/*
 * Drives the appearance settings list: a RecyclerView adapter that shows a row of light and dark
 * theme thumbnails at position 1 and plain title-and-detail rows elsewhere, keeping choices in the
 * "preferences" SharedPreferences. The constructor copies the given items into mItems and fetches
 * the application object and preferences from MainActivity.instance(). Binding reads row data from
 * the application's settingsAppearanceListItemsArrayList, while item counts, drag moves and swipe
 * dismissals work on mItems. Tapping a theme thumbnail writes PREF_COLOR_THEME, switches system
 * and AppCompat night mode after a 300 ms delay and recreates MainActivity. Rows 0 and 2 open
 * sub-setting fragments, and the remaining helpers look up contact photos and crop bitmaps to
 * circles.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selvalor.vpdp.linphone.LinphoneService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SettingsAppearanceItemTouchHelperAdapter so that drag and swipe gestures arrive in
 * onItemMove and onItemDismiss.
 */
public class SettingsAppearanceRecyclerViewAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsAppearanceItemTouchHelperAdapter {

    /**
     * The adapter's own copy of the constructor's list. It sets getItemCount and is reordered or
     * shrunk by touch gestures, but the bind methods read the application list instead.
     */
    public List<SettingsAppearanceListItems> mItems = new ArrayList<>();
    public SettingsAppearanceFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;
    /**
     * myApp and sharedPref stay null when no MainActivity instance exists at construction.
     * getItemViewType and both bind methods read sharedPref directly, so the adapter expects to be
     * built while MainActivity exists.
     */
    public MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    private static final String TAG = SettingsAppearanceRecyclerViewAdpater.class.getSimpleName();
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    public SettingsAppearanceRecyclerViewAdpater(List<SettingsAppearanceListItems> items, SettingsAppearanceFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragLlistener) {
        // A null items list leaves mItems empty, so getItemCount returns 0.
        if(items != null)
            mItems.addAll(items);
        mListener = listener;
        mDragStartListener = dragLlistener;

        myApp = null;
        sharedPref = null;

        // With no MainActivity instance the constructor returns here, leaving myApp and sharedPref
        // null.
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemViewType(int i) {
        // Type 1 (the theme thumbnails) is used only for position 1, and only while
        // PREF_AUTO_DARK_MODE is false; every other case is type 2. Example: with auto dark mode
        // on, position 1 gets type 2, so initLayoutViewHolder2 binds it and hides it.
        int type = 2;
        if(i == 1) {
            boolean darkmodeflag = sharedPref.getBoolean("PREF_AUTO_DARK_MODE",false);
            if(darkmodeflag == true) {
                type = 2;
            }
            else {
                type = 1;
            }
        }
        else {
            type = 2;
        }

        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Maps the type from getItemViewType to a layout: type 1 inflates the thumbnail layout
        // into a ViewHolder1, and any other value inflates the title/detail layout into a
        // ViewHolder2.
        RecyclerView.ViewHolder vh;
        View view;
        if(viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.settings_appearance_item_11, viewGroup, false);
            vh = new ViewHolder1(view);
        }
        else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.settings_appearance_item_2, viewGroup, false);
            vh = new ViewHolder2(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int i) {
        // The casts match the holder's real class because onCreateViewHolder builds a ViewHolder1
        // only for type 1.
        if(viewholder.getItemViewType() == 1)
            initLayoutViewHolder1((ViewHolder1) viewholder, i);
        else
            initLayoutViewHolder2((ViewHolder2) viewholder, i);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + i);
    }

    /**
     * Binds the theme picker row. It attaches click handlers to the light and dark thumbnails and
     * paints their frames from the saved theme and caption background colour.
     */
    private void initLayoutViewHolder1(ViewHolder1 holder, int i) {
        SettingsAppearanceListItems item;
        try {
            // Reads from the application-wide list, not mItems. An index out of range, or a list
            // that is not there, is printed and the row is left unbound.
            item = myApp.settingsAppearanceListItemsArrayList.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if(item == null) return;
        holder.mItem = item;
        boolean darkmodeflag = sharedPref.getBoolean("PREF_AUTO_DARK_MODE",false);

        // When auto dark mode is on, the manual picker is hidden and nothing else is bound.
        if(darkmodeflag == true) {
            holder.mView.setVisibility(View.GONE);
        }
        else {
            holder.mView.setVisibility(View.VISIBLE);

            Context context = MainActivity.instance();
            if (context == null)
                return;

            // Default frames; the position-1 block below overwrites them according to the saved
            // colour.
            holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
            holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);


            // Listeners are attached only at position 1, the only position for which
            // getItemViewType returns type 1.
            if (i == 1) {
                android.util.Log.d("20200909", "holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view)");
                holder.mImageLight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.util.Log.d("20200812", "LightMode");

                        MainActivity ma = MainActivity.instance();
                        if (ma == null)
                            return;

                        // Immediate feedback before the theme actually changes: the light
                        // thumbnail gets the first caption-colour frame and the dark thumbnail its
                        // plain frame.
                        holder.mImageLight.setImageResource(R.drawable.ic_settings_appearance_light_mode_01);
                        holder.mImageDark.setImageResource(R.drawable.ic_settings_appearance_dark_mode_01);

                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);

                        // Records the manual choice. Both the light and dark handlers set
                        // SETTINGS_APPEARANCE_COLOR_THEME to true.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("PREF_COLOR_THEME", "LIGHT");
                        editor.putBoolean("SETTINGS_APPEARANCE_COLOR_THEME", true);
                        editor.apply();

                        // Rebinds every row so that the frames follow the new PREF_COLOR_THEME at
                        // once.
                        notifyDataSetChanged();

                        // The theme switch waits 300 ms on MainActivity's handler, after the
                        // preference write and the rebind. The Runnable captures ma, so it acts on
                        // that activity even if instance() changes during the wait.
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the system UI mode to day here and the AppCompat default to
                                // day below, then recreates the activity so that the new theme is
                                // inflated.
                                UiModeManager uiManager = (UiModeManager) ma.getSystemService(Context.UI_MODE_SERVICE);
                                uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                                try {
                                    // Only the light path restarts the Bluetooth manager (destroy,
                                    // re-init, then stop), and only when LinphoneService is ready.
                                    // Any exception is printed, and the theme change still goes
                                    // ahead.
                                    if (LinphoneService.isReady()) {
                                        LinphoneService.instance().mBluetoothManager.destroy();
                                        LinphoneService.instance().mBluetoothManager.initBluetooth();
                                        LinphoneService.instance().mBluetoothManager.stopBluetooth();
                                    }
                                } 
                                catch(Exception e) 
                                {
                                    e.printStackTrace();
                                }

                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                ma.setTheme(R.style.LightTheme);
                                // Both theme handlers set this flag to 1 just before recreate().
                                myApp.icaSplashViewFlag = 1;
                                ma.recreate();
                            }
                        }, 300);

                        // Runs right away rather than in the delayed Runnable, so the top toolbar
                        // is visible during the 300 ms wait.
                        Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
                holder.mImageLight.setClickable(true);

                // Mirrors the light handler with DARK values: the dark thumbnail gets the first
                // dark caption frame, and the delayed step turns night mode on without touching
                // Bluetooth.
                holder.mImageDark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.util.Log.d(TAG,"20210313 - 20200812 DarkMode l:392");
                        MainActivity ma = MainActivity.instance();
                        if (ma == null)
                            return;
                        android.util.Log.d(TAG,"20210313 - 20200812 DarkMode l:397");

                        holder.mImageLight.setImageResource(R.drawable.ic_settings_appearance_light_mode_01);
                        holder.mImageDark.setImageResource(R.drawable.ic_settings_appearance_dark_mode_01);

                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg1);

                        // SharedPreferences save
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("PREF_COLOR_THEME", "DARK");
                        editor.putBoolean("SETTINGS_APPEARANCE_COLOR_THEME", true);
                        editor.apply();

                        notifyDataSetChanged();

                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UiModeManager uiManager = (UiModeManager) ma.getSystemService(Context.UI_MODE_SERVICE);
                                uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                                
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                ma.setTheme(R.style.DarkTheme);
                                myApp.icaSplashViewFlag = 1;
                                ma.recreate();
                            }
                        }, 300);

                        Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });
                holder.mImageDark.setClickable(true);
            }

            // Normal binding of the picker: the saved theme decides which thumbnail carries a
            // caption-coloured frame and which keeps its plain frame.
            if (i == 1) {
                android.util.Log.d(TAG,"20210313 - 20200812 DarkMode l:467");
                holder.mTitle.setText(item.getStrTitle());
                holder.mImageLight.setImageResource(R.drawable.ic_settings_appearance_light_mode_01);
                holder.mImageDark.setImageResource(R.drawable.ic_settings_appearance_dark_mode_01);

                holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);

                // A missing theme value reads as LIGHT.
                String color_theme = sharedPref.getString("PREF_COLOR_THEME", "LIGHT");

                if (color_theme.equalsIgnoreCase("LIGHT")) {
                    android.util.Log.d(TAG,"20210313 - 20200812 DarkMode l:478");
                    // In the light theme, caption colour keys 1 to 7 choose the light thumbnail's
                    // frame while the dark thumbnail keeps its plain frame. Keys 2 and 7 both map
                    // to the gray frame in this branch.
                    String color = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

                    if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_1")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_gray);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_3")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_3);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_4")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_4);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_5")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_5);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_6")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_6);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_gray);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else {
                        // An unrecognised colour key is drawn as key 1 and written back, so later
                        // binds read a valid key.
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
                        editor.apply();
                    }
                } else if (color_theme.equalsIgnoreCase("DARK")) {
                    android.util.Log.d(TAG,"20210313 - 20200812 DarkMode l:511");
                    // In the dark theme the dark thumbnail carries the caption colour and the
                    // light one keeps frame_image_view1. Keys 2 and 7 both map to the dark gray
                    // frame.
                    String color_d = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

                    if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_1")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg1);
                    } else if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg_gray);
                    } else if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_3")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg3);
                    } else if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_4")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg4);
                        Log.cwd(TAG,"20210314 - DARK : frame_imageView1 , frame_image_view_dark_caption_bg4 l:529");
                    } else if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_5")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg5);
                    } else if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_6")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg6);
                    } else if (color_d.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg_gray);
                    } else {
                        // An unrecognised key falls back to key 1 here too and is saved the same
                        // way.
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark_caption_bg1);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
                        editor.apply();
                    }
                } else {
                    // Any theme value other than LIGHT or DARK (compared case-insensitively) is
                    // reset to LIGHT and then drawn with light frames. In this branch each of keys
                    // 1 to 7 has its own frame.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("PREF_COLOR_THEME", "LIGHT");
                    editor.apply();

                    String color = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

                    if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_1")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_2);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_3")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_3);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_4")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_4);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_5")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_5);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_6")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_6);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else if (color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_7);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);
                    } else {
                        holder.mImageLight.setBackgroundResource(R.drawable.frame_image_view_caption_bg_1);
                        holder.mImageDark.setBackgroundResource(R.drawable.frame_image_view_dark);

                        // Reuses the editor opened for the theme reset, and the second apply()
                        // commits the colour fallback.
                        editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * Binds the title/detail rows and wires navigation for positions 0 and 2. Other positions get
     * their text, but this method gives them no click handler.
     */
    private void initLayoutViewHolder2(ViewHolder2 holder, int i) {
        SettingsAppearanceListItems item;
        try {
            // Same application-list lookup as the picker. A failure is printed and the row is left
            // as it was.
            item = myApp.settingsAppearanceListItemsArrayList.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if(item == null) return;
        holder.mItem = item;

        boolean darkmodeflag = sharedPref.getBoolean("PREF_AUTO_DARK_MODE",false);

        // Position 1 is hidden while auto dark mode is on, and binding stops there. Every other
        // row is made visible again, which matters because holders are recycled between positions.
        if(i == 1) {
            if(darkmodeflag == true) {
                holder.mView.setVisibility(View.GONE);
                return;
            }
            else {
                holder.mView.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.mView.setVisibility(View.VISIBLE);
        }

        holder.mTitle.setText(item.getStrTitle());
        holder.mDetail.setText(item.getStrDetail());

        // Row 0 opens the auto dark mode screen. It slides in from the bottom and is added over
        // nav_host_fragment with a back-stack entry, so Back returns to this list.
        if (i == 0) {
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if (ma == null)
                        return;
                    // The transaction runs on the UI thread and fetches the activity again there.
                    // commitAllowingStateLoss lets it commit even after the activity has saved its
                    // state.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;

                            Fragment candidate = new SettingsAutoDarkModeFragment();
                            FragmentTransaction tr = ma.getSupportFragmentManager().beginTransaction();
                            tr.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            tr.add(R.id.nav_host_fragment, candidate, ma.getString(R.string.title_settings_auto_dark_mode));
                            tr.addToBackStack(null);
                            tr.commitAllowingStateLoss();
                        }
                    });
                }
            });
            // The indicator is shown only on the rows that navigate somewhere.
            holder.mView.setClickable(true);
            holder.mIndicator.setVisibility(View.VISIBLE);
        } else if (i == 2) {
            // Row 2 opens the caption screen settings with a right-in, left-out slide, using the
            // same add-and-back-stack pattern as row 0.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if (ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;

                            Fragment candidate = new SettingsAppearanceCaptionScreenFragment();
                            FragmentTransaction tr = ma.getSupportFragmentManager().beginTransaction();
                            tr.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            tr.add(R.id.nav_host_fragment, candidate, ma.getString(R.string.title_settings_appearance_caption_screen));
                            tr.addToBackStack(null);
                            tr.commitAllowingStateLoss();
                        }
                    });
                }
            });
            holder.mView.setClickable(true);
            holder.mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts mItems, not the application list that binding reads. A position past the end of
        // the application list is caught in the bind methods and left unbound.
        return mItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves an item by swapping neighbours one step at a time, which shifts every item between
        // the two positions by one. Example: moving 0 to 3 in [A,B,C,D] swaps (0,1), (1,2) and
        // (2,3), giving [B,C,D,A]. Only mItems is reordered.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        // A single notifyItemMoved covers the whole move, because the swaps produce exactly one
        // item changing position.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the row from mItems first, then removes the element at the same index from the
        // application list and switches between the list and its empty view.
        mItems.remove(position);

        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // This local shadows the field, so the lookup works even when the field stayed null at
        // construction.
        MyApplication myApp =(MyApplication) ma.getApplicationContext();

        if (position < 0)
            return;

        // The item is looked up by index but removed by object, and remove(Object) drops the first
        // element that equals it.
        SettingsAppearanceListItems deleteItem = myApp.settingsAppearanceListItemsArrayList.get(position);
        myApp.settingsAppearanceListItemsArrayList.remove(deleteItem);

        try {
            // Also notifies the adapter kept on the application object. Any exception there is
            // printed and ignored.
            myApp.adapter_settingsAppearance.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With at least one item left the list is shown; with zero items the empty view replaces
        // it.
        if (myApp.settingsAppearanceListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settingsAppearance.setVisibility(View.VISIBLE);
            myApp.emptyView_settingsAppearance.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settingsAppearance.setVisibility(View.GONE);
            myApp.emptyView_settingsAppearance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the title, detail and indicator views of the plain row layout; mItem is set on each
     * bind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public SettingsAppearanceListItems mItem;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        final public AppCompatImageView mIndicator;
        public final View mView;


        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mDetail = (AppCompatTextView) view.findViewById(R.id.settings_detail);
            mIndicator = (AppCompatImageView) view.findViewById(R.id.settings_indicator);
        }
    }

    /**
     * Caches the title and the two theme thumbnails of the picker layout; mItem is set on each
     * bind.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public SettingsAppearanceListItems mItem;
        public final View mView;
        public final AppCompatTextView mTitle;
        final public AppCompatImageView mImageLight;
        final public AppCompatImageView mImageDark;

        public ViewHolder1(View view) {
            super(view);
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mImageLight = (AppCompatImageView) view.findViewById(R.id.imageview_light);
            mImageDark = (AppCompatImageView) view.findViewById(R.id.imageview_dark);
        }
    }

    /**
     * Holds the name, phone number, email and profile picture views for a SettingsListItems row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SettingsListItems mItem;
        public final View mView;
        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;
        public final AppCompatImageView mProfilePicture;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (AppCompatTextView) view.findViewById(R.id.settings_name);
            mPhoneNumber = (AppCompatTextView) view.findViewById(R.id.settings_phone_number);
            mEmail = (AppCompatTextView) view.findViewById(R.id.settings_email);
            mProfilePicture = (AppCompatImageView) view.findViewById(R.id.profile_picture);
        }
    }

    /**
     * Returns a stream of the contact photo for a phone number. It returns null when there is no
     * activity, the number is null or empty, READ_CONTACTS is not granted, no contact matches, or
     * any lookup step throws.
     */
    public InputStream openPhoto(String phoneNumber)
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return null;
        if(phoneNumber == null)
            return null;
        if(phoneNumber.length() <= 0)
            return null;
        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED)
        {
            return null;
        }

        try {
            Cursor cursor;
            Uri uri;
            String id = null;

            // The PhoneLookup filter URI matches the number against contacts' phone numbers, and
            // only the first match's _ID is used.
            uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
            cursor = MainActivity.instance().getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
                }
                cursor.close();
                if (id == null)
                    return null;
            }
            else
                return null;

            // The caller owns the returned stream and must close it. The stream is null when the
            // matched contact has no photo.
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
            return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), person);
        }
        catch (Exception e)
        {
        }
        return null;

    }

    /**
     * Static variant that needs only a Context. It returns the decoded contact photo, or the
     * default account-circle drawable when no contact matches or the contact has no photo stream.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        Cursor cursor;
        Uri uri;
        String id = null;
        ContentResolver contentResolver = context.getContentResolver();

        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};

        // Decoded up front so that every fallback path has a bitmap to return.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Walks all matches, so id ends as the last row's _ID, whereas openPhoto takes the
                // first.
                do {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // No matching contact: keep the default picture
        if (id == null)
            return photo;

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));

            if (inputStream != null) {
                // The stream is closed after decoding. An IOException is printed, and the method
                // returns whatever photo holds at that point.
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;

    }


    /**
     * Crops to a circle: it draws an opaque disc on a transparent ARGB_8888 canvas of the same
     * size, then draws the image with SRC_IN so that only pixels inside the disc remain. The
     * radius is half the shorter side; for example, a 100x60 image gives a radius-30 circle
     * centred at (50,30).
     */
    public Bitmap bitmapSqureToCircle(Bitmap img) {
        Bitmap output = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, img.getWidth(), img.getHeight());

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that the corners outside the disc stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);

        // Under SRC_IN only the disc's alpha matters, because the image's colours replace the
        // grey.
        paint.setColor(0xFF424242);

        // Integer division rounds the centre and radius down for odd sizes; for example, a width
        // of 101 gives a centre x of 50.
        canvas.drawCircle(img.getWidth() / 2, img.getHeight() / 2, Math.min(img.getWidth(), img.getHeight()) / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(img, rect, rect, paint);

        return output;
    }

    /**
     * Same crop for a drawable resource decoded through MainActivity's resources, but the radius
     * here is half the width. Example: a 60x100 image gets a radius-30 circle that fits, while a
     * 100x60 image gets a radius-50 circle cut off at the top and bottom.
     */
    public Bitmap bitmapSqureToCircle(int resource) {
        Bitmap img_ = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resource);
        Bitmap img = img_;
        Bitmap output = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, img.getWidth(), img.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFF424242);

        canvas.drawCircle(img.getWidth() / 2, img.getHeight() / 2, img.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(img, rect, rect, paint);

        return output;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into an in-memory buffer. It then inserts an
     * external MediaStore image entry with a fixed title and description and returns the inserted
     * URI, which is null if the insert fails.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
        Uri uri = inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }
}
