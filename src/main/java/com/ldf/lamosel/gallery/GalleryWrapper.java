/*
 * Caches the child views of one gallery item layout. Each getter looks its view up under the base
 * view on the first call and returns that same reference afterwards, which avoids repeated
 * findViewById walks.
 */
package com.ldf.lamosel.gallery;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.lamosel.R;

public class GalleryWrapper {

	private View baseView = null;
	private TextView mCopyright = null;
	private WebView mWebView = null;
	private ImageView mImageBackground = null;
	private ImageView mImageVideo = null;

	/**
	 * The base view must already contain the gallery layout; lookups are deferred until a getter
	 * is called.
	 */
	public GalleryWrapper(View base) {
		baseView = base;
	}

	public TextView getMCopyright() {
		if (mCopyright == null) {
			mCopyright = (TextView) baseView.findViewById(R.id.gallery_copyright);
		}
		return mCopyright;
	}

	public WebView getMWebView() {
		if (mWebView == null) {
			mWebView = (WebView) baseView.findViewById(R.id.gallery_webview);
		}
		return mWebView;
	}

	public ImageView getMImageBackground() {
		if (mImageBackground == null) {
			mImageBackground = (ImageView) baseView.findViewById(R.id.gallery_image);
		}
		return mImageBackground;
	}

	public ImageView getMImageVideo() {
		if (mImageVideo == null) {
			mImageVideo = (ImageView) baseView.findViewById(R.id.gallery_video);
		}
		return mImageVideo;
	}
}
