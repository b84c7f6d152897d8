// Stand-in for the UnionPay SDK's PIN input (widgets.ap): an EditText telling its listener of each change.
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ap extends EditText {
	public ap(Context context) {
		super(context);
	}

	public void d(String hint) {
		setHint(hint);
	}

	public void a(final v l) {
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				l.a(s.toString());
			}
		});
	}

	/** Length a complete PIN has. */
	public Object k() {
		return 6;
	}

	public boolean i() {
		return length() > 0;
	}

	public boolean f() {
		return length() == 6;
	}

	public String a() {
		return getText().toString();
	}
}
