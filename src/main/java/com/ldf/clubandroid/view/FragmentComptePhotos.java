/*
 * Shows every photo of every album of a member in one grid, gathered through a chain of
 * UserManager requests. Album pages come first, then each album's photos, then further photo
 * pages, and the receiver starts each step when the previous one's broadcast arrives. refreshData
 * flattens the albums into photos and a parallel photosAlbum list, so a grid position maps back to
 * its album. load clears demandes and restarts from album page 1; it runs at start, on
 * pull-to-refresh and after a successful delete. Long-press deletion is offered only on the
 * owner's account.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.dialog.DialogConfirmDelete;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.wrapper.PhotoWrapper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Onglet photos d'un compte : les photos de tous les albums du membre. Un appui ouvre la galerie de
 * l'album ; sur son propre compte, un appui long propose de supprimer la photo.
 */
public class FragmentComptePhotos extends FragmentTitled
{
	private String pseudo;
	/**
	 * Replaced as a whole from the user's cache on each album broadcast.
	 */
	private List<AlbumPhoto> albums = new ArrayList<AlbumPhoto>();
	/**
	 * photos and photosAlbum always have the same length: the photo at index i belongs to the
	 * album at index i.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private List<AlbumPhoto> photosAlbum = new ArrayList<AlbumPhoto>();
	// Albums dont les photos sont demandées
	private Set<AlbumPhoto> demandes = new HashSet<AlbumPhoto>();
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getView() == null || getActivity() == null) {
				return;
			}
			String action = intent.getAction();
			if (UserManager.NOTIF_ALBUM_OK.equals(action)) {
				// Album pages are chained: if page 1 of 3 arrives, page 2 is requested, and so on.
				// Missing extras default to 1, which ends the chain.
				int page = intent.getIntExtra("page", 1);
				if (page < intent.getIntExtra("totalPage", 1)) {
					UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, page + 1);
				}
				albums = UserManager.getInstance(getActivity()).getUser(pseudo).getListeAlbums();
				for (AlbumPhoto album : albums) {
					// Set.add returns false for an album already requested, so each album with
					// photos is requested once per load.
					if (album.getTotalCount() > 0 && demandes.add(album)) {
						UserManager.getInstance(getActivity()).launchPhotosAlbumGetting(album);
					}
				}
			} else if (UserManager.NOTIF_PHOTOS_OK.equals(action)) {
				// Pages suivantes de l'album
				AlbumPhoto recu = (AlbumPhoto) intent.getSerializableExtra("album");
				for (AlbumPhoto album : albums) {
					// The received album is matched by id, and the pseudo must be this member's.
					// More is requested while fewer photos are loaded than "count": with count 50
					// and 20 loaded, another request goes out.
					if (pseudo.equals(recu.getPseudo()) && album.getId() != null && album.getId().equals(recu.getId())
							&& album.getListePhotos().size() < intent.getIntExtra("count", 0)) {
						UserManager.getInstance(getActivity()).launchPhotosAlbumGetting(album);
					}
				}
			} else if (ConnexionManager.NOTIF_REMOVE_PHOTO_OK.equals(action)) {
				// A delete reloads everything; the return skips refreshData, which would show the
				// old albums.
				load();
				return;
			} else if (ConnexionManager.NOTIF_REMOVE_PHOTO_ERR.equals(action)) {
				Toast.makeText(getActivity(), R.string.photoDeleteError, Toast.LENGTH_SHORT).show();
				return;
			} else if (!UserManager.NOTIF_PHOTOS_ERR.equals(action) || albums.isEmpty()) {
				showInfo(R.string.photosErrorLoading);
				return;
			}
			// Reached after an album page, a photo page, or a photo error with albums.
			refreshData();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Photo getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoWrapper wrapper;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
				wrapper = new PhotoWrapper(convertView);
				convertView.setTag(R.id.KEYS_0, wrapper);
			} else {
				wrapper = (PhotoWrapper) convertView.getTag(R.id.KEYS_0);
			}
			// Hides the row's progress view and lets Glide load the thumbnail into the recycled
			// ImageView.
			wrapper.getProgressView().setVisibility(View.GONE);
			Glide.with(parent.getContext()).load(getItem(position).getThumb()).into(wrapper.getImageView());
			return convertView;
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			load();
		}
	};

	private void load() {
		getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
		// Cleared so that every album's photos are requested again on this load.
		demandes.clear();
		UserManager.getInstance(getActivity()).launchAlbumsGetting(pseudo, 1);
	}

	private void refreshData() {
		// Rebuilds both lists together. For album A with two photos and album B with one, photos
		// is [a1, a2, b1] and photosAlbum is [A, A, B].
		photos = new ArrayList<Photo>();
		photosAlbum = new ArrayList<AlbumPhoto>();
		for (AlbumPhoto album : albums) {
			for (Photo photo : album.getListePhotos()) {
				photos.add(photo);
				photosAlbum.add(album);
			}
		}
		showInfo(photos.isEmpty() ? R.string.photosErrorEmpty : 0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Supprime la photo (confirmée dans DialogConfirmDelete)
	 */
	public void removePhoto(String href) {
		ConnexionManager.getInstance(getActivity()).removePhoto(href);
	}

	private void showInfo(int message) {
		// Every message, including 0 from a successful refreshData, also ends the pull-to-refresh
		// animation.
		if (mPullToRefreshAttacher != null) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
		MethodsUtils.showInfo(getView(), message);
	}

	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.photosMyTitle);
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.photosTitle);
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_photos, container, false);
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pseudo = ((FragmentCompte) getParentFragment()).getPseudo();

		GridView grid = (GridView) view.findViewById(R.id.photos_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The photo's position inside its album comes from indexOf on that album's list.
				AlbumPhoto album = photosAlbum.get(position);
				startActivity(new Intent(getActivity(), ActivityGalleryPhotos.class)
						.putExtra("album", album)
						.putExtra("position", album.getListePhotos().indexOf(photos.get(position))));
			}
		});
		// Checked once when the view is created; only the owner gets the delete dialog on long
		// press.
		if (((FragmentCompte) getParentFragment()).isMasterUser()) {
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					DialogConfirmDelete.newInstance(photos.get(position).getHref()).show(getChildFragmentManager(), "DialogDelete");
					return true;
				}
			});
		}

		// The host must be a GlobalClubDrawer or an ActivityCompte; any other activity throws
		// ClassCastException here.
		if (getActivity() instanceof GlobalClubDrawer) {
			mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
		} else {
			mPullToRefreshAttacher = ((ActivityCompte) getActivity()).getmPullToRefreshAttacher();
		}
		mPullToRefreshAttacher.addRefreshableView(grid, onRefreshListener);

		IntentFilter filter = new IntentFilter(UserManager.NOTIF_ALBUM_OK);
		filter.addAction(UserManager.NOTIF_ALBUM_ERR);
		filter.addAction(UserManager.NOTIF_PHOTOS_OK);
		filter.addAction(UserManager.NOTIF_PHOTOS_ERR);
		filter.addAction(ConnexionManager.NOTIF_REMOVE_PHOTO_OK);
		filter.addAction(ConnexionManager.NOTIF_REMOVE_PHOTO_ERR);
		getActivity().registerReceiver(receiver, filter);
		// The chain starts only after the receiver is registered, so the first album broadcast is
		// caught.
		load();
	}
}
