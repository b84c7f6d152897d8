// Stand-in for the UnionPay SDK's card list (widgets.m_2): an empty list.
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.widget.LinearLayout;

public class m_2 extends LinearLayout {
	public m_2(Context context, boolean b, v listener) {
		super(context);
	}

	public void a() {
	}
}
