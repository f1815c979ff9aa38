/*
 * Lets the user turn the network alert sensitivity on or off with two rows, using code 4 for
 * enable and 5 for disable. buttonSelect marks the chosen row, stores the code in
 * myApp.networkAlertSensitivityType, and saves the matching string under
 * "CAPTION_NETWORK_ALERT_SENSITIVITY" in the "preferences" file. onCreateView registers this
 * instance in the application object and wires the rows to buttonSelect. onStart hides the toolbar
 * and navigation bar and reapplies the stored value. The done button calls the caption mode
 * fragment's onStart and removes this fragment by its title tag, and onStop shows the bars again
 * and removes the fragment the same way.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsNetworkAlertSensitivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsNetworkAlertSensitivityFragment extends Fragment
{
	/**
	 * Application object shared with other screens; it receives this fragment's reference and the
	 * selected code.
	 */
	private MyApplication myApp;


	private SharedPreferences sharedPref;


	private View viewFragment;


	/**
	 * Row 1 is enable and row 2 is disable; buttonSelect gives exactly one icon the filled check.
	 */
	private AppCompatImageView imageView1, imageView2;
	private AppCompatTextView textView1, textView2;


	private LinearLayoutCompat linearLayoutCompat1, linearLayoutCompat2;


	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Filled from the arguments in onCreate; both stay null when no arguments were set.
	 */
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**
	 * Needed by the framework to re-create the fragment; parameters go through newInstance's
	 * Bundle instead.
	 */
	public SettingsNetworkAlertSensitivityFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SettingsNetworkAlertSensitivityFragment.
	 */
	public static SettingsNetworkAlertSensitivityFragment newInstance(String param1, String param2)
	{
		SettingsNetworkAlertSensitivityFragment fragment = new SettingsNetworkAlertSensitivityFragment();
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
		// getArguments is null when the fragment was built without newInstance.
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
		viewFragment = inflater.inflate(R.layout.fragment_settings_network_alert_sensitivity, container, false);
		// When detached, no views are bound and myApp and sharedPref stay unset.
		if(getActivity() == null)
			return viewFragment;

		myApp = (MyApplication) getActivity().getApplicationContext();
		// Same "preferences" file name the caller ID screen uses, opened through the application
		// context.
		sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

		// Publishes this instance through the application object, where other code can reach it.
		myApp.settingsNetworkAlertSensitivityFragment = this;

		imageView1 = (AppCompatImageView) viewFragment.findViewById(R.id.button1_imageview);
		textView1 = (AppCompatTextView) viewFragment.findViewById(R.id.button1_textview);

		imageView2 = (AppCompatImageView) viewFragment.findViewById(R.id.button2_imageview);
		textView2 = (AppCompatTextView) viewFragment.findViewById(R.id.button2_textview);

		linearLayoutCompat1 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button1);
		linearLayoutCompat2 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button2);

		linearLayoutCompat1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 4 and 5 are the same codes that onStart passes in and that buttonSelect stores
				// in networkAlertSensitivityType.
				buttonSelect(4);
			}
		});
		linearLayoutCompat2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				buttonSelect(5);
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
				if(getActivity() == null)
					return;

				// Runs the caption mode fragment's onStart directly, outside the normal lifecycle,
				// before this screen is removed.
				if(myApp.settingsCaptionModeFragment != null)
				{
					myApp.settingsCaptionModeFragment.onStart();
				}
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_network_alert_sensitivity));
				if(fragment != null)
				{
					getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
					// The removal goes by the title tag; commitAllowingStateLoss lets it run after
					// state has been saved, and here it is not wrapped in a try.
					getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		});

		return viewFragment;
	}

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
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if(getActivity() == null)
			return;

		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
			return;

		Toolbar toolbar = (Toolbar) mainActivity.findViewById(R.id.top_toolbar);
		toolbar.setVisibility(View.GONE);
		BottomNavigationView navigationView = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
		navigationView.setVisibility(View.GONE);

		// A missing key defaults to the enable string. A stored value that differs from the
		// disable string only in case still selects row 2, and buttonSelect then rewrites it in
		// the resource's own case.
		String networkAlertSensitivityState = sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", mainActivity.getString(R.string.enable));
		if(networkAlertSensitivityState.equalsIgnoreCase(mainActivity.getString(R.string.enable)))
		{
			buttonSelect(4);
		}
		else
		{
			if(networkAlertSensitivityState.equalsIgnoreCase(mainActivity.getString(R.string.disable)))
			{
				buttonSelect(5);
			}
			else
			{
				// Any other stored value selects enable, and buttonSelect overwrites the stored
				// string with the enable string.
				buttonSelect(4);
			}
		}
	}

	@Override
	public void onStop()
	{
		// Unlike the caller ID screen, which does this in onDetach, this screen restores the
		// toolbar and bottom navigation when it stops.
		super.onStop();

		if(getActivity() == null)
			return;

		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
		toolbar.setVisibility(View.VISIBLE);
		BottomNavigationView navigationView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
		navigationView.setVisibility(View.VISIBLE);

		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_network_alert_sensitivity));
		if(fragment != null)
		{
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
			getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	public void buttonSelect(int id)
	{
		MainActivity mainActivity = MainActivity.instance();
		if(mainActivity == null)
			return;

		// Every branch below replaces this starting value, so only the enable or disable string is
		// ever saved.
		String networkAlertSensitivityState = mainActivity.getString(R.string.network_alert_sensitivity_high);
		if(id == 4)
		{
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
			imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
			linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
			linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
			networkAlertSensitivityState = mainActivity.getString(R.string.enable);
			// The numeric code the rest of the app reads; the preference keeps the matching
			// string.
			myApp.networkAlertSensitivityType = 4;
		}
		else
		{
			if(id == 5)
			{
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
				imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
				linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
				linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
				networkAlertSensitivityState = mainActivity.getString(R.string.disable);
				myApp.networkAlertSensitivityType = 5;
			}
			else    // unknown id: fall back to enabled
			{
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
				imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
				linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
				linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
				networkAlertSensitivityState = mainActivity.getString(R.string.enable);
				myApp.networkAlertSensitivityType = 4;
			}
		}
		// One write after the branches covers every case; apply updates memory at once and saves
		// to disk in the background.
		SharedPreferences.Editor prefsPrivateEditor =  sharedPref.edit();
		prefsPrivateEditor.putString("CAPTION_NETWORK_ALERT_SENSITIVITY", networkAlertSensitivityState);
		prefsPrivateEditor.apply();
	}

	public void doBackButton()
	{
	}

	public interface OnFragmentInteractionListener
	{
		void onFragmentInteraction(Uri uri);
	}
}
