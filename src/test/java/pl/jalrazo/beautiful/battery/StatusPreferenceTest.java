/*
 * Robolectric tests of the StatusPreference screen. They cover opening it from the main screen,
 * switching the status bar icon on and off, passing the screen's controls through to a running
 * Status service, the exclusive theme buttons and the level previews. Each test writes the default
 * SharedPreferences before the screen is set up. It also stages binding on the application shadow:
 * declareComponentUnbindable makes a bind to Status fail, while
 * setComponentNameAndServiceForBindService hands the screen the binder of a real created service.
 */
package pl.jalrazo.beautiful.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusPreferenceTest {

	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
	private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Names the Status service for the shadow's bind staging in each test.
	 */
	private final ComponentName status = new ComponentName(app, Status.class);
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Runs the activity through create, start and resume before returning it, so its views and
	 * listeners exist.
	 */
	private StatusPreference open() {
		return Robolectric.buildActivity(StatusPreference.class).setup().get();
	}

	@Test
	public void statusBarButtonOpensTheSettings() {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.statusbar).performClick();
		assertEquals(StatusPreference.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningTheIconOnEnablesTheControlsAndStartsTheService() {
		// The bind to Status fails here, so the test needs no running service and checks only the
		// startService call.
		shadowOf(app).declareComponentUnbindable(status);
		StatusPreference screen = open();
		// With status_bar_icon not yet stored, the controls start disabled.
		assertFalse(screen.temperature.isEnabled());

		screen.findViewById(R.id.status_bar_icon).performClick();
		assertTrue(settings.getBoolean("status_bar_icon", false));
		assertTrue(screen.temperature.isEnabled());
		assertTrue(screen.theme0.isEnabled());
		assertEquals(Status.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void turningTheIconOffDisablesTheControlsAndRemovesIt() {
		settings.edit().putBoolean("status_bar_icon", true).commit();
		shadowOf(app).declareComponentUnbindable(status);
		// A created service that has received a reading has posted notification id 1, which
		// switching the icon off must then remove.
		Robolectric.buildService(Status.class).create();
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);
		StatusPreference screen = open();

		screen.findViewById(R.id.status_bar_icon).performClick();
		assertFalse(settings.getBoolean("status_bar_icon", true));
		assertFalse(screen.auto_start.isEnabled());
		assertFalse(screen.theme1.isEnabled());
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void controlsReachTheRunningServiceThroughTheBinding() {
		settings.edit().putBoolean("status_bar_icon", true).commit();
		Status running = Robolectric.buildService(Status.class).create().get();
		// Any bindService for Status now receives the binder of this real service, so the screen's
		// clicks act on it.
		shadowOf(app).setComponentNameAndServiceForBindService(status, running.onBind(null));
		Battery.send(80, 100, CHARGING, AC, 253, 4012, GOOD);
		StatusPreference screen = open();

		screen.temperature.performClick();
		// Lets work posted to the main looper run before the notification is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.getBoolean("temperature", false));
		assertEquals("Currently using Fahrenheit", screen.temperature.getText().toString());
		Notification shown = shadowOf(notifications).getNotification(1);
		// 253 tenths is 77.54°F. The notification rounds it to tenths, giving 77.5, while the main
		// screen shows two decimals.
		assertEquals("Good / 77.5\u00b0F / 4.012V", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		screen.auto_start.performClick();
		assertFalse(settings.getBoolean("auto_start", true));

		screen.theme1.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Icons are indexed by percent, and 80 of 100 sent above gives index 80.
		assertEquals(Generated.theme0[80], shadowOf(notifications).getNotification(1).icon);
		screen.theme0.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Generated.theme1[80], shadowOf(notifications).getNotification(1).icon);
	}

	@Test
	public void themeButtonsStoreTheThemeAndStayExclusive() {
		settings.edit().putBoolean("status_bar_icon", true).commit();
		shadowOf(app).declareComponentUnbindable(status);
		StatusPreference screen = open();
		// With no icon_theme stored, theme0 is the one checked.
		assertTrue(screen.theme0.isChecked());

		screen.theme1.performClick();
		// These stored strings are the values Status reads. StatusTest relies on "black" to select
		// the grey images.
		assertEquals("black", settings.getString("icon_theme", null));
		assertFalse(screen.theme0.isChecked());

		screen.theme0.performClick();
		assertEquals("defauld", settings.getString("icon_theme", null));
		assertFalse(screen.theme1.isChecked());
	}

	@Test
	public void previewsShowTheCurrentLevelInBothThemes() {
		shadowOf(app).declareComponentUnbindable(status);
		StatusPreference screen = open();
		// The screen is already open, so its previews are updated by a live receiver. 45 of 50 is
		// 90%, hence bs90 for the default theme and bb90 for black.
		Battery.send(45, 50, CHARGING, AC, 253, 4012, GOOD);
		assertEquals(R.drawable.bs90, shadowOf(((ImageView) screen.findViewById(R.id.act1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bb90, shadowOf(((ImageView) screen.findViewById(R.id.act2)).getDrawable()).getCreatedFromResId());
	}
}
