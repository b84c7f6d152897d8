/*
 * Hosts a three-tab search screen that shows one result-list fragment at a time in the
 * search_list_layout container. Switching tabs and the keyboard search action both read the text
 * field, map the checked radio button to a position from 0 to 2, and call setIndicator.
 * setIndicator builds a new fragment for that position, passes the text as the "keywords"
 * argument, and replaces the container's contents with it. Both paths write the shared position
 * and searchContent fields, and onCreate shows the first tab's fragment with empty keywords.
 */
package com.prileto.tailemei;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prileto.fragment.MySearchGameFragment;
import com.prileto.fragment.MySearchGameFriendFragment;
import com.prileto.fragment.MySearchTeamFragment;
import com.almelix.activity.R;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageButton back;
	private Button search;
	private RadioGroup mTabGroup;
	private EditText searchEdit;
	private FragmentTransaction ft;
	private MySearchTeamFragment searchFragment;
	private MySearchGameFriendFragment gameFriendFragment;
	private MySearchGameFragment mGameFragment;

	
	// 请求参数
	private int position;
	/**
	 * Starts empty, so the fragment that onCreate first shows gets "" as its keywords.
	 */
	private String searchContent ="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		init();
		// Always opens on position 0, the match-search fragment, whatever radio button the layout
		// checks at first.
		setIndicator(0,searchContent);

	}

	private void init() {

		back = (ImageButton) findViewById(R.id.back_button);
		search = (Button) findViewById(R.id.select_ball_place_header__done);
		mTabGroup = (RadioGroup) findViewById(R.id.button_container);
		searchEdit = (EditText) findViewById(R.id.select_ball_place_header__input);

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		// Changing tabs reruns the current text on the new tab, so the list updates without a
		// separate search action.
		mTabGroup.setOnCheckedChangeListener(new OnTabChangeListener());
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//修改回车键功能
				
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
			            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			        {
					// The Enter key, or the search action, runs the search. Returning true consumes
					// the event so the field does not handle it as well.
					search();
					return true;
			        }

				return false;
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		// This button only empties the field, and nothing is reloaded. A search runs only from the
		// keyboard action.
		case R.id.select_ball_place_header__done:
			searchEdit.setText("");
			break;
		default:
			break;
		}

	}
	
	private void search() {
		searchContent = searchEdit.getText().toString();
		
		// If none of the three buttons is checked, position keeps its last value, so the tab
		// searched last is used again.
		if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_one)
			position = 0;
		
		if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_two)
			position = 1;

		if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_three)
			position = 2;
		
		setIndicator(position,searchContent);
	}
	
	
	/**
	 * 功能描述:顶部Tab控制器
	 * 
	 * 
	 */
	private final class OnTabChangeListener implements
	RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The text is read before the hint changes, and setting a hint does not change the
			// typed text.
			searchContent = searchEdit.getText().toString();
			
			if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_one){
				position = 0;
				// Each tab's hint names what it searches by. For example, tab two searches by
				// player nickname and region.
				searchEdit.setHint("按赛事名称、发起人昵称搜索");
			}
			
			if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_two){
				position = 1;
				searchEdit.setHint("按球友昵称、地区搜索");
			}

			if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_three){
				position = 2;
				searchEdit.setHint("按球队名称、地区搜索");
			}

			
			setIndicator(position,searchContent);
		}


	}

	/**
	 * 设置指示器
	 */
	private void setIndicator(int pos,String search) {
		// Each call starts a new transaction and creates a new fragment, so the arguments always
		// carry the latest keywords, and replace removes the previous list. Any pos outside 0 to 2
		// leaves the transaction uncommitted and the container unchanged.
		ft = getSupportFragmentManager().beginTransaction();
		switch (pos) {
		case 0:
			Bundle gameBundle = new Bundle();
			mGameFragment = new MySearchGameFragment();
			gameBundle.putString("keywords", search);
			mGameFragment.setArguments(gameBundle);
			ft.replace(R.id.search_list_layout, mGameFragment);
			// Commits even after the activity's state has been saved, but this change is then not
			// kept if the activity is restored.
			ft.commitAllowingStateLoss();
			break;
		case 1:
			Bundle gameFriendBundle = new Bundle();
			gameFriendFragment = new MySearchGameFriendFragment();
			gameFriendBundle.putString("keywords", search);
			gameFriendFragment.setArguments(gameFriendBundle);
			ft.replace(R.id.search_list_layout, gameFriendFragment);
			ft.commitAllowingStateLoss();
			break;
		case 2:
			Bundle searchBundle = new Bundle();
			searchFragment = new MySearchTeamFragment();
			searchBundle.putString("keywords", search);
			searchFragment.setArguments(searchBundle);
			ft.replace(R.id.search_list_layout, searchFragment);
			ft.commitAllowingStateLoss();
			break;
		}
		
	}
	


}
