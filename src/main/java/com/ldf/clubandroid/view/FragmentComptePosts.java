/*
 * Shows the list of forum posts written by one member, with pull-to-refresh and a row that loads
 * more posts when tapped. Once the view exists, it picks the member's pseudo, registers a receiver
 * for the post-loading broadcasts, attaches pull-to-refresh and asks UserManager for the posts.
 * Results come back only as broadcasts, whose handler reads the cached post list and passes it to
 * the adapter. Three helpers switch the screen between loader, message layout and list, and each
 * assumes the view is still attached.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.PostUserAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentComptePosts extends FragmentTitled {
    /**
     * Member whose posts are listed. It is set in onViewCreated and passed to every UserManager
     * request, so it must be set before any fetch or refresh starts.
     */
    private String pseudo;
    /**
     * Borrowed from the host activity in initPullToRefresh. This fragment only adds its list to it
     * and ends refreshes on it.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * Handles results of the post request. It is registered in onViewCreated and unregistered in
     * onDestroyView.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the view or activity is gone, and every branch below
            // touches views, so the handler stops early.
            if (getView() == null || getActivity() == null) {
                return;
            }
            if (intent.getAction().equals("clubcara-postuser-ok")) {
                mPullToRefreshAttacher.setRefreshComplete();
                // "count" is the total number of posts reported for the member, or 0 when the
                // extra is missing. The adapter receives it together with the loaded list.
                int totalNumber = intent.getIntExtra("count", 0);
                refreshData(totalNumber);

            } else if (intent.getAction().equals("clubcara-postuser-err")) {
                // On failure the error text is shown and any list already held by the adapter is
                // emptied.
                showInfo(true);
                mPullToRefreshAttacher.setRefreshComplete();
            }
        }
    };
    private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            // Hides the list behind the loader while the request runs. The receiver restores the
            // list or shows a message when the result arrives.
            showLoad();
            UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo, 1);
        }
    };

    /**
     * The host must be a GlobalClubDrawer or else an ActivityCompte, because the else branch casts
     * without checking. getView() must be non-null, so this runs only from onViewCreated.
     */
    private void initPullToRefresh() {
        if (getActivity() instanceof GlobalClubDrawer) {
            mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
        } else {
            mPullToRefreshAttacher = ((ActivityCompte) getActivity()).getmPullToRefreshAttacher();
        }
        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.addRefreshableView(getView().findViewById(R.id.mp_thread_listview), onRefreshListener);
        }
    }

    private AdapterView.OnItemClickListener OnListViewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (getView() == null) {
                return;
            }
            // A null item is the progress row at the end of the list, not a post.
            PostUser postUser = (PostUser) adapterView.getItemAtPosition(i);
            if (postUser == null) {
                //progress
                ListView listView = (ListView) getView().findViewById(R.id.mp_thread_listview);
                // isLoading stops a second request from starting while one is still in flight, for
                // example on a double tap.
                if (listView.getAdapter() != null && !((PostUserAdapter) listView.getAdapter()).isLoading()) {
                    ((PostUserAdapter)listView.getAdapter()).notifyProgress();
                    // Uses the one-argument overload, whereas the first load and pull-to-refresh
                    // also pass 1.
                    UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo);
                }
            } else {
                // getPushIntent may return null for a post's URL, and in that case nothing is
                // started.
                Intent intent = GlobalClubDrawer.getPushIntent(postUser.getPushUrl(), getActivity());
                if (intent != null) {
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    @Override
    public String getMasterUserTitle() {
        return CustomApp.getInstance().getString(R.string.postTitleMessage);
    }

    @Override
    public String getTitle() {
        return CustomApp.getInstance().getString(R.string.postTitleMessage);
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_compte_post, container, false);
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example if the view was destroyed before onViewCreated ran. The
        // exception is caught so that super.onDestroyView still runs.
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nested in the account screen, the parent FragmentCompte names the member. Otherwise the
        // connected user's own posts are listed.
        if (getParentFragment() != null) {
            this.pseudo = ((FragmentCompte)getParentFragment()).getPseudo();
        } else {
            this.pseudo = ConnexionManager.getUser().getPseudoToUse();
        }
        IntentFilter filter = new IntentFilter("clubcara-postuser-ok");
        filter.addAction("clubcara-postuser-err");
        // The receiver is registered before the request is launched so that no result broadcast
        // can be missed.
        getActivity().registerReceiver(broadcastReceiver, filter);
        initPullToRefresh();
        showLoad();
        UserManager.getInstance(getActivity()).launchPostUserGetting(pseudo, 1);
    }


    protected void refreshData(int totalNumber) {
        // Reads the posts from the user cached by UserManager, which the request that sent the
        // success broadcast has filled.
        List<PostUser> listPostUser = UserManager.getInstance(getActivity()).getUser(pseudo).getListPostUser();
        if (listPostUser.isEmpty()) {
            showInfo(false);
        } else {
            showListView();
        }
        PostUserAdapter listPostUserGroupByDayAdapter = (PostUserAdapter) ((ListView) getView().findViewById(R.id.mp_thread_listview)).getAdapter();
        // The first result creates the adapter and the click listener. Later results replace the
        // list inside the same adapter.
        if (listPostUserGroupByDayAdapter == null) {
            listPostUserGroupByDayAdapter = new PostUserAdapter(getActivity(), listPostUser, totalNumber);
            ((ListView) getView().findViewById(R.id.mp_thread_listview)).setAdapter(listPostUserGroupByDayAdapter);
            ((ListView) getView().findViewById(R.id.mp_thread_listview)).setOnItemClickListener(OnListViewClick);
        } else {
            listPostUserGroupByDayAdapter.setList(listPostUser, totalNumber);
        }
    }



    /**
     * error is true after a failed request and false when the member has no posts. In both cases
     * the message layout and the list are visible together.
     */
    private void showInfo(boolean error) {
        getView().findViewById(R.id.loader).setVisibility(View.GONE);
        getView().findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.mp_thread_listview).setVisibility(View.VISIBLE);
        if (error) {
            ((TextView) getView().findViewById(R.id.textErreur)).setText(R.string.postErrorLoading);
            PostUserAdapter listPostUserGroupByDayAdapter = (PostUserAdapter) ((ListView) getView().findViewById(R.id.mp_thread_listview)).getAdapter();
            if (listPostUserGroupByDayAdapter != null) {
                listPostUserGroupByDayAdapter.setList(new ArrayList<PostUser>(), 0);
            }
        } else {
            ((TextView) getView().findViewById(R.id.textErreur)).setText(R.string.postErrorEmpty);
        }
    }


    private void showListView() {
        getView().findViewById(R.id.loader).setVisibility(View.GONE);
        getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.mp_thread_listview).setVisibility(View.VISIBLE);
    }

    /**
     * Called before each request, both on first display and on pull-to-refresh.
     */
    private void showLoad() {
        getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.erreurLayout).setVisibility(View.GONE);
        getView().findViewById(R.id.mp_thread_listview).setVisibility(View.GONE);
    }


}
