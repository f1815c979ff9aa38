/*
 * Lets the user choose one of three caller-ID modes, shows the chosen row with a filled check icon
 * and a highlighted background, and saves the choice to the application object and to shared
 * preferences. onCreateView wires the three rows to buttonSelect, and onStart reads the stored
 * string and applies it through buttonSelect, so the views bound in onCreateView must exist before
 * onStart runs. The done button calls ready_TCP_CALLER_ID_CTRL on the application's
 * TcpCallerIdCtrl, creating and storing one first if none exists. It then calls the features
 * settings fragment's onStart and removes this fragment by its title tag. onStop repeats that
 * refresh and removal, and onDetach shows the toolbar and navigation bar that onStart hid.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsMyCallerIDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsMyCallerIDFragment extends Fragment
{
	/**
	 * Screen for picking the caller ID: the SelvaLor number, the original number, or blocked.
	 * The choice is kept in myApp.callerIdType and stored as a string under "CALLER_ID" in the
	 * "preferences" file.
	 */
	private MyApplication myApp;


	/**
	 * Set in onCreateView; onStart reads it and buttonSelect writes it, so both depend on
	 * onCreateView having got past its early returns.
	 */
	private SharedPreferences sharedPref;


	/**
	 * Root of the inflated layout; every findViewById in onCreateView searches it.
	 */
	private View viewFragment;


	/**
	 * One icon per row; buttonSelect gives exactly one of them the filled check and the other two
	 * the empty circle.
	 */
	private AppCompatImageView imageView1, imageView2, imageView3;
	/**
	 * textView1 and textView2 get formatted numbers in onCreateView, while textView3 keeps
	 * whatever text the layout gives it.
	 */
	private AppCompatTextView textView1, textView2, textView3;


	/**
	 * Clickable rows in the order SelvaLor number, original number, blocked; the selected row gets
	 * settings_button_select_shape and the rest get settings_button_shape.
	 */
	private LinearLayoutCompat linearLayoutCompat1, linearLayoutCompat2, linearLayoutCompat3;


	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Filled from the arguments in onCreate; both stay null when the fragment was built without
	 * arguments.
	 */
	private String mParam1;
	private String mParam2;

	/**
	 * onButtonPressed forwards to this only while it is non-null, and onDetach clears it.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * The framework re-creates fragments through this no-argument constructor, so any parameters
	 * must travel in the arguments Bundle set by newInstance.
	 */
	public SettingsMyCallerIDFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SettingsMyCallerIdFragment.
	 */
	public static SettingsMyCallerIDFragment newInstance(String param1, String param2)
	{
		SettingsMyCallerIDFragment fragment = new SettingsMyCallerIDFragment();
		// Arguments kept in a Bundle are restored with the fragment when the framework re-creates
		// it, unlike fields set directly.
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
		// getArguments is null when the fragment was made with the bare constructor instead of
		// newInstance.
		if(getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		viewFragment = inflater.inflate(R.layout.fragment_settings_my_caller_id, container, false);
		// When detached, the bare layout is returned with no views bound and myApp and sharedPref
		// left unset.
		if(getActivity() == null)
			return viewFragment;

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
			return viewFragment;

		// The application object holds the shared state this screen writes: callerIdType, the
		// numbers shown, the TCP control and the features fragment reference.
		myApp = (MyApplication) mainActivity.getApplicationContext();
		// Same "preferences" file name that onStart and buttonSelect use for the "CALLER_ID" key.
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		imageView1 = (AppCompatImageView) viewFragment.findViewById(R.id.button1_imageview);
		textView1 = (AppCompatTextView) viewFragment.findViewById(R.id.button1_textview);

		imageView2 = (AppCompatImageView) viewFragment.findViewById(R.id.button2_imageview);
		textView2 = (AppCompatTextView) viewFragment.findViewById(R.id.button2_textview);

		imageView3 = (AppCompatImageView) viewFragment.findViewById(R.id.button3_imageview);
		textView3 = (AppCompatTextView) viewFragment.findViewById(R.id.button3_textview);

		linearLayoutCompat1 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button1);
		linearLayoutCompat2 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button2);
		linearLayoutCompat3 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button3);

		// The two number rows show captionUserNumber and originalMyPhoneNumber after passing them
		// through Lf_PhoneFormat.number.
		textView1.setText(Lf_PhoneFormat.number(myApp.captionUserNumber));
		textView2.setText(Lf_PhoneFormat.number(myApp.originalMyPhoneNumber));

		// Each row click goes through buttonSelect, which updates the icons and saves the choice
		// at once, so the done button has nothing left to save.
		linearLayoutCompat1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				buttonSelect(ParameterID.MIPX_CALLER_ID_CU_NUMBER);
			}
		});
		linearLayoutCompat2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				buttonSelect(ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER);
			}
		});
		linearLayoutCompat3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				buttonSelect(ParameterID.MIPX_CALLER_ID_BLOCKED);
			}
		});

		///////////////////////////////////////////////////////////////////////////////////////
		//
		// 확인 버튼 할 일 정의
		AppCompatButton button = (AppCompatButton) viewFragment.findViewById(R.id.button_done);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Fetched again at click time because the activity seen in onCreateView may have
				// gone away since.
				MainActivity mainActivity = MainActivity.instance();
				if(mainActivity == null)
					return;

				TcpCallerIdCtrl tcpCallerIdCtrl;
				// Created on first use and cached in myApp, so later done clicks reuse the same
				// control object.
				tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
				if(tcpCallerIdCtrl == null)
				{
					tcpCallerIdCtrl = new TcpCallerIdCtrl(mainActivity);
					myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
				}

				// A failure here is only printed, so the screen still closes below.
				try
				{
					tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Runs the features settings fragment's onStart directly, outside the normal
				// lifecycle, after the new choice is in myApp and preferences.
				if(myApp.settingsSelvaLorFeaturesFragment != null)
				{
					myApp.settingsSelvaLorFeaturesFragment.onStart();
				}
				// The lookup uses the title string as the tag; if no fragment was added under that
				// tag, nothing is removed.
				Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_my_caller_id));
				if(fragment != null)
				{
					mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
					try
					{
						// commitAllowingStateLoss lets the removal run even after the activity has
						// saved its state, at the cost that the removal can be lost if that state
						// is later restored.
						getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		return viewFragment;
	}

	/**
	 * Forwards the Uri only when a listener is set; otherwise the call does nothing.
	 */
	public void onButtonPressed(Uri uri)
	{
		if(mListener != null)
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onDetach()
	{
		// Brings back the toolbar and bottom navigation that onStart hid, but only while an
		// activity is still reachable.
		super.onDetach();
		mListener = null;

		if(getActivity() == null)
			return;

		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
		toolbar.setVisibility(View.VISIBLE);
		BottomNavigationView navigationView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
		navigationView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the app chrome while this screen is up, then marks the row matching the stored choice.
	 * A missing key counts as the SelvaLor number. Matching ignores case.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if(getActivity() == null)
			return;

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
			return;

		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
		toolbar.setVisibility(View.GONE);
		BottomNavigationView navigationView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
		navigationView.setVisibility(View.GONE);

		// A missing key falls back to the selvalor_number string, so a first launch selects row
		// one; because of equalsIgnoreCase, a stored value that differs from the original_number
		// string only in case still selects row two.
		String callerId = sharedPref.getString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));
		if(callerId.equalsIgnoreCase(mainActivity.getString(R.string.selvalor_number)))
		{
			buttonSelect(ParameterID.MIPX_CALLER_ID_CU_NUMBER);
		}
		else
		{
			if(callerId.equalsIgnoreCase(mainActivity.getString(R.string.original_number)))
			{
				buttonSelect(ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER);
			}
			else
			{
				if(callerId.equalsIgnoreCase(mainActivity.getString(R.string.blocked)))
				{
					buttonSelect(ParameterID.MIPX_CALLER_ID_BLOCKED);
				}
				else
				{
					// Unknown stored value: reset to the SelvaLor number
					buttonSelect(ParameterID.MIPX_CALLER_ID_CU_NUMBER);
					// buttonSelect above has already reset myApp.callerIdType and "CALLER_ID" to
					// the SelvaLor number, so these lines store the same values again.
					myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;
					SharedPreferences.Editor prefsPrivateEditor =  sharedPref.edit();
					prefsPrivateEditor.putString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));
					prefsPrivateEditor.apply();
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if(getActivity() == null)
			return;

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
			return;

		// Repeats the done button's refresh and removal, so they also run when the fragment stops
		// for any other reason.
		if(myApp.settingsSelvaLorFeaturesFragment != null)
		{
			myApp.settingsSelvaLorFeaturesFragment.onStart();
		}
		Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_my_caller_id));
		{
			if(fragment != null)
			{
				mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
				try
				{
					// Unlike onStop in the network alert screen, this removal is wrapped so an
					// exception is only printed.
					getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks exactly one row, highlights its background, updates myApp.callerIdType and persists
	 * the matching string. Any id other than the three ParameterID values is treated as the
	 * SelvaLor number.
	 */
	public void buttonSelect(int id)
	{
		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
			return;

		if(id == ParameterID.MIPX_CALLER_ID_CU_NUMBER)
		{
			// Every branch rewrites all three icons and all three backgrounds, so the previous
			// selection never stays marked.
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
			imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
			imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
			linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
			linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
			linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
			myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a read in onStart right after sees the new value.
			SharedPreferences.Editor prefsPrivateEditor = sharedPref.edit();
			prefsPrivateEditor.putString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));
			prefsPrivateEditor.apply();
		}
		else
		{
			if(id == ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER)
			{
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
				imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
				imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
				linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
				linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
				linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
				myApp.callerIdType = ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER;
				SharedPreferences.Editor prefsPrivateEditor = sharedPref.edit();
				prefsPrivateEditor.putString("CALLER_ID", mainActivity.getString(R.string.original_number));
				prefsPrivateEditor.apply();
			}
			else
			{
				if(id == ParameterID.MIPX_CALLER_ID_BLOCKED)
				{
					imageView1.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.VISIBLE);
					imageView3.setVisibility(View.VISIBLE);
					imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
					imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
					imageView3.setImageResource(R.drawable.ic_check_circle_black_24dp);
					linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
					linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
					linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_select_shape);
					myApp.callerIdType = ParameterID.MIPX_CALLER_ID_BLOCKED;
					SharedPreferences.Editor prefsPrivateEditor = sharedPref.edit();
					prefsPrivateEditor.putString("CALLER_ID", mainActivity.getString(R.string.blocked));
					prefsPrivateEditor.apply();

					// After storing blocked, the cellular calling mode is reloaded into
					// myApp.cellularCallingMode. The "yes" string is tested first: a value
					// containing it gives 1, even if it also contains "no". A missing key defaults
					// to the "no" string and gives 0. Any other value gives 0 and the key is
					// rewritten to the "no" string.
					if(sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_yes)))
					{
						myApp.cellularCallingMode = 1;
					}
					else
					{
						if(sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_no)))
						{
							myApp.cellularCallingMode = 0;
						}
						else
						{
							// Unknown stored value: reset cellular calling mode to "no"
							myApp.cellularCallingMode = 0;
							SharedPreferences.Editor prefsPrivateEditor1 =  sharedPref.edit();
							prefsPrivateEditor1.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
							prefsPrivateEditor1.apply();
						}
					}

					// The warning is posted whenever blocked is selected, including when onStart
					// reapplies a stored blocked choice, so it appears each time the screen starts
					// in that state.
					mainActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							MainActivity mainActivity = MainActivity.instance();
							if(mainActivity == null)
								return;

							String msg = mainActivity.getString(R.string.my_caller_id_block_warning_msg);

							AlertDialog.Builder dlgBuilder;
							// API 21 uses the platform Material alert theme, 22 and later use the
							// app's AlertDialogStyle1, and earlier versions use the default theme.
							if(Build.VERSION.SDK_INT == 21)
							{
								dlgBuilder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
							}
							else if(Build.VERSION.SDK_INT >= 22)
							{
								dlgBuilder = new AlertDialog.Builder(mainActivity, R.style.AlertDialogStyle1);
							}
							else
							{
								dlgBuilder = new AlertDialog.Builder(mainActivity);
							}

							String titleText = mainActivity.getString(R.string.warning);

							// The AlignmentSpan covers the whole title, from 0 to its length, to
							// center it.
							SpannableString titleSpannableString = new SpannableString(titleText);
							final AlignmentSpan.Standard titleCenterSpan = new AlignmentSpan.Standard(
									Layout.Alignment.ALIGN_CENTER);
							titleSpannableString.setSpan(titleCenterSpan, 0, titleText.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	// TextView의 문자열을 align 속성 지정한 문자열로 대체

							dlgBuilder.setTitle(titleSpannableString);
							dlgBuilder.setMessage(msg);
							dlgBuilder.setPositiveButton(mainActivity.getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											MainActivity.instance();

											dialog.dismiss();
										}
									});
							try
							{
								// The title and message views exist only after show(), so they are
								// looked up afterwards. A missing view throws inside this try and
								// is only printed. Once setCancelable(false) has run, only the OK
								// button closes the dialog.
								AlertDialog dlg = dlgBuilder.create();
								Window window = dlg.getWindow();
								window.setGravity(Gravity.CENTER);

								dlg.show();
								TextView titleTextView = (TextView) dlg.findViewById(android.R.id.title);
								titleTextView.setGravity(Gravity.CENTER);
								titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

								TextView messageTextView = (TextView) dlg.findViewById(android.R.id.message);
								messageTextView.setGravity(Gravity.START);

								dlg.setCancelable(false);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					// Any id other than the three known values ends up here and repeats the
					// SelvaLor-number branch exactly.
					imageView1.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.VISIBLE);
					imageView3.setVisibility(View.VISIBLE);
					imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
					imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
					imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
					linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
					linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
					linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
					myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;
					SharedPreferences.Editor prefsPrivateEditor = sharedPref.edit();
					prefsPrivateEditor.putString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));
					prefsPrivateEditor.apply();
				}
			}
		}
	}

	public void doBackButton()
	{
	}

	/**
	 * Callback a host could implement to receive the Uri passed to onButtonPressed.
	 */
	public interface OnFragmentInteractionListener
	{
		void onFragmentInteraction(Uri uri);
	}
}
