package com.ldf.forummodule.dialog;

import android.os.Handler;

/**
 * Dialogue de progression d'un envoi : le handler sert à mettre la barre à jour, isCancelAsked
 * indique que l'utilisateur a demandé l'annulation
 */
public abstract class DialogProgressFragmentAbs extends DialogFragment {

	public abstract Handler getHandler();

	public abstract boolean isCancelAsked();
}
