/*
 * Lets the user pick the sub-site, or the front-nine and back-nine sites, of a chosen course, then
 * passes the picks on according to where the screen was opened from. initData builds one to three
 * rows from the course's site flag and any beans already chosen. Tapping a row records its title
 * in typeName and opens ChildBallPlaceSettingActivity for a result; onActivityResult stores the
 * returned bean and rebuilds the rows. The complete button checks that the needed beans are
 * present and copies them into static fields of GameDetailTabOneFragment. It then posts a new
 * match, starts CreateGameActivity or returns a result, chosen by the from extra.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.ChildBallPlaceBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: BallPlaceSettingActivity
 * @Description: 球场设置
 */
public class BallPlaceSettingActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Site-type codes; the same values are tested as literal siteflag strings in initData and
	 * onClick.
	 */
	public static final String BALL_TYPE_1 = "1";
	public static final String BALL_TYPE_2 = "2";
	public static final String BALL_TYPE_3 = "3";

	/**
	 * Row titles; initData and onActivityResult build rows with the same literals, and onClick,
	 * onItemClick and onActivityResult branch by comparing typeName with them, so a change must be
	 * made in every place.
	 */
	public static final String STRING_SELECT_TYPE_1 = "选择子球场";
	public static final String STRING_SELECT_TYPE_2 = "选择前九洞";
	public static final String STRING_SELECT_TYPE_3 = "选择后九洞";

	/**
	 * Request code for the child-site picker started in onItemClick; onActivityResult ignores
	 * results with any other code.
	 */
	public static final int REQUESTCODE = 100;

	private ListView listview_ballplace;
	private BallPlaceSettingAdapter adapter;
	private ImageButton back_button;
	private Button btn_complete;
	private LayoutInflater inflater;
	/**
	 * Rows shown by the adapter; initData fills them and onActivityResult clears and refills them,
	 * each followed by notifyDataSetChanged.
	 */
	private List<BallPlaceSettingBean> ballPlaceBeanList;

	private BallPlaceBean ballPlaceBean;
	private ChildBallPlaceBean childBallPlaceBean;
	private ChildBallPlaceBean beforeninechildBean;
	private ChildBallPlaceBean behindninechildBean;
	/**
	 * Site layout flag, overwritten in initData from the BallPlaceBean extra and set again to "1"
	 * or "2" in onClick before the match request reads it.
	 */
	private String siteflag = "3";
	/**
	 * Null when the extra is absent, in which case the complete button does nothing.
	 */
	private String from;// 表示从哪儿跳转过来的。

	private String pretypeName = "";
	/**
	 * Title of the row last tapped. Flag "1" offers only the sub-site row, so initData starts it
	 * there; otherwise it is empty until a row is tapped, and onClick then takes the nine-hole
	 * branch.
	 */
	private String typeName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ballplace_setting);
		from = getIntent().getStringExtra("from");
		// init must run first, because initData ends with adapter.notifyDataSetChanged and the
		// adapter is only created in init.
		this.init();
		this.initData();
	}

	private void init() {
		this.inflater = LayoutInflater.from(this);
		this.back_button = (ImageButton) this.findViewById(R.id.back_button);
		this.back_button.setOnClickListener(this);
		this.listview_ballplace = (ListView) this
				.findViewById(R.id.listview_ballplace);
		this.listview_ballplace.setOnItemClickListener(this);

		this.btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setVisibility(View.VISIBLE);
		btn_complete.setOnClickListener(this);
		this.adapter = new BallPlaceSettingAdapter();
		this.listview_ballplace.setAdapter(adapter);
	}

	private void initData() {

		ballPlaceBeanList = new ArrayList<BallPlaceSettingBean>();
		ballPlaceBean = (BallPlaceBean) getIntent().getSerializableExtra(
				"BallPlaceBean");
		// The BallPlaceBean extra is required, since its siteflag is read at once; a flag other
		// than "1", "2" or "3" leaves the list empty.
		siteflag = ballPlaceBean.siteflag;
		childBallPlaceBean = (ChildBallPlaceBean) getIntent()
				.getSerializableExtra("childBallPlaceBean");
		beforeninechildBean = (ChildBallPlaceBean) getIntent()
				.getSerializableExtra("beforeninechildBean");
		behindninechildBean = (ChildBallPlaceBean) getIntent()
				.getSerializableExtra("behindninechildBean");

		// Flag "1": a single sub-site row, filled with the name from any bean passed in.
		if (siteflag.equals("1")) {
			BallPlaceSettingBean ballPlaceSettingBean = new BallPlaceSettingBean();
			ballPlaceSettingBean.title = "选择子球场";
			if (childBallPlaceBean != null) {
				ballPlaceSettingBean.ballPlaceName = childBallPlaceBean.csitename;
			}
			ballPlaceBeanList.add(ballPlaceSettingBean);
			typeName = ballPlaceSettingBean.title;
		}

		// Flag "2": front-nine and back-nine rows, each filled only if the matching bean was
		// passed in.
		if (siteflag.equals("2")) {
			BallPlaceSettingBean ballPlaceSettingBean = new BallPlaceSettingBean();
			ballPlaceSettingBean.title = "选择前九洞";
			if (beforeninechildBean != null) {
				ballPlaceSettingBean.ballPlaceName = beforeninechildBean.csitename;
			}
			ballPlaceBeanList.add(ballPlaceSettingBean);

			BallPlaceSettingBean ballPlaceSettingBean1 = new BallPlaceSettingBean();
			ballPlaceSettingBean1.title = "选择后九洞";
			if (behindninechildBean != null) {
				ballPlaceSettingBean1.ballPlaceName = behindninechildBean.csitename;
			}
			ballPlaceBeanList.add(ballPlaceSettingBean1);
		}

		// Flag "3": all three rows, sub-site first, so position 0 is the sub-site row and
		// positions 1 and 2 are the nine-hole rows.
		if (siteflag.equals("3")) {
			BallPlaceSettingBean ballPlaceSettingBean = new BallPlaceSettingBean();
			ballPlaceSettingBean.title = "选择子球场";
			if (childBallPlaceBean != null) {
				ballPlaceSettingBean.ballPlaceName = childBallPlaceBean.csitename;
			}
			ballPlaceBeanList.add(ballPlaceSettingBean);

			BallPlaceSettingBean ballPlaceSettingBean1 = new BallPlaceSettingBean();
			ballPlaceSettingBean1.title = "选择前九洞";
			if (beforeninechildBean != null) {
				ballPlaceSettingBean1.ballPlaceName = beforeninechildBean.csitename;
			}
			ballPlaceBeanList.add(ballPlaceSettingBean1);

			BallPlaceSettingBean ballPlaceSettingBean2 = new BallPlaceSettingBean();
			ballPlaceSettingBean2.title = "选择后九洞";
			if (behindninechildBean != null) {
				ballPlaceSettingBean2.ballPlaceName = behindninechildBean.csitename;
			}
			ballPlaceBeanList.add(ballPlaceSettingBean2);
		}


		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_complete: {
				// Without a from extra the button has no effect; the toast paths leave through
				// break without setting a result.
				if (from != null) { // 带参的方式跳转
					Intent intent = new Intent();
					// Only the 18-hole path is chosen here; any other title, including an
					// untouched empty one with flag "2" or "3", is treated as a front/back nine
					// selection.
					if (typeName.equals("选择子球场")) {
						// Rewrites siteflag so that getParams2 and the success handler take the
						// 18-hole fields; with flag "3" the outcome follows whichever row was
						// tapped last.
						siteflag = "1";
						intent.putExtra("childBallPlaceBean", childBallPlaceBean);
						// The extra is put before this check, but the intent is dropped when the
						// bean is null.
						if (childBallPlaceBean == null) {
							Toast.makeText(BallPlaceSettingActivity.this,
									"请选择子球场", Toast.LENGTH_LONG).show();
							break;
						}
						// These static fields of GameDetailTabOneFragment are written before the
						// destination is chosen, so they change for every from value.
						GameDetailTabOneFragment.sitename = childBallPlaceBean.sitename;
						GameDetailTabOneFragment.matchsite = childBallPlaceBean.siteid;
						GameDetailTabOneFragment.csitename18 = childBallPlaceBean.csitename;
						GameDetailTabOneFragment.csiteid18 = childBallPlaceBean.sid;
					} else {
						// Both nine-hole beans must be set; for example, with only the front nine
						// picked, the second toast shows and nothing else happens.
						siteflag = "2";
						if (beforeninechildBean == null) {
							Toast.makeText(BallPlaceSettingActivity.this, "请选择前九洞球场", Toast.LENGTH_LONG).show();
							break;
						}
						if (behindninechildBean == null) {
							Toast.makeText(BallPlaceSettingActivity.this, "请选择后九洞球场", Toast.LENGTH_LONG).show();
							break;
						}
						intent.putExtra("beforeninechildBean", beforeninechildBean);
						intent.putExtra("behindninechildBean", behindninechildBean);
						GameDetailTabOneFragment.sitename = beforeninechildBean.sitename;
						GameDetailTabOneFragment.matchsite = beforeninechildBean.siteid;
						GameDetailTabOneFragment.csitename9a = beforeninechildBean.csitename;
						GameDetailTabOneFragment.csitename9b = behindninechildBean.csitename;
						GameDetailTabOneFragment.csiteid9a = beforeninechildBean.sid;
						GameDetailTabOneFragment.csiteid9b = behindninechildBean.sid;
						// The 18-hole fields are set to "0" so that an earlier 18-hole choice does
						// not linger in the static fields.
						GameDetailTabOneFragment.csitename18 = "0";
						GameDetailTabOneFragment.csiteid18 = "0";
					}
					intent.putExtra("siteflag", siteflag);
					intent.putExtra("BallPlaceBean", ballPlaceBean);
					// PlayGolfFragment posts a new match, and doCreateGame builds its own intent.
					// CreateGameActivity gets a new instance carrying the picks, and
					// GameDetailTabOneFragment gets them back as the result. Any other value does
					// nothing.
					if (from.equals("PlayGolfFragment")) {
						doCreateGame();
					} else if (from.equals("CreateGameActivity")) {
						intent.setClass(BallPlaceSettingActivity.this,
								CreateGameActivity.class);
						startActivity(intent);
					} else if (from.equals("GameDetailTabOneFragment")) {
						// The course also goes under the key ballPlace, besides BallPlaceBean.
						intent.putExtra("ballPlace", ballPlaceBean);
						setResult(RESULT_OK, intent);
						finish();
					}
				}

			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the picker started in onItemClick is handled; the returned bean
		// arrives under the ChildBallPlaceBean key and replaces the bean for the row named in
		// typeName.
		if (REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			// The list is rebuilt with rows of the tapped kind only: with flag "3", picking the
			// sub-site leaves one row, and picking a nine leaves the two nine-hole rows.
			ballPlaceBeanList.clear();
			if (typeName.equals("选择子球场")) {
				childBallPlaceBean = (ChildBallPlaceBean) data
						.getSerializableExtra("ChildBallPlaceBean");

				BallPlaceSettingBean ballPlaceSettingBean = new BallPlaceSettingBean();
				ballPlaceSettingBean.title = "选择子球场";
				// getSerializableExtra returns null when the key is absent, and this line then
				// throws.
				ballPlaceSettingBean.ballPlaceName = childBallPlaceBean.csitename;
				ballPlaceBeanList.add(ballPlaceSettingBean);
			}

			if ( typeName.equals("选择前九洞") || typeName.equals("选择后九洞")) {

				if (typeName.equals("选择前九洞")) {
					beforeninechildBean = (ChildBallPlaceBean) data.getSerializableExtra("ChildBallPlaceBean");
				}

				if (typeName.equals("选择后九洞")) {
					behindninechildBean = (ChildBallPlaceBean) data.getSerializableExtra("ChildBallPlaceBean");
				}

				// Both nine-hole rows are rebuilt, so the untouched one keeps its earlier name.
				BallPlaceSettingBean ballPlaceSettingBean = new BallPlaceSettingBean();
				ballPlaceSettingBean.title = "选择前九洞";
				if (beforeninechildBean != null) {
					ballPlaceSettingBean.ballPlaceName = beforeninechildBean.csitename;
				}
				ballPlaceBeanList.add(ballPlaceSettingBean);

				BallPlaceSettingBean ballPlaceSettingBean1 = new BallPlaceSettingBean();
				ballPlaceSettingBean1.title = "选择后九洞";
				if (behindninechildBean != null) {
					ballPlaceSettingBean1.ballPlaceName = behindninechildBean.csitename;
				}
				ballPlaceBeanList.add(ballPlaceSettingBean1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes ballPlaceBeanList directly, matching the adapter's getItemId.
		BallPlaceSettingBean bean = ballPlaceBeanList.get(position);
		typeName = bean.title;
		Intent intent = new Intent(BallPlaceSettingActivity.this,
				ChildBallPlaceSettingActivity.class);
		int holenum = 0;
		// The sub-site row asks the picker for 18-hole sites; the two nine-hole rows ask for
		// 9-hole sites.
		if (typeName.equals("选择子球场")) {
			holenum = 18;
		} else {
			holenum = 9;
		}
		intent.putExtra("holenum", holenum);
		intent.putExtra("BallPlaceBean", ballPlaceBean);
		intent.putExtra("from", from);

		//获取Activity实例
		ChildBallPlaceSettingActivity.ballPlaceSettingActivity = BallPlaceSettingActivity.this;
		// A static field of ChildBallPlaceSettingActivity is given this instance before the picker
		// starts; the result comes back through onActivityResult with REQUESTCODE.
		startActivityForResult(intent, REQUESTCODE);
	}

	/**
	 * Builds the addMatch form body: a JSON object with the current time, the local user name and
	 * the chosen site ids, sent as the jsondata parameter through MapToStringUtil. With flag "1"
	 * the 18-hole id is sent and both nine ids are "0"; with flag "2" it is the reverse. Any
	 * exception is printed and an empty string is returned.
	 */
	private String getParams2() {
		JSONObject json = new JSONObject();
		String result = "";
		try {
			String site = "";
			String eighteensite = "";
			String frontninesite = "";
			String behindninesite = "";
			// siteflag was just set from a string literal in onClick, and equal literals are the
			// same interned object, so this == test matches.
			if (siteflag == "1") {
				site = ballPlaceBean.siteid;
				eighteensite = childBallPlaceBean.sid;
				frontninesite = "0";
				behindninesite = "0";
			}
			if (siteflag == "2") {
				site = ballPlaceBean.siteid;
				eighteensite = "0";
				frontninesite = beforeninechildBean.sid;
				behindninesite = behindninechildBean.sid;
			}

			json.put("matchname", "打高尔夫");
			json.put("matchsite", site);
			// Match time is the current device time in the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = (sdf.format(new Date()));
			json.put("matchtime", date);
			json.put("matchuser", UserBean.getLocalUserBean().username);
			json.put("open", "Y");
			json.put("istemp", 1);
			json.put("isJoin", 1);
			json.put("sitename", ballPlaceBean.sitename);
			json.put("eighteenSite", eighteensite);
			json.put("frontNineSite", frontninesite);
			json.put("behindNineSite", behindninesite);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsondata", json.toString());
			result = MapToStringUtil.mapToString(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 创建球赛
	private void doCreateGame() {
		final String url = "http://203.0.113.10/app/rest/match/addMatch";

		// Posts the match; on a reply whose code is "1" it opens PointsSelecterActivity with the
		// new match id and a PointsBean describing the chosen sites, then finishes.
		AsyncRequest.post(url, getParams2(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// Loading dialog created in start and dismissed in the finally block of
					// success or in fail.
					CustomDialog cd;

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);
							String resultCode = result.getString("code");
							// The server message is shown for every parsed reply, whether or not
							// it succeeded.
							Toast.makeText(getApplicationContext(),
									result.getString("message"), Toast.LENGTH_LONG).show();

							// Only code "1" moves on; any other code leaves this screen open.
							if ("1".equals(resultCode)) {
								String matchid = result.getString("matchid");
								Intent intent = new Intent();
								intent.putExtra("from", from);
								intent.putExtra("matchid", matchid);
								intent.putExtra("username", UserBean.getLocalUserBean().username);
								intent.setClass(BallPlaceSettingActivity.this, PointsSelecterActivity.class);
								// PointsBean follows the getParams2 choice: flag "1" carries the
								// 18-hole id and name, flag "2" the two nine-hole ids and names,
								// and each unused id is "0".
								PointsBean pointsBean = new PointsBean();

								if (siteflag == "1") {
									pointsBean.flag = "1";
									pointsBean.site = ballPlaceBean.siteid;
									pointsBean.eighteensite = childBallPlaceBean.sid;
									pointsBean.frontninesite = "0";
									pointsBean.behindninesite = "0";
									pointsBean.eighteensitename = childBallPlaceBean.csitename;
									intent.putExtra("pointsBean", pointsBean);
								}
								if (siteflag == "2") {
									pointsBean.flag = "2";
									pointsBean.site = ballPlaceBean.siteid;
									pointsBean.eighteensite = "0";
									pointsBean.frontninesite = beforeninechildBean.sid;
									pointsBean.behindninesite = behindninechildBean.sid;
									pointsBean.frontninesitename = beforeninechildBean.csitename;
									pointsBean.behindninesitename = behindninechildBean.csitename;
									intent.putExtra("pointsBean", pointsBean);
								}

								startActivity(intent);
								// Finishing here takes this screen off the back stack once the
								// match exists.
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The dismissal sits in finally, so a parse error also closes the
							// dialog.
							if (cd != null) {
								cd.dismiss();
							}

						}
					}

					@Override
					public void start() {
						cd = CustomDialog
								.show(BallPlaceSettingActivity.this,
										getString(R.string.loading_text_commit));
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 *
	 * @ClassName: BallPlaceSettingBean
	 * @Description: 球场详的信息Bean
	 */
	public final class BallPlaceSettingBean {
		/**
		 * The title identifies the row kind and drives the click logic; ballPlaceName is the
		 * chosen site's name, or null before one is picked.
		 */
		private String title;
		private String ballPlaceName;
		private String type;
	}

	/**
	 *
	 * @ClassName: BallPlaceSettingAdapter
	 * @Description: 球场设置类型设置
	 */
	private final class BallPlaceSettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero while the list is still null, before initData runs.
			return ballPlaceBeanList == null ? 0 : ballPlaceBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return ballPlaceBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper wrapper = null;
			// Rows are recycled: the holder is stored as the view's tag on first inflation and
			// reused after that.
			if (convertView == null) {
				wrapper = new DataWrapper();
				convertView = inflater.inflate(
						R.layout.adapter_ballplace_setting, null);
				wrapper.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				wrapper.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(wrapper);
			} else {
				wrapper = (DataWrapper) convertView.getTag();
			}
			BallPlaceSettingBean bean = ballPlaceBeanList.get(position);
			// Cleared first so that a recycled row never shows another row's name when this bean
			// has none.
			wrapper.item_name.setText("");

			if (bean != null) {
				wrapper.typeName = bean.title;
				wrapper.item_title.setText(bean.title);
				if (!TextUtils.isEmpty(bean.ballPlaceName)) {
					wrapper.item_name.setText(bean.ballPlaceName);
				}
			}

			return convertView;
		}
	}

	/**
	 *
	 * @ClassName: DataWrapper
	 * @Description: 数据载体
	 */
	private final class DataWrapper {
		public TextView item_title;
		public TextView item_name;
		public String typeName;
	}
}
