// Stand-in for the UnionPay SDK's help-link listener of aa: does nothing.
package com.unionpay.mpay.views;

import android.view.View;

final class ab implements View.OnClickListener {
	ab(aa owner) {
	}

	@Override
	public void onClick(View v) {
	}
}
