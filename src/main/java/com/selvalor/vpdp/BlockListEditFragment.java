/*
 * Lets the user view and edit the shared block list of phone numbers kept in
 * myApp.blockListListItemsArrayList, which this fragment shows through an adapter built over that
 * same list object. onCreateView registers the fragment, its recycler, empty view and adapter on
 * MyApplication so other classes can refresh them, then wires pull-to-refresh, swipe and drag
 * handling. setupToolbar takes over the activity toolbar as select-toggle, delete, add and Done
 * buttons, and onDetach puts part of it back. New numbers come from a contacts picker through the
 * activity-result launcher or from a typed-number dialog; both paths reject a number whose last
 * ten characters match an existing entry, insert it at the head and send it through
 * TcpSetNumberCtrl with the block type. Delete joins the selected numbers with colons and sends
 * them with the unblock type.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.text.Layout.Alignment.ALIGN_CENTER;

/**
 * A fragment representing a list of Items.
 */
public class BlockListEditFragment extends Fragment implements OnStartDragListener {
    /**
     * 0. Field
     */
    private static final String TAG = "BlockListEditFragment";
    
    /**
     * Pull-to-refresh wrapper around the list. Its listener, set in onCreateView, empties the
     * shared list in place and asks TcpGetNumberCtrlList to fetch the list again.
     */
    public SwipeRefreshLayout swipeContainer = null;
    /**
     * Created in onCreateView. It is used both as the ItemTouchHelper callback and by the item
     * decoration's onDraw, so any swipe buttons it draws are painted on every redraw of the
     * recycler.
     */
    private BlockListEditSwipeController swipeController = null;
    /**
     * Created and attached in onCreateView. onStartDrag forwards to it, so a drag started before
     * the view exists would hit a null reference.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Private "preferences" file opened in onCreateView. The contacts-pick callback reads and may
     * rewrite KEY_CONTACT_NAME_FORMAT in it to choose how contact names are formatted.
     */
    private SharedPreferences sharedPref = null;
    /**
     * Copied from ARG_PARAM1 in onCreate when an arguments bundle is present.
     */
    private String mParam1;
    private String mParam2;
    
    /**
     * Built over myApp.blockListListItemsArrayList itself, so code that changes that list and then
     * notifies this adapter changes the rows on screen. For that reason the list is cleared in
     * place, not replaced.
     */
    private BlockListEditRecyclerViewAdapter adapter = null;
    
    /**
     * Handed to the adapter in onCreateView and set to null in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    
    // PROGRESS BAR
    private ContentLoadingProgressBar progressBar;
    
    /**
     * Text shown instead of the recycler whenever the shared list has no entries. It is also
     * published as myApp.emptyView_blockListEdit.
     */
    private TextView emptyTextView = null;
    
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View viewFragment;
    /**
     * Application object that holds the shared list, both list adapters and the cached TCP
     * controllers. It is assigned in onCreateView, and the listeners and lifecycle callbacks below
     * read it through this field.
     */
    private MyApplication myApp;
    /**
     * Holds the dialog most recently created by displayProgressDlg. Each call replaces it.
     */
    private Dialog progressDialog = null;

    /**
     * Launcher for the contacts picker. It is registered in a field initializer because
     * registerForActivityResult has to be called before the fragment reaches the started state.
     * fromContacts launches it, and the callback turns the picked phone row into a new block-list
     * entry.
     */
    private ActivityResultLauncher<Intent> requestLauncherFromContacts =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only RESULT_OK is processed. RESULT_CANCELED and any other code are
                            // just logged.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data == null) return;

                                final Uri contactData = data.getData();
                                if (contactData == null) return;

                                final String number;
                                final String name;

                                // The result can arrive while the fragment is detached, so without
                                // a context or activity the pick is dropped.
                                if (getContext() == null) return;
                                if (getActivity() == null) return;

                                final MainActivity ma = (MainActivity) getActivity();
                                if (ma == null) return;

                                // Columns asked of the picked row. The code below reads NUMBER,
                                // DISPLAY_NAME, DISPLAY_NAME_ALTERNATIVE, TYPE and LABEL.
                                String[] projection = new String[] {
                                        Phone.NUMBER,
                                        Phone.DISPLAY_NAME,
                                        Phone.DISPLAY_NAME,
                                        Phone.DISPLAY_NAME_ALTERNATIVE,
                                        Phone.PHONETIC_NAME,
                                        Phone.TYPE,
                                        Phone.LABEL
                                };

