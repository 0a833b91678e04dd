/*
 * Shows private messages, each rendered as HTML in a WebView, plus an optional "more" footer that
 * is stored as a null element. The constructor and setList copy the set, append null when pages
 * remain, then reverse the list. This puts the footer at position 0 and the messages in reverse of
 * the set's iteration order. A WebView's height is unknown until its page loads, so each page
 * reports its body height through JavaScriptInterface. That height is stored per position in map
 * on the UI thread and reapplied by getView on later binds. notifyOrientationChanged and setList
 * discard the stored heights, and notifyProgress switches the footer to its loading view.
 */
package com.ldf.clubandroid.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.view.ActivityCompte;
import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.MessageSujetWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class MessagePriveAdapterBis extends BaseAdapter
{
    private LayoutInflater inflater;

    /**
     * Maps a row position to the content height its page reported, where 0 means not yet measured.
     * Because keys are positions, any reordering of the list needs a fresh map, as setList
     * creates.
     */
    private SparseIntArray			map;
    /**
     * Reassigned on each data-row bind to the cache of the row currently being filled.
     */
    private MessageSujetWrapper	wrapper;

    private List<MessagePrive> itemsMessagePrive;
    /**
     * Reference time passed to getDateString. It is refreshed in the constructor, on orientation
     * change and in setList.
     */
    private Calendar			calendar;
    private SecureRandom		random = new SecureRandom();
    private Activity			mContext;

    private FooterWrapper wrapperPlus;
    /**
     * Set true by notifyProgress. It becomes false again only when setList appends a new footer.
     */
    private boolean isLoading;
    private int currentPage;
    private int totalPage;

    public MessagePriveAdapterBis(Activity pContext, Set<MessagePrive> pSet, int totalPage)
    {
        inflater = LayoutInflater.from(pContext);
        this.mContext = pContext;

        // The set's iteration order fixes the row order before the reverse below.
        this.itemsMessagePrive = new ArrayList<MessagePrive>(pSet);
        this.map = new SparseIntArray();
        this.calendar = Calendar.getInstance();

        this.totalPage = totalPage;

        this.currentPage = 1;

        // With currentPage 1, a footer is added only when totalPage is greater than 1. For
        // example, totalPage 3 turns [m1, m2] into [m1, m2, null], and reversing gives [null, m2,
        // m1].
        if(currentPage < totalPage)
        {
            isLoading = false;
            itemsMessagePrive.add(null);
        }

        Collections.reverse(itemsMessagePrive);
    }

    public void notifyOrientationChanged()
    {
        // Stored heights were measured at the old width, so they are dropped and every row is
        // measured again.
        this.map = new SparseIntArray();
        this.calendar = Calendar.getInstance();
        
        notifyDataSetChanged();
    }
    
    public void notifyProgress()
    {
        isLoading = true;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list. totalPage keeps the constructor's value, so for example currentPage
     * 2 with totalPage 2 yields no footer.
     */
    public void setList(SortedSet<MessagePrive> newSet, int currentPage)
    {
        this.itemsMessagePrive = new ArrayList<MessagePrive>();
        for (MessagePrive p : newSet)
        {
            this.itemsMessagePrive.add(p);
        }
        this.currentPage = currentPage;

        if(currentPage < totalPage)
        {
            itemsMessagePrive.add(null);
            isLoading = false;
        }

        Collections.reverse(itemsMessagePrive);

        this.calendar = Calendar.getInstance();
        this.map = new SparseIntArray();

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this.itemsMessagePrive.size();
    }

    @Override
    public MessagePrive getItem(int i)
    {
        return this.itemsMessagePrive.get(i);
    }

    public MessagePrive getItemAtPosition(int pPosition)
    {
        return this.itemsMessagePrive.get(pPosition);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The two view types let the list recycle footer and message rows separately, so a convertView
     * always matches the type being bound. getViewTypeCount must stay 2.
     */
    private static final int TYPE_DATA = 0;
    private static final int TYPE_FOOTER = 1;

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null element is the footer marker.
        if(itemsMessagePrive.get(position) == null)
        {
            return TYPE_FOOTER;
        }

        return TYPE_DATA;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(i);
        switch (type)
        {
            case TYPE_DATA:

                boolean newWrapper = false;
                // A new row gets its WebView configured once: JavaScript enabled, the HTMLOUT
                // bridge added, scroll bars off and no caching.
                if (convertView == null)
                {
                    newWrapper = true;
                    convertView = inflater.inflate(R.layout.item_message_prive, parent, false);

                    this.wrapper = new MessageSujetWrapper(convertView);
                    convertView.setTag(R.id.KEYS_0, this.wrapper);

                    // The tag holds the bound position as a string. The bridge compares it with
                    // the position the page reports, so a recycled WebView ignores results from
                    // content it displayed earlier.
                    this.wrapper.getMessageSujetText().setTag("" + i);

                    this.wrapper.getMessageSujetText().getSettings().setJavaScriptEnabled(true);
                    this.wrapper.getMessageSujetText().addJavascriptInterface(new JavaScriptInterface(this.wrapper.getMessageSujetText()), "HTMLOUT");
                    this.wrapper.getMessageSujetText().setVerticalScrollBarEnabled(false);
                    this.wrapper.getMessageSujetText().setHorizontalScrollBarEnabled(false);

                    this.wrapper.getMessageSujetText().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    this.wrapper.getMessageSujetText().getSettings().setUserAgentString("ClubCara/1.0 (5) iPhone iPhone OS/6.1.3");
                }
                else
                {
                    this.wrapper = (MessageSujetWrapper) convertView.getTag(R.id.KEYS_0);
                    this.wrapper.getMessageSujetText().setTag("" + i);
                }

                // Detaching the client and stopping and clearing the previous load keeps the old
                // content's events from affecting the new bind.
                this.wrapper.getMessageSujetText().setWebViewClient(null);
                this.wrapper.getMessageSujetText().stopLoading();
                this.wrapper.getMessageSujetText().clearView();
                this.wrapper.getMessageSujetText().invalidate();

                MessagePrive privateMessage = this.itemsMessagePrive.get(i);

                // Seul le script qui porte ce nonce s'exécute : un script du message ne peut pas appeler HTMLOUT
                String nonce = Long.toHexString(random.nextLong());
                // The page reports its own position i and body height once loaded. The CSS caps
                // images at the row width, so they do not widen the measured page.
                String finalData = "<!DOCTYPE HTML><html>" +
                        "<head>" +
                        "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-" + nonce + "'\">" +
                        "<script nonce=\"" + nonce + "\">window.onload = function() { HTMLOUT.getContentHeight(" + i + ", document.body.clientHeight); };</script>" +
                        "<style type=\"text/css\">" +
                        ".quote {width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;color:#000;}" +
                        " body{word-break:break-word;color:#333333;font-size:13px;padding:0px;margin:0px}" +
                        " img {max-width:100%;height:auto;}" +
                        "</style>" +
                        "</head>" +
                        "<body>" + privateMessage.getMessageContent() + "</body></html>";

                // Hauteur déjà mesurée pour cette position
                int h = map.get(i);
                // With a known height, the row is sized to it plus 20 and link handling is
                // enabled. A fresh row without a measurement gets a 50 placeholder. A recycled row
                // without a measurement keeps its previous height until the callback arrives.
                if (h != 0)
                {
                    ViewGroup.LayoutParams layoutParams = wrapper.getMessageSujetText().getLayoutParams();
                    layoutParams.height = Utils.convertDpToPixel(h + 20, this.mContext);
                    wrapper.getMessageSujetText().setLayoutParams(layoutParams);
                    this.wrapper.getMessageSujetText().setWebViewClient(webClient);
                }
                else if (newWrapper)
                {
                    ViewGroup.LayoutParams layoutParams = wrapper.getMessageSujetText().getLayoutParams();
                    layoutParams.height = Utils.convertDpToPixel(50.0F, this.mContext);
                    wrapper.getMessageSujetText().setLayoutParams(layoutParams);
                }

                this.wrapper.getMessageSujetText().getSettings().setDefaultTextEncodingName("utf-8");
                if (Build.VERSION.SDK_INT >= 8)
                {
                    // Android's default charset is UTF-8, so these bytes match the charset
                    // declared in the MIME type.
                    String encodedHtml = Base64.encodeToString(finalData.getBytes(), Base64.DEFAULT);
                    this.wrapper.getMessageSujetText().loadData(encodedHtml, "text/html; charset=utf-8", "base64");
                }
                else
                {
                    this.wrapper.getMessageSujetText().loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + finalData, "text/html; chartset=UTF-8", null);
                }

                this.wrapper.getMessageSujetAuteurText().setTextColor(ColorManager.getColorStateList());
                this.wrapper.getMessageSujetAuteurText().setText(privateMessage.getAuthor());
                this.wrapper.getMessageSujetDateText().setText(privateMessage.getDateString(this.mContext, this.calendar));
                this.wrapper.getMessageSujetView().setBackgroundColor(ColorManager.getColor(0, mContext));

                // IMAGE
                this.wrapper.getMessageSujetView().initializeView(Utils.getUrlResizeDip(privateMessage.getAuthorIMG(), 48, 48, mContext));
                // Stores the position for onAvatarClick, which parses it back to find the message.
                this.wrapper.getMessageSujetView().setTag(R.id.KEYS_2, i + "");
                this.wrapper.getMessageSujetView().setOnClickListener(this.onAvatarClick);

                // Rows alternate backgrounds by position parity. When the footer occupies position
                // 0, the first message is at an odd position and gets forum_background_2.
                if (i % 2 == 1)
                {
                    this.wrapper.getSelView().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background_2));
                    this.wrapper.getMessageSujetText().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background_2));
                }
                else
                {
                    this.wrapper.getSelView().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background));
                    this.wrapper.getMessageSujetText().setBackgroundColor(mContext.getResources().getColor(R.color.forum_background));
                }
                break;

            case TYPE_FOOTER:

                if (convertView == null)
                {
                    convertView = inflater.inflate(R.layout.item_plus_com, null);

                    this.wrapperPlus = new FooterWrapper(convertView, mContext);
                    this.wrapperPlus.getPlusView().setText(R.string.more);

                    convertView.setTag(R.id.KEYS_1, this.wrapperPlus);
                }
                else
                {
                    this.wrapperPlus = (FooterWrapper) convertView.getTag(R.id.KEYS_1);
                }

                // Toggles between the "more" label and the progress view based on isLoading.
                if(isLoading)
                {
                    this.wrapperPlus.getPlusView().setVisibility(View.GONE);
                    this.wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
                }
                else
                {
                    this.wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
                    this.wrapperPlus.getLoadingView().setVisibility(View.GONE);
                }

                break;
        }

        return convertView;
    }

    /**
     * Opens the author's account screen, passing the pseudo of the message at the position read
     * from the clicked avatar's tag.
     */
    private View.OnClickListener onAvatarClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int i = Integer.parseInt((String) v.getTag(R.id.KEYS_2));
            mContext.startActivity(new Intent(mContext, ActivityCompte.class).putExtra("pseudo", itemsMessagePrive.get(i).getPseudo()));
        }
    };

    /**
     * Each WebView gets its own bridge, holding that view so the reported position can be checked
     * against the view's current tag.
     */
    private class JavaScriptInterface
    {
        private View view;

        public JavaScriptInterface(View pView)
        {
            this.view = pView;
        }

        @JavascriptInterface
        public void getContentHeight(String i, String value)
        {
            if (value != null && this.view.getTag().toString().equals(i))
            {
                final String p = i;
                final int v = Integer.parseInt(value);
                final int pos = Integer.parseInt(p);

                if (v != 0)
                {
                    if (mContext != null)
                    {
                        // La table des hauteurs n'est lue et écrite que sur le thread principal, comme dans getView
                        mContext.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // The first reported height for a position is kept. Later reports
                                // are ignored until the map is replaced.
                                if (map.get(pos) != 0)
                                {
                                    return;
                                }
                                map.put(pos, v);
                                // The tag is checked again because the row may have been rebound
                                // between posting this task and running it. The height is still
                                // stored for the original position either way.
                                if (view != null && view.getTag().toString().equals(p))
                                {
                                    ((WebView) view).setWebViewClient(webClient);
                                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                    // For example, a reported 300 becomes convertDpToPixel(320),
                                    // the same 20 margin that getView uses.
                                    layoutParams.height = Utils.convertDpToPixel(v + 20, mContext);
                                    view.setLayoutParams(layoutParams);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Consumes every navigation: shouldOverrideUrlLoading always returns true, so the WebView
     * never leaves the message content itself.
     */
    private WebViewClient webClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Ouvre le lien via l'intent de push correspondant
            Intent intent = GlobalClubDrawer.getPushIntent(url, mContext);
            if (intent != null)
            {
                try
                {
                    mContext.startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    // A missing target activity is logged and the tap is otherwise ignored.
                    ex.printStackTrace();
                }

                return true;
            }

            // URLs for which no intent is built are also consumed, so tapping them does nothing.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String pUrl)
        {
        }
    };
}
