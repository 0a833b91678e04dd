/*
 * Walks the user through turning push messages on and off. The screen shown is one of four states
 * saved under "savedScreenIdGCM", so reopening the activity returns to where the user left off. On
 * the select-account screen, Next stores the first Google account and asks C2DMessaging to
 * register; on the connected screen, OK asks it to unregister. Results arrive as UPDATE_UI_ACTION
 * broadcasts whose status extra either moves to a complete screen or shows an error and re-enables
 * buttons. When consent is needed, an AUTH_PERMISSION_ACTION broadcast launches the account
 * intent, and onResume retries once the user returns.
 */
package com.ldf.lamosel.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ldf.lamosel.R;

import java.util.ArrayList;

public class PushSetupActivity extends Activity {	
	
	/**
	 * Name of the first Google account found when the select-account screen is built; it stays
	 * null if there is none, and in that case Next is disabled.
	 */
	private String account;
	
	public static final String UPDATE_UI_ACTION = "com.lagardere.UPDATE_UI";	
	public static final String AUTH_PERMISSION_ACTION = "com.lagardere.AUTH_PERMISSION";
	
	/**
	 * Set when an account-consent activity is launched, so that the next onResume retries
	 * registration.
	 */
	private boolean mPendingAuth = false;
	/**
	 * Holds the layout resource id of the screen on display, not a state number; the update
	 * receiver compares it with layouts to decide which handler gets a status. It is -1 until
	 * onCreate shows the first screen.
	 */
	private int mScreenId = -1;
		
	// Important not to change the values of these integers as they are retrieved from SharedPreferences
	private int push_connected = 0;
	private int push_select_account = 1;
	private int push_setup_complete = 2;
	private int push_unregistered_complete = 3;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With nothing saved yet, the select-account screen is shown.
		int screenId = PushPrefs.get(this).getInt("savedScreenIdGCM", push_select_account);
		setScreenContent(screenId);
		
