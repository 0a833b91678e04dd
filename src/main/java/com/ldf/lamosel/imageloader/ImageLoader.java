package com.ldf.lamosel.imageloader;

import android.app.Activity;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Charge une image distante dans une ImageView (AQuery, caches mémoire et fichier au choix).
 */
public class ImageLoader {

	private static ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void load(ImageView imageView, String url, boolean memCache, boolean fileCache, Activity activity) {
		new AQuery(activity).id(imageView).image(url, memCache, fileCache);
	}
}
