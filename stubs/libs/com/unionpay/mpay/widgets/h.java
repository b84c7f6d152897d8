// Stand-in for the UnionPay SDK's hint (widgets.h): a TextView.
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.widget.TextView;

public class h extends TextView {
	public h(Context context, String text) {
		super(context);
		setText(text);
	}
}
