/*
 * Shows a settings screen whose checkboxes and radio buttons write the shared preferences that the
 * Status service reads: auto_start, temperature unit, icon theme and whether the status bar icon
 * is shown. After each change, resetService asks the bound service to reload, or starts the
 * service when no bound instance is available. The activity also listens to battery broadcasts to
 * show the current percent in two preview images. Meanwhile, update keeps the other controls
 * disabled while the status bar icon is off. Both the receiver and the service binding are
 * released in onDestroy.
 */
package pl.jalrazo.beautiful.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;

public class StatusPreference extends Activity{

	/**
	 * Matches the sticky battery broadcast, so registering hands the preview receiver the current
	 * level right away.
	 */
	static IntentFilter BATTERY_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	Intent statusIntent;
	RestartService statusConnection;
	CheckBox auto_start;
	CheckBox temperature;
	RadioButton theme0;
	RadioButton theme1;
	ImageView img1;
	ImageView img2;
	private SharedPreferences mSharedPreferences;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.icon_theme);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The preview images are looked up before the receiver is registered, because the receiver
		// writes to them.
		img1 = (ImageView)this.findViewById(R.id.act1);
		img2 = (ImageView)this.findViewById(R.id.act2);
		
		registerReceiver(mBatInfoReceiver, BATTERY_FILTER);

		// bind to the status service so settings changes can reach it
		statusIntent = new Intent(this, Status.class);
		// creating new connection
		statusConnection = new RestartService();
		// Flag 0 does not create the service, so biService stays null unless the service is
		// already running or started elsewhere.
		bindService(statusIntent, statusConnection, 0);
		auto_start = (CheckBox) findViewById(R.id.pref_displayed);
		auto_start.setChecked(mSharedPreferences.getBoolean("auto_start", true));
		auto_start.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			    SharedPreferences.Editor editor = mSharedPreferences.edit();
			    editor.putBoolean("auto_start", isChecked);
			    editor.commit();
			    // The preference is committed before resetService, so the service reads the new
			    // value when it reloads.
			    resetService();
			}
		});
		temperature = (CheckBox) findViewById(R.id.temperature);
		temperature.setChecked(mSharedPreferences.getBoolean("temperature", false));
		temperature.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			    SharedPreferences.Editor editor = mSharedPreferences.edit();
			    editor.putBoolean("temperature", isChecked);
			    editor.commit();
				Resources res = getResources();
				// The label is rebuilt from the stored preference, so it names the unit just
				// saved.
				temperature.setText(res.getString(R.string.currently_using) + " " 
						+ (mSharedPreferences.getBoolean("temperature", false) 
						? res.getString(R.string.fahrenheit)
						: res.getString(R.string.celsius)));

			    resetService();
			}
		});
		theme0 = (RadioButton) findViewById(R.id.theme0);
		theme1 = (RadioButton) findViewById(R.id.theme1);
		// Theme 0 is checked when icon_theme is "defauld" or unset, since the lookup default is
		// the same string.
		theme0.setChecked(mSharedPreferences.getString("icon_theme", "defauld").equals("defauld"));
		theme0.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if (isChecked) {
				    SharedPreferences.Editor editor = mSharedPreferences.edit();
				    editor.putString("icon_theme", "defauld");
				    // The other radio button is unchecked in code, so the two buttons act as a
				    // pair.
				    theme1.setChecked(false);
				    editor.commit();
				    resetService();
				}
			}
		});
		theme1.setChecked(mSharedPreferences.getString("icon_theme", "defauld").equals("black"));
		theme1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if (isChecked) {
				    SharedPreferences.Editor editor = mSharedPreferences.edit();
				    editor.putString("icon_theme", "black");
				    theme0.setChecked(false);
				    editor.commit();
				    resetService();
				}
			}
		});
		
		CheckBox display_status_bar;
		display_status_bar = (CheckBox) findViewById(R.id.status_bar_icon);
		display_status_bar.setChecked(mSharedPreferences.getBoolean("status_bar_icon", false));
		display_status_bar.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			    SharedPreferences.Editor editor = mSharedPreferences.edit();
			    editor.putBoolean("status_bar_icon", isChecked);
			    editor.commit();
			    // update runs first so the other controls follow the new state; turning the icon
			    // off cancels the notifications directly, because the service's receiver stops
			    // posting while the preference is off.
			    update();
			    if (isChecked) {
			    	resetService();
			    } else {
			    	Utils.updateIcon(getApplicationContext());
			    }
			}
		});
		// Sets the initial enabled state to match the stored preference.
		update();
	}

	/**
	 * The other four controls are usable only while the status bar icon is on.
	 */
	void update() {
		boolean displayed = mSharedPreferences.getBoolean("status_bar_icon", false);
		if (displayed) {
			auto_start.setEnabled(true);
			temperature.setEnabled(true);
			theme0.setEnabled(true);
			theme1.setEnabled(true);
		} else {
			auto_start.setEnabled(false);
			temperature.setEnabled(false);
			theme0.setEnabled(false);
			theme1.setEnabled(false);
		}
	}
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_BATTERY_CHANGED))
			{
	            int level = intent.getIntExtra("level", 0);
	            int scale = intent.getIntExtra("scale", 100);
	            // Integer percent, e.g. level 45 of scale 50 gives 90; level defaults to 0 here.
	            level = (level * 100) / scale;
	            // Picks the drawable whose resource id is level steps after bs00 (and bb00 below),
	            // which relies on the percent images having consecutive ids in order.
	            img1.setImageResource(R.drawable.bs00 + level);
	            img2.setImageResource(R.drawable.bb00 + level);
			}
		}
	};
	
	/**
	 * Calls reloadSettings on the bound service. When biService is null (not yet connected, or
	 * disconnected) the call throws, and the service is started instead; its onCreate registers
	 * the receiver and reads the saved settings.
	 */
	private void resetService(){
		try {
			statusConnection.biService.reloadSettings();
		} catch (Exception e) {
			Intent i = new Intent(this, Status.class);
			startService(i);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the binding and the preview receiver taken in onCreate.
		unbindService(statusConnection);
		unregisterReceiver(mBatInfoReceiver);
	}
}
