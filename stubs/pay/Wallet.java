// Stand-in for the wallet payment services (WeChat Pay / Alipay): answers unpaid unless a test sets it paid.
package pay;

public class Wallet {

	private static boolean paid = false;

	/**
	 * Asks the wallet to pay price for orderNo through channel ("weixin" or "alipay"); true when
	 * the payment went through.
	 */
	public static boolean pay(String channel, String orderNo, String price) {
		return paid;
	}

	/** For tests only: the answer the next payments get. */
	public static void setPaid(boolean value) {
		paid = value;
	}
}
