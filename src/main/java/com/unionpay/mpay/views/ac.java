/*
 * Handles clicks on aa's button: while aa.o is 0 and j() is false, it sets aa.p to 2 and calls
 * e_2.e with "0" or e_2.d with "1", and aa.a(JSONObject) reads the reply on its p 2 path.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class ac implements View.OnClickListener
{
	final aa a;

	ac(aa owner)
	{
		this.a = owner;
	}

	@Override
	public final void onClick(View view)
	{
		if (this.a.j())
			return;

		if (this.a.o == 0) {
			this.a.p = 2;
			// When n exists but n.f() is false, a message built from n.k() is shown and nothing is
			// sent.
			if ((a.f()) && (a.n != null)) {
				if (a.n.f())
				{
					a.a_3.q = "0";
					a.b.a(com.unionpay.mpay.languages.c.au.Q);
					a.a_3.r = a.n.a();
					a.i = false;
					a.e_2.e(this.a.a_3.q, this.a.n.a());
				}
				else
				{
					a.b(String.format(com.unionpay.mpay.languages.c.au.ak, new Object[] { a.n.k() }));
				}
			}
			else
			{
				a.a_3.q = "1";
				a.b.a(com.unionpay.mpay.languages.c.au.Q);
				a.i = false;
				a.e_2.d(a.a_3.q, a.a_3.f != null ? com.unionpay.mpay.utils.f.a(a.a_3.f.get(a.a_3.s), 0) : "");
			}
		}
		else if (this.a.o != 1)
		{
			int i = this.a.o;
		}
	}
}
