package com.ldf.lamosel.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ldf.lamosel.R;
import com.ldf.lamosel.imageloader.ImageLoader;

import java.util.List;

public class FlingAdapter extends BaseAdapter {
	//image en jpg/png
	private static final int TYPE_IMAGE = 0;
	//image en gif
	private static final int TYPE_GIF = 1;
	
	private List<Image> mListImage;
	private Activity mContext;
	private Handler mRefreshHandler;
	private LayoutInflater inflater;
	/**
	 * Holder of the page most recently built; it is reassigned on every getView call.
	 */
	private GalleryWrapper wrapper = null;	
	private int color = Color.WHITE;
	private int colorBg = Color.WHITE;
	/**
	 * Page used for GIFs. __IMG_SOURCE__ is replaced by the thumbnail URL, max-width and
	 * max-height shrink the image to fit, and the full-size table cell centres it.
	 */
	private String html = "<!DOCTYPE html5><html><head></head><body style=\"padding:0;margin:0;height:100%\"><table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"100%\" height=\"100%\" align=\"center\"><img style=\"max-width:100%;max-height:100%;vertical-align:center;\" src=\"__IMG_SOURCE__\" /></td></tr></table></body></html>";


	public FlingAdapter(Activity context, List<Image> _listImage, Handler refreshHandler, int color, int colorBg) {
		mListImage = _listImage;
		mRefreshHandler = refreshHandler;
		this.inflater = LayoutInflater.from(context);
		mContext = context;
		this.color = color;
		this.colorBg = colorBg;
	}

	@Override
	public int getCount() {
		return mListImage.size();
	}

	@Override
	public Image getItem(int position) {
		return mListImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		Image img = mListImage.get(position);
		switch (img.getType()) {
			case Gif:
				return TYPE_GIF;
			default:
				return TYPE_IMAGE;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of TYPE_ constants, so a recycled convertView always comes from a
		// page of the same kind.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null ) {
			v = inflater.inflate(R.layout.lamosel_item_gallery, null);
			wrapper = new GalleryWrapper(v);
			// Colors are applied only when a page is inflated; recycled pages keep them.
			wrapper.getMCopyright().setTextColor(this.color);
			wrapper.getMCopyright().setBackgroundColor(this.colorBg);
			wrapper.getMWebView().setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
			v.setTag(wrapper);
		}
		else {
			wrapper = (GalleryWrapper) v.getTag();
		}

		if (mListImage.size() == 0) {
			// With an empty list, the recycled view (possibly null) is returned untouched.
			return convertView;
		}

		Image img = mListImage.get(position);
		
		if(img.getType() == Image.Type.Gif){
			wrapper.getMWebView().setVisibility(View.VISIBLE);
			wrapper.getMImageBackground().setVisibility(View.GONE);
			wrapper.getMWebView().loadDataWithBaseURL(null, html.replace("__IMG_SOURCE__", img.getThumb()), "text/html", "UTF-8", null);
			wrapper.getMImageVideo().setVisibility(View.GONE);
		}
		else{
			wrapper.getMWebView().setVisibility(View.GONE);
			wrapper.getMImageBackground().setVisibility(View.VISIBLE);
			ImageLoader.getInstance().load(wrapper.getMImageBackground(), mListImage.get(position).getThumb(), false, false,
					 mContext);
			if(!"".equals(mListImage.get(position).getCopyright().trim())){
				wrapper.getMCopyright().setText(mListImage.get(position).getCopyright());
				wrapper.getMCopyright().setVisibility(View.VISIBLE);
			}
			else{
				wrapper.getMCopyright().setVisibility(View.INVISIBLE);
			}
			
			// Only the thumbnail branch can show a play button; the Image is kept in the button's
			// tag for the click handler.
			if ((img.getType() == Image.Type.Youtube || img.getType() == Image.Type.Laencoder)) {
				wrapper.getMImageVideo().setVisibility(View.VISIBLE);
				wrapper.getMImageVideo().setTag(img);
				wrapper.getMImageVideo().setOnClickListener(OnVideoClick);
			}
			else{
				wrapper.getMImageVideo().setVisibility(View.GONE);
			}
			
		}
		
		mRefreshHandler.sendEmptyMessage(0);
		return v;
	}
	
	private View.OnClickListener OnVideoClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Image img = (Image) v.getTag();
			if(img.getType() == Image.Type.Youtube){
				// The video id is the text after "youtube.com/embed/" with "?wmode=opaque"
				// removed; for example, ".../youtube.com/embed/abc123?wmode=opaque" gives
				// "abc123". Playback starts at 0 ms, plays automatically and does not use lightbox
				// mode.
				Intent intent = YouTubeStandalonePlayer.createVideoIntent(mContext, mContext.getString(R.string.YOUTUBE_API_KEY), img.getUrlVideo().split("youtube.com/embed/")[1].replace("?wmode=opaque", ""), 0, true, false);
	        	mContext.startActivity(intent);
			}
			else{
				mContext.startActivity(new Intent(mContext, PlayerActivity.class).putExtra("url", img.getUrlVideo()));
			}
		}
	};

}
