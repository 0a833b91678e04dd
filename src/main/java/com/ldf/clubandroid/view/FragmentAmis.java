/*
 * Shows the signed-in member's friends, sent invitations and pending requests in three tabs that
 * share one ListView, plus member search results, all fed by ConnexionManager broadcasts.
 * onViewCreated creates one adapter per list type, registers the receiver for each type's OK and
 * ERR actions and for the search actions, and selects the first tab. onResume requests all three
 * lists. The receiver fills the matching adapter and writes its count into the tab's button label.
 * Search results get a fresh adapter of their own, and the tabs remain selectable to return to a
 * list.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.adapter.AmisAdapter;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Amis du membre connecté : ses amis, les invitations qu'il a envoyées et les demandes à accepter, un onglet
 * chacune ; la recherche montre les membres trouvés dans la liste. Un appui ouvre la page du membre (ActivityCompte).
 */
public class FragmentAmis extends MasterBannerFragment
{
	/**
	 * TYPES, ONGLETS and TITRES are parallel arrays: index i is the list type, tab button and
	 * title of the same tab, so a new tab needs an entry in each.
	 */
	private static final String[] TYPES = {ConnexionManager.CONFIG_AMIS_TOUS, ConnexionManager.CONFIG_AMIS_INVITED,
			ConnexionManager.CONFIG_AMIS_TO_VALIDATE};
	private static final int[] ONGLETS = {R.id.amis_tous, R.id.amis_invited, R.id.amis_to_validate};
	private static final int[] TITRES = {R.string.amisTous, R.string.amisInvited, R.string.amisToValidate};

	/**
	 * One adapter per tab, kept across tab switches so switching shows the last loaded list
	 * without a new request.
	 */
	private AmisAdapter[] adapters = new AmisAdapter[TYPES.length];
	private ListView liste;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive after the view is gone or after sign-out, when getUser would
			// be null.
			if (getView() == null || ConnexionManager.getUser() == null) {
				return;
			}
			String action = intent.getAction();
			for (int i = 0; i < TYPES.length; i++) {
				if ((ConnexionManager.NOTIF_AMIS_OK + TYPES[i]).equals(action)) {
					List<Ami> amis = ConnexionManager.getUser().getListeAmis(TYPES[i]);
					// Each type's adapter is updated even when another tab is showing. The button
					// then reads, for example, its title followed by " (3)" for three entries.
					adapters[i].setList(amis);
					((Button) getView().findViewById(ONGLETS[i])).setText(getString(TITRES[i]) + " (" + amis.size() + ")");
				} else if ((ConnexionManager.NOTIF_AMIS_ERR + TYPES[i]).equals(action)) {
					Toast.makeText(context, R.string.amisErrorLoading, Toast.LENGTH_SHORT).show();
				}
			}
			if (ConnexionManager.NOTIF_AMIS_RECHERCHE_OK.equals(action)) {
				List<Ami> membres = ConnexionManager.getInstance(context).getFriendsRequest();
				// -1 enables every tab button without choosing an adapter; the search adapter then
				// replaces whatever list was shown.
				afficher(-1);
				liste.setAdapter(new AmisAdapter(context, membres, true));
				if (membres.isEmpty()) {
					Toast.makeText(context, R.string.amisSearchEmpty, Toast.LENGTH_SHORT).show();
				}
			} else if (ConnexionManager.NOTIF_AMIS_RECHERCHE_ERR.equals(action)) {
				Toast.makeText(context, R.string.amisSearchError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Ami ami = (Ami) parent.getItemAtPosition(position);
			startActivity(new Intent(getActivity(), ActivityCompte.class).putExtra("pseudo", ami.getPseudoToUse()));
		}
	};

	/**
	 * Montre la liste de l'onglet (-1 : aucun onglet, résultats de recherche)
	 */
	private void afficher(int onglet) {
		for (int i = 0; i < ONGLETS.length; i++) {
			// The current tab's button is disabled and acts as the selected marker, while the
			// others stay clickable.
			getView().findViewById(ONGLETS[i]).setEnabled(i != onglet);
		}
		if (onglet >= 0) {
			liste.setAdapter(adapters[onglet]);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_amis, container, false);
	}

	@Override
	public void onDestroyView() {
		try {
			// Unregisters in onDestroyView, mirroring the registration in onViewCreated; the catch
			// covers a receiver that was never registered.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Au retour de la page d'un membre : invitations acceptées ou envoyées
		for (String type : TYPES) {
			ConnexionManager.getInstance(getActivity()).launchAmisGetting(type);
		}
		reloadPub();
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		liste = (ListView) view.findViewById(R.id.amis_list);
		liste.setOnItemClickListener(onItemClick);
		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_AMIS_RECHERCHE_OK);
		filter.addAction(ConnexionManager.NOTIF_AMIS_RECHERCHE_ERR);
		for (int i = 0; i < TYPES.length; i++) {
			filter.addAction(ConnexionManager.NOTIF_AMIS_OK + TYPES[i]);
			filter.addAction(ConnexionManager.NOTIF_AMIS_ERR + TYPES[i]);
			// Each tab starts with an empty list until its OK broadcast arrives.
			adapters[i] = new AmisAdapter(getActivity(), new ArrayList<Ami>());
			// A final copy of i for the click listener to capture.
			final int onglet = i;
			view.findViewById(ONGLETS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					afficher(onglet);
				}
			});
		}
		getActivity().registerReceiver(broadcastReceiver, filter);
		// Shows the first tab, the friends list, once the receiver is in place.
		afficher(0);

		view.findViewById(R.id.amis_recherche_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search text is sent as typed, with no trimming or check for emptiness.
				String texte = ((EditText) view.findViewById(R.id.amis_recherche_text)).getText().toString();
				ConnexionManager.getInstance(getActivity()).getFriendsRequest(texte);
			}
		});
	}
}
