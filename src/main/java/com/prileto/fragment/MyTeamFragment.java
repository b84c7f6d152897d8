/*
 * Shows the signed-in user's teams in a pull-to-refresh list and loads them twenty at a time from
 * a REST service, with a radio tab group choosing between the getJoinTeam and getAttentionTeam
 * endpoints. Resuming, switching tabs, pulling down and a successful dissolve each reset
 * currentPage to 1 and call getDatas, while scrolling idle onto the last row raises currentPage
 * and appends the next page. The shared page field holds everything loaded so far and is what
 * TeamAdapter draws from. A letter side bar jumps to the first team whose teamnamepy starts with
 * the touched letter, and holding a row for over three seconds on a team with role LEADER offers
 * to dissolve it.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.CreateTeamActivity;
import com.prileto.tailemei.TeamDetailFragmentActivity;
import com.prileto.tailemei.TeamHallListActivity;
import com.prileto.tailemei.TeamListActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyTeamFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener ,View.OnClickListener{

    /**
     * Pull-to-refresh wrapper; mListView is the ListView inside it, and footers and listeners go
     * on that inner view.
     */
    private PullToRefreshListView my_teams_list;
    private TeamAdapter adapter;
    /**
     * 1-based page number sent as curpage: reset to 1 for a fresh load, raised by one for the next
     * page, and lowered again when a later page fails.
     */
    private int currentPage = 1;
    private int perPageMax = 20;
    /**
     * Updated by onScroll and compared with the row count in onScrollStateChanged to tell whether
     * the last row is on screen.
     */
    private int lastPosition;
    private RadioGroup mTabGroup;
    private View mListContainer;
    private View mEmptyListContainer;
    private View mGameLists;
    private View mCreateTeam;
    private View loadMoreFooter;
    private LayoutInflater inflater;
    private UserBean user;
    /**
     * Null until the first successful load; page 1 replaces it, later pages append to its
     * resultLists, and its pagenum caps how far scrolling may page.
     */
    private ResultPage<TeamBean> page;
    /**
     * Shared by the touch handling: after ACTION_DOWN or ACTION_MOVE it holds a start timestamp,
     * after ACTION_UP the elapsed milliseconds.
     */
    private long time;
    private ListView mListView;
    private TextView letterTv;
    private SideBar sideBar;
    /**
     * Main-thread handler that runs letterThread to hide the letter overlay one second after the
     * last side-bar touch.
     */
    private Handler _handler = new Handler();

    private Runnable letterThread = new Runnable() {
        public void run() {
            letterTv.setVisibility(View.GONE);
        }
    };
    private TextView empty_team_tip_one;
    private TextView empty_team_tip_two;
    
    /**
     * Set by getDatas from the checked tab and read by the adapter, which then shows team_role_no
     * instead of the member's role.
     */
    private boolean isAttention;
    private Button btn_gototeamhall;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_my_team_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = UserBean.getLocalUserBean();
        // Must run before onResume calls getDatas, which reads mTabGroup, mListView and the other
        // views looked up here.
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from the first page, dropping any appended pages.
        currentPage = 1;
        getDatas();
    }

    /**
     * Picks the endpoint from the checked tab, then posts the user and paging parameters; start,
     * success and fail on the handler manage the loading dialog, the load-more footer and the list
     * contents.
     */
    private void getDatas() {
        String end = null;
        if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_one) {
            isAttention = false;
            end = "/rest/team/getJoinTeam";
        }
        if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_two) {
            isAttention = true;
            end = "/rest/team/getAttentionTeam";
        }
        AsyncRequest.post("http://203.0.113.27/taylorMade2" + end, getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
            // Created only in start for page 1, so it stays null for later pages, which show the
            // footer instead.
            CustomDialog cd;
            public void success(String in) {
                // Stops the pull-down spinner whatever the response holds.
                my_teams_list.onRefreshComplete(); 
                try {
                    JSONObject result = new JSONObject(in);
                    String resultCode = result.getString("code");
                    // A code of "1" means success; any other code only shows the returned message
                    // and keeps the rows already loaded.
                    if ("1".equals(resultCode)) {
                        ResultPage<TeamBean> tp = TeamBean.getTeams(result);
                        // Page 1 replaces the list, later pages append: with 20 rows loaded, a
                        // second page of 20 leaves 40 rows.
                        if (page == null || currentPage == 1) {
                            page = tp;
                        } else {
                            if (page.resultLists != null) {
                                page.resultLists.addAll(tp.resultLists);
                            }
                        }
                        // Nothing to show: the empty container appears in place of the list, with
                        // tip texts that depend on which tab is checked.
                        if (page == null || page.resultLists.size() == 0) {
                            mEmptyListContainer.setVisibility(View.VISIBLE);
                            mListContainer.setVisibility(View.VISIBLE);
                            my_teams_list.setVisibility(View.GONE);
                            if (isAttention) {
                                empty_team_tip_one.setText(getResources().getString(R.string.empty_team_tip_attention_one));
                                empty_team_tip_two.setText(getResources().getString(R.string.empty_team_tip_attention_two));
                            } else {
                                empty_team_tip_one.setText(getResources().getString(R.string.empty_team_tip_one));
                                empty_team_tip_two.setText(getResources().getString(R.string.empty_team_tip_two));
                            }
                        } else {
                            mEmptyListContainer.setVisibility(View.GONE);
                            mListContainer.setVisibility(View.VISIBLE);
                            my_teams_list.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // Takes away the footer that start added for a later page.
                    if (mListView.getFooterViewsCount() > 0) {
                        mListView.removeFooterView(loadMoreFooter);
                    }
                    // Runs for error codes too, so the list always redraws from the current page
                    // field.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs in finally so the dialog closes even when the response is not valid
                    // JSON.
                    if (cd != null) {
                        cd.dismiss();
                    }
                }
            }

            public void start() {
                // The first page gets a blocking loading dialog; later pages only show the footer
                // row under the list.
                if (currentPage == 1) {
                    cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
                } else if (currentPage > 1) {
                    mListView.addFooterView(loadMoreFooter);
                }
            }

            public void fail() {
                my_teams_list.onRefreshComplete();  
                if (cd != null) {
                    cd.dismiss();
                }
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(loadMoreFooter);
                }
                // A later page that failed is asked for again on the next scroll.
                if (currentPage > 1) {
                    currentPage--;
                }
                // The fragment may have left its activity by the time the response arrives, and
                // the toast needs one.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the paging request, e.g. for the third page: userid, curpage 3 and pagesize 20; a
     * missing local user sends an empty userid.
     */
    private String getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (user != null) {
            params.put("userid", user.username);
        } else {
            params.put("userid", "");
        }
        params.put("curpage", String.valueOf(currentPage));
        params.put("pagesize", String.valueOf(perPageMax));
        return MapToStringUtil.mapToString(params);
    }

    private void init() {
        // Views are looked up in the activity's layout rather than the fragment's own view, so
        // they must be in the activity's hierarchy by onActivityCreated.
        inflater = getActivity().getLayoutInflater();
        my_teams_list = (PullToRefreshListView) getActivity().findViewById(R.id.my_teams_list);

        mListView = my_teams_list.getRefreshableView();
        sideBar = (SideBar) getActivity().findViewById(R.id.mySideBar);
        sideBar.setOnTouchingLetterChangedListener(this);
        letterTv = (TextView) getActivity().findViewById(R.id.letterTv);

        adapter = new TeamAdapter();

        loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // Adding the footer before setAdapter and removing it just after makes the ListView wrap
        // the adapter, so start can add the footer again later; older Android versions reject
        // addFooterView after setAdapter otherwise.
        mListView.addFooterView(loadMoreFooter);
        mListView.setAdapter(adapter);
        mListView.removeFooterView(loadMoreFooter);
        mListContainer = getActivity().findViewById(R.id.team_list_container);
        mEmptyListContainer = getActivity().findViewById(R.id.empty_team_list_container);
        mTabGroup = (RadioGroup) getActivity().findViewById(R.id.button_container);
        mTabGroup.setOnCheckedChangeListener(new OnTabChangeListener());
        mGameLists = getActivity().findViewById(R.id.team_dating);
        mCreateTeam = getActivity().findViewById(R.id.my_team_empty_create);
        mGameLists.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TeamListActivity.class));
            }
        });

        mCreateTeam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateTeamActivity.class));
            }
        });
        my_teams_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down always restarts from the first page.
                currentPage = 1;
                getDatas();
                
            }});
        
        // 关注和我的球队
        isAttention = false;
        empty_team_tip_one = (TextView) getActivity().findViewById(R.id.empty_team_tip_one);
        empty_team_tip_two = (TextView) getActivity().findViewById(R.id.empty_team_tip_two);
        
        btn_gototeamhall = (Button) getActivity().findViewById(R.id.btn_gototeamhall);
        btn_gototeamhall.setOnClickListener(this);

    }

    /**
     * Reads the team from the row's DataWrapper tag; only a team with role LEADER gets the
     * non-cancelable confirm dialog, and false is returned in every case.
     */
    public boolean onLongClick(View v) {
        TeamAdapter.DataWrapper dataWrapper = (TeamAdapter.DataWrapper) v.getTag();
        TeamBean bean = dataWrapper.teamBean;
        if ("LEADER".equals(bean.role)) {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("")
                    .setMessage("是否确认解散球队")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming sends this row's teamid to toKill.
                            toKill(bean.teamid);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
        return false;
    }

    private String getKillParams(String teamId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamid", teamId);
        return MapToStringUtil.mapToString(params);
    }

    /**
     * Posts the dissolve request behind a loading dialog; the server message is shown whatever the
     * code, and code "1" reloads from page 1 so the dissolved team leaves the list.
     */
    private void toKill(String teamId) {
        AsyncRequest.post("http://203.0.113.27/taylorMade2" + "/rest/team/dissolveTeam", getKillParams(teamId),
                new AsyncRequest.AsyncRequestResponseHandler() {
                    CustomDialog cd;
                    public void success(String in) {
                        try {
                            JSONObject result = new JSONObject(in);
                            String resultMsg = result.getString("message");
                            Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
                            if (result.getString("code").equals("1")) {
                                currentPage = 1;
                                getDatas();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cd != null) {
                                cd.dismiss();
                            }
                        }
                    }
                 // 请求之前执行
                    public void start() {
                        cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
                    };public void fail() {
                        if (cd != null) {
                            cd.dismiss();
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Asks for more only once scrolling stops on the last row and another page exists: with
     * pagenum 3 and currentPage 3, nextPage 4 exceeds 3 and nothing loads.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (lastPosition + 1 == view.getCount()) {
                int nextPage = currentPage + 1;
                if (page != null && nextPage <= page.pagenum) {
                    currentPage++;
                    getDatas();
                }
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastPosition = view.getLastVisiblePosition();

    }

    /**
     * The item comes from the ListView's own adapter; letter rows (letterType 1) open nothing,
     * other rows open TeamDetailFragmentActivity with the team id and role.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeamBean bean = (TeamBean) parent.getAdapter().getItem(position);
        time = System.currentTimeMillis() - time;
        if (time > 3000 && bean != null && "LEADER".equals(bean.role)) {
            onLongClick(view);
        } else {
            if (bean != null && (bean.letterType != 1)) {
                Intent intent = new Intent(getActivity(), TeamDetailFragmentActivity.class);
                intent.putExtra("id", bean.teamid);
                intent.putExtra("role", bean.role);
                startActivity(intent);
            }
        }
    }

    /**
     * Linear scan returning the index of the first team whose teamnamepy starts with s; returns 0
     * when page is null or nothing matches.
     */
    public int alphaIndexer(String s) {
        int position = 0;
        if (page != null) {
            for (int i = 0; i < page.resultLists.size(); i++) {
                String str = page.resultLists.get(i).teamnamepy;
                boolean ishead = str != null && str.startsWith(s);
                if (ishead) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    public void onTouchingLetterChanged(String s) {
        letterTv.setVisibility(View.VISIBLE);
        letterTv.setText(s);
        // Cancelling the pending hide before posting a new one keeps the overlay up until one
        // second after the latest letter.
        _handler.removeCallbacks(letterThread);
        _handler.postDelayed(letterThread, 1000);

        int position = alphaIndexer(s);
        // Because 0 also means no match, a match at the first row does not move the list.
        if (position > 0) {
            my_teams_list.getRefreshableView().setSelection(position);
        }

    }

    /**
     * A tab change reloads page 1 from the other endpoint; getDatas reads the newly checked id.
     */
    private final class OnTabChangeListener implements RadioGroup.OnCheckedChangeListener {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            currentPage = 1;
            getDatas();
        }

    }

    public final class TeamAdapter extends BaseAdapter implements View.OnTouchListener {

        /**
         * Zero rows while nothing has loaded or the result has no list.
         */
        public int getCount() {
            return page == null ? 0 : (page.resultLists == null ? 0 : page.resultLists.size());
        }

        public Object getItem(int position) {
            return page.resultLists.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Two row layouts share one view type, so a recycled view may be of the other kind; its
         * holder is checked for tv_letter or name and the row is inflated again when the field it
         * needs is missing.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            TeamBean bean = page.resultLists.get(position);

            if (bean.letterType == 1) {
                DataWrapper holder = null;
                if (convertView != null) {
                    holder = (DataWrapper) convertView.getTag();
                }
                if (convertView == null || holder == null || holder.tv_letter == null) {
                    convertView = inflater.inflate(R.layout.adapter_letter, null);
                    holder = new DataWrapper();
                    holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
                    convertView.setTag(holder);
                } else {
                    holder = (DataWrapper) convertView.getTag();
                }
                if (bean != null) {
                    holder.tv_letter.setText(bean.letter);
                }
            } else {
                DataWrapper holder = null;
                if (convertView != null) {
                    holder = (DataWrapper) convertView.getTag();
                }

                if (convertView == null || holder == null || holder.name == null) {
                    convertView = inflater.inflate(R.layout.my_team_list_item_layout, null);
                    holder = new DataWrapper();
                    holder.name = (TextView) convertView.findViewById(R.id.team_name);
                    holder.area = (TextView) convertView.findViewById(R.id.team_area);
                    holder.cap = (TextView) convertView.findViewById(R.id.team_person_quanxian);
                    holder.personnum = (TextView) convertView.findViewById(R.id.team_person);
                    convertView.setTag(holder);
                    // The touch listener is attached only when a team row is inflated; recycled
                    // team rows keep it.
                    convertView.setOnTouchListener(this);
                } else {
                    holder = (DataWrapper) convertView.getTag();
                }

                // Refreshed on every bind so that onLongClick, reading the tag, gets the team the
                // row shows now.
                holder.teamBean = bean;

                if (bean != null && holder != null) {
                    holder.name.setText(bean.teamname);
                    holder.area.setText(bean.cityname);
                    String level = bean.role;

                    // Maps LEADER, ADMIN and USER to role text; when isAttention is set the last
                    // branch overwrites it with team_role_no.
                    if ("LEADER".equals(level)) {
                        holder.cap.setText(R.string.team_role_leader);
                    }
                    if ("ADMIN".equals(level)) {
                        holder.cap.setText(R.string.team_role_admin);
                    }
                    if ("USER".equals(level)) {
                        holder.cap.setText(R.string.team_role_user);
                    }
                    if(isAttention)
                    {
                        holder.cap.setText(R.string.team_role_no);
                    }
                    holder.personnum.setText(bean.personcount);
                }
            }

            return convertView;
        }

        /**
         * View holder kept as the row's tag; a letter row fills only tv_letter, a team row fills
         * the other fields.
         */
        public final class DataWrapper {
            public TextView name;
            public TextView area;
            public TextView cap;
            public TextView personnum;
            public TeamBean teamBean;
            private TextView tv_letter;
        }

        /**
         * Press timing for team rows: ACTION_DOWN and ACTION_MOVE restart the clock, so only
         * holding still counts. Held still 3.5 s gives 3500 > 3000, onLongClick runs and the event
         * is consumed; shorter presses return false.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    time = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    time = System.currentTimeMillis() - time;
                    if (time > 3000) {
                        onLongClick(v);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    time = System.currentTimeMillis();
                    break;
            }
            return false;
        }

    }

    /**
     * The fragment is registered as a click listener only on btn_gototeamhall, which opens
     * TeamHallListActivity.
     */
    @Override
    public void onClick(View v) 
    {
        Intent intent = new Intent(getActivity(), TeamHallListActivity.class);
        startActivity(intent);
    }
}
