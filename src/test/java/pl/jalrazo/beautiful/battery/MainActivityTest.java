/*
 * Robolectric tests of MainActivity. One sends a battery reading after setup and checks each text
 * view. The other stores the status bar icon setting before setup and checks that the Status
 * service was started.
 */
package pl.jalrazo.beautiful.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBatteryState() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Battery.send(45, 50, BatteryManager.BATTERY_STATUS_CHARGING,
				BatteryManager.BATTERY_PLUGGED_AC, 253, 4012, BatteryManager.BATTERY_HEALTH_GOOD);

		// The level is a percent of the scale: 45 of 50 gives 90%.
		assertEquals("90%", text(activity, R.id.batery_level));
		assertEquals("Charging (AC)", text(activity, R.id.battery_status));
		// Temperature arrives in tenths of a degree: 253 is 25.3°C, and 25.3 × 9/5 + 32 = 77.54°F,
		// shown here to two decimals.
		assertEquals("25.3\u00b0C/77.54\u00b0F", text(activity, R.id.battery_temperature));
		// Voltage arrives in millivolts, so 4012 is shown as 4.012V.
		assertEquals("4.012V", text(activity, R.id.batery_voltage));
		assertEquals("Li-ion", text(activity, R.id.battery_technology));
		assertEquals("Good", text(activity, R.id.battery_health));
	}

	@Test
	public void startsTheStatusBarIconWhenItIsOn() {
		// commit() writes synchronously, so the value is in place before the activity is set up on
		// the next line.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("status_bar_icon", true).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Status.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
