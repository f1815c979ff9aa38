package com.selvalor.vpdp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the drag-and-swipe callbacks of ForwardCallAudioItemTouchHelpAdapter on top of the
 * three-layout list. Within this class, onItemMove and onItemDismiss are where mItems changes
 * after construction.
 */
public class ForwardCallAudioRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ForwardCallAudioItemTouchHelpAdapter {

    private static final String TAG = "ForwardCallAudioRecyclerViewAdapter";

    /**
     * Null when no MainActivity existed at construction. The bind methods and the switch and trash
     * listeners read it directly, so the adapter must be built while the activity is alive.
     */
    private SharedPreferences sharedPref;
    public MyApplication myApp;
    /**
     * A copy of the constructor's list. Only its size (through getItemCount) and its order matter
     * here, because binding reads row content from the application's list at the same index.
     */
    public List<ForwardCallAudioListItems> mItems = new ArrayList<>();

    public ForwardCallAudioFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;

    /**
     * Copies the given items, so a null list leaves mItems empty, and keeps both listeners. It
     * then takes the application object and the private "preferences" file from the current
     * MainActivity; when there is no activity, both stay null.
     */
    public ForwardCallAudioRecyclerViewAdapter(List<ForwardCallAudioListItems> items,
                                        ForwardCallAudioFragment.OnListFragmentInteractionListener listener,
                                        OnStartDragListener dragListener) {
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragListener;

        // Set explicitly so that the early return below leaves both fields in a known null state.
        myApp = null;
        sharedPref = null;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        myApp = (MyApplication) ma.getApplicationContext();

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    }

    /**
     * Turns the view type from getItemViewType into a layout and a holder. Type 3 inflates
     * forward_call_list_item_03 into ViewHolder4, type 2 inflates forward_call_list_item_02 into
     * ViewHolder3, and any other value inflates the contact layout into ViewHolder2. Inflating
     * with attachToRoot false lets the RecyclerView add the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == 3){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forward_call_list_item_03, parent, false);
            return new ViewHolder4(view);
        }

        else if(viewType == 2){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forward_call_list_item_02, parent, false);
            return new ViewHolder3(view);
        }

        else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forward_call_list_item, parent, false);
            return new ViewHolder2(view);
        }

    }

    /**
     * The type depends only on the position: 1 gives 3, 2 gives 2, and everything else gives 1.
     * For example, positions 0, 3, 4 and 5 all use the contact layout and ViewHolder2.
     */
    @Override
    public int getItemViewType(int position) {

        if(position == 1)
            return 3;
        if(position == 2)
            return 2;
        else
            return 1;
    }

