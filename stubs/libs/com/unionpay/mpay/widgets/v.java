// Stand-in for the UnionPay SDK's widget callback (widgets.v).
package com.unionpay.mpay.widgets;

import org.json.JSONObject;

public interface v {
	void a(String value);

	void a(String value, int index);

	void a(JSONObject response);
}
