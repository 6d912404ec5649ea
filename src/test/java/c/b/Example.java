/*
 * Runs a minimal pay flow: init BP with a key, let its queued work finish, pay, then query the
 * order just created, printing each callback.
 */
package c.b;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app that pays and queries: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example implements PListener, QListener {

	/**
	 * Set by the orderId callback during pay, so the query that follows can use it.
	 */
	String order;

	public void orderId(String orderId) { System.out.println("order id: " + (order = orderId)); }
	public void succeed() { System.out.println("paid"); }
	public void succeed(String status) { System.out.println("status: " + status); }
	public void fail(int code, String reason) { System.out.println("failed: " + code + " " + reason); }

	@Test
	public void payAndQuery() {
		BP.init(RuntimeEnvironment.getApplication(), "my-app-key");
		shadowOf(Looper.getMainLooper()).idle(); // BP loads its library on the main thread
		BP.pay("Coins", "100 coins", 6.0, true, this);
		BP.query(order, this);
	}
}
