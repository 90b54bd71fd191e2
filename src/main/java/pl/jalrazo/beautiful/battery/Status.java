/*
 * Runs as a service that listens for the sticky battery-changed broadcast. When the
 * status_bar_icon preference is on, it turns each broadcast into an ongoing notification with a
 * percent icon, a title with the charge state, and a health, temperature and voltage line. The
 * receiver also keeps a baseline in shared preferences: the time and text of the last state
 * change, plus the percent, plug state and a previous charge, temperature and health. That
 * baseline is reset whenever the status changes or the stored data fails the validity checks. The
 * notification is built in the receiver and then posted through a Handler runnable. Clients in the
 * same process bind through LocalBinder and call reloadSettings so the receiver runs again with
 * the new preferences.
 */
package pl.jalrazo.beautiful.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Status extends Service
{
	private NotificationManager mNotificationManager;
	private final IntentFilter batteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	private SharedPreferences settings;
	
	private Notification mainNotification;
	private PendingIntent mainNotificationIntent;
	private String mainNotificationTitle;
	private String mainNotificationText;
	private Intent mainWindowIntent;
	/**
	 * Both are set from the latest battery broadcast; status is already replaced by
	 * STATUS_UNPLUGGED when nothing is plugged in.
	 */
	private int status;
	private int percent;

	private static final int NOTIFICATION_PRIMARY = 1;
	
	private final Handler mHandler = new Handler();
	/**
	 * Posts the current mainNotification under one fixed id, so each post replaces the shown
	 * notification; removing itself drops any further queued copies of this runnable.
	 */
	private final Runnable mNotify = new Runnable()
	{
		public void run()
		{
			mNotificationManager.notify(NOTIFICATION_PRIMARY, mainNotification);
			mHandler.removeCallbacks(mNotify);
		}
	};
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Kept between broadcasts, so a status that no case of the switch matches leaves the previous
	 * text in place.
	 */
	String statusStr = "";
	
	/**
	 * Returns the enclosing service instance, so a client in the same process can call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder
	{
		public Status getService() { return Status.this; }
	}
	
	/**
	 * Registering for the sticky battery broadcast delivers the current battery intent at once, so
	 * the first notification is built without waiting for a battery change.
	 */
	@Override
	public void onCreate()
	{
		Context context = this.getApplicationContext();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Load settings.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Create the main window intent.
		mainWindowIntent = new Intent(context, MainActivity.class);
		
		// Register the receivers.
		registerReceiver(mBatteryInfoReceiver, batteryChanged);
	}
	
	/**
	 * Stops updates and removes the app's notifications, including the ongoing one that the user
	 * cannot clear.
	 */
	public void onDestroy()
	{
		// Unregister the receivers.
		unregisterReceiver(mBatteryInfoReceiver);
		
		// Remove all the notifications.
		mNotificationManager.cancelAll();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	/**
	 * Follows the system 12/24 hour setting: any stored value other than "12" gives fixed "HH:mm"
	 * (e.g. 14:05), while "12" or an unset value uses the default locale's short time format.
	 */
	private String formatTime(Date d) {
        String timeString = Settings.System.getString(getContentResolver(),
                Settings.System.TIME_12_24);
        final boolean is24Hour = timeString != null && !timeString.equals("12");
        if (is24Hour) {
        	return new SimpleDateFormat("HH:mm").format(d);
        } else {
        	return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault()).format(d);
        }
	}
	
	/**
	 * Shared preference keys for the baseline that each broadcast is compared against.
	 */
	public static final String KEY_LAST_PERCENT = "last_percent";
	public static final String KEY_LAST_STATUS = "last_status";
	public static final String KEY_LAST_PLUGGED = "last_plugged";
	public static final String KEY_LAST_STATUS_CTM = "last_status_cTM";
	public static final String KEY_LAST_STATUS_SINCE = "last_status_since";
	public static final String KEY_DISABLE_LOCKING = "disable_lock_screen";
	public static final String KEY_SERVICE_DESIRED = "serviceDesired";
	public static final String KEY_PREVIOUS_CHARGE = "previous_charge";
	public static final String KEY_PREVIOUS_HEALTH = "previous_health";
	public static final String KEY_PREVIOUS_TEMP = "previous_temp";

	/**
	 * 0 is not a platform status code, so it marks the forced unplugged state, which the status
	 * switch shows as discharging; 1 is the platform's unknown status value.
	 */
	private static final int STATUS_UNKNOWN = 1;
	private static final int STATUS_UNPLUGGED = 0;
	
	/**
	 * Plug values are bit flags (AC 1, USB 2); 3 means both and is also the clamp ceiling, while 0
	 * means running on battery.
	 */
	private static final int PLUGGED_UNKNOWN = 3;
	private static final int PLUGGED_UNPLUGGED = 0;
	private static final int PLUGGED_MAX = 3;

	// Battery health bounds
	private static final int HEALTH_FAILURE = 6;
	/**
	 * A health code above this bound is replaced with HEALTH_UNKNOWN in the receiver.
	 */
	private static final int HEALTH_MAX = 6;
	private static final int HEALTH_UNKNOWN = 1;
	
	/** Show when the latest battery information is received. */
	private final BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Drops any notification still queued from an earlier broadcast; if the icon
			// preference is off, the method returns before queuing a new one, so nothing is
			// posted.
			mHandler.removeCallbacks(mNotify);
			
			// status_bar_icon defaults to off, so nothing is shown or stored until the user turns
			// it on.
			if (!settings.getBoolean("status_bar_icon", false)) {
				return;
			}
			
			SharedPreferences.Editor editor = settings.edit();
			
			// Get the action.
			String action = intent.getAction();
			
			// Check what kind of action was specified.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				// These defaults apply only when an extra is missing from the intent.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, STATUS_UNKNOWN);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, HEALTH_UNKNOWN);
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, PLUGGED_UNKNOWN);
				int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				int volt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				// Integer division, e.g. level 45 of scale 50 gives 4500 / 50 = 90.
				percent = (level * 100) / scale;
				
				// validate plugged & status
				if (plugged == PLUGGED_UNPLUGGED) {
					status = STATUS_UNPLUGGED;
				}
				// validate health
				if (health > HEALTH_MAX) {
					health = HEALTH_UNKNOWN;
				}
				//validate plugged
				if (plugged > PLUGGED_MAX) {
					// For example a plug value of 4 becomes 3 and so shows the AC and USB text
					// below.
					plugged = PLUGGED_MAX;
				}
				
				// "charging/discharging (USB/AC)"
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					statusStr = getString(R.string.charging);
					// Only the charging status gets a plug suffix; a plug value of 0 has already
					// forced the unplugged status, so only clamped values reach here.
					switch (plugged) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						statusStr += getString(R.string.ac);
						break;
					case BatteryManager.BATTERY_PLUGGED_USB: 
						statusStr += getString(R.string.usb);
						break;
					case BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB:
						statusStr += getString(R.string.ac_usb);
						break;
					}
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					statusStr = getString(R.string.full);
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					statusStr = getString(R.string.unknow);
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					statusStr = getString(R.string.notcharging);
					break;
				case STATUS_UNPLUGGED:
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					statusStr = getString(R.string.discharging);
					break;
				}
				
				// A -1 default marks a value that was never stored; previousCharge defaults to
				// 100.
				int lastStatus = settings.getInt(KEY_LAST_STATUS, -1);
				int lastPlugged = settings.getInt(KEY_LAST_PLUGGED, -1);
				long previousTime = settings.getLong(KEY_LAST_STATUS_CTM, -1);
				int previousPercent = settings.getInt(KEY_LAST_PERCENT, -1);
				int previousCharge = settings.getInt(KEY_PREVIOUS_CHARGE, 100);
				long currentTime = System.currentTimeMillis();
				String since = settings.getString(KEY_LAST_STATUS_SINCE, null);
				boolean percentValid;
				
				//three checks 
				// 1. if previous checks not exist
				// 2. if previous check was in future
				// 3. if plugged state changed, or unplugged but percent rose more than 20 above the previous charge
				if (since == null || previousTime == -1 || previousPercent == -1 || previousTime > currentTime
						|| (lastPlugged != plugged || (plugged == PLUGGED_UNPLUGGED && percent > (previousCharge + 20)))) {
					// Example of the third check: unplugged with a stored previous charge of 40, a
					// reading of 61 is above 40 + 20 = 60, so the baseline is treated as invalid
					// and started over.
					percentValid = false;
				}
				else {
					percentValid = true;
				}

				// A new baseline is written when the status changed or the stored one failed the
				// checks; the since text and the millisecond time are always written together.
				if (lastStatus != status || !percentValid) {
					since = formatTime(new Date());
					editor.putString(KEY_LAST_STATUS_SINCE, since);
					// current time in millis
					editor.putLong(KEY_LAST_STATUS_CTM, currentTime);
					editor.putInt(KEY_LAST_STATUS, status);
					editor.putInt(KEY_LAST_PERCENT, percent);
					editor.putInt(KEY_LAST_PLUGGED, plugged);
					
					//new status: clear values
					editor.putInt(KEY_PREVIOUS_CHARGE, percent);
					editor.putInt(KEY_PREVIOUS_TEMP, temp);
					editor.putInt(KEY_PREVIOUS_HEALTH, health);
				} else {
					// Otherwise the previous charge, temperature and health are refreshed only at
					// whole tens of percent, e.g. at 70 but not at 69 or 71.
					if ((lastStatus == status) && ((percent % 10) == 0)) {
						editor.putInt(KEY_PREVIOUS_CHARGE, percent);
						editor.putInt(KEY_PREVIOUS_TEMP, temp);
						editor.putInt(KEY_PREVIOUS_HEALTH, health);
					} 
				}
				// commit writes synchronously, so the next broadcast reads the values stored here.
				editor.commit();
				
				// update title: "99% Charging AC"
				mainNotificationTitle = getString(R.string.app_name);
				// The title is the app name, then the percent and the status text, e.g. the app
				// name followed by " 85% " and the charging text.
				mainNotificationTitle += " " + percent + "% " + statusStr;
				
				//update message: "Good  / 11C / 6,431V"
				boolean isF = settings.getBoolean("temperature", false);
				// Health codes not listed in the switch, such as HEALTH_FAILURE or HEALTH_UNKNOWN,
				// keep this unknown text.
				mainNotificationText = getString(R.string.unknown);
				
				// "good/overheat/dead/over-voltage"
				switch (health) {
				case BatteryManager.BATTERY_HEALTH_GOOD:
					mainNotificationText = getString(R.string.good);
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					mainNotificationText = getString(R.string.overheat);
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					mainNotificationText = getString(R.string.dead);
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					mainNotificationText = getString(R.string.over_voltage);
					break;
				}
				// For example, temp 305 and volt 4123 in Celsius append " / 30.5°C / 4.123V" to
				// the health text.
				mainNotificationText += " / " + formatTemp(temp, isF) + " / " + formatVoltage(volt);
				//icon
				level = (level * 100) / scale;
				int icon = Generated.theme1[level];
				// Only the value "black" selects theme0; any other stored value, or none, keeps
				// theme1.
				String theme = settings.getString("icon_theme", "default");
				if (theme.equals("black")) {
					icon = Generated.theme0[level];
				}
				// A fresh notification is built on every broadcast. It is stamped with the current
				// time, made ongoing and not clearable, and opens MainActivity when tapped. It is
				// then handed to mNotify through the handler.
				mainNotification = new Notification(icon, null, System.currentTimeMillis());

				// keep the notification on, including when the user clicks on it:
				mainNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

				// setup the intent:
				mainNotificationIntent = PendingIntent.getActivity(context, 0, mainWindowIntent, 0);

				// Set the info for the views that show in the notification panel.
				mainNotification.setLatestEventInfo(context, mainNotificationTitle, mainNotificationText, mainNotificationIntent);
				
				// Update the status bar icon.
				mHandler.post(mNotify);
			}
		}
	};
	
	/**
	 * Registering the receiver again makes the system deliver the current sticky battery intent to
	 * it, so onReceive rebuilds the notification with the new preferences without waiting for a
	 * battery change.
	 */
	public void reloadSettings()
	{
		registerReceiver(mBatteryInfoReceiver, batteryChanged);
	}
	
	/**
	 * Fahrenheit example: 305 gives round(2745 / 5.0) = 549, then 54.9 + 32 = 86.9°F; Celsius
	 * gives 30.5°C. Without tenths the value is rounded to a whole number, e.g. 30.5 becomes
	 * "31°C".
	 */
	public String formatTemp(int temp, boolean convertToF, boolean includeTenths) {
            // temp is in tenths of a degree Celsius
            double t;
            String degree;

            if (convertToF) {
            	// Dividing by 5.0 keeps the fraction, so rounding happens once, at tenths of a
            	// degree.
            	t = Math.round(temp * 9 / 5.0) / 10.0 + 32.0;
                degree = "\u00b0F";
            } else {
            	t = temp / 10.0;
                degree = "\u00b0C";
            }

            String temper = includeTenths ? String.valueOf(t) : String.valueOf(Math.round(t));
            return new StringBuilder(temper).append(degree).toString();
	}
	
	/**
	 * The two-argument form always keeps tenths.
	 */
	public String formatTemp(int temp, boolean convertToF) {
		return formatTemp(temp, convertToF, true);
	}
	
	/**
	 * Converts millivolts to volts, e.g. 4123 gives "4.123V".
	 */
	public String formatVoltage(int mVolt) {
		return new StringBuilder(String.valueOf(mVolt / 1000.0)).append("V").toString();
	}
}
