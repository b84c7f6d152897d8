/*
 * Product details exposed through getters only; because the class is Serializable, an instance can
 * be passed as an Intent or Bundle extra.
 */
package com.prileto.bean;

import java.io.Serializable;

/**
 * 商品详情
 */
public class ProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsno;//商品编号
	private String goodsname;//商品名称
	private String goodsprice;//价格
	private String goodsdetail;//详情介绍
	private String tel;//订购电话

	public String getGoodsno() {
		return goodsno;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public String getGoodsprice() {
		return goodsprice;
	}
	public String getGoodsdetail() {
		return goodsdetail;
	}
	public String getTel() {
		return tel;
	}
}
