/*
 * Hosts a four-tab team detail screen whose tab bodies are fragments swapped into
 * fragment_container. onCreate reads the team id, role and isjoin from the launching intent, then
 * shows tab 0. Each radio change maps the checked id to a position, and setIndictor builds a fresh
 * fragment with teamid and role arguments for it. The role decides whether the pop-up menu icon
 * shows and whether tab 0 uses the admin fragment. The search bar is visible only on tab four, and
 * search reuses the tab-four fragment kept in fan when one exists.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prileto.bean.TeamBean;
import com.prileto.fragment.TeamDetailFourFragment;
import com.prileto.fragment.TeamDetailTabOneFragment;
import com.prileto.fragment.TeamDetailTabOneFragmentAdmin;
import com.prileto.fragment.TeamDetailThreeFragment;
import com.prileto.fragment.TeamDetialTabTwoFragment;
import com.almelix.activity.R;

/**
 * @describe {根据不同的标签进行显示不同的内容}
 *
 */

public class TeamDetailFragmentActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	private RadioGroup mItemGroup;
	private int position = 0;
	private String teamId;
	private String role;
	private String isjoin;
	/**
	 * Static and public, so every instance and other classes share this one object for the life of
	 * the process.
	 */
	public static TeamBean teamBean = new TeamBean();
	private ImageButton back;
	
	private RelativeLayout searchLayout;
	private EditText et_search;
	private Button search;

	ImageView pop_layer_button;
	
	/**
	 * Affects only fragments built by later setIndictor calls; the one already shown keeps its
	 * arguments.
	 */
	public void setRole(String role){
		this.role = role;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail_container_layout);

		pop_layer_button = (ImageView) findViewById(R.id.pop_layer_button);
		
		searchLayout = (RelativeLayout) findViewById(R.id.select_ball_place_header_search_container);
		et_search = (EditText) findViewById(R.id.select_ball_place_header__input);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);   
		et_search.setOnEditorActionListener(
			        new TextView.OnEditorActionListener() {                 
			            @Override                    
			            public boolean onEditorAction(TextView v, int actionId,
			                    KeyEvent event) {       
			                // Runs a search for the keyboard's search action or a hardware Enter
			                // key. event is null for many IME actions, hence the null check, and
			                // returning true consumes the action.
			                if ( actionId == EditorInfo.IME_ACTION_SEARCH 	//虚拟键盘事件 
			                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { //物理键盘事件 
			                    search();                        
			                    return true;                    
			                }                    
			                return false;                
			            }           
			        });
		
		search = (Button) findViewById(R.id.select_ball_place_header__done);
		
		search.setOnClickListener(this);
		
		
		// Missing extras leave these null, and a null role counts as neither LEADER nor ADMIN.
		teamId = getIntent().getStringExtra("id");
		role = getIntent().getStringExtra("role");
		isjoin = getIntent().getStringExtra("isjoin");
		init();
		if("LEADER".equals(role) || "ADMIN".equals(role)){
			//弹出菜单显示
			pop_layer_button.setVisibility(View.VISIBLE);
		}else{
			//隐藏弹出菜单图标
			pop_layer_button.setVisibility(View.GONE);
		}
		// Tab 0 is built directly here, not through a radio change.
		setIndictor(0);
	}
	/**
	 * Opens PopLayerActivity; being public with a View parameter gives it the form a layout
	 * onClick attribute needs.
	 */
	public void popMenu(View view){
		Intent intent = new Intent(this, PopLayerActivity.class);
		startActivity(intent);
	}
	private void init() {
		back = (ImageButton) findViewById(R.id.back_button);
		mItemGroup = (RadioGroup) findViewById(R.id.team_detail_header_contianer);
		mItemGroup.setOnCheckedChangeListener(this);
		
		Activity activity = this;
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result code 1 is returned with the intent that started this screen.
				setResult(1, activity.getIntent());
				activity.finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Hidden first on every change; only tab four shows it again.
		searchLayout.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.container_one:
			position = 0;
			break;
		case R.id.container_two:
			position = 1;
			break;
		case R.id.container_three:
			position = 2;
			break;
		case R.id.container_four:
			searchLayout.setVisibility(View.VISIBLE);
			position = 3;
			break;
		// An unknown id keeps the previous position, so that tab is rebuilt.
		default:
			break;
		}

		setIndictor(position);
	}

	/**
	 * Holds the last tab-four fragment created. It stays set after switching to other tabs, and
	 * search reuses it.
	 */
	private TeamDetailFourFragment fan;
	
	public void setIndictor(int position) {
		Fragment ff;
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		switch (position) {
		case 0:

			Fragment bf;

			if("LEADER".equals(role) || "ADMIN".equals(role)){
				bf = new TeamDetailTabOneFragmentAdmin();
			}else{
				bf = new TeamDetailTabOneFragment();
			}

			Bundle p = new Bundle();
			p.putString("teamid", teamId);
			p.putString("role", role);
			p.putString("isjoin", isjoin);
			bf.setArguments(p);
			ft.replace(R.id.fragment_container, bf);
			break;
		case 1:
			ff = new TeamDetialTabTwoFragment();
			Bundle p1 = new Bundle();
			p1.putString("teamid", teamId);
			p1.putString("role", role);
			ff.setArguments(p1);
			ft.replace(R.id.fragment_container, ff);
			break;
		case 2:
			Fragment gf;
			gf = new TeamDetailThreeFragment();
			Bundle gfp = new Bundle();
			gfp.putString("teamid", teamId);
			gfp.putString("role", role);
			gf.setArguments(gfp);
			ft.replace(R.id.fragment_container, gf);
			break;
		
		case 3:
			fan = new TeamDetailFourFragment();
			Bundle fanp = new Bundle();
			fanp.putString("teamid", teamId);
			fanp.putString("role", role);
			fan.setArguments(fanp);
			ft.replace(R.id.fragment_container, fan);
			break;
		default:
			break;
		}

		// commitAllowingStateLoss lets the swap run even after the state is saved, at the cost
		// that the swap may be lost if the activity is restored.
		ft.commitAllowingStateLoss();

	}
	
	@Override
	public void onClick(View v) {
		search();
	}
	
	
	private class BackListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			TeamDetailFragmentActivity.this.setResult(1, TeamDetailFragmentActivity.this.getIntent());
			TeamDetailFragmentActivity.this.finish();
		}
	}
	
	/**
	 * Empty text does nothing. Without a tab-four fragment yet, a new one is shown with isSearch
	 * and keywords arguments and no teamid; otherwise the existing one is asked to search, and the
	 * checked tab is left unchanged.
	 */
	private void search(){
		String searchContent = et_search.getText().toString();
		if(!TextUtils.isEmpty(searchContent)){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(fan == null){
				fan = new TeamDetailFourFragment();
				Bundle fanp = new Bundle();
				fanp.putBoolean("isSearch", true);
				fanp.putString("keywords", searchContent);
				fan.setArguments(fanp);
				ft.replace(R.id.fragment_container, fan);
				ft.commitAllowingStateLoss();
			}else{
				fan.getSearchGameFriendsData(searchContent);
			}
		}
		
		
	}

}
