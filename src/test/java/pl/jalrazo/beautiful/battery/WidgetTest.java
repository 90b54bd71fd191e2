/*
 * Robolectric tests of the two home screen widgets, BatteryWidget and BatteryWidget2, and their
 * UpdateService classes. Those services build updateViews from the last sticky battery reading. A
 * test sends a reading, starts a service by hand and inflates its RemoteViews into a FrameLayout.
 * It then reads which drawable each ImageView was created from and what the level text shows.
 * Widget creation and deletion go through the AppWidgetManager shadow and onReceive, and the main
 * screen checkboxes must store their setting and start both services.
 */
package pl.jalrazo.beautiful.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
	private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
	private static final int USB = BatteryManager.BATTERY_PLUGGED_USB;

	/** Starts the service the way Android does once startService names it. */
	private static <T extends Service> T start(Class<T> service) {
		// startCommand(flags 0, startId 1) runs onStartCommand, so updateViews is filled in before
		// get() returns the service.
		return Robolectric.buildService(service, new Intent()).create().startCommand(0, 1).get();
	}

	private View shown(RemoteViews views) {
		// Inflates the RemoteViews into real views under a throwaway parent so they can be
		// queried.
		return views.apply(app, new FrameLayout(app));
	}

	private static int image(View widget, int id) {
		// Gives the resource id the drawable was created from, which is what the tests compare
		// against R.drawable.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View widget) {
		return ((TextView) widget.findViewById(R.id._level)).getText().toString();
	}

	private View drawn(int level, int plugged) {
		// Scale 100 makes level equal to the percent. Temperature and voltage are fixed because no
		// widget test checks them.
		Battery.send(level, 100, CHARGING, plugged, 250, 4000, GOOD);
		return shown(start(BatteryWidget.UpdateService.class).updateViews);
	}

	@Test
	public void widgetUpdateStartsItsServiceWhichDrawsTheBatteryAndOpensTheMainScreen() {
		// Creating a widget makes the provider start its UpdateService, which is the next started
		// service.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget.class, R.layout.widget);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BatteryWidget.UpdateService.class.getName(), started.getComponent().getClassName());

		Battery.send(57, 100, CHARGING, USB, 250, 4000, GOOD);
		RemoteViews views = start(BatteryWidget.UpdateService.class).updateViews;
		assertEquals(R.layout.widget, views.getLayoutId());
		View widget = shown(views);
		// 57% selects b5, and a USB plug with the default plugin_style shows the combined plug
		// image.
		assertEquals(R.drawable.b5, image(widget, R.id._battery));
		assertEquals(R.drawable.plugin, image(widget, R.id.plugin_img));
		assertEquals("57%", text(widget));

		// The battery image carries a pending intent to MainActivity.
		widget.findViewById(R.id._battery).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void deletingTheLastWidgetStopsItsService() {
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
		// No BatteryWidget2 instance exists, so deleting id 9 makes it stop its service.
		new BatteryWidget2().onReceive(app, deleted);
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(BatteryWidget2.UpdateService.class.getName(), stopped.getComponent().getClassName());

		// Another instance of each widget stays on the home screen and must go on being redrawn.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget.class, R.layout.widget);
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget2.class, R.layout.widget);
		new BatteryWidget().onReceive(app, deleted);
		new BatteryWidget2().onReceive(app, deleted);
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void secondWidgetStartsItsOwnServiceWhichDrawsTheSmallPlug() {
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget2.class, R.layout.widget);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BatteryWidget2.UpdateService.class.getName(), started.getComponent().getClassName());

		Battery.send(80, 100, CHARGING, AC, 250, 4000, GOOD);
		View widget = shown(start(BatteryWidget2.UpdateService.class).updateViews);
		// 80% selects b7, and the second widget uses the small plug image.
		assertEquals(R.drawable.b7, image(widget, R.id._battery));
		assertEquals(R.drawable.plugin_small, image(widget, R.id.plugin_img));
		assertEquals("80%", text(widget));
	}

	/** Clicks a checkbox of the main screen; both widget services must then be started. */
	private void clickOnMainScreen(int checkbox) {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(checkbox).performClick();
		// Services are read in start order: BatteryWidget's first, then BatteryWidget2's.
		assertEquals(BatteryWidget.UpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(BatteryWidget2.UpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void textOptionIsStoredAndTheWidgetsRedrawWithoutText() {
		clickOnMainScreen(R.id.show_text);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("battery_text", true));
		// With battery_text off, the level text is empty instead of "50%".
		assertEquals("", text(drawn(50, AC)));
	}

	@Test
	public void plugStyleOptionIsStoredAndTheWidgetsRedrawWithSeparateImages() {
		clickOnMainScreen(R.id.plugin_style);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("plugin_style", 0));
		Battery.send(50, 100, CHARGING, USB, 250, 4000, GOOD);
		RemoteViews views = start(BatteryWidget.UpdateService.class).updateViews;
		// plugin_style 1 switches to the widget_usb_ac layout, where the plug image depends on the
		// plug type.
		assertEquals(R.layout.widget_usb_ac, views.getLayoutId());
		assertEquals(R.drawable.usb, image(shown(views), R.id.plugin_img));
	}

	@Test
	public void levelPicksTheImageAndClampsAtTheLast() {
		assertEquals(R.drawable.b0, image(drawn(0, AC), R.id._battery));
		// 100% selects b8, the last image, and the test asserts it stays there.
		assertEquals(R.drawable.b8, image(drawn(100, AC), R.id._battery));
	}

	@Test
	public void levelIsTakenAsAPercentOfTheScale() {
		Battery.send(25, 50, CHARGING, AC, 250, 4000, GOOD);
		// 25 of scale 50 is shown as 50%, not 25%.
		assertEquals("50%", text(shown(start(BatteryWidget.UpdateService.class).updateViews)));
	}

	@Test
	public void unpluggedBlanksThePlugImage() {
		ImageView plug = (ImageView) drawn(50, 0).findViewById(R.id.plugin_img);
		// When unplugged, the plug image is a drawable of intrinsic width 1, which the test treats
		// as blank.
		assertEquals(1, plug.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void styleOneShowsTheUsbOrAcImage() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("plugin_style", 1).commit();
		assertEquals(R.drawable.ac, image(drawn(50, AC), R.id.plugin_img));

		Battery.send(50, 100, CHARGING, USB, 250, 4000, GOOD);
		RemoteViews small = start(BatteryWidget2.UpdateService.class).updateViews;
		// The second widget with style 1 also uses widget_usb_ac, but with the _small images.
		assertEquals(R.layout.widget_usb_ac, small.getLayoutId());
		assertEquals(R.drawable.usb_small, image(shown(small), R.id.plugin_img));
		Battery.send(50, 100, CHARGING, AC, 250, 4000, GOOD);
		small = start(BatteryWidget2.UpdateService.class).updateViews;
		assertEquals(R.drawable.ac_small, image(shown(small), R.id.plugin_img));
	}
}
