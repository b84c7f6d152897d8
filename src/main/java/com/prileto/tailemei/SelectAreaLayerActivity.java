/*
 * Shows a full-width panel anchored to the bottom of the screen with two linked wheels, one for
 * provinces and one for the cities of the selected province. The province list is parsed by
 * ProvinceBean.getProvinces from the "city_info" preference string. Turning the province wheel
 * refills the city wheel, but while the wheel is being dragged the refill waits until scrolling
 * stops, which the scrolling flag tracks. The done button returns the chosen province and city as
 * the result, and any click then finishes the activity.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.prileto.bean.ProvinceBean;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 功能描述:省市选择器
 * 
 * 
 */
public class SelectAreaLayerActivity extends Activity implements View.OnClickListener {
	private WheelView country, city;
	private Button mOk;
	private List<ProvinceBean> mProvinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_cities_layout);
		// A missing preference passes null. If getProvinces then yields null, the province wheel
		// shows no items and done returns no result.
		mProvinces = ProvinceBean.getProvinces(SharePreferenceUtil.get("city_info",
				null));
		init();
	}

	private void init() {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams wlp = this.getWindow().getAttributes();
		// Matches the window width to the screen width in pixels. The attributes only take effect
		// once they are set back on the window below.
		wlp.width = dm.widthPixels;

		// 底部显示
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setAttributes(wlp);

		country = (WheelView) findViewById(R.id.country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		city = (WheelView) findViewById(R.id.city);
		city.setVisibleItems(5);

		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Skips refills during a drag so the city list is not rebuilt for every province
				// passed. onScrollingFinished then does a single refill.
				if (!scrolling) {
					updateCities(city, newValue);
				}
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, country.getCurrentItem());
			}
		});

		// Selects the second province. This runs after the listeners are attached, so the changing
		// listener can fill the city wheel.
		country.setCurrentItem(1);

		mOk = (Button) findViewById(R.id.select_city_done);
		mOk.setOnClickListener(this);
	}

	/**
	 * Only the scroll listener writes this, and the changing listener reads it.
	 */
	private boolean scrolling = false;

	private void updateCities(WheelView city, int index) {
		// A null province entry leaves the city wheel showing its previous list.
		if (mProvinces != null && mProvinces.get(index) != null) {
			List<ProvinceBean.CityBean> cs = mProvinces.get(index).citys;
			List<String> csText = new ArrayList<String>();
			for(int i = 0; cs != null && i < cs.size(); ++i) {
				csText.add(cs.get(i).city);
			}
			if(cs != null) {
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
						this, csText.toArray(new String[] {}));
				adapter.setTextSize(18);
				city.setViewAdapter(adapter);
				// Centres the selection. For example, with 11 cities, 11 / 2 = 5 selects the sixth
				// city.
				city.setCurrentItem( cs.size() / 2);
			}
		}
	}

	/**
	 * Adapter for provinces
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Each row inflates country_layout, and the id set just below makes the province name
			// go into its country_name view.
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// With no data the count is zero, so getItemText is never called on a null list.
			return mProvinces == null ? 0 : mProvinces.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mProvinces.get(index).province;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.select_city_done:
			if(mProvinces != null) {
				// Uses both wheels' current positions. The city index refers to the list that
				// updateCities loaded last.
				ProvinceBean p = mProvinces.get(country.getCurrentItem());
				if(p != null && p.citys != null) {
					ProvinceBean.CityBean c = p.citys.get(city.getCurrentItem());
					if(c !=null) {
						intent = new Intent();
						intent.putExtra("pid", p.provinceid);
						intent.putExtra("pname", p.province);
						intent.putExtra("cid", c.cityid);
						intent.putExtra("cname", c.city);
						// The caller reads the pid, pname, cid and cname extras.
						this.setResult(RESULT_OK, intent);
					}
				}
			}
			break;
		}
		// Runs for every click. When no city was found, no result was set, so the caller receives
		// Android's default RESULT_CANCELED.
		finish();
	}
}
