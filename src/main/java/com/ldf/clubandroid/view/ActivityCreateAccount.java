/*
 * Creates an account from a pseudo, an e-mail and a password, reusing the sign-in layout with its
 * e-mail field shown. The button checks the three fields, swaps the form for the loader and calls
 * ConnexionManager.createUser. The answer arrives as a broadcast: on the created notice a toast
 * confirms and the screen closes; on the error notice the form comes back and a toast chooses its
 * message from boolean extras.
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
import com.ldf.forummodule.manager.ConnexionManager;

/**
 * Création d'un compte (pseudo, e-mail, mot de passe). Une fois créé, le membre est connecté.
 */
public class ActivityCreateAccount extends MasterApplication
{
	/**
	 * Registered for the created and the create-error notices only, so everything after the early
	 * return handles the error notice.
	 */
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnexionManager.NOTIF_ACCOUNT_CREATED.equals(intent.getAction())) {
				Toast.makeText(context, R.string.createAccountDone, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			findViewById(R.id.loader).setVisibility(View.GONE);
			findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			// Extras are tested in order, "reseau" then "yopmail", then a generic message; if both
			// flags are set, the network message wins.
			if (intent.getBooleanExtra("reseau", false)) {
				Toast.makeText(context, R.string.createAccountErrorNetwork, Toast.LENGTH_SHORT).show();
			} else if (intent.getBooleanExtra("yopmail", false)) {
				Toast.makeText(context, R.string.createAccountErrorYopmail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.createAccountError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Trimmed value of an EditText; used for pseudo and e-mail, while the password is read
	 * untrimmed.
	 */
	private String champ(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as ActivityConnexion; this screen makes the e-mail field visible and
		// relabels the button.
		setContentView(R.layout.act_connexion);
		getSupportActionBar().setTitle(R.string.identCreateAccount);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.connexion_email).setVisibility(View.VISIBLE);

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_ACCOUNT_CREATED);
		filter.addAction(ConnexionManager.NOTIF_ACCOUNT_CREATE_ERR);
		registerReceiver(broadCastReceiver, filter);

		Button valider = (Button) findViewById(R.id.connexion_valider);
		valider.setText(R.string.identCreateAccount);
		valider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pseudo = champ(R.id.connexion_pseudo);
				String email = champ(R.id.connexion_email);
				String mdp = ((EditText) findViewById(R.id.connexion_mdp)).getText().toString();
				// All three fields must be non-empty after trimming; a pseudo of only spaces
				// counts as empty.
				if (pseudo.length() == 0 || email.length() == 0 || mdp.length() == 0) {
					Toast.makeText(ActivityCreateAccount.this, R.string.connexionErrorField, Toast.LENGTH_SHORT).show();
					return;
				}
				findViewById(R.id.loader).setVisibility(View.VISIBLE);
				findViewById(R.id.scroll).setVisibility(View.GONE);
				// The password is passed as typed here, whereas ActivityConnexion sends a hash to
				// signIn.
				ConnexionManager.getInstance(ActivityCreateAccount.this).createUser(pseudo, email, mdp);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Catching IllegalArgumentException lets onDestroy reach super even when the receiver is
		// not registered.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
