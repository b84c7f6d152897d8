/*
 * Pairs an image URL string with an int image id, with no behavior.
 */
package com.prileto.bean;

public class EachHoleAdapterBean {
	public String img_url;
	public int img_url_id;
}
