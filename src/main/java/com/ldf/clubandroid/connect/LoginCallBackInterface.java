package com.ldf.clubandroid.connect;

import com.ldf.forummodule.dao.User;

public interface LoginCallBackInterface {

	void onError(String error);

	/**
	 * Le membre rendu par le réseau social, prêt pour ConnexionManager.signIn (ext_auth).
	 */
	void onCompleted(User user);
}
