/*
 * Bare activity that calls the base onCreate and sets up no content.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;

public class ActionDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
