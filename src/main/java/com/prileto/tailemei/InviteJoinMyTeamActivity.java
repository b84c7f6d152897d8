/*
 * Lists teams from the server so the user can pick some, marks teams the caller passed in as
 * already chosen, and returns the chosen ones as the activity result. onCreate reads the extras,
 * builds the list with its footer, then calls getDatas. Search, pull-to-refresh and reaching the
 * last row reset or advance currentPage and call getDatas again. Each successful reply replaces
 * page, which TeamAdatper reads directly, and setSelectedTeams copies the caller's choices into
 * the new beans. Tapping a row's invite icon flips selectedState on that row's bean, and the done
 * button gathers every selected bean from page.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamHomeBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 【界面】邀请参赛选择队伍界面
 */
public class InviteJoinMyTeamActivity extends Activity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener{

    private PullToRefreshListView mPullRefreshListView;
    private TeamAdatper adapter;
    private LayoutInflater inflater;
    /**
     * True while the footer is shown for a page after the first. It stops the footer being added
     * twice and blocks onLastItemVisible from starting another request. Both success and fail
     * clear it.
     */
    private boolean isLoadingMore = false;
    private View loadMoreFooter;

    /**
     * Starts at 1. Page 1 shows the blocking dialog, and later pages show the list footer instead.
     */
    private int currentPage = 1;
    private int perPageMax = 50;
    private EditText mSearchContent;
    private Button mSearchButton;
    private ImageButton mBack;
    /**
     * Replaced as a whole by each successful reply. A null page or null list makes the adapter
     * report zero rows.
     */
    private ResultPage<TeamHomeBean> page;
    private Button mDoneButton;
    
