/*
 * Two static helpers: one cancels the app's notifications, the other shares a subject and text,
 * with an optional recipient, through a system chooser of apps that accept plain-text ACTION_SEND.
 */
package pl.jalrazo.beautiful.battery;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class Utils {
	static void updateIcon(Context ctx) {
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	static void sendContent(Activity context, String email, String subject, String text) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (email != null) {
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		}
		i.putExtra(Intent.EXTRA_TEXT, text);
		i.setType("text/plain");
		// The chooser has no title and lets the user pick the app each time.
		i = Intent.createChooser(i, null);
		context.startActivity(i);
	}
}
