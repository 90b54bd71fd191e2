/*
 * Tests Utils.sendContent. It must start a chooser wrapping an ACTION_SEND intent with the given
 * subject and text, and add EXTRA_EMAIL only when a recipient is given.
 */
package pl.jalrazo.beautiful.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * A set-up MainActivity serves as the launching context. The common chooser and extra checks
	 * run here, and the inner send intent is returned for the recipient check.
	 */
	private static Intent shared(String email) {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Utils.sendContent(activity, email, "Battery", "90% Charging");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Battery", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("90% Charging", send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	@Test
	public void sharesThroughAChooserWithTheRecipient() {
		assertArrayEquals(new String[] { "me@example.org" },
				shared("me@example.org").getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void leavesTheRecipientOutWhenNoneIsGiven() {
		// A null recipient leaves no EXTRA_EMAIL key at all, rather than a null or empty array.
		assertFalse(shared(null).hasExtra(Intent.EXTRA_EMAIL));
	}
}
