package com.ldf.clubandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image d'avatar chargee depuis son url.
 */
public class AvatarView extends ImageView {

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Charge l'image de l'url dans la vue ; une vue recyclee abandonne le chargement precedent.
	 */
	public void initializeView(String url) {
		Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(this);
	}
}
