package com.ldf.clubandroid.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Connexion par un réseau social, suivant le cycle de vie du fragment hôte.
 */
public abstract class GenericConnect {

	public enum Permissions {
		PERMISSION_BIRTHDATE
	}

	protected FragmentActivity mActivity;
	protected LoginCallBackInterface mCallBack;
	protected List<Permissions> mPermissions;

	public void onCreate(FragmentActivity activity, Bundle savedInstanceState, LoginCallBackInterface callBack,
			List<Permissions> permissions) {
		mActivity = activity;
		mCallBack = callBack;
		mPermissions = permissions;
	}

	public abstract void startSignIn();

	/**
	 * L'API a répondu : la session du réseau social n'est plus utile.
	 */
	public abstract void sendToApiDone();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
