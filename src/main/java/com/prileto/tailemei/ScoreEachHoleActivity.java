/*
 * Lets the logged-in user record a golf score (strokes, putts, green and fairway flags) for each
 * member of a match, one member and one hole at a time. A row of avatars picks the member
 * (curUser) and a cyclic wheel of holes 1 to 18 picks the hole (holeid). Either change calls
 * getHoleScore, which posts to holeInfo and fills the inputs and the shared par, green and failway
 * fields. The OK button validates and posts saveHoleScore; on success it moves to the server's
 * next hole and reloads. Done posts checkRecordFinished, which finishes at once or asks first,
 * then posts FinshScore.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.EachHoleAdapterBean;
import com.prileto.bean.EachHoleBean;
import com.prileto.bean.ScoreMemberBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.ToastTool;
import com.prileto.view.PickerViewV;
import com.prileto.view.wheel.TosGallery;
import com.prileto.view.wheel.Utils;
import com.prileto.view.wheel.WheelView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for the buttons, both radio groups, the hole wheel's fling end,
 * list item clicks and picker selections.
 */
public class ScoreEachHoleActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, PickerViewV.onSelectListener, TosGallery.OnEndFlingListener {

	private Button btn_done;
	private Button btn_score;
	/**
	 * Read-only display of "Par:" plus the par value loaded for the current hole.
	 */
	public EditText et_stanard;//标准杆
	public EditText et_totalscore;//总杆数
	/**
	 * Shown only when the server returns no par for the hole, so the user can type one in; its
	 * value then goes into par.
	 */
	public EditText et_stanard_text;
	private Button btn_ok;
	public EditText et_putter;
	private TextView tv_scorefor;//为谁记分
	private ImageButton back_button;
	/**
	 * The request fields below are kept as strings and sent as they are.
	 */
	private String matchid;
	private String keepUser;
	private String curUser; // 为谁记分
	private String curUsers; // 需要记分的用户
	/**
	 * Hole number as text, "1" to "18"; set by setSelection, onEndFling or the save response.
	 */
	private String holeid; // 洞id
	/**
	 * Comes from holeInfo or from et_stanard_text, and is turned into "" before sending if still
	 * null.
	 */
	private String par; // 标准杆
	private String score; // 总杆数
	private String putter; // 推杆
	private String green; // 1表示上果岭，0表示没有上果岭
	private String failway; // 0表示球道外（没有上球道），1表示发球上球道(FIR)
	/**
	 * Eighteen entries where index i stands for hole i+1; at most one is flagged isSelected.
	 */
	private List<EachHoleBean> holeDataList;
	
	private String color;
	private String startHole; // 开始洞
	public RadioGroup team_detail_header_contianer;
	public RadioButton container_one; //上果岭：是
	public RadioButton container_two; //上果岭：否
	public RadioGroup rg_ball;
	public RadioButton rg_ball_container_one; //开球上球道：是
	public RadioButton rg_ball_container_two; //开球上球道：否
	/**
	 * Compared with the parent view's tag in onItemClick to tell member lists from hole lists.
	 */
	public static final int TAG_MEMBER = 0;
	public static final int TAG_HOLE = 1;
    private String nickName; // 为那个人记分
	private LinearLayout layout_memeber;
	private LinearLayout.LayoutParams params;
	private ImageViewClickListener ivClickListener;
	
	private ArrayList<ScoreMemberBean> beans;
	
	/**
	 * Parallel to beans: members[i] is the avatar of beans.get(i), and its tag holds i.
	 */
	private ImageView[] members;//成员头像对象
    
