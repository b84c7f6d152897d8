/*
 * Shows the signed-in user's messages in a pull-to-refresh list, loaded page by page from a REST
 * endpoint and split by a radio group into system and personal messages. getDatas is the single
 * loader. Opening the screen, pulling to refresh, switching tabs, and each successful delete or
 * status change reset currentPage to 1 and call it. Reaching the last row advances currentPage and
 * appends the next page. The fields page, currentPage and isLoadingMore link the request callbacks
 * to the adapter, which reads page.resultLists directly. Tapping a row opens a dialog built by
 * show, whose buttons post a new status through hanlderMsg; a long press deletes through
 * doDeleteMsg.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.InformationBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almelix.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息提醒中心界面
 */
public class UserInformationActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        RadioGroup.OnCheckedChangeListener {

    private ImageButton back;

    private RadioGroup infoGroup;

    private LayoutInflater inflater;

    /**
     * Read once in init; getDatas sends its username with every list request.
     */
    private UserBean user;

    /**
     * All rows loaded so far for the current tab. A page-1 response replaces it and later pages
     * extend its list. It stays null until the first successful response, and getCount treats that
     * as an empty list.
     */
    private ResultPage<InformationBean> page;

    private PullToRefreshListView mPullListView;

    /**
     * Set in start when a later page begins loading, and cleared in the success and fail
     * callbacks. onLastItemVisible checks it so repeated scrolling to the bottom does not queue
     * another append while the footer is showing.
     */
    private boolean isLoadingMore = false;

    /**
     * One-based page number sent as curpage. It is advanced before a load-more request and stepped
     * back if that request fails.
     */
    private int currentPage = 1;

    /**
     * Sent as pagesize with every list request.
     */
    private int perPageMax = 20;

    /**
     * Loading row attached under the list only while a page after the first is loading.
     */
    private View loadMoreFooter;

    private InformationAdapter adapter;

    /**
     * Message category sent as msgtype; the radio group switches it between SYSTEM and SELFMSG.
     */
    private String msgType = "SYSTEM";

    /**
     * Image options used for the sender picture in the detail dialog built by show.
     */
    DisplayImageOptions options;

