/*
 * Shows a list of three fixed entry rows built from bundled images plus a text footer, and a
 * banner pager that stays hidden until a server request returns ads. onActivityCreated looks up
 * the views, adds the footer, fills the adapter and then posts the ad request. The list's item
 * click listener is attached only inside the request's success callback, so rows do nothing until
 * the server answers. Banner clicks open a web screen with the URL of the ad at the same index in
 * adList. The loading dialog shown in start() is dismissed in success or in fail.
 */
package com.prileto.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prileto.adapter.TaiLeMeiAdapter;
import com.prileto.bean.AdBean;
import com.prileto.bean.ResultPage;
import com.prileto.tailemei.TailemeiMallActivity;
import com.prileto.tailemei.TailemeiNewsActivity;
import com.prileto.tailemei.TeamActionActivity;
import com.prileto.tailemei.WebBrowseActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.prileto.view.AdViewPager;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TailemeiFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvTailemei;
    private TaiLeMeiAdapter adapter;
    private AdViewPager adViewPager; // 广告
    /**
     * Replaced wholesale by each successful response; banner click listeners read it by index at
     * click time.
     */
    private List<AdBean> adList = new ArrayList<AdBean>();// 轮播广告数据列表
    /**
     * Row order here decides which screen each list position opens in onItemClick.
     */
    private List<AdBean> actionList = new ArrayList<AdBean>();//商城资讯活动列表
    /**
     * Read in parallel with actionResArr by index, so actionResArr needs at least as many entries
     * as this array, whose length drives the loop in initData.
     */
    private final int[] adResArr = {R.drawable.img_web_flow1_2x, R.drawable.img_web_flow2_2x,
            R.drawable.img_web_flow3_2x}; //轮播广告图片（本地）
    private final int[] actionResArr = {R.drawable.img_web_store, R.drawable.img_web_party, R.drawable.img_web_news}; //活动图片（本地）
    private Context mContext;
    private ImageView iv_hope;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout params are not applied to the
        // returned root view.
        return inflater.inflate(R.layout.main_tailemei_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // Views are found through the activity, so the fragment's layout must already be attached
        // when onActivityCreated runs.
        initHolder(getActivity());// 获取活动中控件对象
        initData();
    }

    private void initHolder(Activity activity) {
        adViewPager = (AdViewPager) activity.findViewById(R.id.net_adv_pager);
        lvTailemei = (ListView) activity.findViewById(R.id.tailemeiItem);
        //ListView的底部空出一块,写上文字
        TextView tvFooter = new TextView(mContext);
        tvFooter.setText("示例品牌官网");
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setTextSize(TextUtil.formateTextSize(32));
        tvFooter.setTextColor(Color.parseColor("#D00000"));
        // Added before setAdapter, which older ListView versions require; the footer sits at
        // position 3, after the three rows.
        lvTailemei.addFooterView(tvFooter);

    }


    private void initData() {

        // Shown again only when the ad request returns a non-empty list.
        adViewPager.setVisibility(View.GONE);
        //添加活动素材
        for (int i = 0; i < adResArr.length; i++) {
            AdBean adBean = new AdBean();
            adBean.setAdName("活动" + i);
            adBean.setAdType("类型" + i);
            adBean.setAdImageUrl("drawable://" + adResArr[i]);
            adBean.setActionImageUrl("drawable://" + actionResArr[i]);
            actionList.add(adBean);
        }

        adapter = new TaiLeMeiAdapter(getActivity());
        adapter.setData(actionList);
        lvTailemei.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Sends "0" as the request's type parameter.
        requestAd("0");

    }

    //监听
    private void bindListener() {
        lvTailemei.setOnItemClickListener(this);
    }

    private void requestAd(String type) {
        AsyncRequest.post("http://203.0.113.27/mall2/rest/mall/mainPage", getParams(type), new AsyncRequest.AsyncRequestResponseHandler() {
            // Shared across callbacks; start() sets it so that success or fail can dismiss it.
            CustomDialog cd;

            @Override
            public void success(String in) {
                try {
                    JSONObject result = new JSONObject(in);
                    String resultCode = result.getString("code");
                    if ("1".equals(resultCode)) {
                        ResultPage<AdBean> ads = AdBean.getAdList(result);
                        // May come back null, which the check below handles by keeping the pager
                        // hidden.
                        adList = ads.resultLists;
                        if (null != adList && adList.size() > 0) {
                            adViewPager.setVisibility(View.VISIBLE);
                            adViewPager.setAdData(adList);
                            adViewPager.initData();
                            List<View> viewList = adViewPager.getViewList();
                            // Listener i looks up adList entry i, which assumes view i was built
                            // from ad i.
                            for (int i = 0; i < viewList.size(); i++) {
                                viewList.get(i).setOnClickListener(new ViewPagerItemClickListener(i));
                            }
                        } else {
                            adViewPager.setVisibility(View.GONE);
                        }
                        bindListener();

                    } else {
                        // Any code other than "1" and "99" still makes the rows clickable; with
                        // "99" they stay inert, and the message is toasted in both cases.
                        if (!"99".equals(resultCode)) {
                            bindListener();
                        }
                        // get throws if "message" is absent; the catch below absorbs it.
                        ToastTool.showToast(mContext, result.get("message").toString());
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
                cd = CustomDialog.show(mContext, getString(R.string.loading_text));
            }

            @Override
            public void fail() {
                if (cd != null) {
                    cd.dismiss();
                }
                // Skips the toast when the fragment is no longer attached or its activity is
                // closing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastTool.showToast(mContext, R.string.request_fail);
                }
            }
        });
    }

    private String getParams(String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        // Encodes a single "type" pair into the request body string.
        return MapToStringUtil.mapToString(params);
    }

    /**
     * Captures the banner index at creation and resolves the ad URL only when clicked.
     */
    private final class ViewPagerItemClickListener implements View.OnClickListener {

        private int nIndex;

        public ViewPagerItemClickListener(int index) {
            nIndex = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, WebBrowseActivity.class);
            intent.putExtra("load_webview_url", adList.get(nIndex).getAdurl());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 opens the mall, row 1 the events screen, row 2 the news screen, and the footer at
        // position 3 (after the three rows) opens the official site in a browser.
        switch (position) {
            case 0://高尔夫城商城
                Intent intent = new Intent(getActivity(), TailemeiMallActivity.class);
                startActivity(intent);
                break;
            case 1://高尔夫城活动
                Intent intent1 = new Intent(getActivity(), TeamActionActivity.class);
                startActivity(intent1);
                break;
            case 2://高尔夫城资讯
                Intent intent2 = new Intent(getActivity(), TailemeiNewsActivity.class);
                startActivity(intent2);
                break;
            case 3://官网
                String url = "http://wap.brand-site.example";
                Intent intent3 = new Intent(Intent.ACTION_VIEW);
                intent3.setData(Uri.parse(url));
                startActivity(intent3);
                break;
            default:
                break;
        }

    }
}
