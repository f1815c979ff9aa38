/*
 * Lets the user select voicemails and delete them, working directly on
 * myApp.voiceMailListItemsArrayList, the list the voicemail screen also shows. onCreateView binds
 * an adapter and swipe controller to that list and publishes the list view, adapter and empty view
 * through MyApplication; setupToolbar turns the activity toolbar into invert-selection, delete and
 * Done controls. Deleting removes the selected items, saves the list, recounts the badge,
 * refreshes both adapters and then starts the server request through TcpVmItemControl. onDetach
 * clears every selection, withdraws the published views and gives the toolbar back.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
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

/**
 * Edit mode for the voicemail list: toggle selection, delete the selected voicemails from the
 * list and on the server (VM_ITEM_CONTROL), sharing the list held in MyApplication. Opened by
 * VoiceMailFragment's Edit button under R.string.title_voicemail_edit.
 */
public class VoiceMailEditFragment extends Fragment implements OnStartDragListener {

    private static final String TAG = "VoiceMailEditFragment";

    private OnListFragmentInteractionListener mListener;

    private MyApplication myApp = null;
    private View viewFragment = null;

    public SwipeRefreshLayout swipeContainer = null;
    private VoiceMailEditSwipeController swipeController = null;
    private VoiceMailEditRecyclerViewAdapter adapter = null;
    private ItemTouchHelper mItemTouchHelper;
    private TextView emptyTextView = null;

