// Stand-in for the Alipay payment call: no payment is made; it answers unpaid (message what 1) through the caller's Handler.
package alipay;

import android.content.Context;
import android.os.Handler;

public class AlipayManager {
	/** Only a test may set this (e.g. "9000"); otherwise the answer is unpaid. */
	private static String testStatus;
	public static String[] lastOrder;
	private final Handler handler;

	private AlipayManager(Handler handler) {
		this.handler = handler;
	}

	public static void setTestStatus(String status) {
		testStatus = status;
	}

	public static AlipayManager getAlipayManager(Context context, Handler handler) {
		return new AlipayManager(handler);
	}

	public void alipay(String tradeNo, String subject, String body, String price) {
		lastOrder = new String[] { tradeNo, subject, body, price };
		String status = testStatus != null ? testStatus : "4000";
		handler.obtainMessage(1, "resultStatus=" + status + ";result=").sendToTarget();
	}
}
