package com.ldf.clubandroid.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.adinterface.DfpBannerInterface;
import com.ldf.clubandroid.adinterface.MasterBannerInterface;
import com.ldf.clubandroid.adinterface.SmartAdBannerInterface;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.wrapper.PubWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.conf.Constant;

/**
 * Enveloppe un adapter et insere une ligne de publicite parmi ses lignes : en tete si pubEnTete,
 * sinon apres les POSITION_PUB premieres lignes (ou a la fin d'une liste plus courte). La banniere
 * est chargee une fois avec la cle de tag donnee ; sans pub, la ligne reste vide.
 */
public class MasterPubAdapter extends BaseAdapter {

	private static final int POSITION_PUB = 3;

	private FragmentActivity mActivity;
	private BaseAdapter adapter;
	private boolean pubEnTete;
	private String tagKey;

	private View pubView = null;

	public MasterPubAdapter(FragmentActivity activity, BaseAdapter adapter, boolean pubEnTete, String tagKey) {
		this.mActivity = activity;
		this.adapter = adapter;
		this.pubEnTete = pubEnTete;
		this.tagKey = tagKey;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	private int getPubPosition() {
		return pubEnTete ? 0 : Math.min(POSITION_PUB, adapter.getCount());
	}

	private boolean isPub(int position) {
		return adapter.getCount() > 0 && position == getPubPosition();
	}

	/**
	 * Position dans l'adapter d'origine d'une ligne qui n'est pas la publicite.
	 */
	private int getAdapterPosition(int position) {
		return (adapter.getCount() > 0 && position > getPubPosition()) ? position - 1 : position;
	}

	public int getCount() {
		return adapter.getCount() > 0 ? adapter.getCount() + 1 : 0;
	}

	public Object getItem(int position) {
		return isPub(position) ? null : adapter.getItem(getAdapterPosition(position));
	}

	public long getItemId(int position) {
		return isPub(position) ? -1 : adapter.getItemId(getAdapterPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPub(position) ? adapter.getViewTypeCount() : adapter.getItemViewType(getAdapterPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPub(position) && adapter.isEnabled(getAdapterPosition(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPub(position)) {
			return adapter.getView(getAdapterPosition(position), convertView, parent);
		}
		// Une seule ligne de pub, gardee pour ne pas recharger la banniere
		if (pubView == null) {
			pubView = LayoutInflater.from(mActivity).inflate(R.layout.item_pub, parent, false);
			PubWrapper wrapper = new PubWrapper(pubView);
			try {
				MasterBannerInterface adObject;
				if (Constant.AD_TYPE == CustomApp.AdType.SMART_AD) {
					adObject = new SmartAdBannerInterface();
				} else {
					adObject = new DfpBannerInterface();
				}
				adObject.init(mActivity, wrapper.getSelView(), new MasterBannerInterface.AdLoadingCallBack() {
					@Override
					public void setLoading(boolean loading) {
						// Chargement unique : rien a bloquer
					}
				});
				adObject.loadAd(tagKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pubView;
	}
}
