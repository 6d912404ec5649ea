/*
 * Stand-in for the maker's pay plugin, a separate app that takes the money through a payment
 * service and can't be had. As a billing stand-in it leaves every order unpaid unless a test sets paid.
 */
package plugin;

import c.b.PListener;
import c.b.QListener;
import java.util.HashMap;
import java.util.Map;

public class Plugin {

	public static boolean paid;

	public static int version = 6;

	private static String key;

	private static final Map<String, String> orders = new HashMap<String, String>();

	public static void init(String appKey) {
		key = appKey;
	}

	public static void pay(String title, String body, double price, boolean payAli, PListener listener) {
		if (key == null) {
			listener.fail(1, "plugin not initialized");
			return;
		}
		final String id = Integer.toHexString(key.hashCode()) + "-" + (orders.size() + 1);
		orders.put(id, paid ? "PAID" : "NOTPAY");
		listener.orderId(id);
		if (paid)
			listener.succeed();
		else
			listener.fail(2, "order unpaid: this stand-in takes no money");
	}

	public static void query(String orderId, QListener listener) {
		final String status = orders.get(orderId);
		if (status == null)
			listener.fail(3, "unknown order " + orderId);
		else
			listener.succeed(status);
	}

	public static void ForceFree() {
		key = null;
	}

	public static int getVersion() {
		return version;
	}
}
