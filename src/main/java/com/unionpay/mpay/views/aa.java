/*
 * Builds a screen whose body depends on f(). When it is true the body is a vertical block with a
 * bold title, an ap field and a right-aligned clickable text; otherwise it is an m_2 widget.
 * Either body is followed by a one-pixel divider and a full-width button. A button click goes to
 * ac, which sets p to 2 before calling e_2, while a(String, int) sets p to 1 before calling e_2.d;
 * a(JSONObject) then handles the reply according to p. State passes through the inherited a_3
 * object and the fields o, p, s and n, which ac reads and writes directly.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.widgets.ap;

import org.json.JSONObject;

public final class aa extends j implements com.unionpay.mpay.widgets.v {

	/**
	 * Created only in the f() branch of a(); null means the m_2 layout was built, and several
	 * methods test it for that.
	 */
	ap n = null;
	/**
	 * Set by f(int); ac acts on a click only while this is 0.
	 */
	int o = 0;
	/**
	 * Tells a(JSONObject) which call the reply answers: 1 after a(String, int), 2 after an ac
	 * click.
	 */
	int p = 0;
	private com.unionpay.mpay.widgets.m_2 q = null;
	private Button r = null;
	/**
	 * Index into a_3.f given to a(String, int), or -1 when none is pending.
	 */
	private int s = -1;
	private View.OnClickListener t = new ab(this);
	private View.OnClickListener u = new ac(this);

	/**
	 * a_3.A is passed to b() and then reset to 0, so later reads of it see 0 until f(0) sets it to
	 * 1 again.
	 */
	public aa(Context context)
	{
		super(context);
		this.f_2 = 2;
		setBackgroundColor(-66566);
		b(this.a_3.A);
		this.a_3.A = 0;
		return;
	}

	@Override
	protected final void a()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = params.rightMargin = com.unionpay.mpay.global.a.f;
		int topElement = 0;
		if (f()) {
			o = 0;
			LinearLayout pinlayout = new LinearLayout(d);
			// Ids come from hashCode so the RelativeLayout rules below can refer to them;
			// topElement holds the id of whichever body was built.
			pinlayout.setId(pinlayout.hashCode());
			pinlayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			int margin = com.unionpay.mpay.global.a.d;
			params2.setMargins(margin, margin, margin, margin);
			pinlayout.setLayoutParams(params2);
			TextView title = new TextView(d);
			title.setText(com.unionpay.mpay.languages.c.au.g);
			title.setTextSize(17.0F);
			title.setTextColor(-15365480);
			title.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params3.topMargin = com.unionpay.mpay.global.a.b;
			pinlayout.addView(title, params3);
			this.n = new ap(d);
			this.n.d(com.unionpay.mpay.languages.c.au.ae);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params4.topMargin = com.unionpay.mpay.global.a.d;
			this.n.setEnabled(false);
			this.n.a(this);
			pinlayout.addView(this.n, params4);
			TextView text = new TextView(d);
			text.setText(Html.fromHtml(com.unionpay.mpay.languages.c.au.n));
			text.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			text.setTextSize(16.0F);
			text.setTextColor(-16758391);
			text.setOnClickListener(this.t);
			text.setGravity(Gravity.RIGHT);
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params5.topMargin = com.unionpay.mpay.global.a.d;
			params5.rightMargin = com.unionpay.mpay.global.a.c_2;
			params5.gravity = Gravity.RIGHT;
			pinlayout.addView(text, params5);
			LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params6.leftMargin = params6.rightMargin = com.unionpay.mpay.global.a.f;
			this.l.addView(pinlayout, params6);
			topElement = pinlayout.getId();
		} else {
			this.q = new com.unionpay.mpay.widgets.m_2(d, this.a_3.b, this);
			this.q.setId(this.q.hashCode());
			topElement = this.q.getId();
			this.l.addView(this.q, params);
		}
		LinearLayout line = new LinearLayout(d);
		line.setId(line.hashCode());
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params7.bottomMargin = com.unionpay.mpay.global.a.d;
		// The divider aligns to the parent bottom and is placed below topElement; the button is then
		// placed below the divider.
		params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params7.addRule(RelativeLayout.BELOW, topElement);
		this.l.addView(line, params7);
		this.r = new Button(d);
		this.r.setText(com.unionpay.mpay.languages.c.au.e);
		this.r.setTextSize(22.0F);
		this.r.setTextColor(Color.WHITE);
		this.r.setGravity(Gravity.CENTER);
		this.r.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);
		this.r.setBackgroundDrawable(this.c_2.a(2009));
		this.r.setOnClickListener(this.u);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, com.unionpay.mpay.global.a.m);
		params9.bottomMargin = com.unionpay.mpay.global.a.d;
		params9.addRule(RelativeLayout.BELOW, line.getId());
		this.l.addView(this.r, params9);
		// With n present the button starts disabled and a(String) enables it from n.i(); in the
		// m_2 layout it stays enabled.
		if (this.n != null)
		{
			this.r.setEnabled(false);
		}
		return;
	}

	@Override
	public final void a(String value)
	{
		if (this.n != null)
		{
			this.r.setEnabled(this.n.i());
		}
	}

	@Override
	public final void a(String value, int index)
	{
		// Remembers index so that the reply to the e_2.d call below removes that entry from a_3.f.
		this.p = 1;
		this.i = false;
		this.s = index;
		this.b.a(com.unionpay.mpay.languages.c.au.Q);
		this.e_2.d(value);
	}

	@Override
	public final void a(JSONObject response)
	{
		int i = 0;
		g();
		g();
		int j = 2;
		// p 2 is the reply to ac's call.
		if (this.p == 2)
		{
			this.a_3.i = com.unionpay.mpay.utils.f.c(response, "rules");
			this.a_3.j = com.unionpay.mpay.utils.f.c(response, "entrust_rules");
			this.a_3.k = com.unionpay.mpay.utils.f.a(response, "verify_flag");
			this.a_3.l = com.unionpay.mpay.utils.f.a(response, "entrust_flag");
			String str = com.unionpay.mpay.utils.f.a(response, "fail_continue");
			// Only "0", case ignored, sets a_3.m; any other or missing value leaves it unchanged.
			if ((str != null) && (str.equalsIgnoreCase("0")))
			{
				this.a_3.m = true;
			}
			// Non-empty rules leads to e(6), otherwise non-empty entrust_rules leads to e(5); if
			// both are null or empty, i becomes 2 and c(2) runs at the end. For example, rules ""
			// with entrust_rules "x" gives e(5).
			if (((this.a_3.i != null) && (this.a_3.i.length() > 0)) || ((this.a_3.j != null) && (this.a_3.j.length() > 0)))
			{
				if ((this.a_3.i != null) && (this.a_3.i.length() > 0))
				{
					e(6);
				}
				else if ((this.a_3.j != null) && (this.a_3.j.length() > 0))
				{
					e(5);
				}
				else
				{
					i = j;
				}
			}
			else
			{
				i = 2;
			}
		}
		else if (this.p == 1)
		{
			// p 1 is the reply to a(String, int).
			if (this.s != -1)
			{
				this.a_3.f.remove(this.s);
			}
			// If entries remain, q.a() refreshes the existing widget and s is cleared; if the list
			// is now empty, a_3.b is cleared and the layout is rebuilt from scratch by a().
			if (this.a_3.f.size() > 0)
			{
				if (this.q != null)
				{
					this.q.a();
					this.s = -1;
				}
			}
			else
			{
				this.a_3.b = false;
				this.l.removeAllViews();
				a();
				this.q = null;
			}
		}
		// i is nonzero only on the p 2 path where neither rules string has content.
		if (i != 0)
		{
			c(i);
		}
	}

	@Override
	protected final void b()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Hint text follows the same f() test that a() uses to choose the body.
		String text = f() ? com.unionpay.mpay.languages.c.au.d : com.unionpay.mpay.languages.c.au.c;
		com.unionpay.mpay.widgets.h hint = new com.unionpay.mpay.widgets.h(d, text);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.j_2.addView(hint, params);
		return;
	}

	@Override
	public final void c()
	{
		// a_3.p is set by f(0); then c() defers to super.c() once and clears the flag. Otherwise b
		// gets the ad and ae listeners and four strings.
		if (this.a_3.p)
		{
			super.c();
			this.a_3.p = false;
		}
		else
		{
			ad confirmListener = new ad(this);
			ae cancelListener = new ae(this);
			this.b.a(confirmListener, cancelListener);
			this.b.a(com.unionpay.mpay.languages.c.au.U, com.unionpay.mpay.languages.c.au.af,
					com.unionpay.mpay.languages.c.au.S, com.unionpay.mpay.languages.c.au.T);
		}
	}

	@Override
	public final void f(int value)
	{
		// Only value 0 sets a_3.p and a_3.A and calls e(2), so the next c() goes straight to
		// super.c().
		this.o = value;
		if (this.o == 0)
		{
			this.a_3.p = true;
			this.a_3.A = 1;
			e(2);
		}
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		if (this.n != null)
		{
			this.n.clearFocus();
		}
		super.onDetachedFromWindow();
	}
}
