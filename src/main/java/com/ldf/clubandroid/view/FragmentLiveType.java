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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.Calendar;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Un onglet du live (FragmentLive) : le fil du membre connecté ou celui de ses amis. Un appui ouvre la
 * ressource liée (article ou photo), que FragmentLive reçoit.
 */
public class FragmentLiveType extends FragmentTitled
{
	private boolean allFriends;
	private int page;
	private int totalPage;
	private List<LiveItem> items;
	private View footer;
	private FooterWrapper footerWrapper;
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getView() == null || getActivity() == null) {
				return;
			}
			if (mPullToRefreshAttacher != null) {
				mPullToRefreshAttacher.setRefreshComplete();
			}
			page = intent.getIntExtra("page", 1);
			if (intent.getAction().startsWith(ConnexionManager.NOTIF_FEED_LIVE_OK)) {
				totalPage = intent.getIntExtra("totalPage", 1);
				items = ConnexionManager.getUser().getFeedLive(allFriends);
				showInfo(items.isEmpty() ? R.string.liveErrorEmpty : 0);
			} else {
				showInfo(R.string.liveErrorLoading);
			}
			footerWrapper.getLoadingView().setVisibility(View.GONE);
			footerWrapper.getPlusView().setVisibility(View.VISIBLE);
			footer.setVisibility(page < totalPage ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		private Calendar calendar = Calendar.getInstance();

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public LiveItem getItem(int position) {
			return items.get(position);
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
			((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getTexte());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).getDateString(parent.getContext(), calendar));
			return convertView;
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view == footer) {
				footerWrapper.getPlusView().setVisibility(View.GONE);
				footerWrapper.getLoadingView().setVisibility(View.VISIBLE);
				ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(page + 1, allFriends);
			} else {
				((FragmentLive) getParentFragment()).hideLive();
				ConnexionManager.getInstance(getActivity()).getRelatedRessource((LiveItem) adapter.getItem(position));
			}
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(1, allFriends);
		}
	};

	/**
	 * @param allFriends : false pour le fil du membre, true pour celui de ses amis
	 */
	public FragmentTitled setData(boolean allFriends, String title) {
		Bundle args = new Bundle();
		args.putBoolean("all", allFriends);
		args.putString("title", title);
		setArguments(args);
		return this;
	}

	private void showInfo(int message) {
		MethodsUtils.showInfo(getView(), message);
	}

	@Override
	public String getMasterUserTitle() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return getArguments().getString("title");
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_post, container, false);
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		allFriends = getArguments().getBoolean("all");

		ListView listView = (ListView) view.findViewById(R.id.mp_thread_listview);
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_plus_com, listView, false);
		footerWrapper = new FooterWrapper(footer, getActivity());
		footerWrapper.getPlusView().setText(R.string.liveMore);
		footer.setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClick);

		if (getActivity() instanceof GlobalClubDrawer) {
			mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
			mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);
		}

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_FEED_LIVE_OK + "-" + allFriends);
		filter.addAction(ConnexionManager.NOTIF_FEED_LIVE_ERR + "-" + allFriends);
		getActivity().registerReceiver(broadcastReceiver, filter);
		ConnexionManager.getInstance(getActivity()).launchFeedLiveGetting(1, allFriends);
	}
}
