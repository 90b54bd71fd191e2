/*
 * Robolectric tests of the Status service, which posts notification id 1 while status_bar_icon is
 * on. They check the notification's icon, flags, texts and click target, its removal on destroy,
 * and the stored record of when the charge state last changed. They also check the Fahrenheit and
 * theme settings and the boot receiver. @Before turns the icon on for every test, so a test that
 * needs it off writes false over it. Each test creates the service first and then sends a reading,
 * which the service's receiver handles.
 */
package pl.jalrazo.beautiful.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
	private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void iconOn() {
		// commit() writes synchronously, so the setting is in place before any service is built.
		settings.edit().putBoolean("status_bar_icon", true).commit();
	}

	private Notification shown() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null once the service has cancelled id 1 or never posted it.
		return shadowOf(manager).getNotification(1);
	}

	private static String title(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void postsTheOngoingIconUntilDestroyed() {
		ServiceController<Status> status = Robolectric.buildService(Status.class).create();
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);

		Notification notification = shown();
		// The icon is picked by percent, so 80 of 100 selects bs80.
		assertEquals(R.drawable.bs80, notification.icon);
		// Masks out other flags so only these two are required to be set.
		assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT,
				notification.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT));
		assertEquals("Battery 80% Charging (AC)", title(notification));
		// 253 tenths of a degree is shown as 25.3°C in Celsius, the default.
		assertEquals("Good / 25.3\u00b0C / 4.012V", text(notification));
		// The content intent opens MainActivity when the notification is tapped.
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());

		status.destroy();
		assertNull(shown());
	}

	@Test
	public void postsNothingWhileTheIconIsOff() {
		settings.edit().putBoolean("status_bar_icon", false).commit();
		Robolectric.buildService(Status.class).create();
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);
		assertNull(shown());
	}

	@Test
	public void keepsTheSinceRecordUntilTheStatusOrPlugChanges() {
		Robolectric.buildService(Status.class).create();
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);
		// The first reading stores the moment, status, plug and percent under the Status keys.
		assertNotNull(settings.getString(Status.KEY_LAST_STATUS_SINCE, null));
		assertEquals(CHARGING, settings.getInt(Status.KEY_LAST_STATUS, -1));
		assertEquals(AC, settings.getInt(Status.KEY_LAST_PLUGGED, -1));

		Battery.send(81, 100, CHARGING, AC, 253, 4012, GOOD);
		// Status and plug are unchanged, so the record keeps the percent from the first reading
		// (80), not 81.
		assertEquals(80, settings.getInt(Status.KEY_LAST_PERCENT, -1));

		Battery.send(79, 100, DISCHARGING, 0, 253, 4012, GOOD);
		// Both status and plug changed, so the record is rewritten with this reading: 79 and
		// unplugged (0).
		assertEquals(79, settings.getInt(Status.KEY_LAST_PERCENT, -1));
		assertEquals(0, settings.getInt(Status.KEY_LAST_PLUGGED, -1));
	}

	@Test
	public void unpluggedReadsAsDischarging() {
		Robolectric.buildService(Status.class).create();
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);
		Battery.send(79, 100, CHARGING, 0, 253, 4012, GOOD);
		// Plugged 0 is shown as Discharging even though the broadcast status is CHARGING.
		assertEquals("Battery 79% Discharging", title(shown()));
	}

	@Test
	public void fahrenheitIsRoundedToTenths() {
		settings.edit().putBoolean("temperature", true).commit();
		Robolectric.buildService(Status.class).create();
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);
		// 77.54°F rounds to 77.5 at one decimal.
		assertEquals("Good / 77.5\u00b0F / 4.012V", text(shown()));
	}

	@Test
	public void blackThemeTakesTheGreyImages() {
		settings.edit().putString("icon_theme", "black").commit();
		Robolectric.buildService(Status.class).create();
		Battery.send(45, 50, CHARGING, AC, 253, 4012, GOOD);
		// 45 of 50 is 90%, and the black theme selects bb90 instead of bs90.
		assertEquals(R.drawable.bb90, shown().icon);
	}

	/**
	 * Sends the boot broadcast and idles the main looper so the receiver runs. It returns the
	 * service that receiver started, or null if none was started.
	 */
	private Intent startedAtBoot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTheIconOnlyWhenBothSettingsAreOn() {
		// auto_start is not stored yet, and the service still starts, so an absent auto_start
		// counts as on.
		assertEquals(Status.class.getName(), startedAtBoot().getComponent().getClassName());

		settings.edit().putBoolean("auto_start", false).commit();
		// Shadow queues are consumed as read, so each later null reflects only this broadcast.
		assertNull(startedAtBoot());

		settings.edit().putBoolean("auto_start", true).putBoolean("status_bar_icon", false).commit();
		assertNull(startedAtBoot());
	}
}
