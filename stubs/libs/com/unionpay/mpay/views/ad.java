// Stand-in for the UnionPay SDK's leave-confirm listener of aa: leaves the screen.
package com.unionpay.mpay.views;

import android.view.View;

final class ad implements View.OnClickListener {
	private final aa a;

	ad(aa owner) {
		a = owner;
	}

	@Override
	public void onClick(View v) {
		a.a_3.p = true;
		a.c();
	}
}
