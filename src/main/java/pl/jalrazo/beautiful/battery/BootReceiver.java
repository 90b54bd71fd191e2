/*
 * Starts the Status service when a broadcast arrives, but only if the "auto_start" preference
 * (default on) and the "status_bar_icon" preference (default off) are both set.
 */
package pl.jalrazo.beautiful.battery;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean auto = settings.getBoolean("auto_start", true);
		boolean status_bar_icon = settings.getBoolean("status_bar_icon", false);

		// Both flags must be on; with the defaults, only enabling the icon is needed.
		if (auto && status_bar_icon) {
			ComponentName comp = new ComponentName(context.getPackageName(),
					Status.class.getName());
			context.startService(new Intent()
					.setComponent(comp));
		}
	}

}
