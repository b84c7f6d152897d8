/*
 * Holds one product entry, a ProductBean plus a list of picture strings, and parses a page of
 * these from server JSON.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品
 */
public class GoodsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 商品详情
	 */
	private ProductBean product;
	/**
	 * 图片串
	 */
	private List<String> pic;


	public ProductBean getProduct() {
		return product;
	}
	public void setProduct(ProductBean product) {
		this.product = product;
	}
	public List<String> getPic() {
		return pic;
	}
	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	/**
	 * Reads goods as text for Gson and pagenum as a long. Any exception, including a missing key
	 * or a non-numeric pagenum, is printed and gives null instead of a partly filled page.
	 */
	public static ResultPage<GoodsBean> getGoodsList(JSONObject result) {
		ResultPage<GoodsBean> resultPage = null;
		List<GoodsBean> tLists;
		try {
			resultPage = new ResultPage<GoodsBean>();
			String teams = result.getString("goods");
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<GoodsBean>>() {
			}.getType();
			tLists = gson.fromJson(teams, listType);
			resultPage.resultLists = tLists;
			resultPage.pagenum = Long.parseLong(result.getString("pagenum"));
		} catch (Exception e) {
			e.printStackTrace();
			resultPage = null;
		}
		return resultPage;
	}

}
