/*
 * Shows the forum's smileys in a three-column HTML table inside a WebView and returns the BBCode
 * of the tapped one to the calling activity. onCreate registers a receiver for the two smiley
 * broadcasts and then starts the request. On the success broadcast the receiver reads the list
 * from ForumManager and initView builds the page. A tap on a cell is caught by the WebViewClient,
 * which recovers the code from the URL and hands it to sendResult. The receiver is unregistered in
 * onDestroy.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.Smiley;
import com.ldf.forummodule.manager.ForumManager;

import java.util.List;

public class ActivitySelectSmiley extends MasterApplication
{

	/* CONSTANTES */
	/////////////////////////////////////////////////////////
	// Nombre d'emoticones par ligne
	private static final int NOMBRE_PAR_COLONNE = 3;
	
	// HTML
	private static final String START = "<html><head><style>table tr {height:75px;} table tr td .helper{display: inline-block; height: 100%; vertical-align: middle;}table tr td{vertical-align:middle; text-align:center; width:33%; border:1px solid black; height:75px; position:relative;} table tr td a{height:75px; display:block; width:100%; line-height:75px; text-align:center; padding:0; margin:0; font-size:0; color:#FFF;} table tr td img{max-width:100%; max-height:100%; vertical-align: middle;} table {border: 1px solid black;} body{padding:0; margin:0;}</style></head><body><table width=\"100%\">";
	/**
	 * Template filled once per smiley; the href carries the BBCode, so a tap hands the code back
	 * as the URL being loaded.
	 */
	private static final String IMG = "<a href=\"__BBCODE__\"><span class=\"helper\"></span><img src=\"__IMG_SOURCE__\" /></a>";
	private static final String END = "</table></body></html>";
	
	/* ATTRIBUTES */
	/////////////////////////////////////////////////////////
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The broadcast carries no smileys itself; on success the list is read back from the
			// ForumManager singleton.
			if (intent.getAction().equals("clubcara-smilies_ok"))
			{
				List<Smiley> smilies = ForumManager.getInstance(ctx).getListSmilies();
				initView(smilies);
			}
			else if (intent.getAction().equals("clubcara-smilies_err"))
			{
				Toast.makeText(ctx, R.string.smileyGetterError, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/* Initalization methods */
	/////////////////////////////////////////////////////////
	/**
	 * Initialize action bar
	 */
	private void initActionBar() {
		// Set action bar
		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.smileyGetterTitle);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
		ab.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
	}
	
	/**
	 * Initialize view
	 * @param list : list to init view
	 */
	private void initView(List<Smiley> list) {
		WebView webView = (WebView) findViewById(R.id.webViewSmilies);
		
		// Generate HTML
		int nombreDeLigne = (list.size() + 2) / NOMBRE_PAR_COLONNE;
		String lignes = "";
		for (int a=0; a<nombreDeLigne; a++) {
			lignes += "<tr>";
			int b=0;
			while (b < NOMBRE_PAR_COLONNE) {
				// Stops the last, partial row at the end of the list: with 7 smileys, row 2 fills
				// index 6 and breaks at index 7.
				if (a * NOMBRE_PAR_COLONNE + b >= list.size())
				{
					break;
				}
				// Get smiley
				lignes += "<td>";
				lignes += IMG.replace("__BBCODE__", list.get(a * NOMBRE_PAR_COLONNE + b).getCodeBB())
							.replace("__IMG_SOURCE__", list.get(a * NOMBRE_PAR_COLONNE + b).getUrlImg());
				lignes += "</td>";
				b++;
			}
			lignes += "</tr>";
		}
		
		// display html
		String html = START + lignes + END;
		webView.setWebViewClient(new WebViewClient() {
			
			/**
			 * Listener for overrideUrlLoading
			 * @param view : webview
			 * @param url : url event
			 * @return true
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				sendResult(" " + url.split("file:///android_asset/")[1] + " ");
				finish();
				// Returning true keeps the WebView from trying to load the resolved URL.
				return true;
			}
		});
		// This base URL is the prefix the click handler splits on; changing one requires changing
		// the other.
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",	"utf-8", null);
	}
	
	/* Activity methods */
	/////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance closes at once instead of rebuilding the page.
		if (savedInstanceState != null)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.act_select_smilies);		
		
		// Listen for the smilies request result
		IntentFilter filter = new IntentFilter("clubcara-smilies_ok");
		filter.addAction("clubcara-smilies_err");
		registerReceiver(receiver, filter);
		
		initActionBar();
		
		// launch request smiley
		ForumManager.getInstance(this).launchSmiliesRequest();
	}
	
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, as when onCreate finished early on a restored instance.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) { e.printStackTrace(); }
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Send result to the calling activity
	 * @param smiley : smiley user select
	 */
	public void sendResult(String smiley) {
		Intent i = new Intent();
		// The caller reads the chosen code under the key "data".
		i.putExtra("data", smiley);
		setResult(RESULT_OK, i);
		finish();
	}
}
