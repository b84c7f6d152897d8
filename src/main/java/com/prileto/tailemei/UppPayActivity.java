/*
 * Subclass of the shared base activity that returns layout id 0 and leaves every setup hook empty.
 */
package com.prileto.tailemei;

public class UppPayActivity extends TailemeiActivity {

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void initHolder() {
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void bindListener() {
		
	}

}
