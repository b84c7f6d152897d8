/*
 * Builds a score card for one player in one match. getDatas sends 18 per-hole requests carrying
 * the match, the keeper and the player, and collects each parsed hole into a shared list. When the
 * eighteenth hole arrives, setTable lays out four rows of 21 cells with nine-hole sums and totals.
 * It then renders them through SwitchTableLayoutAdapter into the table layout.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 记分卡：一位球员("curUsers")在赛事("matchid")中的各洞成绩，分前九洞、后九洞两张表
 */
public class ScrollTableLayoutActivity extends Activity {

	private String matchid, keepUser, curUser;
	private LinearLayout layout_table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_card_layout);
		matchid = getIntent().getStringExtra("matchid");
		keepUser = getIntent().getStringExtra("keepUser");
		curUser = getIntent().getStringExtra("curUsers");
		((TextView) findViewById(R.id.screen_title)).setText(getString(R.string.score_card_title, getIntent().getStringExtra("nickName")));
		layout_table = (LinearLayout) findViewById(R.id.score_card_table);
		findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDatas();
	}

	/**
	 * 逐洞读取成绩 (match/holeInfo, 与记分页相同), 18洞都返回后画表
	 */
	private void getDatas() {
		// Responses may come back in any order, so setTable places each hole by its holeid and not
		// by its position in this list.
		final List<HoleBean> holes = new ArrayList<HoleBean>();
		final CustomDialog cd = CustomDialog.show(this, getString(R.string.loading_text));
		for (int i = 1; i <= 18; i++) {
			AsyncRequest.post("http://203.0.113.10/scoring/rest/match/holeInfo", getRequestParams(i),
					new AsyncRequest.AsyncRequestResponseHandler() {

						public void success(String in) {
							try {
								holes.add(HoleBean.getHoleBean(new JSONObject(in).getString("hole")));
								// Drawing waits until 18 holes are in the list; a response that
								// fails to parse adds nothing.
								if (holes.size() == 18) {
									cd.dismiss();
									setTable(holes);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						public void start() {
						}

						public void fail() {
							cd.dismiss();
							Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	private String getRequestParams(int holeid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser", keepUser);
		params.put("curUser", curUser);
		params.put("holeid", holeid + "");
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 四行：洞号、标准杆、杆数、推杆；每行1-18洞，再加前九、后九、总计
	 */
	private void setTable(List<HoleBean> holes) {
		// Columns 0 to 17 hold holes 1 to 18, and columns 18 to 20 hold the front-nine sum,
		// back-nine sum and total.
		String[][] rows = new String[4][21];
		// For each row, sums[r][0] covers holes 1 to 9 and sums[r][1] holes 10 to 18. Row 0 stays
		// zero because hole numbers are not summed.
		int[][] sums = new int[4][2];
		for (int i = 0; i < 18; i++) {
			rows[0][i] = (i + 1) + "";
		}
		for (HoleBean hole : holes) {
			// holeid "12" gives column 11, and 11 / 9 = 1 adds its values to the back-nine sum;
			// holeid "9" gives column 8 and sum 0.
			int i = Integer.parseInt(hole.holeid) - 1;
			String[] values = { hole.par, hole.score, hole.putter };
			for (int r = 1; r < 4; r++) {
				rows[r][i] = values[r - 1];
				// Empty values are left out of the sums, so a hole with no entry counts as zero.
				if (!TextUtils.isEmpty(values[r - 1])) {
					sums[r][i / 9] += Integer.parseInt(values[r - 1]);
				}
			}
		}
		List<ScrollTablLayoutBean> dataList = new ArrayList<ScrollTablLayoutBean>();
		for (int r = 0; r < 4; r++) {
			if (r == 0) {
				rows[r][18] = "前九";
				rows[r][19] = "后九";
				rows[r][20] = "总计";
			} else {
				rows[r][18] = sums[r][0] + "";
				rows[r][19] = sums[r][1] + "";
				rows[r][20] = (sums[r][0] + sums[r][1]) + "";
			}
			ScrollTablLayoutBean bean = new ScrollTablLayoutBean();
			bean.values = rows[r];
			dataList.add(bean);
		}
		SwitchTableLayoutAdapter adapter = new SwitchTableLayoutAdapter(this);
		adapter.setDataList(dataList);
		// Earlier rows are cleared so that a redraw does not stack tables; each row comes from the
		// adapter with no recycled view.
		layout_table.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			layout_table.addView(adapter.getView(i, null, layout_table));
		}
	}
}
