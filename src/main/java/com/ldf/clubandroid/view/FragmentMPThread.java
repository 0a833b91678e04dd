package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.dialog.DialogConfirm;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * Messages privés du membre connecté : ses fils (20 par page), leur nombre de non lus dans le menu. Un appui ouvre
 * le fil (ActivityMessagesPrive), un appui long propose de le supprimer ; le menu écrit à des amis.
 */
public class FragmentMPThread extends MasterBannerFragment
{
	private static final int MENU_NOUVEAU = 1;

	private List<MPThread> threads = new ArrayList<>();
	private int count;
	private boolean choixDestinataires;
	private View footer;
	private FooterWrapper footerWrapper;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getView() == null || getActivity() == null || ConnexionManager.getUser() == null) {
				return;
			}
			String action = intent.getAction();
			if (ConnexionManager.NOTIF_MPTHREAD_OK.equals(action)) {
				threads = ConnexionManager.getUser().getListMPThread();
				count = intent.getIntExtra("count", 0);
				// Compteur de non lus de l'entrée Messages du menu
				ConnexionManager.getUser().setMessageCount(intent.getIntExtra("count_unread", 0));
				ListView menu = (ListView) getActivity().findViewById(R.id.left_drawer);
				if (menu != null && menu.getAdapter() != null) {
					((BaseAdapter) menu.getAdapter()).notifyDataSetChanged();
				}
				showInfo(threads.isEmpty() ? R.string.mpErrorEmpty : 0);
			} else if (ConnexionManager.NOTIF_MPTHREAD_ERR.equals(action)) {
				showInfo(threads.isEmpty() ? R.string.mpErrorLoading : 0);
				Toast.makeText(context, R.string.mpErrorLoading, Toast.LENGTH_SHORT).show();
			} else if (ConnexionManager.NOTIF_REMOVE_MESSAGE_OK.equals(action)) {
				ConnexionManager.getInstance(context).launchMPThreadGetting(1);
			} else if (ConnexionManager.NOTIF_REMOVE_MESSAGE_ERR.equals(action)) {
				Toast.makeText(context, R.string.mpDeleteError, Toast.LENGTH_SHORT).show();
			} else if (choixDestinataires) {
				choixDestinataires = false;
				if (ConnexionManager.NOTIF_AMIS_OK.equals(action)) {
					choisirDestinataires(ConnexionManager.getUser().getListeAmis(ConnexionManager.CONFIG_AMIS_TOUS));
				} else {
					Toast.makeText(context, R.string.amisErrorLoading, Toast.LENGTH_SHORT).show();
				}
			}
			footerWrapper.getLoadingView().setVisibility(View.GONE);
			footerWrapper.getPlusView().setVisibility(View.VISIBLE);
			footer.setVisibility(threads.size() < count ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		private Calendar calendar = Calendar.getInstance();

		@Override
		public int getCount() {
			return threads.size();
		}

		@Override
		public MPThread getItem(int position) {
			return threads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			MPThread thread = getItem(position);
			TextView titre = (TextView) convertView.findViewById(android.R.id.text1);
			titre.setText(thread.getTitre());
			titre.setTypeface(null, thread.isNonLu() ? Typeface.BOLD : Typeface.NORMAL);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(thread.getParticipants() + " - " + thread.getDateString(parent.getContext(), calendar));
			return convertView;
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view == footer) {
				footerWrapper.getPlusView().setVisibility(View.GONE);
				footerWrapper.getLoadingView().setVisibility(View.VISIBLE);
				ConnexionManager.getInstance(getActivity()).launchMPThreadGetting();
			} else {
				startActivity(new Intent(getActivity(), ActivityMessagesPrive.class).putExtra("thread", threads.get(position)));
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (view == footer) {
				return false;
			}
			final MPThread thread = threads.get(position);
			DialogConfirm dialog = DialogConfirm.newInstance(R.string.mpConfirmDelete);
			dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {
				@Override
				public void onOptionChoosed(boolean choosed) {
					if (choosed) {
						ConnexionManager.getInstance(getActivity()).launchMessagePriveRemoving(thread);
					}
				}
			});
			dialog.show(getChildFragmentManager(), "DialogConfirmDelete");
			return true;
		}
	};

	/**
	 * Liste des amis à cocher ; les pseudos choisis partent à ActivityEcrirePost en tableau JSON.
	 */
	private void choisirDestinataires(final List<Ami> amis) {
		if (amis.isEmpty()) {
			Toast.makeText(getActivity(), R.string.mpNoFriend, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] pseudos = new String[amis.size()];
		for (int i = 0; i < pseudos.length; i++) {
			pseudos[i] = amis.get(i).getPseudo();
		}
		final boolean[] coches = new boolean[pseudos.length];
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.mpRecipients)
				.setMultiChoiceItems(pseudos, coches, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						coches[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONArray destinataires = new JSONArray();
						for (int i = 0; i < coches.length; i++) {
							if (coches[i]) {
								destinataires.put(amis.get(i).getPseudoToUse());
							}
						}
						if (destinataires.length() > 0) {
							startActivity(new Intent(getActivity(), ActivityEcrirePost.class)
									.putExtra("type_post", ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE)
									.putExtra("parent_post", destinataires.toString()));
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void showInfo(int message) {
		MethodsUtils.showInfo(getView(), message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, MENU_NOUVEAU, Menu.NONE, R.string.mpNew).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_NOUVEAU) {
			return super.onOptionsItemSelected(item);
		}
		choixDestinataires = true;
		ConnexionManager.getInstance(getActivity()).launchAmisGetting(ConnexionManager.CONFIG_AMIS_TOUS);
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.act_sujets, container, false);
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Au retour d'un fil ou d'un envoi : non lus et nouveaux fils
		ConnexionManager.getInstance(getActivity()).launchMPThreadGetting(1);
		reloadPub();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.mp_thread_listview);
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_plus_com, listView, false);
		footerWrapper = new FooterWrapper(footer, getActivity());
		footer.setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClick);
		listView.setOnItemLongClickListener(onItemLongClick);

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_MPTHREAD_OK);
		filter.addAction(ConnexionManager.NOTIF_MPTHREAD_ERR);
		filter.addAction(ConnexionManager.NOTIF_REMOVE_MESSAGE_OK);
		filter.addAction(ConnexionManager.NOTIF_REMOVE_MESSAGE_ERR);
		filter.addAction(ConnexionManager.NOTIF_AMIS_OK + ConnexionManager.CONFIG_AMIS_TOUS);
		filter.addAction(ConnexionManager.NOTIF_AMIS_ERR + ConnexionManager.CONFIG_AMIS_TOUS);
		getActivity().registerReceiver(broadcastReceiver, filter);
	}
}
