package com.ldf.clubandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView qui passe chaque toucher a un listener avant ses lignes, meme quand une ligne (une
 * WebView par exemple) le consomme.
 */
public class TouchListView extends ListView {

	private OnTouchListener customTouchListener;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomTouchListener(OnTouchListener listener) {
		customTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (customTouchListener != null && customTouchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
