/*
 * Builds an ACTION_BATTERY_CHANGED intent from the given readings and hands it to the Robolectric
 * application, so every test can drive the screens, the Status service and the widgets with chosen
 * numbers.
 */
package pl.jalrazo.beautiful.battery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/**
 * Sends the sticky battery broadcast as the system does, and runs the main looper so that every
 * registered receiver has it.
 */
final class Battery {

	static void send(int level, int scale, int status, int plugged, int temperature, int voltage,
			int health) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
		intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
		// Technology is always this fixed string, which is why the tests expect "Li-ion" wherever
		// it is shown.
		intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		// Being sticky, the reading also reaches receivers registered after this call, such as a
		// screen set up later in a test.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
