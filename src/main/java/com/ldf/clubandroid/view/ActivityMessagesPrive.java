/*
 * Shows one private message thread page by page, older pages added as the user asks for them.
 * onCreate registers the receiver and requests page 1 from ConnexionManager; each reply carries
 * its page number. Page 1 builds a new adapter scrolled to its last row, and later pages are
 * handed to the existing adapter through setList. After a reply is posted, the thread is rebuilt
 * from its id and reloaded from page 1.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ldf.clubandroid.adapter.MessagePriveAdapterBis;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Un fil de messages privés (extra "thread") : ses messages page par page, les plus récents en bas, la ligne
 * "plus" en haut charge les plus anciens. Le menu répond dans le fil (ActivityEcrirePost).
 */
public class ActivityMessagesPrive extends MasterApplication
{
	/**
	 * Menu item id, matched in onOptionsItemSelected.
	 */
	private static final int MENU_REPONDRE = 1;

	private MPThread mpThread;
	private MessagePriveAdapterBis adapter;
	private ListView listView;
	/**
	 * Page number of the last reply, success or error; the next request asks for page + 1.
	 */
	private int page;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_OK.equals(intent.getAction())) {
				// Fil reconstruit depuis le serveur : son nombre de messages a changé
				mpThread = new MPThread(context, new JSONObject(Collections.singletonMap("id", mpThread.getId())));
				ConnexionManager.getInstance(context).launchMessagesPriveGetting(mpThread, 1);
				return;
			}
			findViewById(R.id.loader).setVisibility(View.GONE);
			// Read before the success test, so an error reply also sets the page; a missing extra
			// gives 1.
			page = intent.getIntExtra("page", 1);
			if (ConnexionManager.NOTIF_MESSAGES_PRIVE_OK.equals(intent.getAction())) {
				getSupportActionBar().setTitle(mpThread.getTitre());
				if (page == 1) {
					// "totalPage" defaults to 1 when absent.
					adapter = new MessagePriveAdapterBis(ActivityMessagesPrive.this, mpThread.getListMessagesPrive(), intent.getIntExtra("totalPage", 1));
					listView.setAdapter(adapter);
					// Selecting the last row puts the most recent messages at the bottom of the
					// screen.
					listView.setSelection(adapter.getCount() - 1);
				} else {
					adapter.setList(mpThread.getListMessagesPrive(), page);
				}
			} else {
				Toast.makeText(context, R.string.mpErrorLoading, Toast.LENGTH_SHORT).show();
				// A null adapter means page 1 never loaded, so the error layout replaces the list;
				// otherwise the adapter gets the thread's current list again with the page number.
				if (adapter == null) {
					findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.textErreur)).setText(R.string.mpErrorLoading);
				} else {
					adapter.setList(mpThread.getListMessagesPrive(), page);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ligne "plus" : la page suivante, plus ancienne
			if (adapter.getItem(position) == null) {
				// The adapter is told to show progress before the request for the next page goes
				// out.
				adapter.notifyProgress();
				ConnexionManager.getInstance(ActivityMessagesPrive.this).launchMessagesPriveGetting(mpThread, page + 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fra_compte_post);
		mpThread = (MPThread) getIntent().getSerializableExtra("thread");
		getSupportActionBar().setTitle(mpThread.getTitre());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		listView = (ListView) findViewById(R.id.mp_thread_listview);
		listView.setOnItemClickListener(onItemClick);

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_MESSAGES_PRIVE_OK);
		filter.addAction(ConnexionManager.NOTIF_MESSAGES_PRIVE_ERR);
		filter.addAction(ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_OK);
		registerReceiver(broadcastReceiver, filter);
		ConnexionManager.getInstance(this).launchMessagesPriveGetting(mpThread, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shown in the action bar when there is room.
		menu.add(Menu.NONE, MENU_REPONDRE, Menu.NONE, R.string.mpReply).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		try {
			// Catching IllegalArgumentException lets onDestroy reach super even when the receiver
			// is not registered.
			unregisterReceiver(broadcastReceiver);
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
		if (item.getItemId() == MENU_REPONDRE) {
			// The thread itself is passed as "parent_post", with the private-message post type.
			startActivity(new Intent(this, ActivityEcrirePost.class).putExtra("type_post", ActivityEcrirePost.TYPE_MESSAGE_PRIVE)
					.putExtra("parent_post", mpThread));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
