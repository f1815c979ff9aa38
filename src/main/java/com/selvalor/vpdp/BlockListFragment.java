/*
 * Shows the block list kept in the shared MyApplication object and lets the user refresh it, swipe
 * a row to unblock its number, reverse the row order, and open an edit screen. onCreateView
 * publishes the list, adapter, RecyclerView and empty view on MyApplication so other code can
 * update them, and it builds the swipe controller and touch helper. onStart and pull-to-refresh
 * set blockPhoneNumberType to the block type and then start a list request through a shared
 * TcpGetNumberCtrlList, which is created on first use. An unblock swipe sets blockPhoneNumber and
 * the unblock type on MyApplication before it starts a TcpSetNumberCtrl request, and it drops the
 * row locally at once. The bottom navigation is hidden from onStart to onStop, because this screen
 * drives the activity's shared toolbar instead.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements OnStartDragListener so the adapter can pass a row back here to start a drag.
 */
public class BlockListFragment extends Fragment implements OnStartDragListener
{
    private static final String TAG = BlockListFragment.class
            .getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Passed to the adapter when it is built and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    private ItemTouchHelper mItemTouchHelper;

    private View viewFragment;

    private SwipeRefreshLayout swipeContainer = null;
    /**
     * Builds the swipe behaviour and also paints through the item decoration added in
     * onCreateView.
     */
    private BlockListSwipeController swipeController = null;
    private BlockListRecyclerViewAdapter adapter = null;

    private MyApplication myApp;

    private SharedPreferences sharedPref = null;
    private SharedPreferences.Editor sharedEditor = null;
    private SharedPreferences sharedPrefOthers = null;
    private SharedPreferences.Editor sharedEditorOthers = null;

    private TextView emptyTextView = null;

    /**
     * Created and shown by displayProgressDlg on the UI thread.
     */
    private Dialog progressDialog = null;

    /**
     * Shown by showProgressBar, which also hides it after a fixed delay; hideProgressBar can hide
     * it sooner.
     */
    private ContentLoadingProgressBar progressBar;

    public BlockListFragment()
    {
    }

    /**
     * Makes sure the shared list exists. It does nothing until myApp has been set in onCreateView,
     * or while MainActivity.instance() is null.
     */
    private void initDataset()
    {
        if(MainActivity.instance() == null)
        {
            return;
        }
        if(myApp == null)
        {
            return;
        }

        // An existing list is kept, not replaced, so the adapter that was built on it still sees
        // the same object after a clear.
        if(myApp.blockListListItemsArrayList == null)
        {
            myApp.blockListListItemsArrayList = new ArrayList<BlockListListItems>();
        }
        else
        {
            int size = myApp.blockListListItemsArrayList.size();
        }
    }

