// Stand-in for the Alipay result parser: reads "resultStatus=..;result=.." as the AlipayManager stand-in answers.
package alipay;

public class PayResult {
	private String resultStatus, result;

	public PayResult(String raw) {
		for (String part : raw.split(";")) {
			String[] kv = part.split("=", 2);
			if (kv[0].equals("resultStatus")) resultStatus = kv[1];
			else if (kv[0].equals("result")) result = kv[1];
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
