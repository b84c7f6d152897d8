/*
 * Lets the user edit one player's stroke count for a match and post it. onCreate takes the player
 * from a "bean" or "beanUser" extra, fills in the strokes field and, unless "pointtype" is false,
 * shows the net score, strokes minus handicap. The commit button runs checkValid, which stores the
 * input text in mPoint, then pointRequest sends username, matchid and point. On code "1" the
 * screen returns RESULT_OK and closes.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameDetailTeamBean;
import com.prileto.bean.GameDetailVipBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 积分录入的界面
 */
public class PointsUpdateActivity extends Activity implements
		View.OnClickListener {
	private TextView points_tip1;
	private String mPoint;
	private EditText pointInput;
	private RelativeLayout points_container1;
	
	private Button submit;
	private ImageButton back;
	private String matchid;
	private String user;
	private EditText point_edit_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_up_layout);
		init();
		float handicap = 0;//负责玩家的差点
		int point = 0;//杆数
		matchid = this.getIntent().getExtras().getString("matchid");
		GameDetailVipBean bean = (GameDetailVipBean) this.getIntent()
				.getExtras().getSerializable("bean");
		if (bean != null) {
			user = bean.userid;
			pointInput.setText(bean.point);
			// handicap must parse as a float and point as an integer; otherwise valueOf throws and
			// onCreate fails.
			handicap = Float.valueOf(bean.handicap);
			point = Integer.valueOf(bean.point);
		}
		GameDetailTeamBean.GameDetailTeamUserBean beanUser = (GameDetailTeamBean.GameDetailTeamUserBean) this
				.getIntent().getExtras().getSerializable("beanUser");
		// Checked after bean, so when both extras are present the beanUser values overwrite user,
		// the text and the numbers.
		if (beanUser != null) {
			user = beanUser.userid;
			pointInput.setText(beanUser.point);
			handicap = Float.valueOf(beanUser.handicap);
			point = Integer.valueOf(beanUser.point);
		}
		// Defaults to true when the extra is absent.
		boolean pointtype = this.getIntent().getExtras().getBoolean("pointtype", true);
		if(!pointtype){
			points_container1.setVisibility(View.GONE);//修改积分时不显示差点
		}else {
			//计算净杆（杆数减差点）
			if(point - handicap > 0){
				// Example: 85 strokes with handicap 12.4 shows 72.6; handicap 90 gives a
				// non-positive result, shown as "0". The default locale decides the decimal
				// separator.
				String pointStr = String.format("%.1f", point - handicap);
				point_edit_id.setText(""+pointStr);
			}else {
				point_edit_id.setText("0");
			}
		}
	}

	private void init() {
		points_tip1 = (TextView) findViewById(R.id.points_tip1);
		back = (ImageButton) findViewById(R.id.back_button);
		submit = (Button) findViewById(R.id.points_commit);
		// pointInput is R.id.point_edit_id, the field whose text is submitted; point_edit_id is
		// R.id.point_edit_id_jing, the net-score field.
		pointInput = (EditText) findViewById(R.id.point_edit_id);
		point_edit_id = (EditText) findViewById(R.id.point_edit_id_jing);
		points_container1 = (RelativeLayout) findViewById(R.id.points_container1);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.points_commit:
			if(checkValid()){
				 pointRequest();
			}
			break;
		}

	}
	
	/**
	 * Sends mPoint, so checkValid must run first. The dialog shown in start is closed by finally
	 * on success and again in fail.
	 */
	private void pointRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", user);
		params.put("matchid", matchid);
		params.put("point", mPoint);
		AsyncRequest.post(
				"http://203.0.113.10/app/rest/match/updatePlayGolfMatch",
				MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void start() {
						cd = CustomDialog.show(PointsUpdateActivity.this,
								getString(R.string.login_message));
					}

					@Override
					public void success(String response) {

						try {
							JSONObject result = new JSONObject(response);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.point_has_submit_tex),
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								// The result is set before finish so the caller's onActivityResult
								// receives RESULT_OK.
								setResult(RESULT_OK, intent);
								finish();
							} else {
								String message = result.getString("message");
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
						}
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}
	
	/**
	 * Only emptiness is checked; any other text is sent as is.
	 */
	private boolean checkValid() {
		boolean valid = false;
		mPoint = pointInput.getText().toString();
		if(TextUtils.isEmpty(mPoint)){
			Toast.makeText(this, getString(R.string.point_input_not_empty_tex), Toast.LENGTH_SHORT).show();
		}else {
			valid =true;
		}
		return valid;
	}
}
