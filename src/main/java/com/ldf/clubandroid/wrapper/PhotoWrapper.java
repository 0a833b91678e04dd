/*
 * Caches the image view and progress bar found by id under one base view, looking each one up only
 * on first request.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ldf.clubcara.view.R;

public class PhotoWrapper {

    private View baseView = null;
    private ImageView photoView = null;
    private ProgressBar progressView = null;

    public PhotoWrapper(View base) {
        baseView = base;
    }

    public ImageView getImageView() {
        if (photoView == null) {
            photoView = (ImageView) baseView.findViewById(R.id.imageViewPhoto);
        }

        return photoView;
    }

    public ProgressBar getProgressView() {
        if (progressView == null) {
            // Throws ClassCastException if progressAlbum is not a ProgressBar; a missing id leaves
            // the field null, so the search repeats.
            progressView = (ProgressBar) baseView.findViewById(R.id.progressAlbum);
        }

        return progressView;
    }
}