    /**
     * Dispatches on the same position rule as getItemViewType, so each cast matches the holder
     * created for that position. Changing one rule without the other would make these casts throw
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if(position == 1)
            initLayoutViewHolder4((ViewHolder4) holder, position);
        else if(position == 2)
            initLayoutViewHolder3((ViewHolder3) holder, position);
        else
            initLayoutViewHolder2((ViewHolder2) holder, position);

        android.util.Log.d(TAG,"20190122 - onBindViewHolder: SettingsListItems : " + position);
    }

    @Override
    public int getItemCount() {
        // The row count comes from mItems, not from the application's list that binding reads. If
        // the application's list is shorter, the bind methods catch the out-of-range lookup and
        // leave that row unbound.
        return mItems.size();
    }

    /**
     * Moves an entry by swapping neighbours one step at a time, so the moved entry lands at
     * toPosition and the entries in between shift by one. For example, moving 1 to 4 swaps (1,2),
     * then (2,3), then (3,4): the entry from 1 ends at 4, and the entries from 2 to 4 move up to 1
     * to 3. The application's list gets the same swaps when myApp exists, which keeps index-based
     * binding in the new order.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // call back for drag


        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                if (myApp != null)
                    Collections.swap(myApp.forwardCallAudioListItemsArrayList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                if (myApp != null)
                    Collections.swap(myApp.forwardCallAudioListItemsArrayList, i, i - 1);
            }
        }
        // Reported only after the swaps finish, so the adapter's data already matches what the
        // RecyclerView is told.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the row from mItems and notifies first, then removes the entry at the same index
     * from the application's list and switches between the list and empty views. The application
     * entry is fetched by index and removed with remove(Object), which drops the first element
     * equal to it. Without an activity, only mItems changes.
     */
    @Override
    public void onItemDismiss(int position) {
        // remove & notify
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        MyApplication myApp = (MyApplication) ma.getApplicationContext();

        ForwardCallAudioListItems item = myApp.forwardCallAudioListItemsArrayList.get(position);

        // remove item
        myApp.forwardCallAudioListItemsArrayList.remove(item);
        try {
            // When the application's registered adapter is a different instance, it is notified
            // separately; when it is this adapter, the notifyItemRemoved above already covered it.
            // Any exception here, such as a null registered adapter, is printed, and the
            // visibility update below still runs.
            if (myApp.adapter_forwardCallAudio != this)
                myApp.adapter_forwardCallAudio.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One or more remaining entries show the list and hide the empty view; zero entries do the
        // reverse.
        if(myApp.forwardCallAudioListItemsArrayList.size() >= 1) {

            myApp.recyclerView_forwardCallAudio.setVisibility(View.VISIBLE);
            myApp.emptyView_forwardCallAudio.setVisibility(View.GONE);
        }
        else {

            myApp.recyclerView_forwardCallAudio.setVisibility(View.GONE);
            myApp.emptyView_forwardCallAudio.setVisibility(View.VISIBLE);
        }

        android.util.Log.d("20200812", "onItemDismiss : " + position);

    }

    /**
     * Holder for the contact layout used by position 0 and by positions 3 onward. It holds a
     * picture with an initial-letter badge over it, two text lines for name and number, an add
     * prompt, a long notice text, and the trash icon inside its tappable container.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {

        public final View mView;
        public final AppCompatImageView mPicture;
        public final AppCompatTextView mNameLabel;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmptyCenter;
        public final AppCompatTextView mEmptyNotice;
        public final LinearLayoutCompat mTrashLinearLayoutCompat;
        public final AppCompatImageView mTrash;
        public final AppCompatTextView mPhoneNameAbbreviation;

        public ForwardCallAudioListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mNameLabel = view.findViewById(R.id.forward_call_audio_phone_name_label);
            mPhoneNumber = view.findViewById(R.id.forward_call_audio_phone_number);
            mEmptyCenter = view.findViewById(R.id.forward_call_audio_empty_center);
            mEmptyNotice = view.findViewById(R.id.forward_call_audio_empty_notice);
            mPicture = view.findViewById(R.id.forward_call_audio_picture);

            mTrash = view.findViewById(R.id.forward_call_audio_trash);

            mTrashLinearLayoutCompat = view.findViewById(R.id.forward_call_audio_trash_linearLayoutCompat);

            mPhoneNameAbbreviation = view.findViewById(R.id.forward_call_audio_phone_name_abbreviation);
        }

    }

    /**
     * Holder for position 2: a label that reads Enabled or Disabled, and the switch that shows or
     * hides the hotkey rows.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {

        public final View mView;
        public final AppCompatTextView mEnable;
        public final Switch switchCompat;

        public ForwardCallAudioListItems mItem;

        public ViewHolder3(View view) {
            super(view);
            mView = view;
            mEnable = view.findViewById(R.id.forward_call_audio_enable);
            switchCompat = view.findViewById(R.id.forward_call_audio_switch);
        }

    }

    /**
     * Holder for position 1, exposing a single label view.
     */
    public class ViewHolder4 extends RecyclerView.ViewHolder {

        public final View mView;
        public final AppCompatTextView mEnable;

        public ForwardCallAudioListItems mItem;

        public ViewHolder4(View view) {
            super(view);
            mView = view;
            mEnable = view.findViewById(R.id.forward_call_audio_enable);
        }

    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {

        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatImageView mImageLight;
        public final AppCompatImageView mImageDark;

        public SettingsListItems mItem;

        public ViewHolder1(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.settings_title);
            mImageLight = view.findViewById(R.id.imageview_light);
            mImageDark = view.findViewById(R.id.imageview_dark);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;
        public final AppCompatImageView mProfilePicture;

        public SettingsListItems mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.settings_name);
            mPhoneNumber = view.findViewById(R.id.settings_phone_number);
            mEmail = view.findViewById(R.id.settings_email);
            mProfilePicture = view.findViewById(R.id.profile_picture);
        }

    }


