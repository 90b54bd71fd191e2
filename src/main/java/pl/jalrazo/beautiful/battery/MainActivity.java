/*
 * Screen that shows live battery details and edits the widget settings. A battery-changed
 * receiver, registered in onCreate and removed in onDestroy, fills six text views: percent, status
 * with power source, temperature in Celsius and Fahrenheit, voltage, technology and health. Two
 * check boxes write "battery_text" and "plugin_style" to the default shared preferences, then
 * start both widget services so the widgets redraw. A button opens StatusPreference, and the
 * Status service is started when "status_bar_icon" is set. An ad view is loaded in onCreate and
 * follows the activity's resume, pause and destroy calls.
 */
package pl.jalrazo.beautiful.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

	/**
	 * Points to the running instance from onCreate onward.
	 */
	public static MainActivity BATTERY = null;

	/**
	 * One static filter, shared by all instances, that passes only battery-changed intents.
	 */
	static IntentFilter BATTERY_FILTER = new IntentFilter(
			Intent.ACTION_BATTERY_CHANGED);
	
	AdView admob;

	int level = 0;
	int status = 0;
	int temp = 0;
	int volt = 0;
	String technology = "";

	TextView battery_level = null;
	TextView battery_voltage = null;
	TextView battery_temperature = null;
	TextView battery_technology = null;
	TextView battery_health = null;
	TextView battery_status = null;

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can set the text
	 * views directly.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Integer percent, truncated: level 25 of scale 50 gives 50, and 2 of 3 gives 66.
				level = (level * 100) / scale;

				battery_level.setText(level + "%");

				status = intent.getIntExtra("status", 0);
				String str = "";
				// A status code not listed here leaves the text empty.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					str = getString(R.string.charging);
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					str = getString(R.string.discharging);
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					str = getString(R.string.full);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					str = getString(R.string.notcharging);
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					str = getString(R.string.unknow);
					break;
				}

				int plugin = intent.getIntExtra("plugged", 0);

				// The plug value is a bit set: AC is 1, USB is 2 and both is 3; any other value
				// adds nothing.
				switch (plugin) {
				case 0:
					break;
				case BatteryManager.BATTERY_PLUGGED_AC:
					str += getString(R.string.ac);
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					str += getString(R.string.usb);
					break;
				case BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB:
					str += getString(R.string.ac_usb);
					break;
				}
				battery_status.setText(str);

				temp = intent.getIntExtra("temperature", 0);

				// Temperature arrives in tenths of a degree Celsius, so 253 becomes ti 25 and
				// "25.3"; below zero the sign goes in front, so -5 gives "-0.5".
				int ti = Math.abs(temp) / 10;
				String ct = (temp < 0 ? "-" : "") + Integer.toString(ti) + "." + (Math.abs(temp) - ti * 10);

				// Fahrenheit in hundredths is 18 * temp + 3200, since F = C * 1.8 + 32. For 253:
				// 7754, so ti 77, fd 54, and "77.54".
				int tf = 18 * temp + 3200;
				ti = Math.abs(tf) / 100;
				// two decimal digits of the Fahrenheit value, zero-padded
				int fd = Math.abs(tf) - ti * 100;
				String ft = (tf < 0 ? "-" : "") + Integer.toString(ti) + "."
						+ (fd < 10 ? "0" : "") + fd;

				String tpStr = ct + "\u00b0C/" + ft + "\u00b0F";
				battery_temperature.setText(tpStr);

				volt = intent.getIntExtra("voltage", 0);
				// The voltage arrives in millivolts and is shown in volts as a float: 3900 gives
				// "3.9V".
				battery_voltage.setText((float) volt / 1000 + "V");

				technology = intent.getStringExtra("technology");

				battery_technology.setText(technology);

				str = "";
				int health = intent.getIntExtra("health", 0);
				// COLD and unlisted codes leave the health text empty.
				switch (health) {
				case BatteryManager.BATTERY_HEALTH_COLD:
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					str = getString(R.string.dead);
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					str = getString(R.string.good);
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					str = getString(R.string.overheat);
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					str = getString(R.string.over_voltage);
					break;
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					str = getString(R.string.unknown);
					break;
				}
				battery_health.setText(str);

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BATTERY = this;

		setContentView(R.layout.main);

		// start listen battery
		registerReceiver(mBatInfoReceiver, BATTERY_FILTER);

		// The receiver's first call is posted to the main thread, which is still running onCreate,
		// so these views are assigned before it reads them.
		battery_level = (TextView) findViewById(R.id.batery_level);
		battery_voltage = (TextView) findViewById(R.id.batery_voltage);
		battery_temperature = (TextView) findViewById(R.id.battery_temperature);
		battery_technology = (TextView) findViewById(R.id.battery_technology);
		battery_health = (TextView) findViewById(R.id.battery_health);
		battery_status = (TextView) findViewById(R.id.battery_status);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		CheckBox show_text = (CheckBox) findViewById(R.id.show_text);
		// Defaults to true, matching the default read by the widgets.
		show_text.setChecked(settings.getBoolean("battery_text", true));
		show_text.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(MainActivity.this);
				Editor editor = settings.edit();
				editor.putBoolean("battery_text", isChecked);
				// commit writes synchronously, so the services started next read the new value.
				editor.commit();

				// update widget
				startService(new Intent(MainActivity.this,
						BatteryWidget.UpdateService.class));
				// Each start runs onStart, which creates the service if needed and redraws that
				// widget type.
				startService(new Intent(MainActivity.this,
						BatteryWidget2.UpdateService.class));
			}

		});

		CheckBox plugin_style = (CheckBox) findViewById(R.id.plugin_style);
		// Checked means style 0, the generic plug icon, and unchecked stores 1, the USB/AC icons;
		// the default of 0 starts the box checked.
		plugin_style.setChecked(settings.getInt("plugin_style", 0) == 0);
		plugin_style.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(MainActivity.this);
				Editor editor = settings.edit();
				editor.putInt("plugin_style", isChecked ? 0 : 1);
				editor.commit();

				// update widget
				startService(new Intent(MainActivity.this,
						BatteryWidget.UpdateService.class));
				startService(new Intent(MainActivity.this,
						BatteryWidget2.UpdateService.class));
			}

		});
		
		Button statusbar = (Button) findViewById(R.id.statusbar);
		statusbar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
				StatusPreference.class));
			}
		});

		// Defaults to off, the same default BootReceiver uses.
		if (settings.getBoolean("status_bar_icon", false)) {
			startService(new Intent(this, Status.class));
		}
		
		admob = (AdView)findViewById(R.id._adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		admob.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps resume from failing if onCreate stopped before assigning the view.
		if (admob != null) {
			admob.resume();
		}
	}

	@Override
	public void onPause() {
		if (admob != null) {
			// The ad is paused before super.onPause, and resume runs after super.onResume, so it
			// only runs while the screen is active.
			admob.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (admob != null) {
			admob.destroy();
		}
		// Matches the registration in onCreate; otherwise the receiver would outlive the activity.
		unregisterReceiver(mBatInfoReceiver);
		// Set in onCreate; cleared so the destroyed screen and its views can be freed.
		BATTERY = null;
		super.onDestroy();
	}

}
