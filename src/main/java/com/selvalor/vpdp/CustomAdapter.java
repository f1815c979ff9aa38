/*
 * Binds rows, each a map holding "text" and "text_value", into a layout with two text views, and
 * gives every row a click handler. Tapping row 0 opens a single-choice dialog for contact sort
 * order, and tapping row 1 opens one for name format. Each choice is saved as a localized label in
 * the "preferences" shared preferences. The code then dismisses the enclosing dialog held by the
 * application's contacts fragment and asks that fragment to fetch again. Row 2 is drawn as one
 * centered bold label, and tapping it or any later row only closes the enclosing dialog.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;
import java.util.Map;

public class CustomAdapter extends SimpleAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * This is the same list passed to the superclass, and getView reads each row's map from it by
     * position. Every map needs non-null "text" and "text_value" entries, because toString is
     * called on both.
     */
    List<Map<String,Object>> arrayList;

    /**
     * The resource id, from and to arrays go straight to SimpleAdapter. Only the context and the
     * list are kept here.
     */
    public CustomAdapter(Context context, List<Map<String,Object>>  arrayList, int resource, String[] from, int[] to) {

        super(context, arrayList, resource, from, to);
        this.context = context;
        this.arrayList = arrayList;
        LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row and applies the from/to binding. The lines
        // below then set both texts directly from the row's map, whatever that binding did.
        View view = super.getView(position, convertView, parent);

        final AppCompatTextView appCompatTextView1 = (AppCompatTextView) view.findViewById(R.id.alertDialogItemTextView1);
        final AppCompatTextView appCompatTextView2 = (AppCompatTextView) view.findViewById(R.id.alertDialogItemTextView2);

        appCompatTextView1.setText(arrayList.get(position).get("text").toString());
        appCompatTextView2.setText(arrayList.get(position).get("text_value").toString());
        // Row views are recycled, so the else branch resets visibility, gravity and typeface on
        // every bind. Without it, a view last used for row 2 would keep its hidden label and bold
        // centered text when it shows another row.
        if (position == 2) {
            appCompatTextView1.setVisibility(View.GONE);
            appCompatTextView2.setGravity(Gravity.CENTER);
            appCompatTextView2.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            appCompatTextView1.setVisibility(View.VISIBLE);
            appCompatTextView2.setVisibility(View.VISIBLE);
            appCompatTextView1.setGravity(Gravity.START);
            appCompatTextView2.setGravity(Gravity.END);
            appCompatTextView2.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The activity is looked up when the row is tapped, not when it is bound, so the
                // handler uses whatever instance exists at that moment.
                final MainActivity mainActivity = MainActivity.instance();
                // The activity may already be gone
                if (mainActivity == null) {
                    return;
                }
                // The preferences and the MyApplication cast both come from the application
                // context. The contacts fragment and its dialogSortNameFormat are reached through
                // that application object.
                final Context context = mainActivity.getApplicationContext();
                final SharedPreferences sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                final MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
                // position is captured from the getView call that bound this view. Because each
                // bind sets a new listener, a recycled view always acts on its current row.
                if (position == 0) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mainActivity);
                    builder.setTitle(R.string.sort_by);
                    builder.setNegativeButton(R.string.cancel, null);
                    String[] sortByArray = {
                            mainActivity.getString(R.string.first_name),
                            mainActivity.getString(R.string.last_name)
                    };
                    // This picks the preselected item. A stored value equal to the first-name
                    // string, ignoring case, gives 0, and one equal to the last-name string gives
                    // 1. Any other value, for example a label saved under another language, is
                    // overwritten with the first-name string and 0 is used. A missing key defaults
                    // to first name, so it also gives 0.
                    int index = 0;
                    if (sharedPref.getString("KEY_CONTACT_SORT_BY", mainActivity.getString(R.string.first_name)).equalsIgnoreCase(mainActivity.getString(R.string.first_name))) {
                        index = 0;
                    }
                    else if (sharedPref.getString("KEY_CONTACT_SORT_BY", mainActivity.getString(R.string.first_name)).equalsIgnoreCase(mainActivity.getString(R.string.last_name))) {
                        index = 1;
                    }
                    else {
                        index = 0;
                        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                        sharedPrefEditor.putString("KEY_CONTACT_SORT_BY", mainActivity.getString(R.string.first_name));
                        sharedPrefEditor.apply();
                    }
                    // Choosing an item stores the label for that index, here "first name" for 0
                    // and "last name" for 1. It then closes this dialog and the enclosing one and
                    // calls fetchTimelineAsync(0) on the fragment.
                    builder.setSingleChoiceItems(sortByArray, index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                    sharedPrefEditor.putString("KEY_CONTACT_SORT_BY", mainActivity.getString(R.string.first_name));
                                    sharedPrefEditor.apply();
                                    break;
                                }
                                case 1: {
                                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                    sharedPrefEditor.putString("KEY_CONTACT_SORT_BY", mainActivity.getString(R.string.last_name));
                                    sharedPrefEditor.apply();
                                    break;
                                }
                            }
                            dialog.dismiss();
                            myApp.contactsFragment.dialogSortNameFormat.dismiss();
                            myApp.contactsFragment.fetchTimelineAsync(0);
                        }
                    });

                    final android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // This listener closes both this dialog and the enclosing one. The builder's
                    // negative button set above has a null listener.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            myApp.contactsFragment.dialogSortNameFormat.dismiss();
                        }
                    });
                }
                else if (position == 1) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mainActivity);
                    builder.setTitle(R.string.name_format);
                    builder.setNegativeButton(R.string.cancel, null);
                    String[] nameFormatArray = {
                            mainActivity.getString(R.string.first_name_first),
                            mainActivity.getString(R.string.last_name_first) };
                    int index = 0;
                    // Unlike the sort-order branch, the read is wrapped in a try. If getString or
                    // the comparison throws, for example when the key holds a non-string value,
                    // the key is reset to first-name-first and index stays 0.
                    try {
                        if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first)).equalsIgnoreCase(mainActivity.getString(R.string.first_name_first))) {
                            index = 0;
                        }
                        else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first)).equalsIgnoreCase(mainActivity.getString(R.string.last_name_first))) {
                            index = 1;
                        }
                        else {
                            index = 0;
                            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                            sharedPrefEditor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first));
                            sharedPrefEditor.apply();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                        sharedPrefEditor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first));
                        sharedPrefEditor.apply();
                    }

                    // This follows the same save, dismiss and reload order as the sort-order
                    // dialog, but writes KEY_CONTACT_NAME_FORMAT with the first-name-first or
                    // last-name-first label.
                    builder.setSingleChoiceItems(nameFormatArray, index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                    sharedPrefEditor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first));
                                    sharedPrefEditor.apply();
                                    break;
                                }
                                case 1: {
                                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                    sharedPrefEditor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.last_name_first));
                                    sharedPrefEditor.apply();
                                    break;
                                }
                            }
                            dialog.dismiss();
                            myApp.contactsFragment.dialogSortNameFormat.dismiss();
                            myApp.contactsFragment.fetchTimelineAsync(0);
                        }
                    });

                    final android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // As in the sort branch, cancelling here also dismisses the enclosing dialog
                    // without saving or reloading anything.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            myApp.contactsFragment.dialogSortNameFormat.dismiss();
                        }
                    });
                }
                else if (position == 2) {
                    myApp.contactsFragment.dialogSortNameFormat.dismiss();
                }
                else {
                    myApp.contactsFragment.dialogSortNameFormat.dismiss();
                }
            }
        });

        // The click listener is reattached each time the view is returned, so recycled views never
        // keep a stale position.
        return view;
    }
}
