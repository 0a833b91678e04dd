/*
 * Shows the sign-in screen, which offers email login, account creation, and Google or Facebook
 * sign-in. Each social connector in listConnectInterface receives every lifecycle event and
 * activity result. A connector reports a finished login through mLoginCallBackInterface, which
 * passes the user to genericLogin. genericLogin hides the form behind a loader and hands the user
 * to ConnexionManager; the outcome comes back as a broadcast caught by broadCastReceiver, which
 * clears the in-progress flag and tags success or failure. The receiver is registered when the
 * view is built and unregistered on destroy.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ldf.clubandroid.connect.FacebookConnect;
import com.ldf.clubandroid.connect.GenericConnect;
import com.ldf.clubandroid.connect.GoogleConnect;
import com.ldf.clubandroid.connect.LoginCallBackInterface;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentIdentifier extends Fragment
{
	/**
	 * The order matters: index 0 is the Google connector and index 1 the Facebook one, and the
	 * sign-in button handlers pick them by these indexes.
	 */
	private final GenericConnect[] listConnectInterface = new GenericConnect[]{new GoogleConnect(), new FacebookConnect()};
	/**
	 * Set while a sign-in request is outstanding, so a second callback cannot start another; it is
	 * cleared only when the receiver gets a result broadcast.
	 */
	private boolean loginEnCours;

	private void genericLogin(User user) {
		// If a login is already running the call is ignored; otherwise the scrolling form is
		// swapped for the loader before the user goes to ConnexionManager, whose reply arrives
		// later through broadCastReceiver.
		if(loginEnCours)
			return;
		loginEnCours = true;

		getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.scroll).setVisibility(View.GONE);
		ConnexionManager.getInstance(getContext()).signIn(user);
	}

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The broadcast can arrive after the fragment has left its activity or lost its view,
			// and touching views then would throw, so it is dropped.
			if(getActivity()==null || getView()==null)
				return;

			// Every connector is told that the API call ended, for success and failure alike,
			// before the flag is released.
			for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].sendToApiDone();
			loginEnCours = false;
			if("clubcara-connexion".equals(intent.getAction()))
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_SUCCEED);

				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, map);
			}
			else if("clubcara-errorconnexion".equals(intent.getAction()))
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_COMPTE_ACTION_LOGIN_FAILED);

				BatchHelper.tagEvent(BatchConstant.EVENT_COMPTE, map);

				// Only the failure path brings the form back, so the user can try again.
				getView().findViewById(R.id.loader).setVisibility(View.GONE);
				getView().findViewById(R.id.scroll).setVisibility(View.VISIBLE);
				Toast.makeText(context, R.string.connectionError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private LoginCallBackInterface mLoginCallBackInterface = new LoginCallBackInterface() {
		@Override
		public void onError(String error) {
		}

		@Override
		public void onCompleted(User user) {
			genericLogin(user);
		}
	};

	private void initViews(View V)
	{
		// The connect button gets a state list built from palette colour 4 and the nav background
		// colour, while the create-account button uses the main state list.
		int color = ColorManager.getColor(4, getActivity());
		int colorText = this.getResources().getColor(R.color.backgroundNavColor);
		V.findViewById(R.id.sid_connect_button_color).setBackgroundDrawable(ColorManager.getStateList(color,colorText,getActivity()));
		V.findViewById(R.id.sid_createaccount_button_color).setBackgroundDrawable(ColorManager.getStateListMain(getActivity()));
	}

	public void manageTag()
	{
		TagHelper.getInstance(getActivity()).pushATPage("", "Home identification","Home identification","","","Home identification","","", "");
		BatchHelper.tagScreen(BatchConstant.TAG_LOGIN_SELECTOR);
	}

	public void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to each connector in array order, Google then Facebook, after
		// the fragment's own handling.
		for (int i=0; i < listConnectInterface.length; i++)
			listConnectInterface[i].onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("clubcara-connexion");
		filter.addAction("clubcara-errorconnexion");
		// The receiver is registered on the activity, so onDestroy unregisters it there and
		// catches the IllegalArgumentException that Android throws for a receiver that is not
		// registered.
		getActivity().registerReceiver(broadCastReceiver,filter);
		return inflater.inflate(R.layout.fra_sidentifier, container, false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null)
			try {
				getActivity().unregisterReceiver(broadCastReceiver);
			}catch (IllegalArgumentException ex) { ex.printStackTrace(); }

		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onResume();
		manageTag();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);


		view.findViewById(R.id.sid_connect_button).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(getActivity(), ActivityConnexion.class));
			}
		});
		
		view.findViewById(R.id.sid_createaccount_button).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(getActivity(), ActivityCreateAccount.class));
			}
		});


		// Both connectors are set up with the same permission list, here only the birthdate, and
		// the shared callback, before either sign-in button is wired.
		List<GenericConnect.Permissions> perms = new ArrayList<>();
		perms.add(GenericConnect.Permissions.PERMISSION_BIRTHDATE);

		for (int i = 0; i < listConnectInterface.length; i++) listConnectInterface[i].onCreate(getActivity(), null,
				mLoginCallBackInterface,
				perms);

		view.findViewById(R.id.facebook_sign_in_button).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				TagHelper.getInstance(getActivity()).pushATClic("Compte","Connexion Facebook");
				// Index 1 is the FacebookConnect entry.
				listConnectInterface[1].startSignIn();
			}
		});
		
		view.findViewById(R.id.plus_sign_in_button).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				TagHelper.getInstance(getActivity()).pushATClic("Compte","Connexion Google");
				// Index 0 is the GoogleConnect entry.
				listConnectInterface[0].startSignIn();
			}
		});
	}
}