                                // Without READ_CONTACTS the query is skipped and the pick is
                                // ignored with no message. showAlertDialogEdit checks the same
                                // permission before it offers the picker.
                                if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }

                                // The URI is a single phone data row, because fromContacts asks
                                // the picker for Phone.CONTENT_TYPE. A null cursor ends the
                                // callback.
                                Cursor c = getContext().getContentResolver().query(contactData, projection, null, null, null);
                                if (c == null) return;

                                // Only the first row is used. An empty cursor adds nothing and
                                // falls through to the close below.
                                if (c.moveToFirst()) {
                                    // retrieve the indexes for the columns we need
                                    int idxNumber = c.getColumnIndex(Phone.NUMBER);
                                    int idxName = c.getColumnIndex(Phone.DISPLAY_NAME);
                                    int idxTypeValue = c.getColumnIndex(Phone.TYPE);
                                    int idxTypeLabel = c.getColumnIndex(Phone.LABEL);

                                    // retrieve the result from the cursor
                                    String typeLabel = c.getString(idxTypeLabel);
                                    // Resolves the row's TYPE to a display label, using the custom
                                    // LABEL text when the type is the custom one. It is only
                                    // written to the log.
                                    String phoneLabel = (String) Phone.getTypeLabel(getResources(),c.getInt(idxTypeValue), typeLabel);
                                    number = c.getString(idxNumber);
                                    name = c.getString(idxName);

                                    // 0 takes the name from DISPLAY_NAME and 1 takes it from
                                    // DISPLAY_NAME_ALTERNATIVE. The stored preference is compared
                                    // case-insensitively against the localized first_name_first
                                    // and last_name_first strings.
                                    int NAME_MODE = 0;
                                    try {
                                        if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first)).equalsIgnoreCase(getString(R.string.first_name_first))) {
                                            NAME_MODE = 0; // Not changed
                                        }
                                        else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first)).equalsIgnoreCase(getString(R.string.last_name_first))) {
                                            NAME_MODE = 1; // changed
                                        }
                                        else {
                                            // Any other stored value is treated as
                                            // first-name-first and written back, so the next pick
                                            // finds a known value.
                                            NAME_MODE = 0;
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                            editor.apply();
                                        }
                                    } catch (Exception e) {
                                        // A failure while reading the preference, such as a
                                        // non-string value stored under that key, falls back the
                                        // same way: mode 0 and the preference reset.
                                        e.printStackTrace();
                                        NAME_MODE = 0;
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                        editor.apply();
                                    }

                                    // Name saved with the new entry; which column it comes from
                                    // depends on NAME_MODE.
                                    String newName = "";
                                    if (NAME_MODE == 0) { // NAME_MODE == 0
                                        newName = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                                    }
                                    else { // NAME_MODE == 1
                                        newName = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME_ALTERNATIVE));
                                    }

                                    android.util.Log.d("20200916", "number : " + number);
                                    android.util.Log.d("20200916", "name : " + newName);
                                    android.util.Log.d("20200916", "phoneLabel : " + phoneLabel);

                                    String mNumber;
                                    String mCustomerPhoneNumber;
                                    // Duplicate check against every entry already in the shared
                                    // list. Both numbers are cut to their last ten characters when
                                    // they are eleven or longer, so a leading country code does
                                    // not hide a match. For example, a stored "15551234567" and a
                                    // picked "+15551234567" both become "5551234567".
                                    for (BlockListListItems item : myApp.blockListListItemsArrayList) {
                                        mNumber = item.getStrPhoneNumber();
                                        if (mNumber == null) mNumber = "";
                                        if (number == null) mCustomerPhoneNumber = "";
                                        else mCustomerPhoneNumber = number;

                                        // The cut applies only at eleven characters or more. A
                                        // ten-digit number is compared whole, and so is anything
                                        // shorter.
                                        if (mNumber.length() >= 11) {
                                            mNumber = mNumber.substring(mNumber.length() - 10);
                                        }
                                        if (mCustomerPhoneNumber.length() >= 11) {
                                            mCustomerPhoneNumber = mCustomerPhoneNumber.substring(mCustomerPhoneNumber.length() - 10);
                                        }

                                        // On a match, a warning is shown, the cursor is closed and
                                        // the callback returns, so the list and the controller are
                                        // left untouched.
                                        if (mNumber.equalsIgnoreCase(mCustomerPhoneNumber)) {
                                            // The warning dialog is built and shown inside a
                                            // runnable passed to runOnUiThread.
                                            ma.runOnUiThread(new Runnable() {
                                                @SuppressLint("SetTextI18n")
                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder builder = null;
                                                    // Picks the dialog theme by API level: the platform
                                                    // material alert theme on 21, the app's
                                                    // AlertDialogStyle1 on 22 and above, and the default
                                                    // otherwise.
                                                    if (Build.VERSION.SDK_INT == 21) { // Build.VERSION_CODES.LOLLIPOP
                                                        builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                    } else if (Build.VERSION.SDK_INT >= 22) { // Build.VERSION_CODES.LOLLIPOP_MR1
                                                        builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                    } else {
                                                        builder = new AlertDialog.Builder(ma);
                                                    }


                                                    // This plain title is replaced below by the
                                                    // localized warning string, centered with an
                                                    // AlignmentSpan that covers its whole length.
                                                    builder.setTitle("Warning");
                                                    final String message = "\nThis number has already been added to your Block List.";
                                                    String warningString = ma.getString(R.string.warning);
                                                    SpannableString ss = new SpannableString(warningString);
                                                    ss.setSpan(new AlignmentSpan.Standard(ALIGN_CENTER),
                                                            0, warningString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                                    builder.setTitle(ss);
                                                    builder.setMessage(message);

                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    // The message view is looked up only after show(),
                                                    // once the dialog has built its content views, and
                                                    // is then set to start gravity so the text is not
                                                    // centered like the title. A missing view or a
                                                    // failed show ends up in the catch.
                                                    try {
                                                        AlertDialog alertDialog = builder.create();
                                                        Window window = alertDialog.getWindow();
                                                        if (window != null) window.setGravity(Gravity.CENTER);
                                                        alertDialog.show();
                                                        TextView textView = alertDialog.findViewById(android.R.id.message);
                                                        textView.setGravity(Gravity.START);

                                                        // Because the dialog is not cancelable, the OK
                                                        // button is the only way to close it.
                                                        alertDialog.setCancelable(false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // The early return skips the close at the end of the
                                            // block, so the cursor is closed here.
                                            c.close();
                                            return;
                                        }
                                    }

                                    // The first constructor argument is the list size before
                                    // insertion, and the entry goes to index 0, so the newest
                                    // entry is shown first. With three entries, the new one gets 3
                                    // and sits at the top. The number is stored with separators
                                    // stripped.
                                    BlockListListItems mItem = new BlockListListItems(myApp.blockListListItemsArrayList.size(), newName, PhoneNumberUtils.stripSeparators(number), "", 0);
                                    myApp.blockListListItemsArrayList.add(0, mItem);

                                    // ready_TCP_SET_NUMBER_CTRL takes no arguments, so the
                                    // stripped number and the block type are left in myApp fields
                                    // just before it is called.
                                    ma.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(number);
                                            myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                                            // Created once and cached on myApp, so later adds and
                                            // deletes reuse the same controller.
                                            TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                                            if (tcpSetNumberCtrl == null) {
                                                tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);
                                                myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                                            }

                                            try {
                                                tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // adapter_blockListEdit is the adapter registered in
                                            // onCreateView. Notifying it shows the entry that was
                                            // just inserted.
                                            myApp.adapter_blockListEdit.notifyDataSetChanged();
                                        }
                                    });

                                    Log.cwd(TAG, "20210518 - 001 myApp.blockListListItemsArrayList : " + myApp.blockListListItemsArrayList.size());
                                }
                                // Closes the cursor after a successful add and when the cursor had
                                // no row.
                                c.close();

                                android.util.Log.d("20200829", "result : Activity.RESULT_OK");

                            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                                android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");
                            } else {
                                android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                            }
                        }
                    });

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BlockListEditFragment() {
    }

    /**
     * Ensures the shared list exists before the adapter is built over it. It does nothing without
     * a MainActivity instance or before myApp is set. An existing list is kept as it is and never
     * replaced, because the adapter keeps a reference to it.
     */
    private void initDataset() {
        if (MainActivity.instance() == null) return;
        if (myApp == null) return;

        if (myApp.blockListListItemsArrayList == null) {
            myApp.blockListListItemsArrayList = new ArrayList<>();
        }
        else {
            myApp.blockListListItemsArrayList.size();
        }
    }

    /**
     * Creates the fragment through the no-argument constructor and passes both strings in the
     * arguments bundle, which the framework keeps when it recreates the fragment.
     */
    @SuppressWarnings("unused")
    public static BlockListEditFragment newInstance(String param1, String param2) {
        BlockListEditFragment fragment = new BlockListEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the two arguments written by newInstance. Without a bundle, both fields stay null.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Inflates the layout, and when an activity is present sets up preferences, the toolbar, the
     * refresh handling, the recycler and swipe support. It also publishes the fragment, recycler,
     * adapter and empty view on myApp. Without an activity it returns the bare view, with none of
     * these fields set.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_block_list_edit, container, false);

        if (getActivity() == null) return viewFragment;
        final MainActivity ma = (MainActivity) getActivity();
        if (ma == null) return viewFragment;

        // Same private preferences file that the contacts callback reads KEY_CONTACT_NAME_FORMAT
        // from.
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // The application context is cast to MyApplication, so the app must declare that class as
        // its Application.
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Lets other classes reach this fragment through myApp.
        myApp.blockListEditFragment = this;

        progressBar = viewFragment.findViewById(R.id.progressBar);

        // Runs after myApp is assigned; the toolbar click handlers read the shared list through
        // that field.
        setupToolbar();

        emptyTextView = viewFragment.findViewById(R.id.empty);
        myApp.emptyView_blockListEdit = emptyTextView;

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        // Clears the shared list in place and notifies the adapter so the old rows disappear at
        // once. It then shows the progress bar, sets the block type and asks the cached or newly
        // created TcpGetNumberCtrlList to fetch the list.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myApp.blockListListItemsArrayList != null) {
                    // Cleared rather than reassigned, so the adapter still points at the same list
                    // when the fetch refills it.
                    myApp.blockListListItemsArrayList.clear();
                }
                adapter.notifyDataSetChanged();

                // Only creates the list if it is null; after the clear above it stays empty.
                initDataset();

                showProgressBar(); // PROGRESS BAR
                // Type left on myApp for the list controller, set just before
                // ready_TCP_GET_NUMBER_CTRL_LIST is called.
                myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                TcpGetNumberCtrlList tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
                if (tcpGetNumberCtrlList == null) {
                    tcpGetNumberCtrlList = new TcpGetNumberCtrlList(ma);
                    myApp.setTcpGetNumberCtrlList(tcpGetNumberCtrlList);
                }
                try {
                    tcpGetNumberCtrlList.ready_TCP_GET_NUMBER_CTRL_LIST();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The swipe spinner is stopped as soon as the request is issued, not when the
                // reply arrives. The progress bar shown above, which hides itself after five
                // seconds, covers the wait instead.
                swipeContainer.setRefreshing(false);

                adapter.notifyDataSetChanged();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Makes sure the shared list is not null before it is handed to the adapter.
        initDataset();
        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The fragment itself is passed as the OnStartDragListener, so the adapter's drag start
        // comes back to onStartDrag.
        adapter = new BlockListEditRecyclerViewAdapter(myApp.blockListListItemsArrayList, mListener, this);
        recyclerView.setAdapter(adapter);

        // Published so other code can notify the edit list or switch its visibility through myApp.
        myApp.recyclerView_blockListEdit = recyclerView;
        myApp.adapter_blockListEdit = adapter;
        myApp.emptyView_blockListEdit = emptyTextView;

        // setOnScrollChangeListener on a view exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            joeRecyclerScrollChange(myApp.recyclerView_blockListEdit);
        }

        // onRightClicked removes the row from the adapter's mItems and then decides visibility
        // from myApp.blockListListItemsArrayList, which is the list the adapter was built over.
        // Only the in-memory list changes here.
        swipeController = new BlockListEditSwipeController(new BlockListEditSwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                android.util.Log.d(TAG, "onRightClicked");
                adapter.mItems.remove(position);
                adapter.notifyItemRemoved(position);
                // Rebinds every row from the removed position to the end so their positions
                // refresh. For example, removing position 1 of five rows leaves four, and rows 1
                // to 3 are rebound.
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());

                // At least one entry left shows the list; none left shows the empty text instead.
                if (myApp.blockListListItemsArrayList.size() >= 1) {
                    myApp.recyclerView_blockListEdit.setVisibility(View.VISIBLE);
                    myApp.emptyView_blockListEdit.setVisibility(View.GONE);
                }
                else {
                    myApp.recyclerView_blockListEdit.setVisibility(View.GONE);
                    myApp.emptyView_blockListEdit.setVisibility(View.VISIBLE);
                }
            }

            // The second swipe action only logs.
            @Override
            public void onRightClicked2(int position) {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // The swipe controller supplies the ItemTouchHelper callback for both swipes and drags on
        // the edit list.
        mItemTouchHelper = new ItemTouchHelper(swipeController);
        mItemTouchHelper.attachToRecyclerView(myApp.recyclerView_blockListEdit);

        // The decoration's onDraw runs on every recycler draw, which lets the swipe controller
        // paint onto the canvas behind the rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        return viewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Hides the bottom navigation while the editor is open and shows either the list or the empty
     * text, depending on whether the shared list has any entries.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) return;
        final MainActivity ma = (MainActivity) getActivity();
        if (ma == null) return;

        final BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // For example, an empty list hides the recycler and shows the empty text.
        if (myApp.blockListListItemsArrayList.size() >= 1) {
            myApp.recyclerView_blockListEdit.setVisibility(View.VISIBLE);
            myApp.emptyView_blockListEdit.setVisibility(View.GONE);
        }
        else {
            myApp.recyclerView_blockListEdit.setVisibility(View.GONE);
            myApp.emptyView_blockListEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the bottom navigation again whenever the fragment resumes, using the activity's static
     * instance instead of getActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        final BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Undoes the editor state on the shared list and the activity toolbar. It clears every
     * selection flag so the main block list shows nothing selected, hides the second and third
     * toolbar slots, and restores the first button's back icon and the fourth button's
     * normal-weight "Edit" label.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (getActivity() == null) return;

        final MainActivity context = MainActivity.instance();
        if (context == null) return;
        final MyApplication myApp = (MyApplication) context.getApplicationContext();
        if (myApp == null) return;

        // Clears every entry's selection flag; the same items are shown by adapter_blockList.
        for (int i = 0; i < myApp.blockListListItemsArrayList.size(); i++) {
            myApp.blockListListItemsArrayList.get(i).setIsSelectedFlag(0);
        }

        // These two slots are made visible by setupToolbar and are hidden again here.
        LinearLayout toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        toolbar_btn2.setVisibility(View.GONE);
        LinearLayout toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        toolbar_btn3.setVisibility(View.GONE);

        AppCompatImageButton imageButton = getActivity().findViewById(R.id.toolbar_btn1);
        imageButton.setImageResource(R.drawable.ic_back_indicator_001);

        AppCompatButton button = getActivity().findViewById(R.id.toolbar_btn4);
        SpannableString spannableString = new SpannableString("Edit");
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannableString.length(), 0);
        button.setText(spannableString);
    }

    /**
     * Shows all four toolbar slots, sets the editor title and installs icons and click listeners
     * for select-toggle, delete, add and Done. Each call replaces the previous listeners on those
     * activity views. Nothing happens without an activity.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;

        LinearLayout toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        toolbar_btn2.setVisibility(View.VISIBLE);

        LinearLayout toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        toolbar_btn3.setVisibility(View.VISIBLE);

        LinearLayout toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView title = getActivity().findViewById(R.id.toolbar_title1);
        title.setText(R.string.title_block_list_edit);

        AppCompatImageButton imageButton = getActivity().findViewById(R.id.toolbar_btn1);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(R.drawable.ic_check_black_24dp);
        imageButton.setOnClickListener(new View.OnClickListener() { // Toggle selection, at most 25 newly selected
            @Override
            public void onClick(View view) {
                // Flips each entry's flag in list order and stops right after the 25th entry
                // flipped from 0 to 1; entries after that point keep their state. For example,
                // with 30 unselected entries the first 25 become selected and the last 5 stay as
                // they were. With 10 selected entries, all 10 are cleared.
                int count = 0;
                BlockListListItems itemSelect;
                for (int i = 0; i < myApp.blockListListItemsArrayList.size(); i++) {
                    itemSelect = myApp.blockListListItemsArrayList.get(i);

                    if (itemSelect.getIsSelectedFlag() == 0) {
                        itemSelect.setIsSelectedFlag(1);
                        count += 1;
                    }
                    else {
                        itemSelect.setIsSelectedFlag(0);
                    }

                    if (count == 25) {
                        break;
                    }
                }

                if (getActivity() == null) return;
                final MainActivity ma = MainActivity.instance();
                if (ma == null) return;
                // Both the edit adapter and the main block list adapter show the same items, so
                // both are refreshed after the flags change.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myApp.adapter_blockListEdit != null) {
                            myApp.adapter_blockListEdit.notifyDataSetChanged();
                        }
                        if (myApp.adapter_blockList != null) {
                            myApp.adapter_blockList.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        AppCompatImageButton imageButton2 = getActivity().findViewById(R.id.toolbar_btn2);
        imageButton2.setVisibility(View.VISIBLE);
        imageButton2.setImageResource(R.drawable.ic_toolbar_trash);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the selected entries. With none selected, tapping the trash button does
                // nothing; otherwise it asks for confirmation in showAlertDialogDelete.
                int count = 0;
                BlockListListItems itemTemp;
                for (int i = 0; i < myApp.blockListListItemsArrayList.size(); i++) {
                    itemTemp = myApp.blockListListItemsArrayList.get(i);

                    if (itemTemp.getIsSelectedFlag() == 1) {
                        count += 1;
                    }
                }

                if (count == 0) {
                    return;
                }

                showAlertDialogDelete();
            }
        }); // END Delete

        AppCompatImageButton imageButton3 = getActivity().findViewById(R.id.toolbar_btn3);
        imageButton3.setVisibility(View.VISIBLE);
        imageButton3.setImageResource(R.drawable.ic_toolbar_plus);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add menu, which offers the contacts picker or typed entry.
                showAlertDialogEdit();

            }
        }); // Plus

        AppCompatButton button = getActivity().findViewById(R.id.toolbar_btn4);
        // Done leaves the editor. It refreshes both adapters, clears every selection flag, removes
        // this fragment by its tag and has blockListFragment restore its own toolbar. doBackButton
        // and the empty-list check after a delete both trigger it through performClick.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (myApp.adapter_blockListEdit != null) {
                            myApp.adapter_blockListEdit.notifyDataSetChanged();
                        }
                        if (myApp.adapter_blockList != null) {
                            myApp.adapter_blockList.notifyDataSetChanged();
                        }
                    }
                });

                for (int i = 0; i < myApp.blockListListItemsArrayList.size(); i++) {
                    myApp.blockListListItemsArrayList.get(i).setIsSelectedFlag(0);
                }

                // The fragment is looked up by the title_block_list_edit string, so it must have
                // been added with that string as its tag.
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_block_list_edit));
                if (f != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }

                if (myApp.blockListFragment != null) {
                    myApp.blockListFragment.setupToolbar();
                }
            }
        });

        // Bold "Done" marks editor mode; onDetach sets the label back to a normal-weight "Edit".
        SpannableString spannableString = new SpannableString("Done");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
        button.setText(spannableString);
    }

    /**
     * Called by the adapter, which got this fragment as its OnStartDragListener. mItemTouchHelper
     * exists only after onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(SettingsListItems item, int i);
    }

    /**
     * Builds a dialog from the progress layout and shows it on the UI thread. Each call creates a
     * new dialog and stores it in progressDialog; a failure to create or show it is printed and
     * ignored.
     */
    public void displayProgressDlg() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    builder1.setView(inflater.inflate(R.layout.progress, null));
                    Dialog alertDialog = builder1.create();
                    progressDialog = alertDialog;
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when a scroll leaves the list at its top or bottom. canScrollVertically(-1) being false
     * means the top is reached. When the list fits on screen and neither direction can scroll,
     * only the top message is logged.
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!recyclerView.canScrollVertically(-1)) {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Shows the progress bar and posts a hide five seconds later. The no-argument Handler binds to
     * the calling thread's looper, so this has to be called from a looper thread such as the UI
     * thread.
     */
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.show();
        }

        // hide progress bar after 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (progressBar != null) {
                    progressBar.hide();
                }
            }
        }, 5000);
    }

    /**
     * Hides the bar at once, if it has been looked up.
     */
    void hideProgressBar() {
        if (progressBar != null) {
            progressBar.hide();
        }
    }

    /**
     * Opens a picker limited to phone data rows. The chosen row comes back to
     * requestLauncherFromContacts. If no activity can handle the intent, launch throws
     * ActivityNotFoundException and a short toast is shown instead.
     */
    void fromContacts() {
        android.util.Log.i("Send email", "");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(Phone.CONTENT_TYPE);
        try {
            requestLauncherFromContacts.launch(intent);
            android.util.Log.d("20200811", "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a non-cancelable two-row confirmation list. The SimpleAdapter binds only the "text"
     * key to the row's TextView, so the icons stored in the maps are not displayed. Row 0 starts
     * the delete; row 1 only closes the dialog.
     */
    private void showAlertDialogDelete() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        int[] listIcons = { R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray };
        String[] listTitles = { "YES", "Cancel" };

        List<Map<String,Object>> dataList = new ArrayList<>();
        for(int i = 0; i < listTitles.length; i++) {
            Map<String,Object> data = new HashMap<>();
            data.put("image", listIcons[i]);
            data.put("text", listTitles[i]);
            dataList.add(data);
        }

        androidx.appcompat.app.AlertDialog.Builder builder;
        androidx.appcompat.app.AlertDialog dialog;

        builder = new androidx.appcompat.app.AlertDialog.Builder(ma);

        LayoutInflater inflater = ma.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.alert_dialog, null);
        builder.setView(dialog_layout);

        AppCompatTextView title = dialog_layout.findViewById(R.id.textview_alterdialog_title);
        title.setText(ma.getString(R.string.delete_message));

        // Description of list
        final ListView listview = dialog_layout.findViewById(R.id.listview_alterdialog_list);

        dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(
                ma,
                dataList,
                R.layout.dialogue_list_row,
                new String[] { "text" },
                new int[] { R.id.alertDialogItemTextView});
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                android.util.Log.d("20200815", "select index: " + i);

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }

                // Row 0 is YES. After 100 ms, the stripped numbers of all selected entries are
                // joined with colons into myApp.blockPhoneNumber and sent with the unblock type.
                // For example, selected "555-123-4567" and "(555) 987-6543" become
                // "5551234567:5559876543".
                if (i == 0) {
                    // mHandler is the activity's handler; both delayed runnables are scheduled on
                    // it.
                    ma.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myApp.blockPhoneNumber = "";
                            for (int i = 0; i < myApp.blockListListItemsArrayList.size(); i++) {
                                BlockListListItems item = myApp.blockListListItemsArrayList.get(i);

                                if (item.getIsSelectedFlag() == 1) {
                                    if (myApp.blockPhoneNumber.length() >= 1) {
                                        myApp.blockPhoneNumber += ":" + PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());
                                    }
                                    else {
                                        myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());
                                    }
                                    // The type is set only when at least one entry is selected;
                                    // with none selected, the previous type on myApp stays.
                                    myApp.blockPhoneNumberType = ParameterID.MIPX_UNBLOCK_SPAM_PHONE;
                                }
                            }

                            Log.cwd(TAG, "20210519 - myApp.blockPhoneNumber : " + myApp.blockPhoneNumber);
                            TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                            if (tcpSetNumberCtrl == null) {
                                tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);
                                myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                            }

                            try {
                                tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Both adapters are refreshed on the UI thread once the request has
                            // been handed to the controller.
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (myApp.adapter_blockListEdit != null) {
                                        myApp.adapter_blockListEdit.notifyDataSetChanged();
                                    }
                                    if (myApp.adapter_blockList != null) {
                                        myApp.adapter_blockList.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }, 100);

                    // After 2 s the edit list is refreshed. If the shared list is empty by then
                    // and the editor is still open, the Done button is clicked to leave it with the
                    // same cleanup as a manual tap.
                    ma.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    myApp.adapter_blockListEdit.notifyDataSetChanged();

                                    // isAdded keeps getActivity from returning null when the
                                    // editor has already been closed during the two-second wait.
                                    if (myApp.blockListListItemsArrayList.size() == 0 && isAdded()) {
                                        AppCompatButton button = getActivity().findViewById(R.id.toolbar_btn4);
                                        button.performClick();
                                    }
                                }
                            });
                        }
                    }, 2000);
                }

                // The dialog closes straight away for both rows; the delayed work for YES still
                // runs after it has closed.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Not cancelable, so a back press or an outside tap cannot close it; only a list row can.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated alert_dialog layout supply its own
            // look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    /**
     * Shows a non-cancelable three-row menu: from Contacts, typed Add, and Cancel. Before acting,
     * it checks READ_CONTACTS. Without that permission, any row except Cancel, typed Add included,
     * removes this editor and switches the bottom navigation to the contacts tab instead.
     */
    private void showAlertDialogEdit() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        int[] listIcons = { R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray, R.drawable.ic_account_gray };
        String[] listTitles = { "From Contacts", "Add", "Cancel" };

        List<Map<String,Object>> dataList = new ArrayList<>();
        for(int i = 0; i < listTitles.length; i++) {
            Map<String,Object> data = new HashMap<>();
            data.put("image", listIcons[i]);
            data.put("text", listTitles[i]);
            dataList.add(data);
        }

        androidx.appcompat.app.AlertDialog.Builder builder;
        androidx.appcompat.app.AlertDialog dialog;

        builder = new androidx.appcompat.app.AlertDialog.Builder(ma);

        LayoutInflater inflater = ma.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.alert_dialog, null);
        builder.setView(dialog_layout);

        final String title = "Add to your Block List";
        AppCompatTextView dialogTitle = dialog_layout.findViewById(R.id.textview_alterdialog_title);
        dialogTitle.setText(title);

        // Description of list
        final ListView listview = dialog_layout.findViewById(R.id.listview_alterdialog_list);

        dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(
                ma,
                dataList,
                R.layout.dialogue_list_row,
                new String[] { "text" },
                new int[] { R.id.alertDialogItemTextView});
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                android.util.Log.d("20200815", "select index: " + i);

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    dialog.dismiss();
                    return;
                }

                // Checked for every row, so even typed entry requires the contacts permission to
                // be granted.
                if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();

                    // Without the permission, Cancel only closes the dialog.
                    if (i == 2) {
                        return;
                    }

                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            final Fragment f = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_block_list_edit));
                            if (f != null) {
                                ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                                try {
                                    ma.getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                // Selects the contacts tab and shows the bottom navigation that
                                // onStart and onResume hid.
                                navView.setSelectedItemId(R.id.navigation_contacts);
                                navView.setVisibility(View.VISIBLE);

                                Log.cwd(TAG, "20230512 01 20230508 07 09 01 - navigation_contacts");
                            }
                        }
                    });
                    return;
                }

                // Row 0 launches the contacts picker and row 1 opens the typed-number dialog. Row
                // 2 falls through to the dismiss.
                if (i == 0) {
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            fromContacts();
                        }
                    });
                }
                else if (i == 1) {
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            showAlertDialogAddPhoneNumberName();
                        }
                    });
                }

                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }

    /**
     * Dialog for typing a number to block. The name field is hidden, so entries added here get an
     * empty name. One watcher formats the number as it is typed, and a second hides the keyboard
     * and moves focus to Add once the digits look complete. Add applies the same duplicate rule as
     * the contacts path before inserting and sending.
     */
    private void showAlertDialogAddPhoneNumberName() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder;
        final androidx.appcompat.app.AlertDialog dialog;

        builder = new androidx.appcompat.app.AlertDialog.Builder(ma);

        LayoutInflater inflater = ma.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.alert_dialog_add_phone, null);
        builder.setView(dialog_layout);

        final String title = "Add phone number to your Block List";
        AppCompatTextView dialogTitle = dialog_layout.findViewById(R.id.textview_alterdialog_title);
        dialogTitle.setText(title);

        dialog = builder.create();

        final AppCompatEditText editTextPhoneNumber = dialog_layout.findViewById(R.id.edittext_phone_number);
        final AppCompatEditText editTextPhoneName = dialog_layout.findViewById(R.id.edittext_phone_name);
        final AppCompatButton buttonAdd = dialog_layout.findViewById(R.id.button_add);
        final AppCompatButton buttonCancel = dialog_layout.findViewById(R.id.button_cancel);

        editTextPhoneName.setVisibility(View.GONE);

        // Adds separators while the user types; afterTextChanged below strips them again before it
        // measures length.
        editTextPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                String beautifiedPhoneNumber = PhoneNumberUtils.stripSeparators(s.toString());

                // Completion lengths: 11 characters for numbers starting with "1", 12 for "+1" and
                // 10 otherwise. For example, "(555) 123-4567" strips to "5551234567", which is 10
                // characters, so the keyboard is hidden and focus goes to Add.
                if (beautifiedPhoneNumber.startsWith("1")) {
                    if (beautifiedPhoneNumber.length() == 11) { // Phone number length
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editTextPhoneNumber.getWindowToken(), 0);
                        }

                        buttonAdd.requestFocusFromTouch();
                    }
                }
                else if (beautifiedPhoneNumber.startsWith("+1")) {
                    if (beautifiedPhoneNumber.length() == 12) { // Phone number length
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editTextPhoneNumber.getWindowToken(), 0);
                        }

                        buttonAdd.requestFocusFromTouch();

                    }
                }
                else {
                    if (beautifiedPhoneNumber.length() == 10) { // Phone number length
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editTextPhoneNumber.getWindowToken(), 0);
                        }

                        buttonAdd.requestFocusFromTouch();
                    }
                }
            }

        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so empty input or a duplicate still leaves it closed.
                dialog.dismiss();

                String number_temp;
                if (editTextPhoneNumber.getText() == null) {
                    number_temp = "";
                }
                else {
                    number_temp = PhoneNumberUtils.stripSeparators(editTextPhoneNumber.getText().toString());
                }
                final String number = number_temp;

                // Nothing is added for empty input.
                if (number.length() == 0) return;

                String mNumber;
                String mCustomerPhoneNumber;
                // Same rule as the contacts path: both numbers are compared on their last ten
                // characters when they are eleven or longer. For example, a stored "5551234567"
                // and a typed "1-555-123-4567", which strips to "15551234567", both give
                // "5551234567", so the warning is shown and nothing is added.
                for (BlockListListItems item : myApp.blockListListItemsArrayList) {
                    mNumber = item.getStrPhoneNumber();
                    if (mNumber == null) mNumber = "";
                    if (number == null) mCustomerPhoneNumber = "";
                    else mCustomerPhoneNumber = number;

                    if (mNumber.length() >= 11) {
                        mNumber = mNumber.substring(mNumber.length() - 10);
                    }
                    if (mCustomerPhoneNumber.length() >= 11) {
                        mCustomerPhoneNumber = mCustomerPhoneNumber.substring(mCustomerPhoneNumber.length() - 10);
                    }

                    if (mNumber.equalsIgnoreCase(mCustomerPhoneNumber)) {
                        ma.runOnUiThread(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = null;
                                if (Build.VERSION.SDK_INT == 21) { // Build.VERSION_CODES.LOLLIPOP
                                    builder = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                } else if (Build.VERSION.SDK_INT >= 22) { // Build.VERSION_CODES.LOLLIPOP_MR1
                                    builder = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                } else {
                                    builder = new AlertDialog.Builder(ma);
                                }

                                builder.setTitle("Warning");
                                final String message = "\nThis number has already been added to your Block List.";
                                String warningString = ma.getString(R.string.warning);
                                SpannableString ss = new SpannableString(warningString);
                                ss.setSpan(new AlignmentSpan.Standard(ALIGN_CENTER),
                                        0, warningString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                builder.setTitle(ss);
                                builder.setMessage(message);

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                try {
                                    AlertDialog alertDialog = builder.create();
                                    Window window = alertDialog.getWindow();
                                    if (window != null) window.setGravity(Gravity.CENTER);
                                    alertDialog.show();
                                    TextView textView = alertDialog.findViewById(android.R.id.message);
                                    textView.setGravity(Gravity.START);

                                    alertDialog.setCancelable(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Returns after queueing the warning, leaving the list unchanged.
                        return;
                    }
                }

                // Inserted at index 0 with the pre-insert size as the first argument, as in the
                // contacts path. The number and block type are then left on myApp for the
                // controller.
                BlockListListItems mItem = new BlockListListItems(myApp.blockListListItemsArrayList.size(), "", PhoneNumberUtils.stripSeparators(number), "", 0);
                myApp.blockListListItemsArrayList.add(0, mItem);
                myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(number);
                myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                // Here the controller is called directly from the click handler, not from inside a
                // runOnUiThread runnable as in the contacts path.
                TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                if (tcpSetNumberCtrl == null) {
                    tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);
                    myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                }

                try {
                    tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myApp.adapter_blockListEdit != null) {
                            // This path switches the hidden view to INVISIBLE, while onStart and
                            // the swipe handler use GONE.
                            if (myApp.blockListListItemsArrayList.size() >= 1) {
                                myApp.recyclerView_blockListEdit.setVisibility(View.VISIBLE);
                                myApp.emptyView_blockListEdit.setVisibility(View.INVISIBLE);
                            }
                            else {
                                myApp.recyclerView_blockListEdit.setVisibility(View.INVISIBLE);
                                myApp.emptyView_blockListEdit.setVisibility(View.VISIBLE);
                            }

                            myApp.adapter_blockListEdit.notifyDataSetChanged();
                        }
                        if (myApp.adapter_blockList != null) {
                            myApp.adapter_blockList.notifyDataSetChanged();
                        }
                    }
                });

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Asks for the soft keyboard to be shown when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Not cancelable, so only Add or Cancel closes it.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        // Focus is requested after show(), so typing goes straight into the number field.
        editTextPhoneNumber.requestFocus();
    }

    /**
     * Handles back by clicking whatever listener the fourth toolbar button currently has, which in
     * editor mode is the Done handler from setupToolbar. Nothing happens without a MainActivity
     * instance.
     */
    public void doBackButton() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        AppCompatButton button = ma.findViewById(R.id.toolbar_btn4);
        button.performClick();
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