    /**
     * Labels shown by the wheel; wheel position p shows hole p+1.
     */
    int  [] mData = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};
    WheelView mWheel1 = null;
    /**
     * Hole number, 1-based, of the hole now loaded; onEndFling compares against it to skip
     * reloading the same hole.
     */
    int nowPoint = 0;
    /**
     * Index into holeDataList of the selected hole, or -1 before any is chosen.
     */
    private int preSelection = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eachhole);
		// init must run first because initData uses the views it looks up (wheel, header text,
		// avatar row).
		init();
		initData();
	}

	private void init() {
		
		btn_score = (Button) findViewById(R.id.btn_score);
		btn_score.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		et_stanard = (EditText) findViewById(R.id.et_stanard);
		et_stanard_text = (EditText) findViewById(R.id.et_stanard_text);
		// Par typed by hand is checked when the field gains or loses focus, and only while it is
		// visible. Empty text is accepted and clears par; any value other than 3, 4 or 5 shows a
		// toast and leaves par as it was.
		et_stanard_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(et_stanard_text.getVisibility() == android.view.View.VISIBLE) {
				String text = et_stanard_text.getText().toString();
				if(!"".equals(text) && !"3".equals(text) && !"4".equals(text) && !"5".equals(text)) {
					Toast.makeText(ScoreEachHoleActivity.this, "标准杆的数值只能为3,4,5", Toast.LENGTH_SHORT).show();
				}else {
					par = text;
				}
			}
			}
		});
		
		et_totalscore = (EditText) findViewById(R.id.et_totalscore);
		et_putter = (EditText) findViewById(R.id.et_putter);
		
		btn_ok.setFocusable(true);
		
		// On the first touch a "0" is cleared so the user types a fresh number; returning false
		// lets the EditText still handle the touch (cursor, keyboard).
		et_totalscore.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					if (et_totalscore.getText().toString().equals("0")) {
						et_totalscore.setText("");
					}
				}
				return false;
			}
		});
		et_putter.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					if (et_putter.getText().toString().equals("0")) {
						et_putter.setText("");
					}
				}
				return false;
			}
		});
		container_one = (RadioButton) findViewById(R.id.container_one);
		container_two = (RadioButton) findViewById(R.id.container_two);
		rg_ball_container_one = (RadioButton) findViewById(R.id.rg_ball_container_one);
		rg_ball_container_two = (RadioButton) findViewById(R.id.rg_ball_container_two);
		
		mWheel1 = (WheelView) findViewById(R.id.wheel1);
		// The wheel wraps, so flinging past hole 18 lands on hole 1; onEndFling loads the hole
		// where it stops.
		mWheel1.setScrollCycle(true);
		mWheel1.setAdapter(new NumberAdapter());
		mWheel1.setOnEndFlingListener(this);
		
		tv_scorefor = (TextView) findViewById(R.id.tv_scorefor);
		team_detail_header_contianer = (RadioGroup) findViewById(R.id.team_detail_header_contianer);
		team_detail_header_contianer.setOnCheckedChangeListener(this);
		
		rg_ball = (RadioGroup) findViewById(R.id.rg_ball);
		rg_ball.setOnCheckedChangeListener(this);

		layout_memeber = (LinearLayout)findViewById(R.id.layout_memeber);
	}
	
	private void initData() {
		Intent intent = getIntent();
		// The string "curUsers" is sent to the check and finish calls, while the serializable
		// "curusers" list (different key) feeds the avatar row.
		matchid = intent.getStringExtra("matchid");
		keepUser = intent.getStringExtra("keepUser");
		curUsers = intent.getStringExtra("curUsers");
		color = intent.getStringExtra("holeT");
		startHole = intent.getStringExtra("startHole");
		
		beans = (ArrayList<ScoreMemberBean>) getIntent().getSerializableExtra("curusers");
		// The first member starts out selected; initMember sets curUser and nickName from the same
		// entry.
		curUser = beans.get(0).username;
		beans.get(0).isSelected = true;
		initMember();
		if (beans != null && beans.size() > 0) {
			tv_scorefor.setText(Html.fromHtml("您正在为<font color=red>" + nickName + "</font>记分"));
		}
		
		holeDataList = new ArrayList<EachHoleBean>();
		EachHoleBean eachHoleBean = new EachHoleBean();

		// With no startHole the first hole is used. For startHole "10": entry 10 is flagged,
		// holeid becomes "10", preSelection 9, the wheel goes to position 9 and nowPoint to 10.
		int startHoleInt = 1;
		if (!TextUtils.isEmpty(startHole)) {
			startHoleInt = Integer.parseInt(startHole);
		}
		for (int i = 1; i <= 18; i++) {
			eachHoleBean = new EachHoleBean();
			eachHoleBean.str = i + "";
			eachHoleBean.value = i;
			if (i == startHoleInt) {
				eachHoleBean.isSelected = true;
				holeid=i+"";
				preSelection = i-1;
				
			}
			holeDataList.add(eachHoleBean);
		}
		mWheel1.setSelection(startHoleInt -1);
		nowPoint = startHoleInt;
		// Loads the starting hole for the first member.
		getHoleScore();
	}
	
	/**
	 * Adds one square avatar per member to the row; the first gets the red background that marks
	 * the selection. The 2-pixel padding lets that background show as a frame around the picture.
	 */
	private void initMember() {
		if (beans != null && beans.size() != 0) {
			members = new ImageView[beans.size()];
			// Width and height both come from the same dimension resource, so every avatar is
			// square and the same size.
			params = new LinearLayout.LayoutParams(getIntFromDimens(R.dimen.height_each_icon),getIntFromDimens(R.dimen.height_each_icon));
			ivClickListener = new ImageViewClickListener();
			for(int i=0;i<beans.size();i++){
				ImageView iv = new ImageView(this);
				iv.setTag(i);
				iv.setPadding(2, 2, 2, 2);
				if(i == 0) {
					iv.setBackgroundColor(0xFFC9001B);//默认第一个选中的选中红色
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				layout_memeber.addView(iv,params);
				BaseActivity.imgLoader.displayImage(beans.get(i).headpic, iv, BaseActivity.options);
				members[i] = iv;//存入新创建的iv对象
				iv.setOnClickListener(ivClickListener);
			}
			nickName = beans.get(0).nickname;
			curUser = beans.get(0).username;
			tv_scorefor.setText(Html.fromHtml("您正在为<font color=red fontsize=15>" + nickName + "</font>记分"));
		}
	}
	
	/**
	 * Returns the dimension resource as whole pixels for the current screen density.
	 */
	public int getIntFromDimens(int index) {
		return getResources().getDimensionPixelSize(index);
	}
	 
	public class ImageViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag set in initMember is the member's index in beans.
			int tag = (Integer) v.getTag();
			refreshMember(tag);
		}
	}
	
	/**
	 * Moves the red marker to the tapped avatar and makes every other avatar white, then sets
	 * nickName and curUser. The hole stays the same, so getHoleScore reloads that hole for the new
	 * member.
	 */
	private void refreshMember(int index) {
		
		for (int i = 0; i < members.length; i++)  {
			 if (i == index) {
					members[i].setBackgroundColor(0xFFC9001B);
				} else {
					members[i].setBackgroundColor(Color.WHITE);
				}
		}
		nickName = beans.get(index).nickname;
		curUser = beans.get(index).username;
		tv_scorefor.setText(Html.fromHtml("您正在为<font color=red>" + nickName + "</font>记分"));
		getHoleScore();
	}

	private void testData() {
		List<EachHoleAdapterBean> dataList = new ArrayList<EachHoleAdapterBean>();
		EachHoleAdapterBean bean = new EachHoleAdapterBean();
		for (int i = 0; i < 2; i++) {
			bean = new EachHoleAdapterBean();
			bean.img_url_id = R.drawable.ic_launcher;
			dataList.add(bean);
		}

		List<EachHoleBean> holeDataList = new ArrayList<EachHoleBean>();
		EachHoleBean eachHoleBean = new EachHoleBean();
		for (int i = 1; i <= 18; i++) {
			eachHoleBean = new EachHoleBean();
			eachHoleBean.str = i + "";
			eachHoleBean.value = i;
			holeDataList.add(eachHoleBean);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = parent.getTag();
		// Lists with no tag, or a tag that is not an Integer, are ignored.
		if (tag == null || !(tag instanceof Integer)) {
				return;
		}
		int tagInt = (Integer) tag;
		if (tagInt == TAG_MEMBER && beans != null && beans.size() > 0) {
			for (int i = 0; i < beans.size(); i++) {
				if (i == position) {
					beans.get(i).isSelected = true;
				} else {
					beans.get(i).isSelected = false;
				}
			}
			nickName = beans.get(position).nickname;
			tv_scorefor.setText(Html.fromHtml("您正在为<font color=red>" + nickName + "</font>记分"));
		}
		if (tagInt == TAG_HOLE) {
			for (int i = 0; i < holeDataList.size(); i++) {
				holeDataList.get(i).isSelected = false;
			}
           // Must come before getHoleScore, which reads holeid from the field that setSelection
           // writes.
           setSelection(position);
		
				// Clears the previous hole's values and sets both choices to "no", so nothing
				// stale stays on screen if the reload fails or the hole has no record. The par
				// entry field is hidden until holeInfo reports a missing par.
				et_stanard.setText("");
				et_totalscore.setText("");
				et_putter.setText("");
				container_one.setChecked(false);
				container_two.setChecked(true);
				rg_ball_container_one.setChecked(false);
				rg_ball_container_two.setChecked(true);
				green = "0";
				failway = "0";
				et_stanard_text.setVisibility(View.GONE);
				et_stanard_text.setText("");
			
			getHoleScore();
		
		}
	}
	/**
	 * Takes a 0-based index. For position 4: entry 4 is flagged, the wheel moves to position 4,
	 * nowPoint becomes 5 and holeid "5". An index outside 0 to 17 throws
	 * IndexOutOfBoundsException.
	 */
	private void setSelection(int position) {
		if(preSelection!=-1)
			holeDataList.get(preSelection).isSelected = false;
		EachHoleBean bean = holeDataList.get(position);
		bean.isSelected = true;
		mWheel1.setSelection(position);
		nowPoint = position +1;
		preSelection = position;
		holeid = bean.str;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_done:
			checkRecordFinished();
			break;
		case R.id.btn_ok:
			// When the par field is visible, OK needs exactly 3, 4 or 5; unlike the focus check,
			// empty text is refused too. The break leaves the switch without saving and puts focus
			// on the field.
			if(et_stanard_text.getVisibility() == android.view.View.VISIBLE) {
				String text = et_stanard_text.getText().toString();
				if(!"3".equals(text) && !"4".equals(text) && !"5".equals(text)) {
					Toast.makeText(this, "标准杆的数值只能为3,4,5", Toast.LENGTH_SHORT).show();
					et_stanard_text.requestFocus();
					break;
				}else {
					par = text;
				}
			}
			saveHoleScore();
			break;

		case R.id.btn_score:
			// Opens the score table for the member now selected, passing that member's username
			// under the key "curUsers".
			Intent scoreAll = new Intent(this, ScrollTableLayoutActivity.class);
			scoreAll.putExtra("matchid", matchid);
			scoreAll.putExtra("keepUser", keepUser);
			scoreAll.putExtra("curUsers", curUser);
			scoreAll.putExtra("color", color);
			scoreAll.putExtra("nickName", nickName);
			startActivity(scoreAll);

			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.container_one:

			green = "1";
			break;
		case R.id.container_two:
			green = "0";
			break;

		case R.id.rg_ball_container_one:

			failway = "1";
			break;
		case R.id.rg_ball_container_two:
			failway = "0";
			break;

		default:
			break;
		}
	}

	/**
	 * 保存洞分数方法

1.接口调用：/match/saveHoleScore

2.描述：保存洞分数

3.参数：

matchid:赛程id

keepUser:记分用户（登陆的用户）

curUser:当前用户（正在被记分的用户）

holeid:洞id

par:标准杆

score:总杆数

putter:推杆

green:1表示上果岭，0表示没有上果岭

failway:0表示球道外（没有上球道），1表示发球上球道(FIR)

4.返回结果

message：信息

code：返回标志 1：成功 其他：不成功

nextHole：下一洞 json字符串
	 */

	private String getRequestParams() {
		// The parameters for saveHoleScore. keepUser here is the locally stored user, not the
		// intent value used by holeInfo. par is turned into "" so it is never null in the map;
		// score and putter are the texts captured by saveHoleScore.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser",UserBean.getLocalUserBean().username); // 登陆固定用户
		params.put("curUser", curUser); // 为谁记分
		params.put("holeid", holeid);
		if(par == null) {
			par = ""; 
		}
		params.put("par", par);
		params.put("score", score);
		params.put("putter", putter);
		params.put("green", green);
		params.put("failway", failway);

		return MapToStringUtil.mapToString(params);
	}

	private void saveHoleScore() {
		// Checks run in this order and the first failure shows a toast and stops: score given,
		// score 1 to 99, putts given, putts 0 to 99, green chosen, fairway chosen. For example,
		// score "5" with putts "2" passes, while score "0" stops at the range check.
		// Integer.valueOf throws NumberFormatException on text that is not a decimal integer.
		score = et_totalscore.getText().toString();
		putter = et_putter.getText().toString();
		if(TextUtils.isEmpty(score)) {
			ToastTool.showToast(ScoreEachHoleActivity.this, "请输入杆数");
		}else {
			int scoreInt = Integer.valueOf(score);
			if(scoreInt<1 || scoreInt>99) {
				ToastTool.showToast(ScoreEachHoleActivity.this, "杆数的范围为1-99");
			}else {
				if(TextUtils.isEmpty(putter)) {
					ToastTool.showToast(ScoreEachHoleActivity.this, "请输入推杆数");
				}else {
					int putterInt = Integer.valueOf(putter);
					if(putterInt<0 || putterInt>99){
						ToastTool.showToast(ScoreEachHoleActivity.this, "推杆杆数的范围为0-99");
					}else {
						if(TextUtils.isEmpty(green)) {
							ToastTool.showToast(ScoreEachHoleActivity.this, "请选择标准杆上果岭");
						}else {
							if(TextUtils.isEmpty(failway)) {
								ToastTool.showToast(ScoreEachHoleActivity.this, "请选择开球上球道");
							}else {
								AsyncRequest.post("http://203.0.113.10/scoring/rest/match/saveHoleScore",
										getRequestParams(),
										new AsyncRequest.AsyncRequestResponseHandler() {
											// Progress dialog shown in start and dismissed in
											// finally or in fail.
											CustomDialog cd;

											@Override
											public void success(String in) {
												try {
													JSONObject result = new JSONObject(in);
													String resultMsg = result
															.getString("message");
													String resultCode = result
															.getString("code");
													if ("1".equals(resultCode)) {
														// nextHole arrives as a JSON string and is parsed a
														// second time. Its holeid selects the wheel entry
														// one lower: "7" gives position 6. getHoleScore then
														// loads that hole for the same member.
														String nextHole = result.getString("nextHole");
														JSONObject nextHoleObject = new JSONObject(nextHole);
														holeid = nextHoleObject.getString("holeid");
														setSelection(Integer.parseInt(holeid)-1);
														getHoleScore();
														try {
															// nextPar is optional. A missing key throws
															// JSONException, which the empty catch swallows so
															// the rest of the success path still runs; the
															// literal text "null" is ignored.
															String nextPar = nextHoleObject.getString("nextPar");
															if(!TextUtils.isEmpty(nextPar) && !nextPar.equals("null")) {
																par = nextPar;
																if(par == null) {
																	par = ""; 
																}
																et_stanard.setText(Html.fromHtml("<font color=#848484>"+"Par:"+"</font>"+nextPar));
															}
														}catch(Exception e) {
														}
														
														// Blanks the inputs and sets both choices back to
														// "no" for the next hole.
														et_stanard.setText("");
														et_totalscore.setText("");
														et_putter.setText("");
														container_one.setChecked(false);
														container_two.setChecked(true);
														rg_ball_container_one.setChecked(false);
														rg_ball_container_two.setChecked(true);
														green = "0";
														failway = "0";
														ToastTool.showToast(ScoreEachHoleActivity.this,
																resultMsg);
													} else {
														ToastTool.showToast(ScoreEachHoleActivity.this,
																resultMsg);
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
											public void start() {
												cd = CustomDialog
														.show(ScoreEachHoleActivity.this,
																"正在请求中...");

											}

											@Override
											public void fail() {
												if (cd != null) {
													cd.dismiss();
												}
												Toast.makeText(
														ScoreEachHoleActivity.this,
														R.string.request_fail,
														Toast.LENGTH_LONG)
														.show();
											}
										});
							}
						}
					}
				}
			}
		}
	}


	/**
	 * 记分完成

1.接口调用：/match/FinshScore

2.描述： 记分完成

3.参数：

matchid:赛程id

keepUser:记分用户（登陆用户）

curUsers:记分完成的用户

4.返回结果

message：信息

code：返回标志 1：成功 其他：不成功
	 */
	private String getParams2() {
		// Parameters for FinshScore; curUsers is the string from the intent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser",UserBean.getLocalUserBean().username ); // 登陆固定用户
		params.put("curUsers", curUsers); // 记分完成的用户
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Posts the finish call and shows the server's message whether or not code is "1".
	 */
	private void finshScore() {
		AsyncRequest.post("http://203.0.113.10/scoring/rest/match/FinshScore", getParams2(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultMsg = result.getString("message");
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								ToastTool.showToast(ScoreEachHoleActivity.this, resultMsg);
							} else {
								ToastTool.showToast(ScoreEachHoleActivity.this, resultMsg);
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
					public void start() {
						cd = CustomDialog.show(ScoreEachHoleActivity.this, "正在请求中...");

					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(ScoreEachHoleActivity.this, R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * 记分完成前检查

1.接口调用：/match/checkRecordFinished

2.描述：记分完成前检查

3.参数：

matchid:赛程id

keepUser:记分用户（登陆用户）

curUsers:记分完成的用户

4.返回结果

message：信息

code：返回标志 1：成功 其他：不成功

isFinished:1表示此用户（curUsers）已经完成此赛程记分 0表示还有洞没有记录，这时需给出提示继续完成
	 */
	private String getcheckRecordParams() {
		// Same fields as getParams2, sent to checkRecordFinished.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser",UserBean.getLocalUserBean().username); // 登陆固定用户
		params.put("curUsers", curUsers); // 记分完成的用户
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * When code is "1": isFinished "0" opens a confirm dialog whose OK runs finshScore, "1" runs
	 * finshScore directly, and empty shows the message. Any other value does nothing.
	 */
	private void checkRecordFinished() {
		AsyncRequest.post("http://203.0.113.10/scoring/rest/match/checkRecordFinished", getcheckRecordParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultMsg = result.getString("message");
							String resultCode = result.getString("code");
							// Read before code is checked, so a reply without isFinished throws
							// JSONException and ends in the catch with no toast, even for a
							// failure code.
							String isFinished = result.getString("isFinished");
							if ("1".equals(resultCode)) {
								if(!TextUtils.isEmpty(isFinished)) {
									if("0".equals(isFinished)) {
										showDialog(resultMsg);
									}else if("1".equals(isFinished)) {
										finshScore();
									}
								}else {
									ToastTool.showToast(ScoreEachHoleActivity.this, resultMsg);
								}
							} else {
								ToastTool.showToast(ScoreEachHoleActivity.this, resultMsg);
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
					public void start() {
						cd = CustomDialog.show(ScoreEachHoleActivity.this, "正在请求中...");

					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(ScoreEachHoleActivity.this, R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/*
	 * 获取洞分数方法
	 * 
	 * 接口调用：/match/holeInfo
	 * 
	 * 描述：获取洞分数
	 * 
	 * 参数：
	 * 
	 * matchid:赛程id
	 * 
	 * keepUser:记分用户（登陆的用户）
	 * 
	 * curUser:当前用户（正在被记分的用户）
	 * 
	 * holeid:洞id
	 * 
	 * 返回结果
	 * 
	 * message：信息
	 * 
	 * code：返回标志 1：成功 其他：不成功
	 * 
	 * hole：洞 json字符串
	 */
	private String getHoleParams() {
		// keepUser comes from the intent extra here, unlike the save and finish calls.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser", keepUser);
		params.put("curUser", curUser);
		params.put("holeid", holeid);
		return MapToStringUtil.mapToString(params);
	}

	private void getHoleScore() {
		
		// Without a match, a keeping user or a current member no request is sent; only a toast is
		// shown. holeid is not checked.
		if(TextUtils.isEmpty(matchid) || TextUtils.isEmpty(keepUser) || TextUtils.isEmpty(curUser)) {
			ToastTool.showToast(this, "数据异常");
			return;
		}

		AsyncRequest.post("http://203.0.113.10/scoring/rest/match/holeInfo", getHoleParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);

							String hole = result.getString("hole");
							
							HoleBean bean = HoleBean.getHoleBean(hole);
							// When no bean is returned the form keeps what it already shows.
							if(bean != null) {
								// A null par shows the bare label and reveals the par entry field;
								// otherwise the par is shown and stored. Only the hole-switching
								// paths hide that field again beforehand.
								if(bean.par == null) {
									bean.par = ""; 
									et_stanard.setText(Html.fromHtml("<font color=#848484>"+"Par:"+"</font>"));
									et_stanard_text.setVisibility(View.VISIBLE);
								}else {
									et_stanard.setText(Html.fromHtml("<font color=#848484>"+"Par:"+"</font>"+bean.par));
									par = bean.par;
								}
								String totalscore = bean.score;
								String putter = bean.putter;
								// Score and putts that are both "0" mean nothing has been recorded
								// yet, so the inputs are left blank. "4" with "0" putts is shown
								// as it is.
								if("0".equals(totalscore) && "0".equals(putter) ) {
									totalscore = ""; 
									putter = ""; 
								}
								et_totalscore.setText(totalscore);
								et_putter.setText(putter);
								// Any green or fairway value other than "0" counts as yes, and the
								// fields are normalised to "0" or "1". The bean's fairway value
								// goes into failway.
								container_one.setChecked(!bean.green.equals("0"));
								container_two.setChecked(bean.green.equals("0"));
								rg_ball_container_one.setChecked(!bean.fairway.equals("0"));
								rg_ball_container_two.setChecked(bean.fairway.equals("0"));
								green = bean.green.equals("0") ? "0" : "1";
								failway = bean.fairway.equals("0") ? "0":"1";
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
					public void start() {
						cd = CustomDialog.show(ScoreEachHoleActivity.this, "正在请求中...");

					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(ScoreEachHoleActivity.this, R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	@Override
	public void onSelect(String text) {
		
	}

	/**
	 * Supplies one TextView per entry in mData to the wheel, each 50 dp wide converted to pixels.
	 */
	private class NumberAdapter extends BaseAdapter {
        int mWidth = 50;
		public NumberAdapter() {
			mWidth = (int)Utils.dpToPixel(ScoreEachHoleActivity.this, mWidth);
		}
		
		@Override
		public int getCount() {		
			// 18 for the fixed hole list.
			return mData != null ? mData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// The wheel is driven only by positions, so no item object or stable id is given.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String text ;
			TextView txtView = null;
			// Size, text size, colour and centring are set only on a new view; a recycled view
			// keeps them and only gets its text replaced.
			if (convertView == null) {
				convertView = new TextView(ScoreEachHoleActivity.this);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				txtView = (TextView)convertView;
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				txtView.setTextColor(Color.WHITE);
				txtView.setGravity(Gravity.CENTER);
			}
			text =	String.valueOf(mData[position]);

			if(txtView == null)
				txtView = (TextView) convertView;
			txtView.setText(text);
			return convertView;
		}
	}
	
	/**
	 * Confirmation shown when the server says holes are still unrecorded; OK goes on to
	 * finshScore, and cancel just closes the dialog.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finshScore();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	@Override
	public void onEndFling(TosGallery v) {
		// Maps the wheel position to a hole number, e.g. position 11 gives hole 12. If the wheel
		// stops on the hole already loaded, nothing is reloaded and the user's input stays.
		int pos = v.getSelectedItemPosition();
		int hole = mData[pos];
		if(nowPoint != hole) {
			nowPoint = hole;
			for (int i = 0; i < holeDataList.size(); i++) {
				holeDataList.get(i).isSelected = false;
			}
	    	// Same reset as a hole tap in onItemClick, so values from the previous hole do not
	    	// carry over.
	    	et_stanard.setText("");
			et_totalscore.setText("");
			et_putter.setText("");
			container_one.setChecked(false);
			container_two.setChecked(true);
			rg_ball_container_one.setChecked(false);
			rg_ball_container_two.setChecked(true);
			green = "0";
			failway = "0";
			et_stanard_text.setVisibility(View.GONE);
			et_stanard_text.setText("");
			// holeid is set here directly from the wheel; getHoleScore reads it when building its
			// request.
			holeid = nowPoint + "";
			getHoleScore();
			
		}
	}
}
