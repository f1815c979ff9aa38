/*
 * Binds the rows of a dialog list from maps holding an icon resource under "imageView" and a label
 * under "button", then styles each row by its position. Row 4 is a bold, large-text heading with
 * no background or icon, and every other row uses the button background with small text. Row 2 is
 * greyed and made focusable when the name equals "Voice Mail System" ignoring case, and it is
 * hidden when READ_CONTACTS is not granted.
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

public class Custom2Adapter extends SimpleAdapter {

    Context context;
    String nameNumber;
    List<Map<String, Object>> arrayList;
    LayoutInflater inflater;

    public Custom2Adapter(Context context,
                          List<Map<String, Object>> aList, int resource,
                          String[] from, int[] to, String nameNumber) {
        super(context, aList, resource, from, to);

        this.context = context;
        this.arrayList = aList;
        this.nameNumber = nameNumber;

        LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // SimpleAdapter reuses convertView when one is given, so the branches below rewrite the
        // background, icon visibility, typeface and text size every time.
        View view =  super.getView(position, convertView, parent);

        CardView cardView = (CardView)view.findViewById(R.id.alertDialogItemCardView);
        ConstraintLayout linearLayout = (ConstraintLayout)view.findViewById(R.id.alertDialogItemLinearLayout);
        AppCompatImageView imageView = (AppCompatImageView)view.findViewById(R.id.alertDialogItemImageView);
        AppCompatTextView tv = (AppCompatTextView)view.findViewById(R.id.alertDialogItemTextView);

        // The cast needs an Integer under "imageView", and a missing "button" value throws on
        // toString.
        imageView.setImageResource((Integer) arrayList.get(position).get("imageView"));
        tv.setText(arrayList.get(position).get("button").toString());
        imageView.setColorFilter( imageView.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP );
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // Heading row: centred bold text in the large platform appearance, with the background and
        // icon removed.
        if (position == 4) {

            linearLayout.setBackgroundResource(0);
            imageView.setVisibility(View.GONE);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);

            // The int-only setTextAppearance needs API 23; the Context overload serves older
            // versions.
            if (Build.VERSION.SDK_INT >= 23) {
                tv.setTextAppearance(android.R.style.TextAppearance_Large);
            } else {
                tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
            }

        } else {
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

        cardView.setFocusable(false);
        cardView.setFocusableInTouchMode(false);

        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        // Only row 2 can become focusable, and only for the voicemail-system name; otherwise the
        // card keeps the non-focusable defaults set above.
        if (position == 2) {
            if(nameNumber.equalsIgnoreCase("Voice Mail System")) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.dimgray));

                cardView.setFocusable(true);
                cardView.setFocusableInTouchMode(true);
            }
        }

        cardView.setVisibility(View.VISIBLE);
        // Without READ_CONTACTS the row 2 card goes INVISIBLE and keeps its slot in the list; the
        // VISIBLE reset above undoes this when the view is recycled.
        if (position == 2) {
            int checkPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                cardView.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
}