    public VoiceMailEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.fragment_voice_mail_edit, container, false);

        // Without an activity the bare layout is returned and myApp stays null, which onStart and
        // onDetach check.
        if (getActivity() == null) {
            return viewFragment;
        }

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Created empty when nothing has filled it yet, so the adapter and the size checks below
        // get a list.
        if (myApp.voiceMailListItemsArrayList == null) {
            myApp.voiceMailListItemsArrayList = new ArrayList<>();
        }

        setupToolbar();

        emptyTextView = viewFragment.findViewById(R.id.empty);

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only stops the spinner and redraws from the shared list; nothing is
                // fetched here.
                swipeContainer.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        RecyclerView recyclerView = viewFragment.findViewById(R.id.list);
        Context context = viewFragment.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the shared list object itself, which deleteSelected and the invert
        // button change and then notify.
        adapter = new VoiceMailEditRecyclerViewAdapter(myApp.voiceMailListItemsArrayList, mListener, this);
        recyclerView.setAdapter(adapter);

        // TcpVmItemGet and the swipe controllers reach these views through myApp.
        myApp.recyclerView_voiceMailEdit = recyclerView;
        myApp.adapter_voiceMailEdit = adapter;
        myApp.emptyView_voiceMailEdit = emptyTextView;

        // The anonymous actions object overrides no method, so the controller gets the defaults of
        // VoiceMailEditSwipeControllerActions.
        swipeController = new VoiceMailEditSwipeController(new VoiceMailEditSwipeControllerActions() {
        });
        mItemTouchHelper = new ItemTouchHelper(swipeController);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // ItemDecoration.onDraw runs before the rows are drawn, so what swipeController
                // paints lies beneath them on every pass.
                swipeController.onDraw(c);
            }
        });

        return viewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when onCreateView returned early, since the views updateEmptyView reads were
        // never published.
        if (myApp == null) return;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Needs the views published in onCreateView; one or more items shows the list, zero shows
        // the empty text instead.
        if (myApp.voiceMailListItemsArrayList.size() >= 1) {
            myApp.recyclerView_voiceMailEdit.setVisibility(View.VISIBLE);
            myApp.emptyView_voiceMailEdit.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_voiceMailEdit.setVisibility(View.GONE);
            myApp.emptyView_voiceMailEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the selection and gives the toolbar back to the voicemail list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (myApp == null) return;
        // Resetting every flag makes the next edit session start with nothing selected.
        for (int i = 0; i < myApp.voiceMailListItemsArrayList.size(); i++) {
            myApp.voiceMailListItemsArrayList.get(i).setIsSelectedFlag(0);
        }
        // Code that reaches these through myApp, such as the toolbar handlers with their null
        // checks, then finds nothing of this detached fragment.
        myApp.adapter_voiceMailEdit = null;
        myApp.recyclerView_voiceMailEdit = null;
        myApp.emptyView_voiceMailEdit = null;

        if (myApp.voiceMailFragment != null) {
            // The voicemail list sets up the toolbar again, so its own buttons replace the edit
            // controls.
            myApp.voiceMailFragment.setupToolbar();
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(VoiceMailListItems item, int pos);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses the ItemTouchHelper created in onCreateView, so the view must exist first.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void setupToolbar() {
        if (getActivity() == null) return;

        LinearLayout linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        // All four slots are shown before each button is set up; slot 3's button is then hidden
        // while its slot stays.
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout.setVisibility(View.VISIBLE);

        AppCompatTextView toolBarText = getActivity().findViewById(R.id.toolbar_title1);
        toolBarText.setText(R.string.title_voicemail_edit);

        // VoiceMailFragment shows a counter text in place of button 1.
        AppCompatTextView toolBarTextView1 = getActivity().findViewById(R.id.toolbar_textview1);
        toolBarTextView1.setVisibility(View.GONE);

        // Button 1 inverts the selection of every row.
        AppCompatImageButton toolBarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolBarButton1.setVisibility(View.VISIBLE);
        toolBarButton1.setImageResource(R.drawable.ic_check_black_24dp);
        toolBarButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < myApp.voiceMailListItemsArrayList.size(); i++) {
                    VoiceMailListItems item = myApp.voiceMailListItemsArrayList.get(i);
                    // Example: flags 1, 0, 0 become 0, 1, 1, and a second tap restores them.
                    item.setIsSelectedFlag(item.getIsSelectedFlag() == 0 ? 1 : 0);
                }
                if (myApp.adapter_voiceMailEdit != null) {
                    myApp.adapter_voiceMailEdit.notifyDataSetChanged();
                }
            }
        });

        AppCompatImageButton toolBarButton2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolBarButton2.setVisibility(View.VISIBLE);
        toolBarButton2.setImageResource(R.drawable.ic_toolbar_trash);
        toolBarButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogDelete();
            }
        });

        AppCompatImageButton toolBarButton3 = getActivity().findViewById(R.id.toolbar_btn3);
        // INVISIBLE keeps the button's space in the toolbar, unlike GONE.
        toolBarButton3.setVisibility(View.INVISIBLE);

        // Done: back to the voicemail list, which is redrawn from the shared list.
        AppCompatButton toolBarButton4 = getActivity().findViewById(R.id.toolbar_btn4);
        toolBarButton4.setVisibility(View.VISIBLE);
        toolBarButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                if (myApp.adapter_voiceMail != null) {
                    myApp.adapter_voiceMail.notifyDataSetChanged();
                }

                // Looked up by the same title string it was added under; once it is removed, the
                // back stack is popped if it has entries.
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_voicemail_edit));
                if (f != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
                // popBackStackImmediate throws IllegalStateException once state is saved; the
                // catch keeps the click from crashing.
                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SpannableString s2 = new SpannableString("Done");
        // One span from 0 to the end bolds the whole label.
        s2.setSpan(new StyleSpan(Typeface.BOLD), 0, s2.length(), 0);
        toolBarButton4.setText(s2);
    }

    /**
     * Asks before deleting. "YES" removes the selected voicemails from the list and the saved
     * copy, refreshes the badge and asks the server to delete them (control 2).
     */
    private void showAlertDialogDelete() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        // Row 0 is YES and row 1 is Cancel; the click handler tests position 0 to delete.
        String text[] = {"YES", "Cancel",};
        final List<Map<String, Object>> listAlertDialogItems = new ArrayList<>();
        for (int i = 0; i < text.length; i++) {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("text", text[i]);
            listAlertDialogItems.add(tempMap);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ma);
        View viewDialog = ma.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(viewDialog);

        ListView listViewAlertDialog = viewDialog.findViewById(R.id.listview_alterdialog_list);
        AppCompatTextView dialog_title = viewDialog.findViewById(R.id.textview_alterdialog_title);
        dialog_title.setText(ma.getString(R.string.delete_message));

        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, listAlertDialogItems, R.layout.dialogue_list_row,
                new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listViewAlertDialog.setAdapter(simpleAdapter);

        listViewAlertDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both rows dismiss the dialog first; Cancel does nothing more.
                dialog.dismiss();
                if (i == 0) {
                    deleteSelected();
                }
            }
        });

        // Not cancelable, so back presses and outside touches are ignored and only a row closes
        // it.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Removes the selected items and reports them to the server; with nothing selected n stays 0
     * and it returns before saving or sending.
     */
    void deleteSelected() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        int n = 0;
        // Walking from the end keeps unvisited indexes valid after remove; with selections at 0
        // and 2 in three items, index 2 goes first, then 0, so n is 2 and the timestamps are
        // stored in reverse list order.
        for (int i = myApp.voiceMailListItemsArrayList.size(); i > 0; i--) {
            VoiceMailListItems item = myApp.voiceMailListItemsArrayList.get(i - 1);
            // VM INFO NUMBER is one byte and vmInfoNumTimeStamp holds 255.
            if (item.getIsSelectedFlag() == 1 && n < myApp.vmInfoNumTimeStamp.length) {
                // Reached only while vmInfoNumTimeStamp has room; once it is full, further
                // selected items are left in the list, still selected.
                myApp.vmInfoNumTimeStamp[n++] = item.getTimeStamp();
                myApp.voiceMailListItemsArrayList.remove(i - 1);
            }
        }
        if (n == 0) return;

        // The list is saved before the server request, so the local removal stands whatever that
        // request does.
        ma.SaveVoiceMailListItemsArrayList(myApp.voiceMailListItemsArrayList);

        int unReadVoiceMailCount = 0;
        for (int i = 0; i < myApp.voiceMailListItemsArrayList.size(); i++) {
            // State 0 counts as unread: remaining items with states 0, 1 and 0 give a badge of 2.
            if (myApp.voiceMailListItemsArrayList.get(i).getState() == 0) unReadVoiceMailCount++;
        }
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        // The badge is removed first and re-added only for one or more, so deleting the last
        // unread item leaves none.
        MainActivity.removeBadge(navView, R.id.navigation_voicemail);
        if (unReadVoiceMailCount >= 1) {
            MainActivity.showBadge(ma, navView, R.id.navigation_voicemail, String.valueOf(unReadVoiceMailCount));
        }

        if (myApp.adapter_voiceMailEdit != null) {
            myApp.adapter_voiceMailEdit.notifyDataSetChanged();
        }
        if (myApp.adapter_voiceMail != null) {
            myApp.adapter_voiceMail.notifyDataSetChanged();
        }
        // Shows the empty text when the deletion emptied the list.
        updateEmptyView();

        // Server sync
        myApp.vmControl = 2;
        // vmControl, vmInfoNum and the first n timestamps are all in place before
        // ready_TCP_VM_ITEM_CONTROL is called.
        myApp.vmInfoNum = n;
        TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
        // Created on first use and kept in MyApplication for later deletes.
        if (tcpVmItemControl == null) {
            tcpVmItemControl = new TcpVmItemControl(ma);
            myApp.setTcpVmItemControl(tcpVmItemControl);
        }
        try {
            // Any exception from the request is printed, and the local deletion is not undone.
            tcpVmItemControl.ready_TCP_VM_ITEM_CONTROL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