		// Register for UI update notifications
		registerReceiver(mUpdateUIReceiver, new IntentFilter(PushSetupActivity.UPDATE_UI_ACTION));
		// Both receivers stay registered from onCreate to onDestroy, so they still get broadcasts
		// while the consent activity covers this one.
		registerReceiver(mAuthPermissionReceiver, new IntentFilter(PushSetupActivity.AUTH_PERMISSION_ACTION));
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mUpdateUIReceiver);
		unregisterReceiver(mAuthPermissionReceiver);
		super.onDestroy();
	}

	//Remove Back Button
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed on key-down so the default handling never starts; onKeyUp then
			// finishes the activity when the key is released.
			if (keyCode == KeyEvent.KEYCODE_BACK){
				
		        return true;
		    }   
		    return super.onKeyDown(keyCode, event);
		 }	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Expects the AccountManager result bundle under the extra "AccountManagerBundle"; a missing
	 * bundle, or a KEY_INTENT that is not an Intent, is ignored.
	 */
	private final BroadcastReceiver mAuthPermissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get pending Intent and start it.
			Bundle extras = intent.getBundleExtra("AccountManagerBundle");
			if (extras != null) {
				Object extra = extras.get(AccountManager.KEY_INTENT);
				Intent authIntent = (extra instanceof Intent) ? (Intent) extra : null;
				if (authIntent != null && isLaunchableAuthIntent(authIntent)) {									
					mPendingAuth = true;
					startActivity(authIntent);
				}
			}
		}
	};

	// Only start activities that are exported, without passing on URI grants
	private boolean isLaunchableAuthIntent(Intent authIntent) {
		// Changes the caller's intent itself: both URI-grant flags are cleared before it is
		// resolved and later started.
		authIntent.setFlags(authIntent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ResolveInfo info = getPackageManager().resolveActivity(authIntent, 0);
		if (info == null) {
			return false;
		}
		ActivityInfo activityInfo = info.activityInfo;
		// An intent that resolves to no activity, or to one that is not exported, is refused.
		return activityInfo != null && activityInfo.exported;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first, so each launched consent screen leads to at most one retry.
		if (mPendingAuth) {
			mPendingAuth = false;
			String registrationId = C2DMessaging.getRegistrationId(this);
			// A missing or empty id restarts C2DM registration with the sender account from
			// resources; an existing id is only passed to PushDeviceRegistrar.registerWithServer.
			if ((registrationId == null) || ("".equals(registrationId))) {
				C2DMessaging.register(this, getString(R.string.PUSH_C2DM_GOOGLE_ACCOUNT));
			} else {
				PushDeviceRegistrar.registerWithServer(this, registrationId);
			}
		}
	}

	// Screen transition (determine which screen to display)
	private void setScreenContent(int screenId) {
	
		// Each state loads its layout, puts the app name into the message and wires its buttons;
		// mScreenId must be set here because the update receiver checks it.
		if(screenId == push_connected) {					
			mScreenId = R.layout.push_connected;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_connected_with_account_text);			
			setConnectedScreenContent();	
		}
		
		else if(screenId == push_select_account) {
			mScreenId = R.layout.push_select_account;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_select_text);
			setSelectAccountScreenContent();						
		}
		
		else if(screenId == push_setup_complete) {
			mScreenId = R.layout.push_setup_complete;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_setup_complete_text);
			setSetupCompleteScreenContent();				
		}
		
		else if(screenId == push_unregistered_complete) {
			mScreenId = R.layout.push_unregistered_complete;
			setContentView(mScreenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_unregistered_complete_text);
			setUnregisteredCompleteScreenContent();				
		}
		
		else {
			// Default Screen Section
			mScreenId = R.layout.push_select_account;
			screenId = mScreenId;
			setContentView(screenId);
			setAppName(R.id.TextViewMessage, R.string.PUSH_select_text);
			setSelectAccountScreenContent();	
		}
		
		// The state is saved on every transition, so closing and reopening shows the same screen.
		SharedPreferences.Editor editor = PushPrefs.get(this).edit();
		editor.putInt("savedScreenIdGCM", screenId);
		editor.commit();
	}
	
	private void setSelectAccountScreenContent () {		
		final Button exitButton = (Button)findViewById(R.id.exit);		
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		final Button nextButton = (Button)findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both buttons stay disabled while registering; a failed status re-enables Next.
				exitButton.setEnabled(false);
				nextButton.setEnabled(false);
				register(account);
			}
		});
			
		// Only the first Google account is used; the user is not offered a choice among several.
		String[] accountsArray = getGoogleAccounts();
		if(accountsArray.length == 0) {
			TextView text = (TextView)findViewById(R.id.TextViewMessage);
			text.setText(R.string.PUSH_no_accounts);
			nextButton.setEnabled(false);
		}
		else {
			account = accountsArray[0];
		}	
	}
	
	private void setConnectedScreenContent() {
		final Button exitButton = (Button)findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    finish();
			}
		});
	
		final Button okButton = (Button)findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				unregister();
			}
		});				
	}
	
	private void setSetupCompleteScreenContent() {
		final Button finishButton = (Button)findViewById(R.id.finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    SharedPreferences.Editor editor = PushPrefs.get(PushSetupActivity.this).edit();
				// Closing after success makes the connected screen the next one shown.
				editor.putInt("savedScreenIdGCM", push_connected);
				editor.commit();			
				
				finish();
			}
		});				
	}
	
	private void setUnregisteredCompleteScreenContent() {
		final Button finishButton = (Button)findViewById(R.id.finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    
				SharedPreferences.Editor editor = PushPrefs.get(PushSetupActivity.this).edit();
				// After unregistering, the next launch starts again from account selection.
				editor.putInt("savedScreenIdGCM", push_select_account);
				editor.commit();
				
				finish();
			}
		});				
	}

	// Retrieve Google accounts from Account Manager
	private String [] getGoogleAccounts() {
		ArrayList<String> gAccountList = new ArrayList<String>();
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccounts();
		// Keeps accounts of type "com.google" in the order AccountManager returns them; if there
		// are none, an empty array is returned.
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				gAccountList.add(account.name);
			}
		}
		String[] accountArray = new String[gAccountList.size()];
		gAccountList.toArray(accountArray);
		return accountArray;
	}
	
	// Replace the app name placeholder in the given string and show it
	 private void setAppName(int textId, int stringId) {
		String text = getString(stringId);
		// Every "_APP_NAME_" in the text is replaced by the app_name string, so one text resource
		// works for any app name.
		text = text.replace("_APP_NAME_", getString(R.string.app_name));
		TextView t = (TextView)findViewById(textId);
		t.setText(text);				
	 }
	 
	 private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(mScreenId == R.layout.push_select_account) {
					// A broadcast without the status extra counts as ERROR_STATUS, that is, as a
					// failure. Broadcasts that arrive while either complete screen is shown are
					// ignored.
					handleConnectingUpdate(intent.getIntExtra(PushDeviceRegistrar.STATUS_EXTRA, PushDeviceRegistrar.ERROR_STATUS));
				}
				else if(mScreenId == R.layout.push_connected) {
					handleDisconnectingUpdate(intent.getIntExtra(PushDeviceRegistrar.STATUS_EXTRA, PushDeviceRegistrar.ERROR_STATUS));					
				}								
			}
	};
	
	private void register(String gmailAccountString) {
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutConnecting);
		layout.setVisibility(View.VISIBLE);
		
		SharedPreferences.Editor editor = PushPrefs.get(this).edit();
		// The chosen account is stored under "accountName" before the registration request is
		// sent.
		editor.putString("accountName", gmailAccountString);
		editor.commit();		
       C2DMessaging.register(this, getString(R.string.PUSH_C2DM_GOOGLE_ACCOUNT));
	}
	
	private void unregister() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutConnecting);
		layout.setVisibility(View.VISIBLE);
		
		Button exitButton = (Button)findViewById(R.id.exit);
		exitButton.setEnabled(false);
		Button okButton = (Button)findViewById(R.id.ok);
		okButton.setEnabled(false);
        // This only sends the request; the outcome arrives through mUpdateUIReceiver.
        C2DMessaging.unregister(this);
	}
	
	private void handleDisconnectingUpdate(int status) {
		// Any status other than UNREGISTERED_STATUS counts as a failure: the progress row is
		// hidden, both buttons are re-enabled and the error text replaces the message.
		if(status == PushDeviceRegistrar.UNREGISTERED_STATUS) {
			setScreenContent(push_unregistered_complete);
		}		
		else {
			// Show error UI
			LinearLayout layoutDisconnecting = (LinearLayout)findViewById(R.id.linearLayoutConnecting);
			layoutDisconnecting.setVisibility(View.GONE);
			Button exitButton = (Button)findViewById(R.id.exit);
			exitButton.setEnabled(true);
			Button okButton = (Button)findViewById(R.id.ok);
			okButton.setEnabled(true);
			setAppName(R.id.TextViewMessage, R.string.PUSH_disconnect_error_text);
		}
	}
	
	private void handleConnectingUpdate(int status) {
		// On failure the progress bar becomes INVISIBLE, so it keeps its space, the connecting
		// text shows the error, and Next is re-enabled for another try.
		if(status == PushDeviceRegistrar.REGISTERED_STATUS) {
			setScreenContent(push_setup_complete);
		}		
		else {
			// Show Cancel UI
			ProgressBar progress = (ProgressBar)findViewById(R.id.progress_bar);
			progress.setVisibility(View.INVISIBLE);
			setAppName(R.id.connecting_text, R.string.PUSH_connect_error_text);
			Button nextButton = (Button)findViewById(R.id.next);
			nextButton.setEnabled(true);
		}
	}

}