    public static BlockListFragment newInstance(String param1, String param2)
    {
        BlockListFragment fragment = new BlockListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the bare constructor rather than
        // newInstance.
        if(getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_block_list,
                container, false);

        // Without an activity, the bare layout is returned and none of the list wiring below is
        // done.
        if(getActivity() == null)
        {
            return viewFragment;
        }
        final MainActivity ma = (MainActivity) getActivity();
        if(ma == null)
        {
            return viewFragment;
        }

        // The application object holds the list and views that this fragment shares with the rest
        // of the app.
        myApp = (MyApplication) getActivity().getApplicationContext();

        myApp.blockListFragment = this;

        progressBar = viewFragment.findViewById(R.id.progressBar);

        setupToolbar();

        emptyTextView = (TextView) viewFragment.findViewById(R.id.empty);

        myApp.emptyView_blockList = emptyTextView;

        swipeContainer = viewFragment.findViewById(R.id.swipeContainer);
        // A pull clears the visible rows at once and starts a fresh request; this handler adds no
        // rows itself.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if(myApp.blockListListItemsArrayList != null)
                {
                    myApp.blockListListItemsArrayList.clear();
                }
                // Notifying right after the clear keeps the adapter consistent with the now empty
                // list.
                adapter.notifyDataSetChanged();

                initDataset();

                showProgressBar();

                // The request type is set on the shared object before the request starts.
                myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;

                TcpGetNumberCtrlList tcpGetNumberCtrlList = null;
                // Reuses one shared request object; the first caller creates it with the activity
                // and stores it for later refreshes and for onStart.
                tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
                if(tcpGetNumberCtrlList == null)
                {
                    tcpGetNumberCtrlList = new TcpGetNumberCtrlList(ma);
                    myApp.setTcpGetNumberCtrlList(tcpGetNumberCtrlList);
                }

                // A failure is only printed, so the swipe spinner below is still stopped.
                try
                {
                    tcpGetNumberCtrlList.ready_TCP_GET_NUMBER_CTRL_LIST();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // The swipe spinner stops at once, and the progress bar from showProgressBar
                // serves as the busy sign.
                swipeContainer.setRefreshing(false);

                adapter.notifyDataSetChanged();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Runs before the adapter is built, so the adapter gets the existing list whenever
        // MainActivity.instance() is available.
        initDataset();

        // Set the adapter
        Context context;
        RecyclerView recyclerView = (RecyclerView) viewFragment.findViewById(R.id.list);

        context = viewFragment.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new BlockListRecyclerViewAdapter(myApp.blockListListItemsArrayList, mListener, (OnStartDragListener) this);
        recyclerView.setAdapter(adapter);

        // Published so code outside this fragment can update the rows and switch between the list
        // and the empty view.
        myApp.recyclerView_blockList = recyclerView;
        myApp.adapter_blockList = adapter;
        myApp.emptyView_blockList = emptyTextView;

        // View.setOnScrollChangeListener exists only from API 23 (M), so older devices skip the
        // scroll logging.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            joeRecyclerScrollChange(myApp.recyclerView_blockList);
        }

        swipeController = new BlockListSwipeController(new BlockListSwipeControllerActions()
        {
            @Override
            public void onRightClicked(int position)
            {
                android.util.Log.d(TAG, "onRightClicked");

                // Reads the activity and application through MainActivity.instance() instead of
                // the fragment's own fields.
                final MainActivity ma = MainActivity.instance();
                if(ma == null)
                {
                    return;
                }

                final MyApplication myApp = (MyApplication) ma.getApplicationContext();

                // A negative position stands for no row, so the swipe is ignored.
                if(position >= 0)
                {
                }
                else
                {
                    return;
                }

                BlockListListItems item = myApp.blockListListItemsArrayList.get(position);

                item.setIsSelectedFlag(1);

                // stripSeparators keeps only dialable characters, so "+1 555-0100" becomes
                // "+15550100".
                myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());
                // The number and the unblock type are both stored on MyApplication before the
                // request is started.
                myApp.blockPhoneNumberType = ParameterID.MIPX_UNBLOCK_SPAM_PHONE;

                TcpSetNumberCtrl tcpSetNumberCtrl = null;
                tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                if(tcpSetNumberCtrl == null)
                {
                    tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);
                    myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                }
                try
                {
                    tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // The row is removed locally right after the request starts, without waiting for
                // its result.
                myApp.blockListListItemsArrayList.remove(position);
                // The adapter is notified on the UI thread, since the swipe callback may arrive on
                // another thread.
                ma.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        myApp.adapter_blockList.notifyItemRemoved(position);
                    }
                });

