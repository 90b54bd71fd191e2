/*
 * Runs a second home-screen battery widget with the same flow as BatteryWidget, but it draws the
 * small plug icons. The provider starts the nested service on each update and stops it once no
 * instance of this widget is left. The service listens for battery-changed broadcasts and stores
 * the percent and plug state. After each change it rebuilds the views from those values and the
 * shared "battery_text" and "plugin_style" preferences. MainActivity restarts this service
 * whenever either preference changes, so the widget picks up the new setting.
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

public class BatteryWidget2 extends AppWidgetProvider{
	/**
	 * Charge images from empty to full; the index is the percent scaled to this length.
	 */
	static private int list[] = { R.drawable.b0, R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6,
			R.drawable.b7, R.drawable.b8 };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Starting an already running service only repeats onStart, which redraws the widget.
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// The service is stopped only once no instance of this widget remains; Android drops the
		// deleted ids before this call.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, BatteryWidget2.class)).length == 0)
			context.stopService(new Intent(context, UpdateService.class));
	}

	public static class UpdateService extends Service {

		/**
		 * A lazily created 1x1 alpha bitmap that stands in for "no plug" in the plug image view.
		 */
		static Bitmap empty = null;

		/**
		 * Percent of charge, derived in onReceive; starts at 0.
		 */
		int level = 0;
		int voltage = 0;
		/**
		 * The "plugged" extra as received, where 0 means no external power.
		 */
		int plugin = 0;

		RemoteViews updateViews = null;

		/**
		 * Registered in onStart and removed in onDestroy; each battery change updates the fields
		 * and then redraws.
		 */
		private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					// The percent, as MainActivity takes it: level 25 of scale 50 gives 50.
					level = (level * 100) / scale;
					voltage = intent.getIntExtra("voltage", 0);
					plugin = intent.getIntExtra("plugged", 0);

					onUpdate();
				}
			}
		};

		void onUpdate() {
			// The views come from buildUpdate, which also stores them in the field.
			RemoteViews updateViews = buildUpdate(UpdateService.this);
			ComponentName thisWidget = new ComponentName(UpdateService.this,
					BatteryWidget2.class);
			AppWidgetManager manager = AppWidgetManager
					.getInstance(UpdateService.this);
			// This replaces the views on every instance of BatteryWidget2, not on a single id.
			manager.updateAppWidget(thisWidget, updateViews);
			Log.i("Battery", "Update");
		}

		private PendingIntent getClickAction(Context context) {
			return PendingIntent.getActivity(context, 0, new Intent(context,
					MainActivity.class), 0);
		}

		@Override
		public void onStart(Intent intent, int startId) {
			// Because the broadcast is sticky, the current battery state reaches the receiver
			// right after registration.
			registerReceiver(mBatInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			onUpdate();
		}

		@Override
		public IBinder onBind(Intent intent) {
			// No binding interface; the service is only ever started.
			return null;
		}

		@Override
		public void onDestroy() {
			unregisterReceiver(mBatInfoReceiver);
		}

		public RemoteViews buildUpdate(Context context) {

			if (empty == null) {
				empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
			}

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean battery_text = prefs.getBoolean("battery_text", true);

			int view = R.layout.widget;
			// 1 picks the widget_usb_ac layout; 0, the default, keeps the plain one.
			int plugin_style = prefs.getInt("plugin_style", 0);
			if (plugin_style == 1) {
				view = R.layout.widget_usb_ac;
			}

			updateViews = new RemoteViews(context.getPackageName(), view);

			updateViews.setOnClickPendingIntent(R.id._battery,
					getClickAction(context));

			int len = list.length;
			// For example, 80 percent gives 0.8 * 9 = 7.2, which becomes 7, so b7 is shown; the
			// two checks keep the index within 0 to 8.
			int id = (int) (((float) level / 100) * len);

			if (id < 0)
				id = 0;
			if (id > len - 1)
				id = len - 1;
			
			updateViews.setImageViewResource(R.id._battery, list[id]);
			
			if (plugin != 0) {
				if(plugin_style==1){
					updateViews
					.setImageViewResource(
							R.id.plugin_img,
							plugin == BatteryManager.BATTERY_PLUGGED_USB ? R.drawable.usb_small
									: R.drawable.ac_small);
				}
				else{
					// The plain style shows a single small plug icon for any power source.
					updateViews.setImageViewResource(R.id.plugin_img,
							R.drawable.plugin_small);
				}
			} else {
				// Unplugged: the blank bitmap clears whatever plug icon was shown before.
				updateViews.setImageViewBitmap(R.id.plugin_img, empty);
			}

			// The "battery_text" default is true, so the percent shows until it is turned off.
			if (battery_text)
				updateViews.setTextViewText(R.id._level, level + "%");
			else
				updateViews.setTextViewText(R.id._level, "");

			return updateViews;
		}
	}
}
