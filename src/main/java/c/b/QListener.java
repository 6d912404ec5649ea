package c.b;

/**
 * 查询订单回调
 */
public interface QListener {

	/** 查询成功，得到订单状态 */
	void succeed(String status);

	/** 查询失败 */
	void fail(int code, String reason);
}
