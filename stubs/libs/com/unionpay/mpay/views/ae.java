// Stand-in for the UnionPay SDK's leave-cancel listener of aa: stays.
package com.unionpay.mpay.views;

import android.view.View;

final class ae implements View.OnClickListener {
	ae(aa owner) {
	}

	@Override
	public void onClick(View v) {
	}
}
