/*
 * Collects the menu and navigation actions of the editor screen, each as a method that an activity
 * calls with itself as context. Most of them build an Intent for a feedback e-mail, a plain-text
 * share, a web page or a store listing, then start it. Where a missing handler is caught, a toast
 * explains it. Back handling and image-format choice use AlertDialogs and read or write state on
 * an EditorHelper. isAppInstalled is a static lookup against the PackageManager.
 */
package co.bribetix.nocrop;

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
import nocrop.EditorHelper;

import java.util.Locale;

public class MenuActionsHandler {
	
	private EditorHelper editor;
    private static final String FREE_VERSION = "co.bribetix.nocropforwhatsapp";
    private static final String FULL_STORIES_PACKAGE = "co.bribetix.nocropstories";
	public MenuActionsHandler(EditorHelper editor, boolean fullVersion){
		this.editor=editor;
	}
	

	public void sendFeedBack(Activity activity) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses; here it holds a single one, read from
		// resources.
		emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] {activity.getResources().getString(R.string.f_email)});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - "+activity.getResources().getString(R.string.f_appname));
		// Stays "Unknown" if the app's own package cannot be found. Otherwise it becomes, for
		// example, "App version: 1.2 (5)", built from versionName and versionCode.
		String appVersion = "Unknown";
	    try {
	        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	        appVersion = "App version: " + pInfo.versionName + " (" + String.valueOf(pInfo.versionCode) + ")";
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
		String body = appVersion;
		// This reports the device's Android release.
		body +=  "\nAndroid version: " +Build.VERSION.RELEASE; 
		body +=  "\nPackage: " + activity.getApplication().getApplicationInfo().packageName; 
		body +=  "\nMy language: " + Locale.getDefault().getLanguage();
		body +=  "\n\n(write your comments here)";
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			// The chooser lets the user pick a mail client. If starting it throws
			// ActivityNotFoundException, a toast is shown instead.
			activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.send_mail)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, activity.getResources().getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void shareApp(Activity activity) {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String checkout = activity.getResources().getString(R.string.share_checkout);
        intent.putExtra(Intent.EXTRA_TEXT, checkout+": https://play.google.com/store/apps/details?id=co.bribetix.nocropforwhatsapp");
        intent.setType("text/plain");
        activity.startActivity(intent);
	}

	public void aboutUs(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.f_web_page))));	
	}

	public void onBackPressed(final Activity activity) {
		// Confirmation is asked only when an image is loaded but not yet saved; in every other
		// case the activity finishes at once.
		if(editor.hasLoadedImage() && !editor.hasSavedImage()){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getResources().getString(R.string.do_u_want_exit));
			builder.setPositiveButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();						
				}
			});
			
			// Cancel only lets the dialog close itself, leaving the activity open.
			builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.show();
		}
		else{
			activity.finish();
		}	
	}

	public void goToStore(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The market scheme needs a store app to resolve; with none, a toast says so.
		i.setData(Uri.parse("market://details?id="+FREE_VERSION));
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, context.getResources().getString(R.string.no_store_installed), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * The editor parameter shadows the field, so the format goes to whichever helper the caller
	 * passes.
	 */
	public void imageFormat(Context context, final EditorHelper editor){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.image_format));
		// The positive button picks JPEG and the negative one picks PNG. Dismissing the dialog any
		// other way leaves the editor's current format unchanged.
		builder.setPositiveButton("JPEG", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.setSavingFormat(Bitmap.CompressFormat.JPEG);
			}
		});
		builder.setNegativeButton("PNG", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.setSavingFormat(Bitmap.CompressFormat.PNG);
			}
		});
		builder.show();
	}

	public void openPrivacyPolicyLink(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.f_privacy_policy))));	
	}
	
	/**
	 * Returns true whenever the PackageManager resolves the package name. The GET_ACTIVITIES flag
	 * only requests extra detail that is discarded here.
	 */
	public static boolean isAppInstalled(Activity activity, String packageName){
        PackageManager pm = activity.getPackageManager();
        try {
             pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
             return true;
        } catch (PackageManager.NameNotFoundException e) {
             return false;
        }
	}

}
