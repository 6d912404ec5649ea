/*
 * Drives BP's static calls and records every callback as a string in a Calls list, asserting on
 * its contents and order; jobs runs one sequence where each step depends on the state the previous
 * ones left.
 */
package c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.Plugin;

@RunWith(RobolectricTestRunner.class)
public class BPTest {

	/** Every callback, a line each. */
	static class Calls extends ArrayList<String> implements PListener, QListener {
		public void orderId(String orderId) { add(orderId); }
		public void succeed() { add("succeed"); }
		public void succeed(String status) { add(status); }
		/**
		 * A failure is stored as its code, a space and its reason, so assertions can match on a
		 * prefix such as "2 ".
		 */
		public void fail(int code, String reason) { add(code + " " + reason); }
		String last() { return get(size() - 1); }
	}

	@Test
	public void inputChecks() {
		final Calls c = new Calls();
		BP.pay("t", "b", -0.01, true, c);
		BP.query("", c);
		assertTrue(c.get(0).startsWith("10003 ") && c.get(1).startsWith("5277 "));
		assertThrows(IllegalArgumentException.class, () -> BP.init(null, "key"));
		assertThrows(IllegalArgumentException.class, () -> BP.init(RuntimeEnvironment.getApplication(), ""));
	}

	/** In this order: BP's state is static and shared by every test. */
	@Test
	public void jobs() {
		final Calls c = new Calls();
		BP.pay("t", "b", 1, true, c);
		assertTrue(c.last().startsWith("-2 load so library failed"));
		BP.init(RuntimeEnvironment.getApplication(), "key");
		// Idling the main looper runs the work init queued there, so the plugin version read next
		// is set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, BP.getPluginVersion());

		c.clear();
		BP.pay("t", "b", 1, false, c);
		// c.get(0) is the order id the unpaid pay just reported, so this query should return
		// NOTPAY; "none" was never issued and should fail with code 3.
		BP.query(c.get(0), c);
		BP.query("none", c);
		assertEquals(4, c.size());
		assertTrue(c.get(1).startsWith("2 ") && c.get(3).startsWith("3 "));
		assertEquals("NOTPAY", c.get(2));

		Plugin.paid = true;
		c.clear();
		BP.pay("t", "b", 0, true, c);
		BP.query(c.get(0), c);
		assertEquals(Arrays.asList(c.get(0), "succeed", "PAID"), c);

		BP.ForceFree();
		BP.pay("t", "b", 1, true, c);
		assertTrue(c.last().startsWith("1 "));
		// Lowering the plugin version should make pay fail with -3, and version 0 should read as
		// not installed.
		Plugin.version = 5;
		BP.pay("t", "b", 1, true, c);
		assertTrue(c.last().matches("-3 .*out-of-date.*"));
		Plugin.version = 0;
		BP.pay("t", "b", 1, true, c);
		assertTrue(c.last().matches("-3 .*isn't installed"));
		// Restores the static values that later tests rely on.
		Plugin.version = 6;
		Plugin.paid = false;
	}
}
