package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ldf.clubandroid.dialog.DialogProgressFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.manager.ConnexionManager;

import java.io.IOException;

/**
 * Choix d'une photo pour un message : la photo est envoyée dans l'album du membre et le BBCode rendu
 * sous "data".
 */
public class ActivitySelectPicture extends MasterApplication
{
	private static final int PICTURE_PICK = 124;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnexionManager.NOTIF_UPLOAD_OK.equals(intent.getAction())) {
				if (intent.getStringExtra("bbCode") == null) {
					return;
				}
				ActivitySelectPicture.this.setResult(RESULT_OK, new Intent().putExtra("data", " " + intent.getStringExtra("bbCode") + " "));
			} else {
				Toast.makeText(context, R.string.accountErrorUpload, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};

	/**
	 * Envoie la photo rendue par le sélecteur (galerie : data.getData(), appareil photo : extra "data").
	 * Le résultat arrive par clubcara-upload-ok / clubcara-upload-err.
	 */
	public static void uploadPicture(AppCompatActivity activity, Intent data, boolean isAvatar) {
		Bitmap bitmap = null;
		try {
			if (data != null && data.getData() != null) {
				bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
			} else if (data != null && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			activity.sendBroadcast(new Intent(ConnexionManager.NOTIF_UPLOAD_ERR));
			return;
		}
		ConnexionManager.getInstance(activity).uploadImage(activity, bitmap, String.valueOf(System.currentTimeMillis()),
				isAvatar, new DialogProgressFragment());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICTURE_PICK) {
			if (resultCode == RESULT_OK) {
				uploadPicture(this, data, false);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.selectPictureTitle);

		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_UPLOAD_OK);
		filter.addAction(ConnexionManager.NOTIF_UPLOAD_ERR);
		registerReceiver(receiver, filter);

		if (savedInstanceState == null) {
			MethodsUtils.launchIntentPicture(PICTURE_PICK, this, false);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
