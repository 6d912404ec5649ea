package c.b;

/**
 * 支付回调
 */
public interface PListener {

	/** 订单已生成，订单号可用于查询 */
	void orderId(String orderId);

	/** 支付成功 */
	void succeed();

	/** 支付失败 */
	void fail(int code, String reason);
}