    /**
     * Formats the time in the pull header, e.g. a load finishing at 14:05:33 shows 14:05.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_informs_center_layout);
        // init must run first: getDatas reads user, and its callbacks use the list view, adapter
        // and footer that init creates.
        init();
        getDatas();
    }

    private void init() {
        user = UserBean.getLocalUserBean();
        inflater = getLayoutInflater();
        back = (ImageButton) findViewById(R.id.back_button);
        infoGroup = (RadioGroup) findViewById(R.id.button_container);
        mPullListView = (PullToRefreshListView) findViewById(R.id.user_informs_center);
        // Inflated without a parent so it can later be attached as a list footer.
        loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
        mPullListView.setShowIndicator(false);
        adapter = new InformationAdapter();
        // Adding the footer before setAdapter and removing it right after makes the ListView wrap
        // the adapter for footers. On older Android releases, addFooterView after setAdapter is
        // rejected otherwise, and getDatas adds this footer again later.
        mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
        mPullListView.getRefreshableView().setAdapter(adapter);
        mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
        mPullListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press asks for confirmation before deleting the pressed message.
                AlertDialog.Builder ab = new AlertDialog.Builder(UserInformationActivity.this);
                ab.setTitle("操作");
                ab.setMessage("是否确认删除？");
                ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 列表带有下拉刷新头部，位置需减一
                        InformationBean bean = (InformationBean) adapter.getItem(position - 1);
                        // A successful delete reloads the list from page 1, so the row disappears
                        // only after the server confirms.
                        doDeleteMsg(bean.msgid);
                    }
                });
                ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ab.show();
                // Returning true consumes the long press so it does not also trigger the item
                // click handler.
                return true;
            }
        });
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnItemClickListener(this);
        mPullListView.setOnLastItemVisibleListener(this);
        back.setOnClickListener(this);
        infoGroup.setOnCheckedChangeListener(this);

        // Memory and disk caching with RGB_565 bitmaps keeps repeated avatar loads cheap; missing
        // or failed images fall back to the launcher icon.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_img_loading)
                .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mPullListView.getLoadingLayoutProxy().setPullLabel("下拉可以刷新");
        mPullListView.getLoadingLayoutProxy().setLastUpdatedLabel("松开立即刷新");
        mPullListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新中...");
        // The release label carries the last-update time and is rewritten after each successful
        // list load in getDatas.
        mPullListView.getLoadingLayoutProxy().setReleaseLabel("最后更新时间：" + dateFormat.format(new Date()));
    }

    /**
     * 删除消息
     *
     * @param msgid
     */
    private void doDeleteMsg(String msgid) {
        // The server's message text is toasted whatever the result code. Only code "1" resets to
        // page 1 and reloads.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgid", msgid);
        AsyncRequest.post("http://203.0.113.27/app2/rest/message/removeMsg", MapToStringUtil.mapToString(params),
                new AsyncRequest.AsyncRequestResponseHandler() {

            @Override
            public void success(String in) {
                try {
                    JSONObject result = new JSONObject(in);
                    String resultCode = result.getString("code");
                    Toast.makeText(UserInformationActivity.this.getApplicationContext(), result.getString("message"),
                            Toast.LENGTH_LONG).show();
                    if (resultCode.equals("1")) {
                        currentPage = 1;
                        getDatas();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so a delete response never leaves paging blocked, even
                    // when parsing the reply throws.
                    isLoadingMore = false;
                }
            }

            @Override
            public void start() {

            }

            @Override
            public void fail() {
                isLoadingMore = false;
                Toast.makeText(UserInformationActivity.this.getApplicationContext(), R.string.request_fail,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves msgType unchanged but still reloads page 1.
        switch (checkedId) {
            case R.id.info_sys_rbtn:
                msgType = "SYSTEM";
                break;
            case R.id.info_personal_rbtn:
                msgType = "SELFMSG";
                break;
        }
        // Going back to page 1 makes getDatas replace page instead of appending the other
        // category's rows to it.
        currentPage = 1;
        getDatas();
    }

    /**
     * Requests page currentPage of the msgType list. On success it replaces or extends page and
     * refreshes the adapter. On failure it rolls currentPage back for later pages.
     */
    private void getDatas() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.username);
        params.put("curpage", currentPage + "");
        params.put("pagesize", perPageMax + "");
        params.put("msgtype", msgType);
        AsyncRequest.post("http://203.0.113.27/app2/rest/message/msgCenter", MapToStringUtil.mapToString(params),
                new AsyncRequest.AsyncRequestResponseHandler() {
            // Progress dialog created in start only for page-1 loads; success and fail dismiss it
            // when set.
            CustomDialog cd;

            @Override
            public void success(String in) {
                try {
                    JSONObject result = new JSONObject(in);
                    String resultCode = result.getString("code");
                    System.out.println(in);
                    if ("1".equals(resultCode)) {
                        ResultPage<InformationBean> bp = InformationBean.getResInfos(result);
                        // Page 1 replaces the accumulated rows and a later page appends to them.
                        // For example, 20 rows plus a second page of 20 leaves 40 rows in the
                        // adapter.
                        if (page == null || currentPage == 1) {
                            page = bp;
                        } else {
                            if (page.resultLists != null) {
                                page.resultLists.addAll(bp.resultLists);
                            }
                        }
                    } else {
                        // Any other code keeps the rows already shown and only toasts the server's
                        // message.
                        Toast.makeText(UserInformationActivity.this.getApplicationContext(),
                                result.getString("message"), Toast.LENGTH_LONG).show();
                    }

                    // The footer is removed after every parsed response, including an error code,
                    // so it does not stay under the list.
                    if (mPullListView.getRefreshableView().getFooterViewsCount() > 0) {
                        mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
                    }
                    adapter.notifyDataSetChanged();
                    mPullListView.getLoadingLayoutProxy().setReleaseLabel("最后更新时间：" + dateFormat.format(new Date()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cd != null) {
                        cd.dismiss();
                    }
                    // Runs even when parsing throws, so the pull header stops spinning and paging
                    // is unblocked.
                    mPullListView.onRefreshComplete();
                    isLoadingMore = false;
                }
            }

            @Override
            public void start() {
                // Page-1 loads (opening, refresh, tab switch, after a delete or status change)
                // show a blocking progress dialog. Later pages instead attach the footer and set
                // isLoadingMore.
                if (currentPage == 1) {
                    cd = CustomDialog.show(UserInformationActivity.this, getString(R.string.loading_text));
                } else if (currentPage > 1 && !isLoadingMore) {
                    isLoadingMore = true;
                    mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
                }
            }

            @Override
            public void fail() {
                if (cd != null) {
                    cd.dismiss();
                }
                // A later page that failed drops its footer and is asked for again on the next scroll.
                if (currentPage > 1) {
                    mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
                    currentPage--;
                }
                isLoadingMore = false;
                Toast.makeText(UserInformationActivity.this.getApplicationContext(), R.string.request_fail,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }

    /**
     * Holds no rows of its own and reads the activity's page field on every call. Any change to
     * page or to a row's fields must be followed by notifyDataSetChanged.
     */
    private final class InformationAdapter extends BaseAdapter {

        /**
         * Avatar options for list rows, configured the same way as the activity's options field.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_img_loading)
                .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        @Override
        public int getCount() {
            // Zero while page or its list is null, so the list stays empty before the first
            // response.
            return page != null && page.resultLists != null ? page.resultLists.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Takes adapter positions, not list positions. A caller holding a list position must
            // first subtract the pull-to-refresh header, as the long-press handler does.
            return page.resultLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled. The Holder stored as the view's tag keeps the child views, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.user_informs_center_item_layout, null);
                holder.msgName = (TextView) convertView.findViewById(R.id.user_name);
                holder.msgTime = (TextView) convertView.findViewById(R.id.message_date);
                holder.msgState = (TextView) convertView.findViewById(R.id.message_flag);
                holder.msgContent = (TextView) convertView.findViewById(R.id.message_content);
                holder.msgImg = (ImageView) convertView.findViewById(R.id.user_img);
                holder.msgType = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            InformationBean info = page.resultLists.get(position);
            // Rows without a sender nickname show the fixed community name instead.
            if (info.nickname != null) {
                holder.msgName.setText(info.nickname);
            } else {
                holder.msgName.setText("示例社区");
            }
            BaseActivity.imgLoader.displayImage(info.headpic, holder.msgImg, options);
            holder.msgContent.setText(info.msgcontent);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
            String time = "";
            try {
                // Parses msgcreatetime and formats it again with the same pattern. If parsing
                // fails, the exception is printed and the time cell stays blank.
                time = sdf.format(sdf.parse(info.msgcreatetime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.msgTime.setText(time);
            // Reset to black on each bind because a recycled row may still be red from an unread
            // message.
            holder.msgState.setTextColor(Color.parseColor("black"));
            // Status codes: 0 unread (shown in red), 1 read, 2 refused, 3 accepted — the same
            // values hanlderMsg posts.
            if ("0".equals(info.msgstatus)) {
                holder.msgState.setText(getString(R.string.info_state_no_read_tex));
                holder.msgState.setTextColor(Color.parseColor("red"));
            }
            if ("1".equals(info.msgstatus)) {
                holder.msgState.setText(getString(R.string.info_state_has_read_tex));
            }
            if ("2".equals(info.msgstatus)) {
                holder.msgState.setText(getString(R.string.info_state_refuse_read_tex));
            }
            if ("3".equals(info.msgstatus)) {
                holder.msgState.setText(getString(R.string.info_state_accept_tex));
            }

            // Maps the server's message type to a display label; an unrecognised type gets an
            // empty label.
            String tag = "";
            if (info.msgtype.equals("SYSTEMMSG")) {
                tag = "系统消息";
            } else if (info.msgtype.equals("ACTIVITYINVITEMSG")) {
                tag = "活动邀请";
            } else if (info.msgtype.equals("MATCHINVITEMSG")) {
                tag = "比赛邀请";
            } else if (info.msgtype.equals("JOINTEAM")) {
                tag = "请求入队";
            } else if (info.msgtype.equals("ADDFRIEND")) {
                tag = "请求加为好友";
            } else if (info.msgtype.equals("INVITETEAM")) {
                tag = "邀请入队";
            } else if (info.msgtype.equals("PUSHMSG")) {
                tag = "推送通知";
            }

            holder.msgType.setText(tag);
            return convertView;
        }

        private class Holder {
            private TextView msgName;
            private TextView msgTime;
            private TextView msgState;
            private TextView msgContent;
            private ImageView msgImg;
            private TextView msgType;
        }
    }

    /**
     * Team-invite dialog. Accept posts status 3 and reject posts status 2. Each listener reaches
     * its dialog through the button tag that show sets, then dismisses it.
     */
    public void showInvieTeam(final InformationBean info) {
        final StringBuffer hanlder = new StringBuffer("1");
        View.OnClickListener btn1Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "3");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        View.OnClickListener btn2Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "2");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        show(info, "接受", btn1Listener, "拒绝", btn2Listener, "邀请入队");
    }

    @Override
    public void onLastItemVisible() {
        if (page != null) {
            // page.pagenum is the page count from the last response. With currentPage 3 and
            // pagenum 3, next is 4 and nothing loads.
            int next = currentPage + 1;
            if (next <= page.pagenum && !isLoadingMore) {
                // currentPage is advanced before the request, so getDatas sends the new number and
                // its start callback treats it as a later page.
                currentPage = next;
                getDatas();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull always reloads from page 1, replacing whatever pages were appended before.
        currentPage = 1;
        getDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        // The ListView's own adapter wraps InformationAdapter because of the pull header. It maps
        // the list position and gives null for header and footer rows, so the null check ignores
        // taps on them.
        final InformationBean info = (InformationBean) adapterView.getAdapter().getItem(position);
        if (info != null) {
            String type = info.msgtype;
            // A push message sends a read update only if it was unread, marks itself read locally
            // at once, and opens its url in WebcontentActivity.
            if ("PUSHMSG".equals(type)) {
                if ("0".equals(info.msgstatus)) {
                    hanlderMsg(info.msgid, "1");
                }
                info.msgstatus = "1";
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(this, WebcontentActivity.class);
                intent.putExtra(WebcontentActivity.TAG_URL, info.url);
                startActivity(intent);
            } else {
                // Unread or read actionable messages get an accept/reject dialog. Any other
                // status, such as refused or accepted, gets a dialog with only an OK button below.
                if ("0".equals(info.msgstatus) || "1".equals(info.msgstatus)) {
                    if ("INVITETEAM".equals(type)) {
                        showInvieTeam(info);
                    } else if ("ADDFRIEND".equals(type)) {
                        showAddFriend(info);
                    } else if ("ACTIVITYINVITEMSG".equals(type)) {
                        showActivityInvite(info);
                    } else if ("MATCHINVITEMSG".equals(type)) {
                        showMatchInvite(info);
                    } else if ("JOINTEAM".equals(type)) {
                        showJoinTeam(info);
                    } else {
                        // 系统消息
                        show(info, "", null, "确定", null, "系统消息");
                    }
                    // show returns as soon as the dialog appears, so msgstatus is already "1" when
                    // it is later dismissed. Its dismiss listener therefore does not send a second
                    // read update.
                    if ("0".equals(info.msgstatus)) {
                        hanlderMsg(info.msgid, "1");
                        info.msgstatus = "1";
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if ("INVITETEAM".equals(type)) {
                        show(info, "", null, "确定", null, "邀请入队");
                    } else if ("ADDFRIEND".equals(type)) {
                        show(info, "", null, "确定", null, "请求加为好友");
                    } else if ("ACTIVITYINVITEMSG".equals(type)) {
                        show(info, "", null, "确定", null, "活动邀请");
                    } else if ("MATCHINVITEMSG".equals(type)) {
                        show(info, "", null, "确定", null, "比赛邀请");
                    } else if ("JOINTEAM".equals(type)) {
                        show(info, "", null, "确定", null, "请求入队");
                    } else {
                        // 系统消息
                        show(info, "", null, "确定", null, "系统消息");
                    }
                }
            }
        }
    }

    /**
     * 消息详情对话框
     *
     * @param info
     * @param btn1
     * @param btn2
     * @param typeString
     */
    private void show(final InformationBean info, String btn1, View.OnClickListener btn1Listener, String btn2,
                      View.OnClickListener btn2Listener, String typeString) {

        // An empty or null btn1 selects the one-button layout, which uses only button3. Otherwise
        // button1 and button2 in the two-button layout are used. btn2 must not be null because
        // equals is called on it.
        final Dialog dialog = new Dialog(this);
        // Full-screen window with a transparent background, so only the dialog layout's own
        // drawing is visible.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_layout);
        ImageView img = (ImageView) dialog.findViewById(R.id.img);
        BaseActivity.imgLoader.displayImage(info.headpic, img, options);
        TextView name = (TextView) dialog.findViewById(R.id.name);
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        TextView type = (TextView) dialog.findViewById(R.id.type);
        // The nickname is shown only when fromuser is non-blank; otherwise the fixed community
        // name appears.
        if (info.fromuser != null && !info.fromuser.trim().equals("")) {
            name.setText(info.nickname);
        } else {
            name.setText("示例社区");
        }
        type.setText(typeString);

        LinearLayout one_button_layout = (LinearLayout) dialog.findViewById(R.id.one_button_layout);
        LinearLayout two_button_layout = (LinearLayout) dialog.findViewById(R.id.two_button_layout);

        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        Button button3 = (Button) dialog.findViewById(R.id.button3);

        // Each button carries the dialog as its tag so the listeners built in the showXxx methods
        // can dismiss it without holding a reference.
        button1.setTag(dialog);
        button2.setTag(dialog);
        button3.setTag(dialog);

        if (btn1 == null || btn1.equals("")) {
            button1.setVisibility(View.INVISIBLE);
            one_button_layout.setVisibility(View.VISIBLE);
            two_button_layout.setVisibility(View.GONE);
        } else {
            button1.setText(btn1);
            button1.setOnClickListener(btn1Listener);
            one_button_layout.setVisibility(View.GONE);
            two_button_layout.setVisibility(View.VISIBLE);
        }

        if (two_button_layout.getVisibility() == View.VISIBLE) {
            // An OK label gets a plain dismiss listener, and btn2Listener is ignored; any other
            // label uses btn2Listener.
            if (btn2.equals("确定")) {
                button2.setText(btn2);
                button2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                button2.setText(btn2);
                button2.setOnClickListener(btn2Listener);
            }
        } else {
            if (btn2.equals("确定")) {
                button3.setText(btn2);
                button3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                button3.setText(btn2);
                button3.setOnClickListener(btn2Listener);
            }
        }

        msg.setText(info.msgcontent);

        Button close = (Button) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismissing the dialog any way posts a read update if the message is still unread when it
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if ("0".equals(info.msgstatus)) {
                    hanlderMsg(info.msgid, "1");
                }
            }
        });
        dialog.show();
    }

    /**
     * Join-request dialog, wired like the other invitation dialogs: accept posts 3, reject posts
     * 2.
     */
    private void showJoinTeam(final InformationBean info) {
        final StringBuffer hanlder = new StringBuffer("1");
        View.OnClickListener btn1Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "3");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        View.OnClickListener btn2Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "2");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        show(info, "接受", btn1Listener, "拒绝", btn2Listener, "请求入队");
    }

    /**
     * Match-invite dialog; accept posts 3 and reject posts 2, then the tagged dialog is dismissed.
     */
    private void showMatchInvite(final InformationBean info) {
        final StringBuffer hanlder = new StringBuffer("1");
        View.OnClickListener btn1Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "3");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        View.OnClickListener btn2Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "2");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        show(info, "接受", btn1Listener, "拒绝", btn2Listener, "比赛邀请");
    }

    /**
     * Activity-invite dialog; accept posts 3 and reject posts 2, then the tagged dialog is
     * dismissed.
     */
    private void showActivityInvite(final InformationBean info) {
        final StringBuffer hanlder = new StringBuffer("1");
        View.OnClickListener btn1Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "3");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        View.OnClickListener btn2Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "2");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        show(info, "接受", btn1Listener, "拒绝", btn2Listener, "活动邀请");
    }

    /**
     * 加为好友对话框
     *
     * @param info
     */
    private void showAddFriend(final InformationBean info) {
        // Accept posts 3 and reject posts 2 for the friend request, then the dialog found through
        // the button tag is dismissed.
        final StringBuffer hanlder = new StringBuffer("1");
        View.OnClickListener btn1Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "3");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        View.OnClickListener btn2Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hanlderMsg(info.msgid, "2");
                hanlder.replace(0, 1, "0");
                ((Dialog) v.getTag()).dismiss();
            }
        };
        show(info, "接受", btn1Listener, "拒绝", btn2Listener, "请求加为好友");
    }

    /**
     * 处理消息请求
     * msgstatus : 1：已读 2：拒绝 3：同意
     *
     * @param msgId
     * @param status
     */
    private void hanlderMsg(String msgId, String status) {
        // Posts one message's new status. A success code of "1" reloads from page 1, so the status
        // labels shown come back from the server. A failure only shows a toast.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgid", msgId);
        params.put("msgstatus", status);
        System.out.println(MapToStringUtil.mapToString(params));
        AsyncRequest.post("http://203.0.113.27/app2/rest/message/handleMessage",
                MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler() {
            CustomDialog cd;

            @Override
            public void success(String in) {
                try {
                    JSONObject result = new JSONObject(in);
                    String resultCode = result.getString("code");
                    System.out.println(in);
                    if ("1".equals(resultCode)) {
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

            @Override
            public void start() {

            }

            @Override
            public void fail() {
                if (cd != null) {
                    cd.dismiss();
                }
                Toast.makeText(UserInformationActivity.this.getApplicationContext(), R.string.request_fail,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

}
