// Stand-in for the UnionPay SDK's screen base (views.j): holds the state all screens share, the sender (it records requests, sends nothing, so no payment is made) and the dialog helper.
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class j extends LinearLayout {
	/** Screen state. */
	public static class S {
		public int A, s;
		public boolean b, g, m, p;
		public JSONArray i, j;
		public String k, l, q, r;
		public List<JSONArray> f;
	}

	/** Sender: records each request. */
	public static class E {
		public final List<String> sent = new ArrayList<String>();

		public void d(String... a) {
			sent.add("d " + String.join(",", a));
		}

		public void e(String... a) {
			sent.add("e " + String.join(",", a));
		}
	}

	/** Dialog and progress helper: keeps the last text and buttons. */
	public static class B {
		public String text;
		public View.OnClickListener ok, cancel;

		public void a(String s) {
			text = s;
		}

		public void a(View.OnClickListener o, View.OnClickListener c) {
			ok = o;
			cancel = c;
		}

		public void a(String title, String msg, String o, String c) {
			text = msg;
		}
	}

	/** Drawables. */
	public static class C {
		public Drawable a(int id) {
			return new ColorDrawable(0xFF2060B0);
		}
	}

	public int f_2, next;
	public boolean i = true, left;
	/** The state all screens share; set it before building a screen. */
	public static S state = new S();
	public final S a_3 = state;
	public final E e_2 = new E();
	public final B b = new B();
	final C c_2 = new C();
	final Context d;
	final ViewGroup l, j_2;

	public j(Context context) {
		super(context);
		setOrientation(VERTICAL);
		d = context;
		j_2 = new RelativeLayout(context);
		l = new RelativeLayout(context);
		addView(j_2, -1, -2);
		addView(l, -1, -2);
	}

	protected abstract void a();

	protected abstract void b();

	void b(int flag) {
		a();
		b();
	}

	void b(String s) {
		b.a(s);
	}

	boolean f() {
		return a_3.g;
	}

	public void f(int value) {
	}

	void g() {
		b.text = null;
		i = true;
	}

	void e(int screen) {
		next = screen;
	}

	void c(int screen) {
		next = screen;
	}

	public void c() {
		left = true;
	}

	boolean j() {
		return !i;
	}
}
