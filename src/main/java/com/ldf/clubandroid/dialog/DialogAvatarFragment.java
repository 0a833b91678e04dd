/*
 * Shows the signed-in member's avatars in a three-column grid, and a tap makes the touched avatar
 * the current one. onCreate registers a receiver for four ConnexionManager broadcasts and then
 * starts the avatar fetch. A received list refills the adapter shared with the grid, a confirmed
 * change closes the dialog, and either error shows a toast. The receiver stays registered from
 * onCreate until onDestroy.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ldf.clubandroid.adapter.AvatarAdapter;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;

/**
 * Choix de l'avatar parmi ceux du membre connecté. L'avatar touché devient le courant (setAvatar) ; le
 * profil l'affiche à la réception de clubcara-upload-ok.
 */
public class DialogAvatarFragment extends DialogFragment {

	/**
	 * Created in onCreate, before the fetch starts, and used by both the receiver and the grid; it
	 * stays empty until the avatar list arrives.
	 */
	private AvatarAdapter adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnexionManager.NOTIF_AVATAR_OK.equals(intent.getAction())) {
				// Replaces the grid's content with the avatar list now held by ConnexionManager's
				// user.
				adapter.setList(ConnexionManager.getUser().getListeAvatars());
			} else if (ConnexionManager.NOTIF_SET_AVATAR_OK.equals(intent.getAction())) {
				// Allows state loss because the broadcast can arrive after the fragment's state
				// has been saved.
				dismissAllowingStateLoss();
			} else {
				// Any other action is one of the two errors: a failed load gets its own message,
				// and a failed setAvatar gets the upload error message.
				Toast.makeText(context, ConnexionManager.NOTIF_AVATAR_ERR.equals(intent.getAction())
						? R.string.avatarsErrorLoading : R.string.accountErrorUpload, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static DialogAvatarFragment newInstance() {
		return new DialogAvatarFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AvatarAdapter(getActivity(), new ArrayList<AvatarItem>());
		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_AVATAR_OK);
		filter.addAction(ConnexionManager.NOTIF_AVATAR_ERR);
		filter.addAction(ConnexionManager.NOTIF_SET_AVATAR_OK);
		filter.addAction(ConnexionManager.NOTIF_SET_AVATAR_ERR);
		// The receiver is registered before the fetch is launched, so the fetch's result broadcast
		// can be received.
		getActivity().registerReceiver(receiver, filter);
		ConnexionManager.getInstance(getActivity()).launchAvatarsGetting();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConnexionManager.getInstance(getActivity()).setAvatar(adapter.getItem(position));
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setIcon(com.ldf.forummodule.R.drawable.ic_notification)
				.setTitle(R.string.compteAvatars)
				.setView(grid)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is printed here rather than passed on.
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
