package com.ldf.clubandroid.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ldf.clubcara.view.R;
import com.ldf.forummodule.manager.ColorManager;

public class MethodsUtils {

	/**
	 * Fond de la barre d'action : la couleur principale de la palette courante.
	 */
	public static Drawable getActionBarBackground(Activity activity, Resources res) {
		return new ColorDrawable(ColorManager.getColor(0, activity));
	}

	/**
	 * Barre de statut : la première nuance foncée de la palette.
	 */
	public static int getStatusColor(Activity activity) {
		return ColorManager.getColor(4, activity);
	}

	public static Drawable getHeaderIcon(Activity activity, Resources res) {
		return res.getDrawable(R.drawable.icon);
	}

	/**
	 * Vrai si la permission est accordée ; sinon la demande (réponse dans
	 * onRequestPermissionsResult du fragment) et renvoie faux.
	 */
	public static boolean checkPermission(String permission, int requestCode, Fragment fragment) {
		if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		fragment.requestPermissions(new String[]{permission}, requestCode);
		return false;
	}

	/**
	 * Choix d'une image dans la galerie, ou prise de vue si withCamera ; le résultat revient dans
	 * onActivityResult de l'activité (getData() pour la galerie, extra "data" pour l'appareil photo).
	 */
	public static void launchIntentPicture(int requestCode, FragmentActivity activity, boolean withCamera) {
		Intent galerie = new Intent(Intent.ACTION_GET_CONTENT);
		galerie.setType("image/*");
		Intent chooser = Intent.createChooser(galerie, activity.getString(R.string.pictureChooserTitle));
		if (withCamera) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
		}
		activity.startActivityForResult(chooser, requestCode);
	}

	/**
	 * Fin du chargement d'une liste : cache le loader et montre le message d'erreur (0 : aucun)
	 */
	public static void showInfo(View root, int message) {
		root.findViewById(R.id.loader).setVisibility(View.GONE);
		root.findViewById(R.id.erreurLayout).setVisibility(message == 0 ? View.GONE : View.VISIBLE);
		if (message != 0) {
			((TextView) root.findViewById(R.id.textErreur)).setText(message);
		}
	}
}
