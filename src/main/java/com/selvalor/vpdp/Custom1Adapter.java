/*
 * Binds the rows of a dialog list and styles each row by its position. Each row map supplies an
 * icon resource under "imageView" and a label under "button". Row 4 is blanked when the voicemail
 * item's state is 0, or when no entry in the shared recents list has a flag2 equal to the item's
 * timestamp divided by 1000. Row 5 becomes a bold, large-text heading without background or icon,
 * and the other rows get the button background and small text. Row 2 is greyed and made focusable
 * for the voicemail-system name, and hidden when READ_CONTACTS is not granted.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

public class Custom1Adapter extends SimpleAdapter {

    private final String TAG = "Custom1Adapter";
    Context context;
    String nameNumber;
    VoiceMailListItems item;
    List<Map<String, Object>> arrayList;
    LayoutInflater inflater;

    MyApplication myApp = null;

    public Custom1Adapter(Context context, List<Map<String, Object>> aList, int resource, String[] from, int[] to, String nameNumber, VoiceMailListItems item) {
        super(context, aList, resource, from, to);

        MainActivity ma = MainActivity.instance();
        // Returns before storing any field when no MainActivity exists, which leaves context,
        // arrayList and item null for getView to dereference; construct it only while the activity
        // is alive.
        if (ma == null) return;

        this.context = context;
        this.arrayList = aList;
        this.nameNumber = nameNumber;
        this.item = item;

        this.myApp = (MyApplication) ma.getApplicationContext();

        LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The parent inflates or reuses convertView and binds the from/to mapping before the
        // per-row styling below is applied.
        View view =  super.getView(position, convertView, parent);

        CardView cardView = (CardView)view.findViewById(R.id.alertDialogItemCardView);
        ConstraintLayout linearLayout = (ConstraintLayout)view.findViewById(R.id.alertDialogItemLinearLayout);
        AppCompatImageView imageView = (AppCompatImageView)view.findViewById(R.id.alertDialogItemImageView);
        AppCompatTextView tv = (AppCompatTextView)view.findViewById(R.id.alertDialogItemTextView);

        // Each row map must hold an Integer drawable id under "imageView" and a non-null "button"
        // value, or the cast or toString throws.
        imageView.setImageResource((Integer) arrayList.get(position).get("imageView"));
        tv.setText(arrayList.get(position).get("button").toString());
        // SRC_ATOP tints every opaque pixel of the icon white.
        imageView.setColorFilter( imageView.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP );
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        if (position == 4) {
            // A state of 0 blanks the row: no background, no icon and empty centred text.
            if(item.getState() == 0) {
                linearLayout.setBackgroundResource(0);
                imageView.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                tv.setText("");
            }


            // Look for the latest recents entry matching this item's timestamp (in seconds)
            RecentsListItems recentsListItems = null;
            // Walks the recents list from the end, so the match nearest the end wins, and setting
            // i to 0 stops the loop. With three entries it checks indexes 2, 1 and 0, and a match
            // at index 1 leaves index 0 unchecked. A timestamp of 5000 matches a flag2 of 5.
            for (int i = myApp.recentsListItemsArrayList.size(); i > 0; i--) {
                if (i != 0) {
                    recentsListItems = myApp.recentsListItemsArrayList.get(i-1);
                    if(recentsListItems != null) {
                        if(recentsListItems.getFlag2() == item.getTimeStamp() / 1000) {
                            i = 0;
                        } else {
                            recentsListItems = null;
                        }
                    }
                }
            }
            // Finding no match blanks the row just as state 0 does, so the row keeps its text only
            // when both checks pass.
            if(recentsListItems == null) {
                linearLayout.setBackgroundResource(0);
                imageView.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                tv.setText("");
            }

        } else if (position == 5) {

            // Position 5 is styled as a heading: centred, bold and large text, with no button
            // background and no icon.
            linearLayout.setBackgroundResource(0);
            imageView.setVisibility(View.GONE);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);

            // setTextAppearance(int) exists from API 23 onward; older devices use the Context
            // overload.
            if (Build.VERSION.SDK_INT >= 23) {
                tv.setTextAppearance(android.R.style.TextAppearance_Large);
            } else {
                tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
            }
        } else {
            // Restores the normal button look, since convertView may previously have been a
            // heading row or a blank row.
            linearLayout.setBackgroundResource(R.drawable.settings_button_shape);
            imageView.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

            if (Build.VERSION.SDK_INT >= 23) {
                tv.setTextAppearance(android.R.style.TextAppearance_Small);
            } else {
                tv.setTextAppearance(context, android.R.style.TextAppearance_Small);
            }

        }

        // Cards are non-focusable by default; only the row 2 case below turns focus back on.
        cardView.setFocusable(false);
        cardView.setFocusableInTouchMode(false);

        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        if (position == 2) {
            // Compares the name case-insensitively; a null nameNumber would throw here.
            if(nameNumber.equalsIgnoreCase("Voice Mail System")) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.dimgray));

                cardView.setFocusable(true);
                cardView.setFocusableInTouchMode(true);
            }
        }

        // Visibility is reset first, so a recycled view that was hidden for row 2 shows again at
        // other positions. INVISIBLE keeps the row's space in the list.
        cardView.setVisibility(View.VISIBLE);
        if (position == 2) {
            int checkPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                cardView.setVisibility(View.INVISIBLE);
            }
        }


        return view;
    }
}
