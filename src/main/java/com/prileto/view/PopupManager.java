/*
 * Keeps one shared instance that lays out the given strings as clickable text cells, four per row,
 * in a vertical layout placed in a focusable PopupWindow. Each cell carries its string as both
 * text and tag, and all cells share the given listener.
 */
package com.prileto.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupManager {

	private static PopupManager manager = null;
	/** 上下文 */
	private Context mContext;

	private PopupManager(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the first instance, which keeps the first Context passed.
	 */
	public static PopupManager getPopupManager(Context context) {
		if (manager == null)
			manager = new PopupManager(context);
		return manager;
	}

	public void showPopup(String[] strRes, View.OnClickListener listerner) {
		if (strRes.length > 0) {
			LinearLayout lv = new LinearLayout(mContext);
			lv.setOrientation(LinearLayout.VERTICAL);
			// Rounds up: 9 strings give 3 rows.
			int rowCount = (strRes.length % 4 == 0) ? (strRes.length / 4) : (strRes.length / 4 + 1);

			for (int i = 0; i < rowCount; i++) {
				// Full rows hold 4 and the last partial row holds the remainder: with 9 strings,
				// rows 0 and 1 hold 4 and row 2 holds 1.
				int itemCount = (strRes.length / (4 * (i + 1)) > 0) ? 4 : strRes.length % 4;

				LinearLayout ll = new LinearLayout(mContext);
				for (int j = 0; j < itemCount; j++) {
					TextView tv = new TextView(mContext);
					tv.setText(strRes[i * 4 + j]);
					tv.setTag(strRes[i * 4 + j]);
					tv.setOnClickListener(listerner);
					ll.addView(tv);
				}
				lv.addView(ll);
			}

			new PopupWindow(lv, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}
	}
}
