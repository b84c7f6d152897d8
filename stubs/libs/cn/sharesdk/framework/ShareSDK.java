// Stand-in for ShareSDK's entry class: nothing to set up, nothing is shared.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