                // When this removes the last row, the size is 0, so the list is hidden and the
                // empty text is shown.
                if(myApp.blockListListItemsArrayList.size() >= 1)
                {
                    myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
                    myApp.emptyView_blockList.setVisibility(View.GONE);
                }
                else
                {
                    myApp.recyclerView_blockList.setVisibility(View.GONE);
                    myApp.emptyView_blockList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRightClicked2(int position)
            {
                android.util.Log.d(TAG, "onRightClicked2");
            }
        });

        // The touch helper is built from the swipe controller and kept in mItemTouchHelper for
        // drags.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(myApp.recyclerView_blockList);
        mItemTouchHelper = itemTouchHelper;

        // ItemDecoration.onDraw paints beneath the item views, which lets the swipe controller
        // draw its background behind a swiped row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                swipeController.onDraw(c);
            }
        });

        return viewFragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Each start hides the bottom navigation and requests the list again. myApp is already set,
     * because onCreateView runs before onStart.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if(getActivity() == null)
        {
            return;
        }
        final MainActivity ma = (MainActivity) getActivity();
        if(ma == null)
        {
            return;
        }

        BottomNavigationView nav = ma.findViewById(R.id.nav_view);
        nav.setVisibility(View.GONE);

        initDataset();

        showProgressBar();

        myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;

        TcpGetNumberCtrlList tcpGetNumberCtrlList = null;
        tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
        if(tcpGetNumberCtrlList == null)
        {
            tcpGetNumberCtrlList = new TcpGetNumberCtrlList(ma);
            myApp.setTcpGetNumberCtrlList(tcpGetNumberCtrlList);
        }
        try
        {
            tcpGetNumberCtrlList.ready_TCP_GET_NUMBER_CTRL_LIST();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the navigation again in case it was shown while this fragment was paused.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        final MainActivity ma = MainActivity.instance();
        if(ma == null)
        {
            return;
        }

        BottomNavigationView nav = ma.findViewById(R.id.nav_view);
        nav.setVisibility(View.GONE);
    }

    /**
     * Restores the bottom navigation that onStart and onResume hid.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if(getActivity() == null)
        {
            return;
        }
        final MainActivity ma = MainActivity.instance();
        if(ma == null)
        {
            return;
        }

        BottomNavigationView nav = ma.findViewById(R.id.nav_view);
        nav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reconfigures the activity's shared toolbar for this screen. Button 1 goes back, button 2 is
     * hidden, button 3 reverses the order, and button 4 opens the editor. It ends by choosing
     * between the list and the empty view.
     */
    public void setupToolbar()
    {
        if(getActivity() == null)
        {
            return;
        }
        final MainActivity ma = (MainActivity) getActivity();
        if(ma == null)
        {
            return;
        }

        AppCompatTextView toolbarTitle1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText(R.string.title_block_list);

        LinearLayout toolbar_linearlayout_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        toolbar_linearlayout_btn1.setVisibility(View.VISIBLE);
        LinearLayout toolbar_linearlayout_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        toolbar_linearlayout_btn2.setVisibility(View.GONE);
        LinearLayout toolbar_linearlayout_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        toolbar_linearlayout_btn3.setVisibility(View.VISIBLE);
        LinearLayout toolbar_linearlayout_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        toolbar_linearlayout_btn4.setVisibility(View.VISIBLE);

        final AppCompatImageButton toolbarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolbarButton1.setVisibility(View.VISIBLE);
        toolbarButton1.setImageResource(R.drawable.ic_back_indicator_001);
        toolbarButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getActivity() == null)
                {
                    return;
                }
                // Removes this fragment by its title tag. The settings fragment then sets the
                // shared toolbar up again for itself.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_block_list));
                if(fragment != null)
                {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                if(myApp.settingsDialerSettingsFragment != null)
                {
                    myApp.settingsDialerSettingsFragment.setupToolbar();
                }
            }
        });

        final AppCompatImageButton toolbarButton2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbarButton2.setVisibility(View.INVISIBLE);

        final AppCompatImageButton toolBarButton3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolBarButton3.setVisibility(View.VISIBLE);
        try
        {
            // An existing "upward" or "downward" tag keeps its icon and reverses the list once.
            // With no tag, getTag() returns null, equals throws, and the catch sets the downward
            // default.
            if(toolBarButton3.getTag().equals("upward"))
            {
                toolBarButton3.setImageResource(R.drawable.outline_arrow_upward_black_24);
                toolBarButton3.setTag("upward");

                Collections.reverse(myApp.blockListListItemsArrayList);
                myApp.adapter_blockList.notifyDataSetChanged();
            }
            else if(toolBarButton3.getTag().equals("downward"))
            {
                toolBarButton3.setImageResource(R.drawable.outline_arrow_downward_black_24);
                toolBarButton3.setTag("downward");

                Collections.reverse(myApp.blockListListItemsArrayList);
                myApp.adapter_blockList.notifyDataSetChanged();
            }
            else
            {
                toolBarButton3.setImageResource(R.drawable.outline_arrow_downward_black_24);
                toolBarButton3.setTag("downward");
            }
        }
        catch(Exception e)
        {
            toolBarButton3.setImageResource(R.drawable.outline_arrow_downward_black_24);
            toolBarButton3.setTag("downward");
        }
        // Each click flips the tag and reverses the list. For example, "downward" becomes
        // "upward", and rows [A, B, C] show as [C, B, A].
        toolBarButton3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(toolBarButton3.getTag().equals("downward"))
                {
                    toolBarButton3.setImageResource(R.drawable.outline_arrow_upward_black_24);
                    toolBarButton3.setTag("upward");

                    Collections.reverse(myApp.blockListListItemsArrayList);
                    myApp.adapter_blockList.notifyDataSetChanged();

                    Log.cwd(TAG, "20220409 - blockList -> Reverse 001");
                }
                else if(toolBarButton3.getTag().equals("upward"))
                {
                    toolBarButton3.setImageResource(R.drawable.outline_arrow_downward_black_24);
                    toolBarButton3.setTag("downward");

                    Collections.reverse(myApp.blockListListItemsArrayList);
                    myApp.adapter_blockList.notifyDataSetChanged();

                    Log.cwd(TAG, "20220409 - blockList -> Reverse 002");
                }
                else
                {
                    toolBarButton3.setImageResource(R.drawable.outline_arrow_downward_black_24);
                    toolBarButton3.setTag("downward");
                }
            }
        });

        final AppCompatButton toolbarButton4 = getActivity().findViewById(R.id.toolbar_btn4);
        toolbarButton4.setVisibility(View.VISIBLE);
        toolbarButton4.setText(ma.getString(R.string.toolbar_button_title_edit));
        // Adds the edit fragment over nav_host_fragment and does not replace it, so this fragment
        // stays underneath. The back stack entry lets Back pop the editor.
        toolbarButton4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final MainActivity ma = MainActivity.instance();
                        if(ma == null)
                        {
                            return;
                        }

                        BlockListEditFragment blockListEditFragment = new BlockListEditFragment();
                        FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                        // The editor slides in from the right; 0 means there is no exit animation
                        // for the view below.
                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        fragmentTransaction.add(R.id.nav_host_fragment, blockListEditFragment, ma.getString(R.string.title_block_list_edit));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        // A null list makes size() throw; the catch only prints the trace and leaves visibility
        // unchanged.
        try
        {
            if(myApp.blockListListItemsArrayList.size() >= 1)
            {
                if(myApp.recyclerView_blockList != null)
                {
                    myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
                }
                if(myApp.emptyView_blockList != null)
                {
                    myApp.emptyView_blockList.setVisibility(View.GONE);
                }
            }
            else
            {
                if(myApp.recyclerView_blockList != null)
                {
                    myApp.recyclerView_blockList.setVisibility(View.GONE);
                }
                if(myApp.emptyView_blockList != null)
                {
                    myApp.emptyView_blockList.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction(SettingsListItems item, int position);
    }

    /**
     * Called by the adapter when a row drag starts. It uses mItemTouchHelper, which holds the swipe
     * helper created in onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder)
    {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Builds a dialog from the progress layout and shows it on the UI thread, keeping it in
     * progressDialog. Any exception is printed.
     */
    public void displayProgressDlg()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.progress, null));

                    progressDialog = builder.create();

                    progressDialog.show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs when the list reaches the top or the bottom. The top check comes first, so a list too
     * short to scroll logs only the top.
     */
    public void joeRecyclerScrollChange(final RecyclerView recyclerView)
    {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                if(!recyclerView.canScrollVertically(-1))
                {
                    android.util.Log.i(TAG, "20180716 - Top of list");
                }
                else if(!recyclerView.canScrollVertically(1))
                {
                    android.util.Log.i(TAG, "20180716 - End of list");
                }
            }
        });
    }

    /**
     * Shows the bar and hides it again after 5000 ms, whether or not the request has finished. new
     * Handler() posts on the calling thread's Looper.
     */
    public void showProgressBar()
    {
        if(progressBar != null)
        {
            progressBar.show();
        }
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(progressBar != null)
                {
                    progressBar.hide();
                }
            }
        }, 5000);
    }

    void hideProgressBar()
    {
        if(progressBar != null)
        {
            progressBar.hide();
        }
    }

    /**
     * Clicks toolbar button 1, so this path removes the fragment the same way the back button
     * does.
     */
    public void doBackButton()
    {
        final MainActivity ma = MainActivity.instance();
        if(ma == null)
        {
            return;
        }

        final AppCompatImageButton toolbarButton1 = ma.findViewById(R.id.toolbar_btn1);
        toolbarButton1.performClick();
    }
}
