/*
 * Builds the rows of a side menu from a list of HideMenuItem. Each row is either a full-width
 * image or an icon with a title, and its text, dimming and badge depend on the ConnexionManager
 * login state. A single index, `selected`, marks the highlighted row. setSelectedByTag sets it by
 * matching a URL, and getView reads it both to pick the logo variant and to toggle the row's
 * selected state. The text colours are captured once from the first inflated row and reused for
 * every later row.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.wrapper.MenuWrapper;
import com.ldf.forummodule.R;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;

import java.util.List;

public class MenuAdapter extends BaseAdapter
{
    /**
     * Highlighted row index. It starts at 0, so the first item is selected until setSelectedByTag
     * finds a match.
     */
    private int   selected             = 0;
    private DisplayMetrics  metrics;
    /**
     * Holds four paddings in the order left, right, top, bottom. getView reads indexes 0, 2, 1, 3
     * to feed setPadding's left, top, right, bottom order.
     */
    private float[] paddingMenuView;
    /**
     * Width of the parent list, refreshed whenever a row is inflated. It stays 0 until the first
     * inflation and is used to scale full-width images.
     */
    private int width = 0;

    private List<HideMenuItem>	itemsMenu;

    /**
     * Reassigned on every getView call to the view cache of the row being bound. It has no meaning
     * between calls.
     */
    private MenuWrapper wrapper     = null;
    /**
     * Filled on the first inflation from the layout's own text colours. The disconnected copy is
     * the same list with alpha set to alphaDisconnected.
     */
    private ColorStateList   colorConnected;
    private ColorStateList   colorDisconnected;
    private final int alphaDisconnected = 102;

    private int	colorNormal;
    private int	colorSelected;
    private LayoutInflater	inflater;
    private Context mContext;

    // ----------------------------------------------------------------------------
    //                                                              Initialisation
    // ----------------------------------------------------------------------------
    public MenuAdapter(Context pContext, List<HideMenuItem> pList)
    {
        this.inflater = LayoutInflater.from(pContext);
        this.mContext	= pContext;
        this.itemsMenu = pList;

        this.metrics = this.mContext.getResources().getDisplayMetrics();
        this.paddingMenuView = new float[]{mContext.getResources().getDimension(R.dimen.paddingLeftMenuView),mContext.getResources().getDimension(R.dimen.paddingRightMenuView),mContext.getResources().getDimension(R.dimen.paddingTopMenuView),mContext.getResources().getDimension(R.dimen.paddingBottomMenuView)};

        this.colorSelected		= this.mContext.getResources().getColor(com.ldf.clubcara.view.R.color.menu_background_selected);
        // Normal background colour for the row selector. The selected colour above is its
        // pressed/selected counterpart.
        this.colorNormal		= ColorManager.getColor(0, mContext);
    }

    // ----------------------------------------------------------------------------
    //                                                                    Fonctions
    // ----------------------------------------------------------------------------
    @Override
    public int getCount()
    {
        return this.itemsMenu.size();
    }

    @Override
    public String getItem(int position)
    {
        // Returns the title, not the item. Callers needing the HideMenuItem use getItemAtPosition.
        return this.itemsMenu.get(position).getTitre();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public HideMenuItem getItemAtPosition(int i) {
        return this.itemsMenu.get(i);
    }

    public HideMenuItem getItemMenu(String tag){
        for(HideMenuItem item : itemsMenu)
        {
            // Substring match: the first item whose URL occurs inside tag wins, so list order
            // decides between overlapping URLs. Returns null when nothing matches.
            if(tag.contains(item.getUrl()))
            {
                return item;
            }
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        // A new row is inflated and its wrapper stored under KEYS_0. A recycled row reads the
        // wrapper back, so view lookups happen only once per row.
        if (convertView == null)
        {
            convertView = inflater.inflate(com.ldf.clubcara.view.R.layout.item_menu, null);

            // Cache de valeur pour IHM
            this.wrapper = new MenuWrapper(convertView);

            convertView.setTag(com.ldf.clubcara.view.R.id.KEYS_0, this.wrapper);

            width = parent.getWidth();

            // Only the first inflated row supplies the colours. Later rows keep these values even
            // if their own differ.
            if (this.colorConnected == null)
            {
                this.colorConnected = this.wrapper.getMenuText().getTextColors();
                this.colorDisconnected = this.colorConnected.withAlpha(alphaDisconnected);
            }

            // The selector drawable switches between colorNormal and colorSelected. The
            // setSelected call at the end of getView drives it.
            this.wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateList(this.colorNormal, this.colorSelected, this.mContext));
            this.wrapper.getMessageIndicator().setTextColor(ColorManager.getColorStateList());
            this.wrapper.getMessageIndicator().setBackgroundDrawable(ColorManager.getStateListMainInverse(this.mContext));
        }
        else
        {
            this.wrapper = (MenuWrapper) convertView.getTag(com.ldf.clubcara.view.R.id.KEYS_0);
        }

        if(itemsMenu.get(i).isFullImage())
        {
            this.wrapper.getMenuText().setVisibility(View.GONE);
            this.wrapper.getMenuView().setVisibility(View.GONE);
            this.wrapper.getFullImgView().setVisibility(View.VISIBLE);

            // Passing whether i is the selected index lets setLogo choose the selected or normal
            // artwork. The returned bitmap is used for sizing.
            Bitmap bitmap = MenuManager.setLogo(wrapper.getFullImgView(), i == this.selected,itemsMenu.get(i));

            if(bitmap != null)
            {
                this.wrapper.getFullImgView().getLayoutParams().width = width;
                // Keeps the bitmap's aspect ratio at full list width. For example, width 720 with
                // a scaled bitmap of 360×120 gives 120 × (720/360) = 240.
                this.wrapper.getFullImgView().getLayoutParams().height =  (int)(bitmap.getScaledHeight(metrics) * ((float) width / bitmap.getScaledWidth(metrics)));
            }
        }
        else
        {

            // Visibility is reset explicitly because a recycled row may previously have shown a
            // full image.
            this.wrapper.getFullImgView().setVisibility(View.GONE);
            this.wrapper.getMenuText().setVisibility(View.VISIBLE);
            this.wrapper.getMenuView().setVisibility(View.VISIBLE);
            // When logged in, the item with the exact compte URL shows the user's avatar, resized
            // to 48×48 dip with no padding, instead of its logo.
            if(itemsMenu.get(i).getUrl().equals("clubcara://compte") && ConnexionManager.getUser() != null && ConnexionManager.isConnected())
            {
                this.wrapper.getMenuView().setPadding(0,0,0,0);
                this.wrapper.getMenuView().initializeView(Utils.getUrlResizeDip(ConnexionManager.getUser().getAvatar(),48, 48, this.mContext));
                this.wrapper.getMessageIndicator().setVisibility(View.GONE);
            }
            else
            {
                // Hidden by default because a recycled row may have shown it. Only the message
                // item, while connected, shows the count.
                this.wrapper.getMessageIndicator().setVisibility(View.GONE);
                if(itemsMenu.get(i).getUrl().equals("clubcara://message") && ConnexionManager.isConnected())
                {
                    this.wrapper.getMessageIndicator().setVisibility(View.VISIBLE);
                    this.wrapper.getMessageIndicator().setText(ConnexionManager.getUser().getMessageCount());
                }

                // Restores the padding that the avatar branch may have zeroed on a recycled row.
                this.wrapper.getMenuView().setPadding((int)this.paddingMenuView[0],(int)this.paddingMenuView[2],(int)this.paddingMenuView[1],(int)this.paddingMenuView[3]);
                MenuManager.setLogo(wrapper.getMenuView(), i == this.selected,itemsMenu.get(i));
            }

            // When logged in, every item shows its normal title at full opacity. When logged out,
            // the alternate title is shown and only connection-only items are dimmed.
            if (ConnexionManager.isConnected())
            {
                this.wrapper.getMenuText().setText(itemsMenu.get(i).getTitre());
                this.wrapper.getMenuView().setAlpha(255);
                this.wrapper.getMenuText().setTextColor(this.colorConnected);
            }
            else
            {
                this.wrapper.getMenuText().setText(itemsMenu.get(i).getTitreNonConnecte());
                if(itemsMenu.get(i).isConnectionOnly())
                {
                    this.wrapper.getMenuView().setAlpha(alphaDisconnected);
                    this.wrapper.getMenuText().setTextColor(this.colorDisconnected);
                }
                else
                {
                    this.wrapper.getMenuView().setAlpha(255);
                    this.wrapper.getMenuText().setTextColor(this.colorConnected);
                }
            }
        }

        // Applied to every row type so that recycled rows lose a stale highlight.
        this.wrapper.getSelView().setSelected(this.selected == i);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    public void setSelectedByTag(String currentUrl)
    {
        // Picks the first item whose URL is contained in currentUrl. If none matches, the
        // selection is left unchanged and no refresh is triggered.
        for(int i =0;i<itemsMenu.size();i++)
        {
            if(currentUrl.contains(itemsMenu.get(i).getUrl()))
            {
                this.selected = i;
                this.notifyDataSetChanged();
                break;
            }
        }
    }
}
