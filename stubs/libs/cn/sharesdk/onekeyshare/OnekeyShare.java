// Stand-in for ShareSDK's OnekeyShare: keeps what it is given; show() shares nowhere and keeps the last shown one.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	/**
	 * ShareSDK has no such field; here show() sets it, so tests can read the last instance shown.
	 */
	public static OnekeyShare last;
	public String notification, title, titleUrl, address, text, url, venueName, site, siteUrl;
	public int icon;
	public boolean silent, noSSO;

	public void disableSSOWhenAuthorize() {
		noSSO = true;
	}

	public void setNotification(int icon, String s) {
		this.icon = icon;
		notification = s;
	}

	public void setTitle(String s) {
		title = s;
	}

	public void setTitleUrl(String s) {
		titleUrl = s;
	}

	public void setAddress(String s) {
		address = s;
	}

	public void setText(String s) {
		text = s;
	}

	public void setUrl(String s) {
		url = s;
	}

	public void setVenueName(String s) {
		venueName = s;
	}

	public void setSilent(boolean b) {
		silent = b;
	}

	public void setSite(String s) {
		site = s;
	}

	public void setSiteUrl(String s) {
		siteUrl = s;
	}

	public void show(Context context) {
		last = this;
	}
}
