/*
 * Shows a member's profile card: pseudo, optional email and website, status, grade and avatar,
 * plus friendship actions for other members and an avatar picker for the connected user.
 * onViewCreated picks one of two modes from the parent FragmentCompte. For another member it
 * registers for user-loading broadcasts and requests the profile, showing a loader until the
 * receiver gets the result. For the connected user it fills the card at once and listens for
 * upload, status and connection broadcasts. initUser builds the card from the current user field
 * and runs again whenever a broadcast brings fresh data.
 */
package com.ldf.clubandroid.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubandroid.dialog.DialogStatusFragment;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;
import com.ldf.forummodule.utils.Utils;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class FragmentCompteProfil extends FragmentTitled {
    /**
     * Read from the parent in onCreateView, so this fragment must be the child of a
     * FragmentCompte.
     */
    private String pseudo;
    /**
     * The receiver replaces this on user-ok and verif-ok broadcasts, and initUser reads only this
     * field.
     */
    private User user;
    /**
     * True when the profile is the connected user's own. It is set once in onViewCreated and
     * decides which broadcasts are registered and which controls initUser shows.
     */
    private boolean isMasterUser;
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
    private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
        @Override
        public void onRefreshStarted(View view) {
            // For another member the profile is requested again and the user-ok or user-err
            // broadcast ends the refresh. For the connected user a reconnection is started and the
            // receiver ends the refresh on verif-ok or errorconnexion.
            if (!isMasterUser) {
                UserManager.getInstance(getActivity()).getUserInfos(pseudo);
            } else {
                ConnexionManager.getInstance(getActivity()).connect();
            }
        }
    };
    /**
     * Request codes that let onRequestPermissionsResult tell which permission answer has arrived.
     */
    public static final int PERMISSION_CAMERA_AVATAR = 2021;
    public static final int PERMISSION_READ_EXTERNAL_AVATAR = 9011;

    @Override
    public String getMasterUserTitle() {
        return CustomApp.getInstance().getString(R.string.profileMyTitle);
    }

    @Override
    public String getTitle() {
        return CustomApp.getInstance().getString(R.string.profileTitle);
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Taken here, before the view exists, because onViewCreated uses it at once to look up the
        // cached user.
        this.pseudo =((FragmentCompte)getParentFragment()).getPseudo();
        return inflater.inflate(R.layout.fra_compte_profil, container, false);
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so the exception is caught and super.onDestroyView still runs.
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results array is empty when the request was interrupted, and then nothing is
        // launched.
        if(grantResults.length == 0){
            return;
        }
        switch(requestCode){
            // The picker needs both camera and storage access. When one permission is granted, the
            // other is checked in turn, which may start its own request. The picker opens from
            // whichever answer completes the pair.
            case PERMISSION_CAMERA_AVATAR:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(MethodsUtils.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_READ_EXTERNAL_AVATAR,FragmentCompteProfil.this)) {
                        MethodsUtils.launchIntentPicture(122, getActivity(), true);
                    }
                }
                break;
            case PERMISSION_READ_EXTERNAL_AVATAR:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(MethodsUtils.checkPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA_AVATAR,FragmentCompteProfil.this)) {
                        MethodsUtils.launchIntentPicture(122, getActivity(), true);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null && getActivity() != null) {
            // The button colours are applied again on every resume from ColorManager's current
            // colours. This works even while the profile views are hidden by the loader.
            getView().findViewById(R.id.ouiValidate).setBackgroundDrawable(ColorManager.getStateList(
                            ColorManager.getColor(0, getActivity()),
                            getResources().getColor(R.color.backgroundNavColor), getActivity()));

            getView().findViewById(R.id.nonValidate).setBackgroundDrawable(ColorManager.getStateList(ColorManager.getColor(6, getActivity()),
                            getResources().getColor(R.color.backgroundNavColor), getActivity()));

            ((TextView)getView().findViewById(R.id.textValidate)).setTextColor(ColorManager.getColor(0, getActivity()));

            getView().findViewById(R.id.layoutAddFriend).setBackgroundDrawable(ColorManager.getStateList(
                    ColorManager.getColor(0, getActivity()),
                    getResources().getColor(R.color.backgroundNavColor), getActivity()));
        }
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First lookup from the UserManager cache. For the connected user it is replaced below by
        // ConnexionManager's user.
        user = UserManager.getInstance(getActivity()).getUser(pseudo);
        isMasterUser = ((FragmentCompte)getParentFragment()).isMasterUser();
        initPullToRefresh();
        if (!isMasterUser) {
            // get infos user
            IntentFilter filter = new IntentFilter("clubcara-user-ok");
            filter.addAction("clubcara-user-err");
            getActivity().registerReceiver(receiver, filter);
            // The loader stays until the receiver's user-ok branch swaps it back for the profile.
            getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.scrollViewProfil).setVisibility(View.GONE);
            UserManager.getInstance(getActivity()).getUserInfos(pseudo);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("clubcara-upload-ok");
            filter.addAction("clubcara-upload-err");
            filter.addAction("clubcara-verif-ok");
            filter.addAction("clubcara-errorconnexion");
            filter.addAction("clubcara-status-ok");
            filter.addAction("clubcara-status-err");
            getActivity().registerReceiver(receiver, filter);
            // The connected user's data is already held by ConnexionManager, so no request and no
            // loader are needed.
            user = ConnexionManager.getUser();
            getView().findViewById(R.id.loader).setVisibility(View.GONE);
            getView().findViewById(R.id.scrollViewProfil).setVisibility(View.VISIBLE);
            initUser();
        }
    }

    private void initPullToRefresh() {
        if (getActivity() instanceof GlobalClubDrawer) {
            mPullToRefreshAttacher = ((GlobalClubDrawer)getActivity()).getmPullToRefreshAttacher();
        } else {
            mPullToRefreshAttacher = ((ActivityCompte)getActivity()).getmPullToRefreshAttacher();
        }
        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.addRefreshableView(getView().findViewById(R.id.scrollViewProfil), onRefreshListener);
        }
    }

    /**
     * Runs on first display for the connected user and after each successful load or verification.
     * Click listeners are set again on every run.
     */
    private void initUser() {
        View contentView = getView();
        ((TextView)contentView.findViewById(R.id.pseudoView)).setText(user.getPseudoDisplay());
        // The email row is shown when the email is non-empty and either the member allows it or
        // the profile is the viewer's own. An empty email always hides the row.
        if (!user.getEmail().equals("") && (user.isDisplayEmail() || isMasterUser)) {
            ((TextView)contentView.findViewById(R.id.mailView)).setText(user.getEmail());
            contentView.findViewById(R.id.layoutMail).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.layoutMail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent Email = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", ""+user.getEmail(), null));
                    startActivity(Intent.createChooser(Email, getString(R.string.accountMailSend)));
                    TagHelper.getInstance(getActivity()).pushATClic("Compte", "Envoyer_Mail");
                }
            });
        } else {
            contentView.findViewById(R.id.layoutMail).setVisibility(View.GONE);
        }
        // An empty status hides the whole status row, so a connected user with no status has
        // nothing to tap to edit it.
        if (user.getStatus().equals("")) {
            contentView.findViewById(R.id.layoutStatus).setVisibility(View.GONE);
        } else {
            ((TextView)contentView.findViewById(R.id.statusView)).setText(user.getStatus());
            contentView.findViewById(R.id.layoutStatus).setVisibility(View.VISIBLE);

            // Only the viewer's own status can be edited.
            if (isMasterUser) {
                contentView.findViewById(R.id.statusView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogStatusFragment dialog = DialogStatusFragment.newInstance();
                        dialog.show(getActivity().getSupportFragmentManager(), "DialogStatus");
                    }
                });
            }
        }
        ((AvatarView)getView().findViewById(R.id.avatar)).initializeView(Utils.getUrlResizeDip(user.getAvatar(), 48 ,48, getActivity()));
        // An empty grade falls back to the default rank text.
        if (user.getGrade().equals("")) {
            ((TextView)contentView.findViewById(R.id.gradeView)).setText(R.string.accountRankDefault);
        } else {
            ((TextView)contentView.findViewById(R.id.gradeView)).setText(user.getGrade());
        }
        // Same visibility rule as the email: a non-empty website plus either the member's
        // permission or the viewer's own profile.
        if (!user.getSiteInternet().equals("") && (user.isDisplayWebsite() || isMasterUser)) {
            contentView.findViewById(R.id.layoutSite).setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(R.id.siteView)).setText(user.getSiteInternet());
            contentView.findViewById(R.id.siteView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(user.getSiteInternet()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // ActivityNotFoundException is caught when no installed app can open the
                        // address, so the tap does nothing.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            contentView.findViewById(R.id.layoutSite).setVisibility(View.GONE);
        }
        if (isMasterUser) {
            // Only on the viewer's own profile does this area start the avatar picker, after both
            // permission checks pass.
            contentView.findViewById(R.id.click).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(MethodsUtils.checkPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA_AVATAR,FragmentCompteProfil.this)) {
                        if(MethodsUtils.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_READ_EXTERNAL_AVATAR,FragmentCompteProfil.this)) {
                            MethodsUtils.launchIntentPicture(122, getActivity(), true);
                        }
                    }
                }
            });
        } else {
            getView().findViewById(R.id.click).setVisibility(View.GONE);
            // A pending request from this member shows accept and refuse buttons. Being neither a
            // friend nor invited shows the add button. Otherwise no friendship control is shown.
            if (user.isFriendToValidate()) {
                ((TextView)contentView.findViewById(R.id.textValidate)).setText(user.getPseudoDisplay()+" "+getString(R.string.textToValidate));
                contentView.findViewById(R.id.layoutValidate).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.ouiValidate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The JSON body sets the friend flag. The row is hidden right away without
                        // waiting for a server result.
                        UserManager.getInstance(getActivity()).setFriend(user, "{\"is_friend\":true}");
                        getView().findViewById(R.id.layoutValidate).setVisibility(View.GONE);
                        TagHelper.getInstance(getActivity()).pushATClic("Amis", "Accepter");
                    }
                });
                contentView.findViewById(R.id.nonValidate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Refusing clears both the pending-request flag and the friend flag in one
                        // update.
                        UserManager.getInstance(getActivity()).setFriend(user, "{\"is_friend_to_validate\":false, \"is_friend\":false}");
                        getView().findViewById(R.id.layoutValidate).setVisibility(View.GONE);
                        TagHelper.getInstance(getActivity()).pushATClic("Amis", "Refuser");
                    }
                });
            } else {
                if (!user.isFriend() && !user.isFriendInvited()) {
                    contentView.findViewById(R.id.layoutAddFriend).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.layoutAddFriend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserManager.getInstance(getActivity()).setFriend(user, "{\"is_friend_invited\":true}");
                            getView().findViewById(R.id.layoutAddFriend).setVisibility(View.GONE);
                            TagHelper.getInstance(getActivity()).pushATClic("Amis", "Ajouter");
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles every profile broadcast in both modes. It ignores any that arrive after the view or
     * activity is gone.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() == null || getActivity() == null) {
                return;
            }
            if (intent.getAction().equals("clubcara-user-ok")) {
                getView().findViewById(R.id.loader).setVisibility(View.GONE);
                getView().findViewById(R.id.scrollViewProfil).setVisibility(View.VISIBLE);
                user = UserManager.getInstance(getActivity()).getUser(pseudo);
                // If the cache has no user for the pseudo, the handler returns before ending a
                // pull-to-refresh.
                if (user == null) {
                    return;
                }
                if (getActivity() instanceof ActivityCompte) {
                    ((ActivityCompte) getActivity()).setActionBarTitle(user.getPseudoDisplay());
                }
                initUser();
            } else if (intent.getAction().equals("clubcara-upload-ok")) {
                // The upload result carries the new avatar URL. A missing URL leaves the avatar
                // unchanged.
                if (intent.getStringExtra("url")!=null) {
                    ((AvatarView)getView().findViewById(R.id.avatar)).initializeView(intent.getStringExtra("url"));
                }
                // The upload and status branches return early, so they never end a
                // pull-to-refresh.
                return;
            } else if (intent.getAction().equals("clubcara-upload-err")) {
                Toast.makeText(getActivity(), R.string.accountErrorUpload, Toast.LENGTH_SHORT).show();
                return;
            } else if (intent.getAction().equals("clubcara-status-ok")) {
                ((TextView)getView().findViewById(R.id.statusView)).setText(intent.getStringExtra("status"));
                return;
            } else if (intent.getAction().equals("clubcara-status-err")) {
                Toast.makeText(getActivity(), R.string.accountErrorUpload, Toast.LENGTH_SHORT).show();
                return;
            } else if (intent.getAction().equals("clubcara-verif-ok")) {
                // After a reconnection the connected user's data is read again and the card is
                // rebuilt.
                user = ConnexionManager.getUser();
                initUser();
            }
            // Reached after user-ok with a found user and after verif-ok. It is also reached by
            // user-err and errorconnexion, which have no branch of their own.
            if (mPullToRefreshAttacher != null) {
                mPullToRefreshAttacher.setRefreshComplete();
            }
        }
    };
}
