/*
 * Shows the photos of an album, or a single photo, in a Gallery, fetching the list first when the
 * intent does not carry it. onCreate takes one of three paths: with no album it asks UserManager
 * for one photo by id and pseudo, with an album that has no photos but a url it asks for that
 * album's photos, otherwise it builds the view at once. One receiver takes the loading replies and
 * the download confirmation sent by the long-press dialog, which saves the selected photo on a
 * background thread.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.ldf.clubandroid.dialog.DialogConfirmDownloadFragment;
import com.ldf.clubandroid.master.MasterApplicationActivity;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.UserManager;
import com.ldf.lamosel.gallery.FlingAdapter;
import com.ldf.lamosel.gallery.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Galerie des photos d'un album (extra "album", "position" : photo affichée d'abord), ou d'une photo
 * seule (extras "photo" : son id, "pseudo"). Un appui long propose d'enregistrer la photo dans les
 * images de l'appareil.
 */
public class ActivityGalleryPhotos extends MasterApplicationActivity
{
	/**
	 * The album from the intent, replaced by the album carried in a success reply; null until a
	 * single-photo reply arrives.
	 */
	private AlbumPhoto album;
	private Gallery gallery;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DialogConfirmDownloadFragment.NOTIF_DOWNLOAD_START.equals(action)) {
				// Saves the photo at the Gallery's current selection, read when the confirmation
				// arrives.
				savePicture(album.getListePhotos().get(gallery.getSelectedItemPosition()));
				return;
			}
			// Photo seule (extras "photo", "pseudo") ou photos de l'album affiché
			AlbumPhoto recu = (AlbumPhoto) intent.getSerializableExtra("album");
			// With no album yet, only actions starting with "clubcara-photo-id" go on; with an
			// album, the reply must carry an album with the same non-null id. For example, showing
			// album "12" and receiving album "15" returns here, so replies for other albums are
			// ignored.
			if (album == null ? !action.startsWith("clubcara-photo-id") : recu == null || album.getId() == null || !album.getId().equals(recu.getId())) {
				return;
			}
			// A success reply replaces the album, photos included, and rebuilds the gallery; an
			// error only hides the loader and shows a toast.
			if (UserManager.NOTIF_PHOTOS_OK.equals(action) || UserManager.NOTIF_PHOTO_ID_OK.equals(action)) {
				album = recu;
				initView();
			} else {
				findViewById(R.id.loader).setVisibility(View.GONE);
				Toast.makeText(context, R.string.photosErrorLoading, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initView() {
		findViewById(R.id.loader).setVisibility(View.GONE);
		List<Image> images = new ArrayList<Image>();
		for (Photo photo : album.getListePhotos()) {
			String url = getUrlPhoto(photo);
			// The extension test ignores case, so "photo.GIF" becomes a Gif image and any other
			// ending a Photo.
			images.add(new Image(url.toLowerCase().endsWith(".gif") ? Image.Type.Gif : Image.Type.Photo, url,
					photo.getDescription(), null));
		}
		gallery.setAdapter(new FlingAdapter(this, images, new Handler(), Color.WHITE, Color.BLACK));
		// Opens on the "position" extra, or the first photo when absent; it runs again after each
		// reload.
		gallery.setSelection(getIntent().getIntExtra("position", 0));
	}

	private static String getUrlPhoto(Photo photo) {
		// Only an empty url falls back to the thumbnail; any other value, null included, is
		// returned as is.
		return "".equals(photo.getUrl()) ? photo.getThumb() : photo.getUrl();
	}

	/**
	 * Enregistre la photo dans le dossier Pictures
	 */
	private void savePicture(final Photo photo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// execute blocks until the response arrives, which is why the download runs on
					// its own thread.
					Response response = new OkHttpClient().newCall(new Request.Builder().url(getUrlPhoto(photo)).build()).execute();
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					dir.mkdirs();
					// The file name comes from the photo id, so saving the same photo twice
					// overwrites the earlier file.
					FileOutputStream fos = new FileOutputStream(new File(dir, "clubcara-" + photo.getId() + ".jpg"));
					fos.write(response.body().bytes());
					fos.close();
					// Set only after the file is written and closed, and only if the HTTP status
					// was successful; any exception leaves it false.
					ok = response.isSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int message = ok ? R.string.pictureSaved : R.string.pictureSaveError;
				// Toasts must be shown on the UI thread, so the result is posted back to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivityGalleryPhotos.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery_photos);
		album = (AlbumPhoto) getIntent().getSerializableExtra("album");

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DialogConfirmDownloadFragment.newInstance().show(getSupportFragmentManager(), "DialogDownload");
				return true;
			}
		});

		IntentFilter filter = new IntentFilter(UserManager.NOTIF_PHOTOS_OK);
		filter.addAction(UserManager.NOTIF_PHOTOS_ERR);
		filter.addAction(UserManager.NOTIF_PHOTO_ID_OK);
		filter.addAction(UserManager.NOTIF_PHOTO_ID_ERR);
		filter.addAction(DialogConfirmDownloadFragment.NOTIF_DOWNLOAD_START);
		registerReceiver(receiver, filter);

		// Un album venu de la liste des albums n'a pas encore ses photos
		if (album == null) {
			UserManager.getInstance(this).launchPhotoGetting(getIntent().getStringExtra("photo"), getIntent().getStringExtra("pseudo"));
		} else if (album.getListePhotos().isEmpty() && album.getUrl() != null) {
			// An album without photos and without a url goes to initView and gets an empty
			// gallery.
			UserManager.getInstance(this).launchPhotosAlbumGetting(album);
		} else {
			initView();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Catching IllegalArgumentException lets onDestroy reach super even when the receiver
			// is not registered.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
