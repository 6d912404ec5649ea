/*
 * Loads a native library from copies found on the class path, then dispatches the SDK's operations
 * (init, pay, query, ForceFree) by index into a shared table of reflected static methods. init
 * posts the library load and the index-0 call to the main thread. The other public methods go
 * straight to invoke, which relies on the loaded flag and that table. invoke checks that the
 * library loaded, that the table has five entries and that the plugin version is at least 6; on
 * failure it reports only through the trailing listener of pay or query.
 */
package c.b;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BP {

	/**
	 * Indexed by operation: 0 init, 1 pay, 2 query, 3 ForceFree, 4 plugin version getter; invoke
	 * accepts the table only when it has exactly five entries.
	 */
	private static volatile Method[] ms;

	/**
	 * Set once one copy loads, so later loadLibrary calls return without touching files.
	 */
	private static AtomicBoolean loaded = new AtomicBoolean(false);

	/**
	 * 加载底层so库：依次尝试每一份库文件，加载成功即停止
	 * 
	 * @param context
	 */
	private static final void loadLibrary(final Context context) {
		if (loaded.get())
			return;
		try {
			// Copies are tried in listed order; a copy that fails to write or load falls through
			// to the next.
			for (final byte[] bytes : so()) {
				File temp = null;
				try {
					temp = new File(context.getDir("bop", Context.MODE_PRIVATE), "libbp.so");
					final FileOutputStream fop = new FileOutputStream(temp);
					fop.write(bytes);
					fop.close();
					System.load(temp.getAbsolutePath());
					loaded.set(true);
					return;
				} catch (final Throwable e) {
				} finally {
					// Runs on success too, removing the written file; the directory delete only
					// takes effect once it is empty.
					if (temp != null) {
						if (temp.isFile()) {
							temp.delete();
							temp.getParentFile().delete();
						}
					}
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读出类路径上每一份libbp.so，按列出的顺序
	 */
	private static final byte[][] so() throws IOException {
		final List<byte[]> libs = new ArrayList<byte[]>();
		// With no match the result is an empty array, so loadLibrary loops zero times and loaded
		// stays false.
		final Enumeration<URL> urls = BP.class.getClassLoader().getResources("libbp.so");
		while (urls.hasMoreElements()) {
			final InputStream in = urls.nextElement().openStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			libs.add(out.toByteArray());
		}
		return libs.toArray(new byte[libs.size()][]);
	}

	/**
	 * 初始化，加载底层库的工作被投递到UI线程中执行。
	 * 
	 * @param context
	 *            上下文
	 * @param appid
	 *            应用的appkey
	 */
	public static final void init(final Context context, final String appid) {
		if (context == null)
			throw new IllegalArgumentException("context cannot be null");
		if (TextUtils.isEmpty(appid))
			throw new IllegalArgumentException("AppKey cannot be null");
		// init returns before loading happens, so a pay or query issued immediately afterwards may
		// still fail with -2.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadLibrary(context);
				invoke(0, appid);
			}
		});
	}

	/**
	 * 发起一次支付
	 * 
	 * @param title
	 *            支付的标题
	 * @param body
	 *            支付的内容
	 * @param price
	 *            支付的金额
	 * @param payAli
	 *            true:支付宝；false:微信支付。
	 * @param listener
	 */
	public static final void pay(final String title, final String body, final double price, final boolean payAli, final PListener listener) {
		if (listener == null)
			return;
		// Zero is accepted; only a negative amount is rejected here.
		if (price < 0d) {
			listener.fail(10003, "money cannot be less than 0");
			return;
		}
		invoke(1, title, body, price, payAli, listener);
	}

	/**
	 * 查询订单
	 * 
	 * @param transactionId
	 *            订单号
	 * @param listener
	 */
	public static final void query(final String transactionId, final QListener listener) {
		if (listener == null)
			return;
		if (TextUtils.isEmpty(transactionId)) {
			listener.fail(5277, "order id cannot be null");
			return;
		}
		invoke(2, transactionId, listener);
	}

	public static final void ForceFree() {
		invoke(3);
	}

	private static final void invoke(int ordinal, Object... args) {
		// errM stays null when every check passes, which selects the reflective call below.
		int errC = Integer.MIN_VALUE;
		String errM = null;
		if (!loaded.get()) {
			errC = -2;
			errM = new StringBuilder("load so library failed, please contact bmob developer.").append("Cpu:").append(Build.CPU_ABI)
					.append("&").append(Build.CPU_ABI2).append(",Ver:").append(getPaySdkVersion()).toString();
		} else if (ms == null || ms.length != 5) {
			errC = -2;
			errM = new StringBuilder("\u8bf7\u4e0d\u8981\u6df7\u6dc6\"c.b.BP\"\u7c7b,\u5f53\u524d\u88ab\u6df7\u6dc6\u6210\u4e86\"").append(BP.class).append("\",\u8bf7\u5728\u6df7\u6dc6\u89c4\u5219\u5185\u6dfb\u52a0")
					.append("\n-keep class c.b.BP").append("\n-keepclasseswithmembers class c.b.BP{ *; }").append("\n-keep class c.b.PListener")
					.append("\n-keep class c.b.QListener").append("\n-keepclasseswithmembers class * implements c.b.PListener{ *; }")
					.append("\n-keepclasseswithmembers class * implements c.b.QListener{ *; }").toString();
		} else {
			final int pluginver = getPluginVersion();
			// For example, version 0 reports not installed and 5 reports out-of-date, both as -3;
			// init is still attempted first.
			if (pluginver < 6) {
				try {
					if (ordinal == 0)
						ms[ordinal].invoke(null, args);
				} catch (Throwable e) {
				}
				errC = -3;
				errM = pluginver == 0 ? "bmob plugin isn't installed" : "bmob pay plugin version is out-of-date ,please update it";
			}
		}
		try {
			if (errM != null) {
				// Ordinals 0 and 3 carry no listener, so their errors are dropped; for 1 and 2 the
				// listener is always the last argument.
				switch (ordinal) {
				case 2:
					((QListener) args[args.length - 1]).fail(errC, errM);
					break;
				case 1:
					((PListener) args[args.length - 1]).fail(errC, errM);
					break;
				}
			} else {
				// The varargs array becomes the call's arguments, with price and payAli boxed.
				ms[ordinal].invoke(null, args);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得当前版本号
	 */
	public static final int getPaySdkVersion() {
		return 9;
	}

	/**
	 * 获取支付插件版本，未安装或出错时为0
	 */
	public static final int getPluginVersion() {
		try {
			// A missing table or a throwing or null-returning getter ends in the catch, giving 0.
			return (Integer) ms[4].invoke(null);
		} catch (Throwable e) {
			return 0;
		}
	}
}
