/*
 * Base activity for wizard screens, giving subclasses helpers for row-style buttons, footer links,
 * a fading enable and disable toggle, and a simple alert. onCreate must run first: it removes the
 * title bar and loads the two fade animations that switchVisibility uses. Buttons set up by
 * initButton route clicks to onClick, which is empty here.
 */
package com.si.sk.ime.server.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.si.sk.ime.server.CLog;
import com.sk.ime.wearable.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseWizardActivity extends Activity implements View.OnClickListener {
	
	private ProgressDialog progressDialog;
	private static final String TAG = BaseWizardActivity.class.getSimpleName();
    private Animation fadeOut;
	private Animation fadeIn;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before the subclass sets its content view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// setFillAfter keeps the view at the animation's final opacity once it ends.
		fadeOut.setFillAfter(true);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeIn.setFillAfter(true);

	}
	
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Turns three phrases taken from string resources into links inside one TextView.
	 */
	protected void initFooter(TextView qstartVideoLinkView) {

		// Every match is accepted.
		Linkify.MatchFilter match = new Linkify.MatchFilter(){
			@Override
			public final boolean acceptMatch(CharSequence s,int start,int end){
				return true;
			}};

		// Linkify prepends this scheme to a link that lacks it.
		String schemes = "http://";


		// The link target ignores the matched text and always comes from a string resource.
		Linkify.TransformFilter transform = new Linkify.TransformFilter(){
			@Override
			public final String transformUrl(Matcher matcher,String url){
				return getString(R.string.how_to_video_link);
			}};

		// The phrase text is compiled as a regular expression, so regex characters in it are not
		// matched literally.
		Pattern pattern = Pattern.compile(getString(R.string.QuickStartVideo));
		Linkify.addLinks(qstartVideoLinkView, pattern, schemes, match, transform);

		transform = new Linkify.TransformFilter() {

            public final String transformUrl(final Matcher match, String url) {
                return getString(R.string.user_guide_link);
            }
        };
        pattern = Pattern.compile(getString(R.string.UserGuide));
        Linkify.addLinks(qstartVideoLinkView, pattern, schemes,
                match,
                transform);

		transform = new Linkify.TransformFilter() {

			public final String transformUrl(final Matcher match, String url) {
				return getString(R.string.faq_link);
			}
		};
		pattern = Pattern.compile(getString(R.string.faq));
		Linkify.addLinks(qstartVideoLinkView, pattern, schemes,
				match,
				transform);
	}
	
	
	/**
	 * Shows or hides the rightButtonImageContainer inside view; INVISIBLE keeps its layout space,
	 * and a null view is ignored.
	 */
	protected void switchCheck(View view,boolean check) {

		if (check) {
			if (view != null) {
				view.findViewById(R.id.rightButtonImageContainer).setVisibility(
						View.VISIBLE);
			}
		}
		else{
			if (view!=null)
				view.findViewById(R.id.rightButtonImageContainer).setVisibility(
						View.INVISIBLE);
		}

	}

	protected void switchVisibility(View v, boolean enab){

		// The enabled state records whether v is shown, so a request that matches it returns early
		// and no animation replays.
		if((v.isEnabled() && enab) || (!v.isEnabled() && !enab)){
			return;
		}

		if(enab){
			v.startAnimation(fadeIn);
		}
		else{
			v.startAnimation(fadeOut);
		}
		v.setEnabled(enab);

	}

	
	/**
	 * filename is used as the dialog's message text; Ok only dismisses the dialog.
	 */
	public void showMessage(String title, String filename, boolean cancel) {

		try
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(filename)
					.setCancelable(cancel)
					.setTitle(title)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.dismiss();
							}
							catch(Exception e)
							{
								CLog.d("debug.exception", "71 Message = " + e.getMessage());
							}
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		}
		catch(Exception e)
		{
			CLog.e(TAG, e.toString());
			CLog.d("debug.exception", "72 Message = " + e.getMessage());
		}
	}
	
	/**
	 * Fills a button row with icon, title and subtitle; active turns the subtitle a fixed colour.
	 */
	protected void initButton(View v,int iconResourceId,
			String title,
			String view,boolean active) {
		
		ImageView iv;
		TextView tv;
		
		iv = (ImageView)v.findViewById(R.id.leftButtonText);
		iv.setImageResource(iconResourceId);
		tv = (TextView)v.findViewById(R.id.topButtonText);
		tv.setText(title);
		TextView tbt = (TextView)v.findViewById(R.id.bottomButtonText);
		tbt.setText(view);
		if (active)
			tbt.setTextColor(Color.parseColor("#064464"));
		
		// Clicks go to this activity's onClick, which does nothing unless a subclass overrides it.
		v.setOnClickListener(this);
		
	}
	


	
}
