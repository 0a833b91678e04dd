/*
 * Signs a member in with a pseudo and a password. The button handler checks both fields, swaps the
 * form for the loader and hands ConnexionManager.signIn a User built from the pseudo and the
 * hashed password. The answer comes back as a broadcast: the connection notice closes the screen,
 * and the error notice brings the form back. The receiver lives from onCreate to onDestroy.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

/**
 * Connexion par pseudo et mot de passe. Le mot de passe part haché, comme celui que garde le cache
 * (ConnexionManager.createUser).
 */
public class ActivityConnexion extends MasterApplication
{
	/**
	 * Only two actions are registered in onCreate, so the else branch is reached by the connection
	 * error notice alone.
	 */
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnexionManager.NOTIF_CONNEXION.equals(intent.getAction())) {
				finish();
			} else {
				// Le message d'erreur est montré par FragmentIdentifier
				showLoad(false);
			}
		}
	};

	/**
	 * Loader and form are shown in turn, never together; hiding the scroll view also hides the
	 * button while a request is pending.
	 */
	private void showLoad(boolean load) {
		findViewById(R.id.loader).setVisibility(load ? View.VISIBLE : View.GONE);
		findViewById(R.id.scroll).setVisibility(load ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_connexion);
		getSupportActionBar().setTitle(R.string.identConnect);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Listens for both outcomes of signIn, success and error, so the loader is always taken
		// down or the screen closed.
		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_CONNEXION);
		filter.addAction(ConnexionManager.NOTIF_ERROR_CONNEXION);
		registerReceiver(broadCastReceiver, filter);

		Button valider = (Button) findViewById(R.id.connexion_valider);
		valider.setText(R.string.identConnect);
		valider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pseudo is trimmed but the password is not: spaces in a password are kept and
				// hashed as typed.
				String pseudo = ((EditText) findViewById(R.id.connexion_pseudo)).getText().toString().trim();
				String mdp = ((EditText) findViewById(R.id.connexion_mdp)).getText().toString();
				if (pseudo.length() == 0 || mdp.length() == 0) {
					Toast.makeText(ActivityConnexion.this, R.string.connexionErrorField, Toast.LENGTH_SHORT).show();
					return;
				}
				showLoad(true);
				// The password bytes come from getBytes with the platform default charset and are
				// hashed with the algorithm named by Config.HASH_TYPE.
				ConnexionManager.getInstance(ActivityConnexion.this).signIn(new User(pseudo, Utils.getHash(mdp.getBytes(), Config.HASH_TYPE)));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it lets onDestroy still reach super.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow of the action bar just closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
