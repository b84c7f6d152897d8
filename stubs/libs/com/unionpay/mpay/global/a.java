// Stand-in for the UnionPay SDK's sizes (global.a).
package com.unionpay.mpay.global;

public class a {
	public static int b = 10, c_2 = 10, d = 10, f = 10, m = 80;
}
