/*
 * Shows the battery charge on a home-screen widget as one of nine images, with a plug icon and,
 * optionally, a percent text. The provider only starts or stops the nested service. The service
 * registers for battery-changed broadcasts and keeps the percent and plug state in its fields. On
 * each broadcast, and on each start, it rebuilds the views from those fields and the
 * "battery_text" and "plugin_style" preferences, then pushes them to every instance of this
 * widget.
 */
package pl.jalrazo.beautiful.battery;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

public class BatteryWidget extends AppWidgetProvider {
	/**
	 * Nine charge images, emptiest first; buildUpdate scales the percent to this length to pick
	 * one.
	 */
	static private int list[] = { R.drawable.b0, R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6,
			R.drawable.b7, R.drawable.b8 };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Every update request just starts the service again, and its onStart redraws the widget.
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// The service is stopped only once no instance of this widget remains; Android drops the
		// deleted ids before this call.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, BatteryWidget.class)).length == 0)
			context.stopService(new Intent(context, UpdateService.class));
	}

	public static class UpdateService extends Service {
		/**
		 * A 1x1 alpha-only bitmap, created on first use and shared by all service instances, used
		 * to blank the plug image.
		 */
		static Bitmap empty = null;
		/**
		 * Holds the charge as a percent once a broadcast has arrived, and 0 before that.
		 */
		int level = 0;
		int voltage = 0;
		int plugin = 0;

		RemoteViews updateViews = null;

		private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					// The percent, as MainActivity takes it: level 25 of scale 50 gives 50.
					level = (level * 100) / scale;
					voltage = intent.getIntExtra("voltage", 0);
					// The raw "plugged" extra: 0 when on battery, otherwise the power source code.
					plugin = intent.getIntExtra("plugged", 0);

					onUpdate();
				}
			}
		};

		/**
		 * The ComponentName form of updateAppWidget replaces the views of all ids of this provider
		 * at once.
		 */
		void onUpdate() {
			RemoteViews updateViews = buildUpdate(UpdateService.this);
			ComponentName thisWidget = new ComponentName(UpdateService.this,
					BatteryWidget.class);
			AppWidgetManager manager = AppWidgetManager
					.getInstance(UpdateService.this);
			manager.updateAppWidget(thisWidget, updateViews);
			Log.i("Battery", "Update");
		}

		private PendingIntent getClickAction(Context context) {
			// Tapping the battery image opens MainActivity; the request code and flags are both 0.
			return PendingIntent.getActivity(context, 0, new Intent(context,
					MainActivity.class), 0);
		}

		@Override
		public void onStart(Intent intent, int startId) {
			// Battery-changed is a sticky broadcast, so the receiver also gets the current state
			// soon after registering.
			registerReceiver(mBatInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			// Draws at once with the current fields, which are 0 until the first broadcast
			// arrives.
			onUpdate();
		}

		@Override
		public IBinder onBind(Intent intent) {
			// Started-only service; binding returns no interface.
			return null;
		}

		@Override
		public void onDestroy() {
			unregisterReceiver(mBatInfoReceiver);
		}

		public RemoteViews buildUpdate(Context context) {
			if(empty==null){
				empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean battery_text = prefs.getBoolean("battery_text", true);
			// A value of 1 selects the USB/AC layout and icons; any other value uses the plain
			// layout and the generic plug icon.
			int plugin_style = prefs.getInt("plugin_style", 0);

			int view = R.layout.widget;

			if (plugin_style == 1) {
				view = R.layout.widget_usb_ac;
			}

			updateViews = new RemoteViews(context.getPackageName(), view);

			updateViews.setOnClickPendingIntent(R.id._battery,
					getClickAction(context));

			int len = list.length;
			// The percent is scaled to the list: 50 gives 0.5 * 9 = 4.5, truncated to 4, so b4 is
			// shown; 100 gives 9, which is clamped to 8.
			int id = (int) (((float) level / 100) * len);

			if (id < 0)
				id = 0;
			if (id > len - 1)
				id = len - 1;

			updateViews.setImageViewResource(R.id._battery, list[id]);
			if (plugin != 0) {
				if (plugin_style == 1) {
					updateViews
							.setImageViewResource(
									R.id.plugin_img,
									plugin == BatteryManager.BATTERY_PLUGGED_USB ? R.drawable.usb
											: R.drawable.ac);
				} else {
					updateViews.setImageViewResource(R.id.plugin_img,
							R.drawable.plugin);
				}
			} else {
				// When not plugged in, the plug image is replaced by the blank bitmap.
				updateViews.setImageViewBitmap(R.id.plugin_img, empty);
			}

			if (battery_text)
				updateViews.setTextViewText(R.id._level, level + "%");
			else
				updateViews.setTextViewText(R.id._level, "");

			return updateViews;
		}
	}
}