    private String uid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.invite_join_team_layout);
	// The launching intent must carry extras containing "uid".
	uid = this.getIntent().getExtras().getString("uid");
	selectedTeams = (List<TeamHomeBean>) this.getIntent().getSerializableExtra("selectedTeams");
	// Defaults to an empty list so isSelected can loop without a null check.
	if(selectedTeams == null) {
	    selectedTeams = new ArrayList<TeamHomeBean>();
	}
	page = new ResultPage<TeamHomeBean>();
	init();
	getDatas();
    }
    
    private void init() {
	inflater = getLayoutInflater();
	mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.team_lists);
	mPullRefreshListView.setShowIndicator(false);
	adapter = new TeamAdatper();
	loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
	// Adding the footer before setAdapter and removing it right after lets the ListView accept the
	// footer again later, when start adds it for further pages.
	mPullRefreshListView.getRefreshableView().addFooterView(loadMoreFooter);
	mPullRefreshListView.getRefreshableView().setAdapter(adapter);
	mPullRefreshListView.getRefreshableView().removeFooterView(loadMoreFooter);
	mPullRefreshListView.setOnRefreshListener(this);
	mPullRefreshListView.setOnLastItemVisibleListener(this);
	
	//search
	mSearchContent = (EditText) findViewById(R.id.select_ball_place_header__input);
	mSearchButton = (Button) findViewById(R.id.select_ball_place_header__done);
	mBack = (ImageButton) findViewById(R.id.back_button);
	mBack.setOnClickListener(new OnBackListener());
	
	mSearchButton.setOnClickListener(new OnSearchListener());
	mDoneButton = (Button) findViewById(R.id.activity_title_create_button);
	mDoneButton.setOnClickListener(this);
    }
    
    private final class OnBackListener implements View.OnClickListener {

	@Override
	public void onClick(View v)
	{
	    finish();
	}
	
    }
    private final class OnSearchListener implements View.OnClickListener {

	@Override
	public void onClick(View v)
	{
	    // Blank search text sends nothing. Otherwise the search restarts from page 1, using the
	    // box's text as keywords.
	    if(TextUtils.isEmpty(mSearchContent.getText().toString())) {
	        return;
	    } else {
	        currentPage = 1;
		getDatas();
	    }
	}
	
    }
    
    /**
     * The request sends the username and the search box's text as keywords. On code "1" the whole
     * page is replaced by the returned teams, with the caller's teams marked as selected.
     */
    private void getDatas() {
	AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/team/manageTeam", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
	    CustomDialog cd;
	    @Override
	    public void success(String in)
	    {
		JSONObject result;
		try
		{
		    result = new JSONObject(in);
		    String resultCode = result.getString("code");
		    System.out.println(in);
		    if("1".equals(resultCode)) {
			List<TeamHomeBean> bp = TeamHomeBean.getBallPlaceBeans(result.getString("teams"));
			page = new ResultPage<TeamHomeBean>();
			page.resultLists = bp;
			// Must run after page is replaced, so that the freshly parsed beans get the caller's
			// selection marks.
			setSelectedTeams();
		    } else {
			Toast.makeText(getApplicationContext(), result.getString("message"),
			    Toast.LENGTH_LONG).show();
		    }
		    // Removes the footer only if one was added, so a page-1 reply doesn't try to remove a
		    // footer that isn't there.
		    if (mPullRefreshListView.getRefreshableView()
			    .getFooterViewsCount() > 0)
			mPullRefreshListView.getRefreshableView()
				.removeFooterView(loadMoreFooter);
		    adapter.notifyDataSetChanged();
		} catch (Exception e)
		{
		    e.printStackTrace();
		} finally {
		    if (cd != null)
			cd.dismiss();
		    // Runs even when parsing throws, so the refresh indicator always stops and
		    // isLoadingMore is cleared.
		    mPullRefreshListView.onRefreshComplete();
		    isLoadingMore = false;
		}
	    }
	    
	    @Override
	    public void start()
	    {
		if(currentPage == 1) {
		    cd = CustomDialog.show(InviteJoinMyTeamActivity.this, getString(R.string.loading_text));
		} else if(currentPage > 1) {
		    // Adds the footer only once per load.
		    if(!isLoadingMore) {
			isLoadingMore = true;
			mPullRefreshListView.getRefreshableView()
			.addFooterView(loadMoreFooter);
		    }
		}
	    }
	    
	    @Override
	    public void fail()
	    {
		if (cd != null)
		{
		    cd.dismiss();
		}
		mPullRefreshListView.onRefreshComplete();
		isLoadingMore = false;
		Toast.makeText(getApplicationContext(), R.string.request_fail,
			Toast.LENGTH_LONG).show();
	    }
	});
    }
   
    // 设置 已经选择参加的队伍 为选中状态
    protected void setSelectedTeams()
    {
	// Matches beans to the caller's teams by teamid and only ever sets the flag to true. Beans
	// with no match keep the state they were parsed with.
	if(page != null && page.resultLists != null && selectedTeams != null) {
	    for(int i = 0;i < page.resultLists.size(); i++) {
		TeamHomeBean t = page.resultLists.get(i);
		if(isSelected(t.teamid)) {
		    t.selectedState = true;
		}
	    }
	}
    }
    
    // 判断此队伍是否 已经选择要参加的队伍
    private boolean isSelected(String id) 
    {
	// Linear scan over the caller's teams that returns on the first teamid match and skips null
	// entries.
	for(int i = 0; i < selectedTeams.size(); i ++) {
	    TeamHomeBean t = selectedTeams.get(i);
	    if(t != null && t.teamid.equals(id)) {
		return true;
	    } 
	}
	return false;
    }
    private String getRequestParams()
    {
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("username", UserBean.getLocalUserBean().username);
	// On the first load and on refresh, the keywords value is whatever the search box holds, which
	// may be empty.
	params.put("keywords", mSearchContent.getText().toString());
	return MapToStringUtil.mapToString(params);
    }
    /**
     * The caller's earlier picks, used only for matching ids in isSelected.
     */
    private List<TeamHomeBean> selectedTeams;
    
    private final class TeamAdatper extends BaseAdapter
    {
	/**
	 * Holds the bean chosen through the latest row tap, so the next tap can clear it first.
	 */
	ArrayList<TeamHomeBean> homeBeans = new ArrayList<TeamHomeBean>();
	@Override
	public int getCount()
	{
	    return page ==null ? 0 : (page.resultLists == null ? 0 : page.resultLists
		    .size());
	}
	
	@Override
	public Object getItem(int position)
	{
	    return page.resultLists.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    DataWrapper wrapper;
	    if (convertView == null)
	    {
		convertView = inflater.inflate(
			R.layout.invite_team_list_item_layout, null);
		wrapper = new DataWrapper();
		wrapper.area = (TextView) convertView
			.findViewById(R.id.team_name_addres);
		wrapper.teamName = (TextView) convertView
			.findViewById(R.id.team_name);
		wrapper.personNum = (TextView) convertView
			.findViewById(R.id.team_person);
		wrapper.cap = (TextView) convertView.findViewById(R.id.team_capt);
		wrapper.phone = (TextView) convertView
			.findViewById(R.id.team_phone);
		wrapper.invite = (ImageView) convertView
			.findViewById(R.id.invite_button);
		convertView.setTag(wrapper);
	    } else
	    {
		wrapper = (DataWrapper) convertView.getTag();
	    }
	    final TeamHomeBean tb = page.resultLists.get(position);
	    if(tb != null) {
		// The city name is shown only when the city field is set. Otherwise the row shows "--".
		if(tb.city != null) {
		    wrapper.area.setText(tb.cityname);
		} else {
		    wrapper.area.setText("--");
		}
		wrapper.teamName.setText(tb.teamname);
		wrapper.personNum.setText(tb.personcount);
		wrapper.cap.setText(tb.nickname);
		// The captain field is copied into mobile on every bind, and mobile is what the row
		// displays.
		tb.mobile = tb.captain;
		// Masks the middle of numbers with at least 11 characters, keeping 3 at each end. For
		// example, "13812345678" has substring(3, 8) equal to "12345", which gives "138*****678".
		// Shorter or null values are shown as they are.
		if (tb.mobile != null && tb.mobile.length() >= 11) {
		    wrapper.phone.setText(tb.mobile.replace(tb.mobile.substring(3, tb.mobile.length() - 3), "*****"));
		}else{
		    wrapper.phone.setText(tb.mobile);
		}
		if(tb.selectedState) {
		    wrapper.invite.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
		} else {
		    wrapper.invite.setBackgroundResource(R.drawable.ic_green_kuang);
		}
		// A new listener is set on each bind, so a recycled row always acts on the bean it
		// currently shows.
		wrapper.invite.setOnClickListener(new OnInviteListener(tb));
	    }
	    return convertView;
	}
	
	private class DataWrapper
	{
	    ImageView invite;
	    TextView teamName;
	    TextView personNum;
	    TextView cap;
	    TextView phone;
	    TextView area;
	}

	private final class OnInviteListener implements View.OnClickListener
	{
	    TeamHomeBean bean;

	    public OnInviteListener(TeamHomeBean bean)
	    {
		this.bean = bean;
	    }

	    @Override
	    public void onClick(View v)
	    {
		// First clears the bean recorded by the previous tap and empties homeBeans. Then it turns
		// this bean off if it was on, or records it and turns it on. Beans marked by
		// setSelectedTeams are not in homeBeans, so a tap elsewhere does not clear them.
		for(int i = 0; i < homeBeans.size(); i ++) {
		    homeBeans.get(i).selectedState = false;
		}
		homeBeans.removeAll(homeBeans);
		if(bean.selectedState) {
		    bean.selectedState = false;
		} else {
		    homeBeans.add(bean);
		    bean.selectedState = true;
		}
		adapter.notifyDataSetChanged();
	    }
	    
	}
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
	// Pull-to-refresh always reloads from page 1 with the current search text.
	currentPage = 1;
	getDatas();
    }

    @Override
    public void onLastItemVisible()
    {
	// Asks for the next page only while it does not exceed page.pagenum and no load is running.
	// For example, currentPage 1 with pagenum 3 requests page 2; at 3 it stops.
	if(page != null) {
	    int next = currentPage + 1;
	    if(next <= page.pagenum && !isLoadingMore) {
		currentPage = next;
		getDatas();
	    }
	}
    }

    @Override
    public void onClick(View v)
    {
	// Both ids end the screen with the current selection.
	switch(v.getId()) {
	case R.id.bottom_tab_one:
	    doneSelectedTeam();
	    break;
	case R.id.activity_title_create_button:
	    doneSelectedTeam();
	    break;
	}
    }
    
    private void doneSelectedTeam()
    {
	List<TeamHomeBean> teams = getSelectedTeams();
	Intent intent = new Intent();
	// The extra is null when page has no list. Otherwise it holds the selected beans in list
	// order.
	intent.putExtra("teams", (Serializable)teams);
	setResult(Activity.RESULT_OK, intent);
	finish();
    }

    private List<TeamHomeBean> getSelectedTeams()
    {
	// Collects every bean in the current page whose selectedState is true, whether it was set by
	// setSelectedTeams or by a row tap.
	if(page != null && page.resultLists != null) {
	    List<TeamHomeBean> list = new ArrayList<TeamHomeBean>();
	    for(int i = 0;i < page.resultLists.size(); i ++) {
		TeamHomeBean bean = page.resultLists.get(i);
		if(bean.selectedState) {
		    list.add(bean);
		}
	    }
	    return list;
	}
	return null;
    }

    private void joinMyTerm()
    {
	
    }
}
