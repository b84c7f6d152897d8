// Stand-in for the UnionPay SDK's hidden texts (languages.c.au): neutral placeholders.
package com.unionpay.mpay.languages.c;

public class au {
	public static String Q = "text Q", S = "text S", T = "text T", U = "text U", ae = "text ae", af = "text af",
			ak = "text ak %s", c = "text c", d = "text d", e = "text e", g = "text g", n = "text n";
}
