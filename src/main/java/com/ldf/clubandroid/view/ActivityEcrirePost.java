/*
 * Composes and sends one forum post, whose kind is chosen by the "type_post" extra: a new topic, a
 * topic reply, a new private-message thread, a private-message reply or a blog note. onCreate
 * reads the kind and its parent object from the launching intent, shapes the form and registers a
 * receiver for the result broadcasts. The send button checks the fields and opens a confirmation
 * dialog, and sendConfirmation passes the text to the ConnexionManager post method for the kind.
 * The outcome comes back as a broadcast that shows a toast and, on success, closes the screen.
 * Pictures, smileys and links are appended to the body, and leaving with any text typed goes
 * through a close-confirmation dialog.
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
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ldf.clubandroid.dialog.DialogConfirm;
import com.ldf.clubandroid.dialog.DialogConfirmPostClose;
import com.ldf.clubandroid.dialog.DialogConfirmPostSend;
import com.ldf.clubandroid.dialog.DialogLinkFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.AmazonManager;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.HashMap;
import java.util.Map;

public class ActivityEcrirePost extends MasterApplication {
	/**
	 * Request codes that let onActivityResult tell a picture-picker result from a smiley-picker
	 * result.
	 */
	private static final int IMAGE_PICK = 123;
	private static final int SMILEY_PICK = 321;

	/**
	 * Post kinds, read from the "type_post" extra; a missing extra gives 0, so the screen acts as
	 * a new topic.
	 */
	public static final int TYPE_NOUVEAU_SUJET = 0;
	public static final int TYPE_REPONSE = 1;
	public static final int TYPE_NOUVEAU_MESSAGE_PRIVE = 2;
	public static final int TYPE_MESSAGE_PRIVE = 3;
	public static final int TYPE_BLOG = 4;
	/**
	 * Decides which parent field onCreate fills: parentSousCategorie for a new topic, parentSujet
	 * for a reply, destinataires for a new private thread, mpThread for a private reply, and none
	 * for a blog note.
	 */
	private int type;
	private SousCategorie parentSousCategorie;
	private Sujet parentSujet;
	private MPThread mpThread;
	private String destinataires;
	private EditText titreView;
	private EditText textView;
	private String tag;
	private String tagEnd;
	private String tagLevel;


	private void initActionBar(String title) {
		ActionBar bar = getSupportActionBar();
		bar.setTitle(title);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
	}

	private void initButtons() {
		findViewById(R.id.ecrire_post_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityEcrirePost.this, ActivitySelectPicture.class);
				ActivityEcrirePost.this.startActivityForResult(intent, IMAGE_PICK);
			}
		});
		findViewById(R.id.ecrire_post_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogLinkFragment dialog = DialogLinkFragment.newInstance();
				dialog.show(ActivityEcrirePost.this.getSupportFragmentManager(), "DialogLink");
			}
		});
		findViewById(R.id.ecrire_post_smiley).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityEcrirePost.this, ActivitySelectSmiley.class);
				ActivityEcrirePost.this.startActivityForResult(intent, SMILEY_PICK);
			}
		});
		findViewById(R.id.ecrire_post_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the raw text with the empty string, so a field holding only spaces
				// still counts as typed and triggers the confirmation.
				if(!"".equals(titreView.getText().toString()) || !"".equals(textView.getText().toString())) {
					DialogConfirm dialog = DialogConfirmPostClose.newInstance(ActivityEcrirePost.this);
					dialog.show(ActivityEcrirePost.this.getSupportFragmentManager(), "DialogPostClose");
				} else {
					ActivityEcrirePost.this.finish();
				}
			}
		});
		findViewById(R.id.ecrire_post_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The kinds with a visible title need both fields non-empty, compared untrimmed;
				// the reply kinds below need only the body, and they trim it first.
				if(type == TYPE_NOUVEAU_MESSAGE_PRIVE || type == TYPE_NOUVEAU_SUJET || type == TYPE_BLOG) {
					if("".equals(titreView.getText().toString()) || "".equals(textView.getText().toString())) {
						Toast.makeText(ActivityEcrirePost.this, R.string.postWriteErrorField, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if("".equals(textView.getText().toString().trim())) {
						Toast.makeText(ActivityEcrirePost.this, R.string.postWriteErrorEmpty, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The dialog receives the kind, and the send is completed later through
				// sendConfirmation.
				DialogConfirm dialog = DialogConfirmPostSend.newInstance(ActivityEcrirePost.this, type);
				dialog.show(ActivityEcrirePost.this.getSupportFragmentManager(), "DialogPostSend");
			}
		});



	}

	private void initViewColors() {
		// Recolours the bottom bar on each resume, so it follows the current value of colour 0.
		findViewById(R.id.ecrire_post_bar).setBackgroundColor(ColorManager.getColor(0, this));
	}

	/**
	 * Sends user tracking only when a user is connected and the TAG_AMAZON flag is on. A new topic
	 * takes the forum and category from parentSousCategorie, and every other kind takes them from
	 * parentSujet, so the matching field must be set for the kind passed in.
	 */
	public void amazonTag(String actionType, int type){
		if (ConnexionManager.isConnected() && Constant.TAG_AMAZON) {
			User user=ConnexionManager.getUser();
			int numberPost=user.getNbPost();
			int idUser=user.getIdUser();
			String nickname=user.getPseudoToUse();
			String email=user.getEncryptedEmail();
			String myHash=user.getHash();
			String forumId;
			String categoryId;
			// The ids differ in level: a new topic reports the sub-category's own id, while a
			// reply reports the id of its sub-category's parent category.
			if (type == TYPE_NOUVEAU_SUJET) {
				forumId = parentSousCategorie.getParentCategorie().getParentForum().getIdForum();
				categoryId = parentSousCategorie.getId();
			} else {
				forumId = parentSujet.getParentSousCategorie().getParentCategorie().getParentForum().getIdForum();
				categoryId = parentSujet.getParentSousCategorie().getParentCategorie().getId();
			}

			AmazonManager.sendUserTracking(forumId,
					categoryId, "topics",
					actionType, numberPost, idUser, nickname, email, myHash);
		}
	}

	/**
	 * Pushes one page tag per kind, then a Batch screen tag. sansSscat is true when the
	 * sub-category title differs from its category title. For category "Moteur" with sub-category
	 * "Diesel", the levels become "Moteur" and "Diesel"; when both are titled "Moteur", they
	 * become "Moteur" and "".
	 */
	synchronized public void manageTag() {
		switch (type) {
			case TYPE_NOUVEAU_SUJET : {
				if(parentSousCategorie != null) {
					boolean sansSscat = !(parentSousCategorie.getParentCategorie().getTitre().equals(parentSousCategorie.getTitre()));
					TagHelper.getInstance(this).pushATPage("", "Nouveau Sujet",
							"Forum " + parentSousCategorie.getParentCategorie().getParentForum().getTitre(),
							sansSscat ? parentSousCategorie.getParentCategorie().getTitre() : parentSousCategorie.getTitre(),
							sansSscat ? parentSousCategorie.getTitre() : "",
							"Nouveau sujet_" + parentSousCategorie.getTitre(),
							"", "", "");
				}
				break;
			}
			case TYPE_REPONSE : {
				// A reply whose topic has no sub-category pushes no page tag, because the chain of
				// titles cannot be built.
				if(parentSujet != null && parentSujet.getParentSousCategorie() != null) {
					boolean sansSscat = !(parentSujet.getParentSousCategorie().getParentCategorie().getTitre().equals(parentSujet.getParentSousCategorie().getTitre()));
					TagHelper.getInstance(this).pushATPage("", "Réponse",
							"Forum " + parentSujet.getParentSousCategorie().getParentCategorie().getParentForum().getTitre(),
							sansSscat ? parentSujet.getParentSousCategorie().getParentCategorie().getTitre() : parentSujet.getParentSousCategorie().getTitre(),
							sansSscat ? parentSujet.getParentSousCategorie().getTitre() : "",
							"Réponse_" + parentSujet.getTitre(),
							"", "", "");
				}
				break;
			}
			case TYPE_NOUVEAU_MESSAGE_PRIVE :
			case TYPE_MESSAGE_PRIVE : {
				TagHelper.getInstance(this).pushATPage("", "Messages", "Messages", "", "", "Nouveau Message", "", "", "");
				break;
			}
		}
		// Runs for every kind, including the blog note, which has no page tag of its own.
		BatchHelper.tagScreen(BatchConstant.TAG_ECRIRE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked item's "data" extra is appended at the end of the body with no separator; a
		// missing extra or an absent body view leaves the text as it is.
		if(requestCode == IMAGE_PICK && resultCode == RESULT_OK) {
			String ret = data.getStringExtra("data");
			if(ret != null && textView != null) {
					textView.append("" + ret);
			}
		}
		if(requestCode == SMILEY_PICK && resultCode == RESULT_OK) {
			String ret = data.getStringExtra("data");
			if(ret != null && textView != null) {
				textView.append("" + ret);
			}
		}
		// Passed on to the superclass as well, so results meant for other handlers still reach
		// them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when both fields are exactly empty; otherwise the close-confirmation
		// dialog decides.
		if("".equals(titreView.getText().toString()) && "".equals(textView.getText().toString())) {
			super.onBackPressed();
		} else {
			DialogConfirm dialog = DialogConfirmPostClose.newInstance(ActivityEcrirePost.this);
			dialog.show(ActivityEcrirePost.this.getSupportFragmentManager(), "DialogPostClose");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When rebuilt from saved state, for example after a configuration change, the screen
		// closes instead of rebuilding. Its views, parent objects and receiver are then never set
		// up, and no draft is restored.
		if(savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.act_ecrire_post);

			type = getIntent().getIntExtra("type_post", 0);
			// The "text_post" prefill goes into the title for a new topic and into the body for
			// the two reply kinds; a new private thread and a blog note ignore it.
			String textPost = getIntent().getStringExtra("text_post");
			tag = getIntent().getStringExtra("tag_post");
			tagEnd = getIntent().getStringExtra("tag_post_end");
			tagLevel = getIntent().getStringExtra("tag_level_post");

			titreView = (EditText) findViewById(R.id.ecrire_post_titre);
			textView = (EditText) findViewById(R.id.ecrire_post_text);
			String title = "";
			if(type == TYPE_NOUVEAU_SUJET) {
				parentSousCategorie = (SousCategorie) getIntent().getSerializableExtra("parent_post");
				titreView.setText(textPost == null ? "" : textPost);
				titreView.setVisibility(View.VISIBLE);
				title = getString(R.string.messageHeaderTopic);
			} else if(type == TYPE_REPONSE) {
			    textView.setText(textPost == null ? "" : textPost);
				parentSujet = (Sujet) getIntent().getSerializableExtra("parent_post");
				titreView.setVisibility(View.GONE);
				// A reply needs a Sujet in "parent_post", since its title is read here at once.
				title = getString(R.string.messageHeaderAnswerTo) + parentSujet.getTitre();
			} else if(type == TYPE_NOUVEAU_MESSAGE_PRIVE) {
				// The recipients arrive as a String carried in the serializable "parent_post"
				// extra.
				destinataires = (String) getIntent().getSerializableExtra("parent_post");
				titreView.setVisibility(View.VISIBLE);
				title = getString(R.string.messageHeaderPublic);
			} else if(type == TYPE_MESSAGE_PRIVE) {
				textView.setText(textPost == null ? "" : textPost);
				mpThread = (MPThread) getIntent().getSerializableExtra("parent_post");
				titreView.setVisibility(View.GONE);
				title = getString(R.string.messageHeaderPrivate);
			} else if (type == TYPE_BLOG) {
				titreView.setVisibility(View.VISIBLE);
				title = getString(R.string.messageHeaderNote);
			}

			// Puts the cursor after any prefilled body text, so typing and later appends continue
			// from the end.
			textView.setSelection(textView.getText().length());

			// One receiver covers the ok and err outcome of each of the five kinds, plus link
			// insertion from the link dialog.
			IntentFilter intf = new IntentFilter("clubcara-postmessage-ok");
			intf.addAction("clubcara-postmessage-err");
			intf.addAction("clubcara-posttopic-ok");
			intf.addAction("clubcara-posttopic-err");
			intf.addAction("clubcara-postmessageprive-ok");
			intf.addAction("clubcara-postmessageprive-err");
			intf.addAction("clubcara-postmpthread-ok");
			intf.addAction("clubcara-postmpthread-err");
			intf.addAction("clubcara-postnoteblog-ok");
			intf.addAction("clubcara-postnoteblog-err");
			intf.addAction("clubcara-link_add");
			intf.addAction("post_sent");
			registerReceiver(broadCastReceiver, intf);

			initActionBar(title);
			initButtons();
			
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped because a screen that finished early in onCreate never registered the
			// receiver, and unregistering it then throws.
			unregisterReceiver(broadCastReceiver);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar Up button follows the same leave-or-confirm rule as the back key.
		if(item.getItemId() == android.R.id.home) {
			// App icon in action bar clicked; goto parent activity.
			if("".equals(titreView.getText().toString()) && "".equals(textView.getText().toString())) {
				finish();
			} else {
				DialogConfirm dialog = DialogConfirmPostClose.newInstance(ActivityEcrirePost.this);
				dialog.show(ActivityEcrirePost.this.getSupportFragmentManager(), "DialogPostClose");
			}

			return true;
		}
		// Every menu item is reported as handled, whether or not it is Up.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tagging and theming run on each resume, so returning from a picker tags the screen
		// again.
		manageTag();
		getSupportActionBar().setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		// Status-bar colouring needs Lollipop or later; older versions keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
		initViewColors();

	}

	/**
	 * Reads both fields as they are at the moment of the call and starts the request for the
	 * current kind. Success or failure is reported later by a broadcast handled in
	 * broadCastReceiver. A new topic needs parentSousCategorie and a reply needs parentSujet,
	 * which onCreate fills from the intent.
	 */
	public void sendConfirmation() {
		if(type == TYPE_NOUVEAU_SUJET) {
			ConnexionManager.getInstance(this).postNewTopic(parentSousCategorie, titreView.getText().toString(), textView.getText().toString());

			Bundle info = new Bundle();
			info.putString("idCat", parentSousCategorie.getId());
			info.putString("idForum", parentSousCategorie.getParentCategorie().getParentForum().getId());

			amazonTag("post", TYPE_NOUVEAU_SUJET);
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Forum", "Envoyer_Nouveau_Sujet");
		} else if(type == TYPE_REPONSE) {
			ConnexionManager.getInstance(this).postMessageSujet(parentSujet, textView.getText().toString());

			Bundle info = new Bundle();
			// A topic without a sub-category skips the id lookups, which would otherwise follow a
			// null parent.
			if(parentSujet.getParentSousCategorie() != null) {
			info.putString("idCat", parentSujet.getParentSousCategorie().getParentCategorie().getId());
			info.putString("idForum", parentSujet.getParentSousCategorie().getParentCategorie().getParentForum().getId());
			}

			amazonTag("post", TYPE_REPONSE);
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Forum", "Envoyer_Message");
		} else if(type == TYPE_MESSAGE_PRIVE) {
			ConnexionManager.getInstance(this).postMessagePrive(mpThread, textView.getText().toString());
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("MP", "Envoyer_Message");
		} else if(type == TYPE_NOUVEAU_MESSAGE_PRIVE) {
			ConnexionManager.getInstance(this).postNewMessagePriveThread(destinataires, titreView.getText().toString(), textView.getText().toString());
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("MP", "Envoyer_Nouveau_Message");
		} else if (type == TYPE_BLOG) {
			ConnexionManager.getInstance(this).postNewNoteBlog(titreView.getText().toString(), textView.getText().toString());
			TagHelper.getInstance(ActivityEcrirePost.this).pushATClic("Compte", "Envoyer_Nouveau_Article");
		}
	}

	/**
	 * The ok actions show a toast and close the screen. The err actions only show a toast, so the
	 * typed text stays for another try.
	 */
	public BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("clubcara-postmpthread-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
				ActivityEcrirePost.this.finish();
			} else if("clubcara-postmpthread-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
			} else if("clubcara-postnoteblog-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageNoteSend, Toast.LENGTH_SHORT).show();
				ActivityEcrirePost.this.finish();
			} else if("clubcara-postnoteblog-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageNoteError, Toast.LENGTH_SHORT).show();
			} else if("clubcara-postmessageprive-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
				ActivityEcrirePost.this.finish();
			} else if("clubcara-postmessageprive-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
			} else if("clubcara-postmessage-ok".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleSend, Toast.LENGTH_SHORT).show();
				ActivityEcrirePost.this.finish();
			} else if("clubcara-postmessage-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageSimpleError, Toast.LENGTH_SHORT).show();
			} else if("clubcara-posttopic-ok".equals(intent.getAction())) {

				Toast.makeText(context, R.string.messageTopicSend, Toast.LENGTH_SHORT).show();
				Map<String, String> infos = new HashMap<>();
				infos.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_CONTENU_ACTION_CREATE_POST);
				// Reads the forum, category and sub-category titles from parentSousCategorie,
				// which only a new-topic screen fills.
				infos.put(BatchConstant.EVENT_KEY_FORUM, parentSousCategorie.getParentCategorie().getParentForum().getTitre());
				infos.put(BatchConstant.EVENT_KEY_CATEGORY, parentSousCategorie.getParentCategorie().getTitre());
				infos.put(BatchConstant.EVENT_KEY_SUB_CATEGORY, parentSousCategorie.getTitre());
				BatchHelper.tagEvent(BatchConstant.EVENT_CONTENU, infos);

				ActivityEcrirePost.this.finish();
				// Sent after finish(), which only schedules the close, so the refresh broadcast
				// still goes out from this still-living activity.
				ActivityEcrirePost.this.sendBroadcast(new Intent("clubcara-need-message-sujet-refresh"));
			} else if("clubcara-posttopic-err".equals(intent.getAction())) {
				Toast.makeText(context, R.string.messageTopicError, Toast.LENGTH_SHORT).show();
			} else if("clubcara-link_add".equals(intent.getAction()) && textView != null) {
				textView.append("" + intent.getStringExtra("texte_link"));
			}
		}
	};

}
