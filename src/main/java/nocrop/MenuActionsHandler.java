/*
 * Carries out the app's menu actions: a feedback e-mail, sharing, opening the web page, opening
 * the store listing, choosing the save format, and confirming exit on back press. Each action
 * receives the Activity or Context it needs on every call. The editor supplies the loaded and
 * saved state, and the analytics object records most actions as events. The IS_PAID flag picks
 * which store package is opened and tags the feedback mail as PRO or FREE.
 */
package nocrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import co.bribetix.nocropforwhatsapp.R;

import externalservices.AnalyticsApplication;

import java.util.Locale;

///menu options
public class MenuActionsHandler {
	private EditorHelper editor;
	private AnalyticsApplication analytics;
	/**
	 * Set once by the constructor; chooses between the two store ids below and the PRO or FREE tag
	 * in feedback.
	 */
	private final boolean IS_PAID;//different package
	
	private static final String FREE_VERSION = "co.example.nocropforwhatsapp";	
    private static final String PAID_VERSION = "co.example.nocropforwhatsappadsfree";
    
	public MenuActionsHandler(EditorHelper editor, AnalyticsApplication analytics, boolean isPaid){
		this.editor = editor;
		this.analytics = analytics;
		this.IS_PAID = isPaid;
	}
    
    public void sendFeedBack(Activity activity) {
    	Intent i = new Intent(Intent.ACTION_SEND);
    	// The message/rfc822 type asks for apps that handle e-mail messages.
    	i.setType("message/rfc822");
    	i.putExtra(Intent.EXTRA_EMAIL  , new String[]{activity.getResources().getString(R.string.f_email)});
    	i.putExtra(Intent.EXTRA_SUBJECT, "Feedback - " + activity.getResources().getString(R.string.f_appname));
    	// Stays Unknown when the package lookup throws NameNotFoundException, which is swallowed
    	// so the mail can still be sent.
    	String appInfo = "Unknown";
    	try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appInfo = "App version: " + pInfo.versionName + " ("+pInfo.versionCode+")";
		} catch (PackageManager.NameNotFoundException e) {}

    	// The value labeled Android version is the OS release of the device.
    	i.putExtra(Intent.EXTRA_TEXT   , appInfo + "\nAndroid version: " +
                Build.VERSION.RELEASE +
                (IS_PAID ? "(PRO)" : "(FREE)") +
    			"\nPackage: " +
    				activity.getApplication().getApplicationInfo().packageName +
    			"\nMy language: " +
    				Locale.getDefault().getLanguage() +
    			"\n\n(write your comments here)"
    			);
    	try {
    	    // A chooser lets the user pick the mail app; if starting it throws
    	    // ActivityNotFoundException, a toast is shown instead.
    	    activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.send_mail)));
    	} catch (android.content.ActivityNotFoundException ex) {
    	    Toast.makeText(activity, activity.getResources().getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
    	}	
    }
    
    public void shareApp(Activity activity) {
    	analytics.sendAnalyticsEvent("CRM", "Share");

		Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    // The share text always points at the free package's store page after a localized lead-in,
	    // whatever IS_PAID holds.
	    sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_checkout)+": https://play.google.com/store/apps/details?id=co.example.nocropforwhatsapp");
	    sendIntent.setType("text/plain");
	    activity.startActivity(sendIntent);
    }
    public void aboutUs(Activity activity) {
    	analytics.sendAnalyticsEvent("CRM", "Website");

		// The page address comes from a string resource and opens in whatever app handles
		// ACTION_VIEW for it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.f_web_page)));
	    activity.startActivity(browserIntent);
    }
    
	public void onBackPressed(final Activity activity) {
		// Only a loaded image that has not been saved triggers the confirmation; otherwise the
		// activity finishes at once.
		if(editor.hasLoadedImage() && !editor.hasSavedImage()){
    		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    		alert.setTitle(activity.getResources().getString(R.string.do_u_want_exit));

    		alert.setPositiveButton(activity.getResources().getString(R.string.exit),
    		  new DialogInterface.OnClickListener() {
    			  public void onClick(DialogInterface dialog, int whichButton) {
                      analytics.sendAnalyticsEvent("Exit", "Not saved");
                      activity.finish();
    			  	}
    			});
    		// Cancel leaves the activity open; the dialog just closes.
    		alert.setNegativeButton(activity.getResources().getString(R.string.cancel),
    		  new DialogInterface.OnClickListener() {
    			  public void onClick(DialogInterface dialog, int whichButton) {
    				  //nothing to do, I'm not exiting
    			  }
    			});
    		alert.show();
    	}else{//finish the app
                // This branch runs when nothing is loaded or the image is saved, so exactly one
                // event is sent before finishing. A saved image is checked first and wins over the
                // not-loaded case.
                if(editor.hasSavedImage()){
                    analytics.sendAnalyticsEvent("Exit", "Saved");
                }else if(!editor.hasLoadedImage()){
                    analytics.sendAnalyticsEvent("Exit", "Not loaded");
                }
    			activity.finish();
    	}
	}

    public void goToStore(Context context){
    	// Paid builds report Remove Ads and free builds Rate App, matching the package opened
    	// below.
    	analytics.sendAnalyticsEvent("CRM", (IS_PAID ? "Remove Ads" : "Rate App"));
    	Intent link = new Intent(Intent.ACTION_VIEW);
		// The market scheme opens the store app directly. Without a handler, startActivity throws
		// ActivityNotFoundException, and a toast says so instead of crashing.
		link.setData(Uri.parse("market://details?id="+(IS_PAID ?
				PAID_VERSION : FREE_VERSION)));
		try {
			context.startActivity(link);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, context.getResources().getString(R.string.no_store_installed), Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * The editor parameter shadows the field, so the chosen format goes to the editor the caller
     * passes in.
     */
    public void imageFormat(Context context, final EditorHelper editor){
    	AlertDialog.Builder alert = new AlertDialog.Builder(context);
    	alert.setTitle(context.getResources().getString(R.string.image_format));

    	// JPEG sits on the positive button and PNG on the negative one; closing the dialog any
    	// other way leaves the saving format unchanged.
    	alert.setPositiveButton("JPEG", new DialogInterface.OnClickListener() {
    		  public void onClick(DialogInterface dialog, int whichButton) {
    			editor.setSavingFormat(Bitmap.CompressFormat.JPEG);
    		  }
    		});
    	alert.setNegativeButton("PNG", new DialogInterface.OnClickListener() {
    		  public void onClick(DialogInterface dialog, int whichButton) {
    			  editor.setSavingFormat(Bitmap.CompressFormat.PNG);
    		  }
    		});
    	alert.show();
    }
}