    /**
     * Looks up the application entry at pos only to log it. If the lookup throws, for example
     * because myApp is null or the index is past the end, the bind stops after printing the stack
     * trace.
     */
    private void initLayoutViewHolder4(final ViewHolder4 holder, final int pos) {

        ForwardCallAudioListItems itemF;
        try {
            itemF = myApp.forwardCallAudioListItemsArrayList.get(pos);

            android.util.Log.d("20200916 : viewHolder3", " pos: "+pos+" , name: " + itemF.getStrName() + " , number: " + itemF.getStrPhoneNumber() +  " , label: " + itemF.getStrLabel());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        boolean bAudioPathEnable = sharedPref.getBoolean("Select_voice_path_enable", true);
    }

    /**
     * Shows the stored enable flag on the label and the switch, treating a missing key as enabled,
     * then attaches the listener that saves changes. A failed lookup or a null entry leaves the
     * holder as it was.
     */
    private void initLayoutViewHolder3(final ViewHolder3 holder, final int pos) {

        ForwardCallAudioListItems itemF;
        try {
            itemF = myApp.forwardCallAudioListItemsArrayList.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (itemF == null)
            return;

        android.util.Log.d("20200916 : viewHolder3", " pos: "+pos+" , name: " + itemF.getStrName() + " , number: " + itemF.getStrPhoneNumber() +  " , label: " + itemF.getStrLabel());

        boolean bAudioPathEnable = sharedPref.getBoolean("Select_voice_path_enable", true);
        // The checked state is set before the new listener is attached. On a recycled holder, the
        // listener from its earlier bind may fire here, but it only writes back the value just
        // read and refreshes the same rows.
        if (bAudioPathEnable) {
            holder.mEnable.setText("Enabled");
            holder.switchCompat.setChecked(true);
        }
        else {
            holder.mEnable.setText("Disabled");
            holder.switchCompat.setChecked(false);
        }


            // listener
            holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the rows rebound below already read the new flag.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("Select_voice_path_enable", isChecked);
                    editor.apply();

                    if(isChecked)
                        holder.mEnable.setText("Enabled");
                    else
                        holder.mEnable.setText("Disabled");

                    MainActivity ma = MainActivity.instance();
                    if (ma == null)
                        return;

                    // Rebinds rows 3, 4 and 5 through the application's registered adapter; their
                    // bind shows them when the flag is on and sets them GONE when it is off.
                    // runOnUiThread runs the block at once when already on the main thread, and
                    // otherwise posts it there.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApp.adapter_forwardCallAudio.notifyItemChanged(3);
                            myApp.adapter_forwardCallAudio.notifyItemChanged(4);
                            myApp.adapter_forwardCallAudio.notifyItemChanged(5);
                        }
                    });

                }
            });

    }

    /**
     * Binds a contact row in three stages whose order matters. First it fills the content from the
     * application entry, either a saved number or the "+Add Phone Number" prompt; then it attaches
     * the row and trash click listeners; last it applies the overrides for notice row 0 and hotkey
     * rows 3 to 5, which win over the first stage. A failed lookup, a null entry or a missing
     * activity stops the bind early.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder, final int pos) {

        ForwardCallAudioListItems itemF;
        try {
            itemF = myApp.forwardCallAudioListItemsArrayList.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (itemF == null)
            return;


        android.util.Log.d("20200916 : viewHolder2", " pos: "+pos+" , name: " + itemF.getStrName() + " , number: " + itemF.getStrPhoneNumber() +  " , label: " + itemF.getStrLabel());

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // Null fields become empty strings so the length checks below can decide the layout.
        // Separators are stripped, so "(555) 123-4567" becomes "5551234567".
        String strNumber = itemF.getStrPhoneNumber();
        if(strNumber == null)
            strNumber = "";

        strNumber = PhoneNumberUtils.stripSeparators(strNumber);

        String strName  = itemF.getStrName();
        if(strName == null)
            strName = "";

        String strLabel  = itemF.getStrLabel();
        if(strLabel == null)
            strLabel = "";

        // Holders are recycled, so the badge from a previous row is hidden before this row decides
        // whether it needs one.
        holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);

        // draw data
        if(strNumber.length() > 0) {

            // visible
            holder.mNameLabel.setVisibility(View.VISIBLE);
            holder.mPhoneNumber.setVisibility(View.VISIBLE);
            holder.mEmptyCenter.setVisibility(View.INVISIBLE);
            holder.mPicture.setImageResource(R.drawable.ic_account_gray);
            // Clears a color filter that the empty-row branch may have left on this recycled
            // picture view.
            holder.mPicture.clearColorFilter();
            holder.mTrash.setImageResource(R.drawable.ic_toolbar_trash);

            holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);

            // With a name, the name goes on the mPhoneNumber line and the number, passed through
            // Lf_PhoneFormat.number, goes on the mNameLabel line. A non-empty label is appended in
            // parentheses, so the label "Work" gives the formatted number followed by " (Work)".
            if (strName.length() > 0) {

                holder.mPhoneNumber.setText(strName);

                holder.mNameLabel.setText(Lf_PhoneFormat.number(strNumber));

                if(strLabel.length() > 0) {

                    String strTextLabel;
                    strTextLabel = Lf_PhoneFormat.number(strNumber);
                    strTextLabel = strTextLabel + " (" + strLabel + ")";
                    holder.mNameLabel.setText(strTextLabel);
                }


                // Looks up the contact photo by the stripped number and closes the stream right
                // after decoding. If decoding yields no bitmap, the gray account icon set above
                // stays in place.
                InputStream data = openPhoto(strNumber);
                holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
                if(data != null) {
                    Log.cwd(TAG,"20210518 - openPhoto data != null");
                    Bitmap bitmap = BitmapFactory.decodeStream(data);
                    try {
                        data.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) holder.mPicture.setImageBitmap(bitmapSqureToCircle(bitmap));
                    holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
                } else {
                    // With no photo, the row shows a letter badge over the abbreviation
                    // background. The badge uses the first character uppercased, or the second
                    // character when the name starts with "#": "anna" shows "A" and "#bob" shows
                    // "B", while a name of just "#" keeps "#".
                    if(strName.length() >= 1) {
                        holder.mPicture.setImageResource(R.drawable.ic_account_gray_abbreviation);
                        holder.mPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                        holder.mPhoneNameAbbreviation.setText(strName.substring(0,1).toUpperCase());

                        if(strName.startsWith("#") && (strName.length() >= 2)) {
                            holder.mPhoneNameAbbreviation.setText(strName.substring(1,2).toUpperCase());
                        }
                    } else {
                        holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
                        holder.mPicture.setImageResource(R.drawable.ic_account_gray);
                    }
                }

            } else {

                // Without a name, the formatted number takes the main line and the plain account
                // icon is shown.
                holder.mPhoneNumber.setText(Lf_PhoneFormat.number(strNumber));

                holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);

                holder.mPicture.setImageResource(R.drawable.ic_account_gray);
            }


            // delete
            holder.mTrashLinearLayoutCompat.setVisibility(View.VISIBLE);

        }
        else {
            // invisible
            holder.mNameLabel.setVisibility(View.INVISIBLE);
            // With no number, both text lines are hidden, the "+Add Phone Number" prompt shows in
            // their place, and the trash container is hidden.
            holder.mPhoneNumber.setVisibility(View.INVISIBLE);
            holder.mEmptyCenter.setVisibility(View.VISIBLE);
            holder.mPicture.setImageResource(R.drawable.ic_account_gray);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int color = typedValue.data;
            holder.mPicture.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);

            holder.mEmptyCenter.setText("+Add Phone Number");

            // invisible
            holder.mTrashLinearLayoutCompat.setVisibility(View.INVISIBLE);
            Log.cwd(TAG, "20220712 05 - mTrashLinearLayoutCompat : INVISIBLE");
        }


        // Contact Picture Image Addition
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.instance();
                if (ma == null)
                    return;


                // Records the tapped position in the application object;
                // showAlertDialogAddPhoneNumberName reads it to choose which hotkey slot to fill.
                myApp.forwardCallAudioSelectIndex = pos;


                Log.cwd(TAG, "20210517 myApp.forwardCallAudioSelectIndex : " + myApp.forwardCallAudioSelectIndex);


                SharedPreferences.Editor editor = sharedPref.edit();
                // Rows 3, 4 and 5 map to the keys hotkey_02, hotkey_03 and hotkey_04. The chooser
                // opens only while that key is empty or missing, since the default "" has length
                // 0, so tapping a filled slot does nothing and the trash button is how it gets
                // cleared.
                if(pos == 3) {
                    if(sharedPref.getString("Select_voice_path_hotkey_02","").length() < 1) {
                        // Show Alert
                        showAlertDialog();
                    } else {
                        // do nothing
                    }
                } else if(pos == 4) {
                    if(sharedPref.getString("Select_voice_path_hotkey_03","").length() < 1) {
                        // Show Alert
                        showAlertDialog();
                    } else {
                        // do nothing
                    }
                } else if(pos == 5) {
                    if(sharedPref.getString("Select_voice_path_hotkey_04","").length() < 1) {
                        // Show Alert
                        showAlertDialog();
                    } else {
                        // do nothing
                    }
                } else {
                    // rows without a hotkey slot always show the alert
                    showAlertDialog();
                }
            }
        });

        // Contact remove PhoneNumber
        holder.mTrashLinearLayoutCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read from the entry at click time and stripped the same way as in
                // the bind, so it reflects any change made to the entry since then.
                String strNumber = itemF.getStrPhoneNumber();
                if(strNumber == null)
                    strNumber = "";

                strNumber = PhoneNumberUtils.stripSeparators(strNumber);

                SharedPreferences.Editor editor = sharedPref.edit();
                // For rows 3 to 5, clears both the number key and the label key of the slot; for
                // any other row, the editor is applied with no changes.
                if(pos == 3) {
                    editor.putString("Select_voice_path_hotkey_02", "");
                    editor.putString("Select_voice_path_hotkey_02_label", "");
                } else if(pos == 4) {
                    editor.putString("Select_voice_path_hotkey_03", "");
                    editor.putString("Select_voice_path_hotkey_03_label", "");
                } else if(pos == 5) {
                    editor.putString("Select_voice_path_hotkey_04", "");
                    editor.putString("Select_voice_path_hotkey_04_label", "");
                }

                editor.apply();


                // Only an entry that still has a number gets its name, number and label blanked
                // and its selected flag set to 0. The row is then refreshed at
                // holder.getAdapterPosition(), its current position, which can differ from the
                // bind-time pos after a drag.
                if(strNumber.length() > 0) {
                    // update phone number name label
                    itemF.setStrLabel("");
                    itemF.setStrName("");
                    itemF.setStrPhoneNumber("");
                    itemF.setIsSelectedFlag(0);

                    myApp.adapter_forwardCallAudio.notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });



        // Row 0 becomes a static notice: the notice text, allowed up to 10 lines, replaces
        // everything else in the row.
        if(pos == 0) {

                holder.mView.setVisibility(View.VISIBLE);

                holder.mPicture.setVisibility(View.INVISIBLE);
                holder.mTrashLinearLayoutCompat.setVisibility(View.INVISIBLE);
                holder.mTrash.setVisibility(View.INVISIBLE);
                // Must come after the setOnClickListener call above, which makes the view
                // clickable again; reversing the order would let row 0 open the chooser.
                holder.mView.setClickable(false);

                holder.mNameLabel.setVisibility(View.INVISIBLE);
                holder.mPhoneNumber.setVisibility(View.INVISIBLE);
                holder.mEmptyCenter.setVisibility(View.INVISIBLE);
                holder.mEmptyNotice.setVisibility(View.VISIBLE);
                holder.mEmptyNotice.setMaxLines(10);
                holder.mEmptyNotice.setText(ma.getString(R.string.forward_call_audio_notice));

        } else if(pos == 1) {
            // do nothing
        } else if(pos == 2) {
            // do nothing
        } else if(pos == 3) {

            // The flag defaults to true when missing. When it is on, the row restores everything
            // that row 0's branch or a disabled bind may have hidden on this recycled holder, then
            // hides the trash for an empty slot; when it is off, the whole row is GONE.
            boolean bAudioPathEnable = sharedPref.getBoolean("Select_voice_path_enable", true);
            if(bAudioPathEnable) {

                holder.mView.setVisibility(View.VISIBLE);
                holder.mPicture.setVisibility(View.VISIBLE);
                holder.mTrashLinearLayoutCompat.setVisibility(View.VISIBLE);
                holder.mTrash.setVisibility(View.VISIBLE);
                holder.mEmptyNotice.setVisibility(View.GONE);
                holder.mEmptyNotice.setText("");
                holder.mView.setClickable(true);

                if(strNumber.length() == 0) {
                    // set invisible
                    holder.mTrashLinearLayoutCompat.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mView.setVisibility(View.GONE);
            }

        } else if(pos == 4) {

            // Same rule as row 3, applied to the hotkey_03 slot.
            boolean bAudioPathEnable = sharedPref.getBoolean("Select_voice_path_enable", true);
            if(bAudioPathEnable) {

                holder.mView.setVisibility(View.VISIBLE);
                holder.mPicture.setVisibility(View.VISIBLE);
                holder.mTrashLinearLayoutCompat.setVisibility(View.VISIBLE);
                holder.mTrash.setVisibility(View.VISIBLE);
                holder.mEmptyNotice.setVisibility(View.GONE);
                holder.mEmptyNotice.setText("");
                holder.mView.setClickable(true);

                if(strNumber.length() == 0) {
                    // set invisible
                    holder.mTrashLinearLayoutCompat.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mView.setVisibility(View.GONE);
            }

        } else if(pos == 5) {

            // Same rule as row 3, applied to the hotkey_04 slot.
            boolean bAudioPathEnable = sharedPref.getBoolean("Select_voice_path_enable", true);
            if(bAudioPathEnable) {

                holder.mView.setVisibility(View.VISIBLE);
                holder.mPicture.setVisibility(View.VISIBLE);
                holder.mTrashLinearLayoutCompat.setVisibility(View.VISIBLE);
                holder.mTrash.setVisibility(View.VISIBLE);
                holder.mEmptyNotice.setVisibility(View.GONE);
                holder.mEmptyNotice.setText("");
                holder.mView.setClickable(true);

                if(strNumber.length() == 0) {
                    // set invisible
                    holder.mTrashLinearLayoutCompat.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mView.setVisibility(View.GONE);
            }

        } else {
            // do nothing
        }
    }

    /**
     * Returns an open stream of the photo of the first contact matching the number. It returns
     * null when there is no activity, the number is null or empty, READ_CONTACTS is not granted,
     * nothing matches, the contact has no photo, or any step throws. The caller owns a returned
     * stream and must close it.
     */
    public InputStream openPhoto(String strPhoneNumber) {

        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return null;

        if(strPhoneNumber == null)
            return null;

        if(strPhoneNumber.length() <= 0)
            return null;

        InputStream photoDataStream = null;
        try {

            // The number is encoded into the last path segment of PhoneLookup's filter URI, which
            // the contacts provider matches against its stored numbers.
            Uri ContactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber));
            String[] PROJECTION = new String[] {
                    ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data._ID
            };

            // Stays null without the READ_CONTACTS permission, so the method then falls through to
            // return null.
            String strId = null;

            // check
            if ((ContextCompat.checkSelfPermission(ma,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            } else {

                Cursor phoneCursor= MainActivity.instance().getContentResolver().query(ContactUri, PROJECTION, null, null, null);

                if(phoneCursor != null) {
                    if (phoneCursor.moveToFirst()) {
                        // Only the first matching row is used. Its _id column holds the contact id
                        // that the Contacts URI below needs.
                        int colIdx = phoneCursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
                        strId = phoneCursor.getString(colIdx);
                    }
                    phoneCursor.close();
                }

                if(strId != null) {

                    // Long.valueOf throws on a non-numeric id, and the catch below then returns
                    // null.
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(strId));
                    photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), contactUri);
                    return photoDataStream;
                }

            }


        } catch (Exception e) {
            return photoDataStream;
        }
        return photoDataStream;
    }

    /**
     * A static variant that needs only a Context. It starts from the default account-circle
     * drawable and returns it unchanged when READ_CONTACTS is missing or no contact matches. It
     * also keeps the default when the contact has no photo; otherwise it returns the decoded
     * photo, which is null if the data cannot be decoded.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        String[] PROJECTION = new String[]{ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data._ID};

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_circle_black_24dp);

        if((ContextCompat.checkSelfPermission(context,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            return photo;
        }

        Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // the last matching contact wins
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contactId == null) {
            return photo;
        }

        // An IOException while reading or closing the stream is printed, and whatever photo was
        // decoded by then is returned.
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Crops a bitmap to a centered circle on a transparent canvas of the same size. It paints an
     * opaque disc with radius min(width, height)/2, then draws the source with SRC_IN so the
     * source shows only where the disc was painted. For a 200 by 100 image, the disc is centered
     * at (100, 50) with radius 50, leaving a 100-pixel-wide circle in the middle and transparent
     * sides.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        // Under SRC_IN only the paint's alpha matters, so this gray never appears in the result;
        // it must stay opaque for the photo to show at full strength.
        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so everything outside the disc stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Performs the same crop for a drawable resource decoded through the current activity, but
     * uses width/2 as the radius. For a 100 by 200 image that radius is 50 and fits; for a 200 by
     * 100 image it is 100, so the disc is cut off at the top and bottom. This needs a live
     * MainActivity and a resource that decodes to a bitmap.
     */
    public Bitmap bitmapSqureToCircle(int resId) {
        Bitmap output;

        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(),resId);

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2,
                bitmap.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
        Uri uri = inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return uri;
    }

    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Shows a non-cancelable chooser with "From Contacts", "Make New Contact" and "Cancel" in the
     * custom alert_dialog layout. The click handler dispatches on their list positions 0, 1 and 2.
     */
    private void showAlertDialog() {

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // dialog entries: icons and texts
        final int[] img_arr = {R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray,
                R.drawable.ic_camera_enhance_black_24dp};
        final String[] str_arr = {"From Contacts", "Make New Contact", "Cancel"};


        // build the ListView data
        final List<Map<String, Object>> list = new ArrayList<>();

        // Builds one map per entry, holding "image" and "text"; the SimpleAdapter below binds only
        // the "text" key into alertDialogItemTextView. The loop bound of 3 matches the length of
        // both arrays.
        for(int i = 0; i < 3; i++){
            Map<String, Object> map = new HashMap<>();

            map.put("image", img_arr[i]);
            map.put("text", str_arr[i]);
            list.add(map);
        }

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        @SuppressLint("InflateParams") View alertDialogView = inflater.inflate(R.layout.alert_dialog, null);



        builder.setView(alertDialogView);

        // title
        final AppCompatTextView textView_title = alertDialogView.findViewById(R.id.textview_alterdialog_title);
        textView_title.setText("Add to "+"Audio to Landline");

        final ListView listview = alertDialogView.findViewById(R.id.listview_alterdialog_list);
        // The dialog is created before the list listener is attached because the listener captures
        // it in order to dismiss it.
        final androidx.appcompat.app.AlertDialog dialog = builder.create();



        final SimpleAdapter adapter = new SimpleAdapter(
                ma,
                list,
                R.layout.dialogue_list_row,
                new String[]{"text"},
                new int[]{R.id.alertDialogItemTextView});
        listview.setAdapter(adapter);

        // Without READ_CONTACTS, the dialog closes and, unless Cancel was chosen, the forward-call
        // audio fragment is removed and the bottom navigation switches to the contacts tab; the
        // method then returns before the normal handling. With the permission, entry 0 calls the
        // fragment's fromContacts and entry 1 calls its addContact. Each call first sets
        // icaSplashViewFlag to 1 and happens only when the application holds that fragment. Every
        // path closes the dialog.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: "+position);
                // handle each entry by its position

                if ((ContextCompat.checkSelfPermission(ma,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                    dialog.dismiss();

                    if ((ContextCompat.checkSelfPermission(ma,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                        dialog.dismiss();
                        if(position == 2) {
                            // cancel
                        } else {
                            // no Contacts permission: close this screen and switch to the contacts tab
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The fragment is found by the tag stored in
                                    // title_forward_call_audio. If no fragment has that tag,
                                    // nothing changes, including the tab.
                                    Fragment forwardCallAudioFragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_forward_call_audio));
                                    if (forwardCallAudioFragment == null) {
                                        return;
                                    }
                                    // Animation

                                    ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);

                                    // Transaction
                                    try {
                                        // commitAllowingStateLoss lets the removal commit even
                                        // after the activity has saved its state, where commit()
                                        // would throw.
                                        ma.getSupportFragmentManager().beginTransaction().remove(forwardCallAudioFragment).commitAllowingStateLoss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    BottomNavigationView navBottomView = ma.findViewById(R.id.nav_view);
                                    navBottomView.setSelectedItemId(R.id.navigation_contacts);
                                    Log.cwd(TAG, "20230512 01 20230510 07 " + "navigation_contacts");
                                }
                            });
                        }
                    }
                    return;
                }

                if(position == 0) {
                    // 1. Contacts
                    if(myApp.forwardCallAudioFragment != null) {
                        try {
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    myApp.icaSplashViewFlag = 1;
                                    myApp.forwardCallAudioFragment.fromContacts();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if(position == 1) {
                    // 2. Add Contact
                    if(myApp.forwardCallAudioFragment != null) {
                        try {
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    myApp.icaSplashViewFlag = 1;
                                    myApp.forwardCallAudioFragment.addContact();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if(position == 2) {
                    // 3. Cancel
                    // do nothing
                } else {
                    // do nothing
                }

                dialog.dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog, so it ends only through a list
        // entry.
        dialog.setCancelable(false);
        // The transparent window background leaves only the custom layout's own background
        // visible.
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Shows a form for typing a number and a name, then stores them in the hotkey slot chosen by
     * myApp.forwardCallAudioSelectIndex.
     */
    private void showAlertDialogAddPhoneNumberName() {

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;


        final AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        @SuppressLint("InflateParams") View alertDialogView = inflater.inflate(R.layout.alert_dialog_add_phone, null);

        builder.setView(alertDialogView);

        // title
        final AppCompatTextView textView_title = alertDialogView.findViewById(R.id.textview_alterdialog_title);
        textView_title.setText("Please do not input your cell number or Sampleline number.");


        final AlertDialog dialog = builder.create();

        final AppCompatEditText editTextPhoneNumber = alertDialogView.findViewById(R.id.edittext_phone_number);
        final AppCompatEditText editTextPhoneName = alertDialogView.findViewById(R.id.edittext_phone_name);
        final AppCompatButton buttonAdd = alertDialogView.findViewById(R.id.button_add);
        final AppCompatButton buttonCancel = alertDialogView.findViewById(R.id.button_cancel);

        buttonAdd.setText("Add");
        buttonCancel.setText("Cancel");


        // The formatting watcher inserts separators as the user types; the second watcher strips
        // them again before counting, so it sees only the digits and a leading "+".
        editTextPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // move to the name field once a full number is entered
                String str = s.toString();

                str = PhoneNumberUtils.stripSeparators(str);

                // Focus jumps to the name field, and the keyboard is requested, once the number
                // looks complete. That is 11 characters when it starts with "1" ("15551234567"),
                // 12 when it starts with "+1" ("+15551234567"), and 10 otherwise ("5551234567").
                // Any other length leaves focus where it is.
                if(str.startsWith("1")) {
                    if (str.length() == 11) {
                        editTextPhoneName.requestFocus();

                        // show keyboard
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editTextPhoneName, InputMethodManager.SHOW_IMPLICIT);
                        }

                    }
                } else if(str.startsWith("+1")) {
                    if (str.length() == 12) {
                        editTextPhoneName.requestFocus();

                        // show keyboard
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editTextPhoneName, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } else {
                    if (str.length() == 10) {
                        editTextPhoneName.requestFocus();

                        // show keyboard
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editTextPhoneName, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }



            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        buttonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes first. An empty number, or one made only of separators, then
                // ends the handler without saving anything.
                dialog.dismiss();

                if(editTextPhoneNumber.getText() == null) {
                    return;
                }

                if(PhoneNumberUtils.stripSeparators(editTextPhoneNumber.getText().toString()).length() == 0) {
                    return;
                }

                String strNumber = PhoneNumberUtils.stripSeparators(editTextPhoneNumber.getText().toString());
                String strName = "";
                if(editTextPhoneName.getText() == null)
                    strName = "";
                else
                    strName = editTextPhoneName.getText().toString();

                // Indexes 3, 4 and 5 write the hotkey_02, hotkey_03 and hotkey_04 keys, blank
                // their labels, and update the application entry at that same index with the
                // number and name. Any other index saves nothing. The preferences are applied
                // after the entry is updated.
                if(myApp.forwardCallAudioSelectIndex == 3) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Select_voice_path_hotkey_02", PhoneNumberUtils.stripSeparators(strNumber));
                    editor.putString("Select_voice_path_hotkey_02_label", "");

                    ForwardCallAudioListItems itemF02 = myApp.forwardCallAudioListItemsArrayList.get(3);
                    itemF02.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                    itemF02.setStrName(strName);
                    itemF02.setStrLabel("");

                    editor.apply();
                } else if(myApp.forwardCallAudioSelectIndex == 4) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Select_voice_path_hotkey_03", PhoneNumberUtils.stripSeparators(strNumber));
                    editor.putString("Select_voice_path_hotkey_03_label", "");

                    ForwardCallAudioListItems itemF03 = myApp.forwardCallAudioListItemsArrayList.get(4);
                    itemF03.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                    itemF03.setStrName(strName);
                    itemF03.setStrLabel("");

                    editor.apply();
                } else if(myApp.forwardCallAudioSelectIndex == 5) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Select_voice_path_hotkey_04", PhoneNumberUtils.stripSeparators(strNumber));
                    editor.putString("Select_voice_path_hotkey_04_label", "");

                    ForwardCallAudioListItems itemF04 = myApp.forwardCallAudioListItemsArrayList.get(5);
                    itemF04.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(strNumber));
                    itemF04.setStrName(strName);
                    itemF04.setStrLabel("");

                    editor.apply();
                }

                // Rebinds every row so the changed slot shows its new number and name.
                if(myApp.adapter_forwardCallAudio!=null)
                    myApp.adapter_forwardCallAudio.notifyDataSetChanged();

            }

        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        // Asks for the soft keyboard to be shown with the dialog so the number can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(false);
        if(dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Focus goes to the number field after show(), once the dialog's views are attached.
        editTextPhoneNumber.requestFocus();

    }

}
