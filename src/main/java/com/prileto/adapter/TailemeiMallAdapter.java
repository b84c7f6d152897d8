/*
 * Lists shop goods, each row showing a product image, name and price, plus a call link. At each
 * bind, the row reads the goods item's product and first picture and attaches a fresh
 * CallClickListener for that position. The listener looks up the product when it is created; a tap
 * opens a dialog with the product's phone number and can hand that number to the system dialer.
 * setData swaps the whole list.
 */
package com.prileto.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileto.bean.GoodsBean;
import com.prileto.bean.ProductBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.util.TextUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TailemeiMallAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsBean> list = new ArrayList<GoodsBean>();
	private LayoutInflater inflater;
	private final int paddingLeft = TextUtil.getWidthSize(30);
	private final int paddingTop = TextUtil.getHightSize(15);

	public TailemeiMallAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A list set to null counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = inflater
					.inflate(R.layout.view_tailemei_goods_item, null);
			holder.imgGoods = (ImageView) convertView
					.findViewById(R.id.imgGoods);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.tvGoodsPrice = (TextView) convertView
					.findViewById(R.id.tvGoodsPrice);
			holder.tvCall = (TextView) convertView.findViewById(R.id.tvCall);

			holder.tvGoodsName.setPadding(paddingLeft, 0, 0, 0);
			holder.tvGoodsName.setTextSize(TextUtil.formateTextSize(32));
			holder.tvGoodsPrice.setPadding(paddingLeft, 0, 0, 0);
			holder.tvGoodsPrice.setTextSize(TextUtil.formateTextSize(32));
			holder.tvCall.setTextSize(TextUtil.formateTextSize(28));
			// Width and height both use the width scale, so the image stays square on any screen
			// shape.
			holder.imgGoods.getLayoutParams().width = TextUtil
					.getWidthSize(98);
			holder.imgGoods.getLayoutParams().height = TextUtil
					.getWidthSize(98);

			// Padding is applied only at inflation. Recycled rows keep it from their first setup.
			convertView.setPadding(paddingLeft, paddingTop, paddingLeft,
					paddingTop);

			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		GoodsBean goods = list.get(position);
		ProductBean product = goods.getProduct();
		// Each goods item must hold a product, since getProduct's result is used with no null
		// check.
		holder.tvGoodsName.setText(product.getGoodsname());
		holder.tvGoodsPrice.setText(Html
				.fromHtml("<font color=#505050>价格：</font><big><font color=#D00000>￥"
						+ product.getGoodsprice() + "</big></font>"));
		// Every goods item must have at least one picture, or get(0) throws.
		BaseActivity.imgLoader.displayImage(goods.getPic().get(0),
				holder.imgGoods, BaseActivity.options);

		// A new listener replaces the old one on every bind, so a recycled row dials the product
		// now at its position.
		holder.tvCall.setOnClickListener(new CallClickListener(position));

		return convertView;
	}

	/**
	 * Reads the product from the list once, in the constructor. If setData swaps the list, a row
	 * already bound keeps showing the old product until it is bound again.
	 */
	class CallClickListener implements View.OnClickListener {

		private int nIndex;
		private ProductBean product;

		public CallClickListener(int index) {
			nIndex = index;
			this.product = list.get(nIndex).getProduct();
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			// The message is the raw phone number, and the positive button reuses the same number.
			builder.setMessage(product.getTel());
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("呼叫",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// ACTION_DIAL opens the dialer with the number filled in and does not
							// place the call by itself.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + product.getTel()));
							mContext.startActivity(intent);
						}
					});

			builder.create();
			builder.show();
		}

	}

	/**
	 * Stores the reference without copying. Null shows as zero rows.
	 */
	public void setData(List<GoodsBean> list) {
		this.list = list;
	}

	private final class GoodsViewHolder {
		private ImageView imgGoods;
		private TextView tvGoodsName;
		private TextView tvGoodsPrice;
		private TextView tvCall;
	}
}
