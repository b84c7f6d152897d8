/*
 * Pages banner images in a ViewPager and keeps a row of dot views in a footer in step with the
 * selected page. The constructor and setDatas store the list and its size, then rebuild the dots.
 * getView maps each pager position to a list index through getPosition and loads that item's url
 * into the page's ImageView. The ImageView is tagged with the index, so the shared
 * PageClickListener can open PreViewActivity for that item. PageChangeListener moves the focused
 * dot. notifyDataSetChanged and getItemPosition work together so that live pages are re-created
 * after a data change.
 */
package com.prileto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prileto.bean.TeamDetailBannerBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.PreViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TeamDetailImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<TeamDetailBannerBean> TeamDetailBannerBeans;
    /**
     * Item count cached from the list, or 0 for a null list; getPosition uses it as the modulus
     * when looping.
     */
    private int size;
    /**
     * Starts false; setInfiniteLoop makes getCount report Integer.MAX_VALUE pages and makes
     * getPosition wrap positions with a modulo.
     */
    private boolean isInfiniteLoop;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Receives the dots; createDotsForPager removes every child first, so any other view placed
     * here would be removed with them.
     */
    private ViewGroup footerView;
    private ArrayList<View> dots;
    /**
     * Number of POSITION_NONE answers still owed since the last notifyDataSetChanged;
     * getItemPosition counts it down.
     */
    private int mChildCount = 0;
    // The dot that shows focus; createDotsForPager focuses dot 0 again.
    private int oldIndex;

    /**
     * A single listener is shared by every page; it finds its item through the clicked ImageView's
     * tag, not through its own state.
     */
    private PageClickListener pageClickListener = new PageClickListener();

    /**
     * footer must not be null, because createDotsForPager calls removeAllViews on it before
     * construction ends.
     */
    public TeamDetailImagePagerAdapter(Context context, List<TeamDetailBannerBean> TeamDetailBannerBeans, ViewGroup footer) {
        this.context = context;
        this.TeamDetailBannerBeans = TeamDetailBannerBeans;
        // While loading, the view shows ic_img_loading; an empty URI or a failed load shows
        // teampic. Images are cached in memory and on disk, scaled exactly to the view, and
        // decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_img_loading)
                .showImageForEmptyUri(R.drawable.teampic).showImageOnFail(R.drawable.teampic)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        if (TeamDetailBannerBeans == null) {
            size = 0;
        } else {
            size = TeamDetailBannerBeans.size();
        }
        this.footerView = footer;
        isInfiniteLoop = false;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds the dots before any page exists, so the footer shows one dot per item with dot 0
        // focused.
        createDotsForPager(size);
    }

    @Override
    public int getCount() {
        // With looping on, the count is Integer.MAX_VALUE unless the list is empty, since
        // getPosition divides by its size.
        return TeamDetailBannerBeans == null ? 0 : isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : TeamDetailBannerBeans.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before the super call, because ViewPager asks getItemPosition about each live page
        // during that call. Example: with 3 items, the next three answers are POSITION_NONE, so
        // ViewPager drops and re-creates those pages instead of keeping stale views.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if ( mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * get the real data position
     */
    private int getPosition(int position) {
        // Example with looping on and 4 items: pager position 10 gives index 2. With looping off,
        // the position is used unchanged.
        return isInfiniteLoop ? position % size : position;
    }

    /**
     * Only the fields and the dots change here; call notifyDataSetChanged afterwards so the pager
     * reads the new count.
     */
    public void setDatas(List<TeamDetailBannerBean> agroupbuy) {
        this.TeamDetailBannerBeans = agroupbuy;
        if (TeamDetailBannerBeans == null) {
            size = 0;
        } else {
            size = TeamDetailBannerBeans.size();
        }
        // The old dots are removed from the footer and a new set is added.
        createDotsForPager(size);
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // Reuses the holder stored on a view passed in for reuse; otherwise inflates the item
        // layout and stores a new holder as that view's tag.
        if (view == null) {
            view = inflater.inflate(R.layout.team_detail_image_page_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_page_item_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TeamDetailBannerBean bean = TeamDetailBannerBeans.get(getPosition(position));

        // A null entry skips the image load, but the click tag and the listener are still set
        // below.
        if (bean != null) {
            BaseActivity.imgLoader.displayImage(bean.url, holder.imageView, options);
        }
        // The real index goes on the ImageView's tag, while the holder stays on the outer view's
        // tag, so the two tags never clash.
        holder.imageView.setTag(getPosition(position));
        holder.imageView.setOnClickListener(pageClickListener);

        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor; it changes what getCount and
     * getPosition return.
     */
    public TeamDetailImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * Nothing in this class attaches it to a pager. Once attached, it keeps currentIndex as the
     * real item index, not the raw pager position.
     */
    public final class PageChangeListener implements
            ViewPager.OnPageChangeListener {
        private int currentIndex;

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // Example: looping on with 3 items, selecting position 7 gives index 1. Dot oldIndex
            // goes back to dot_normal and dot 1 becomes dot_focused.
            currentIndex = getPosition(position);

            // oldIndex is the focused dot, which is back to 0 after setDatas rebuilds the dots.
            if (dots.get(oldIndex) != null && dots.get(currentIndex) != null) {
                dots.get(oldIndex).setBackgroundResource(R.drawable.dot_normal);
                dots.get(currentIndex).setBackgroundResource(R.drawable.dot_focused);
            }
            // Remembered so that the next selection knows which dot to reset.
            oldIndex = currentIndex;
        }
    }

    /**
     * Each dot is a plain View sized and spaced from dimension resources, and only dot 0 gets
     * dot_focused. A size of 0 leaves dots empty and the footer bare.
     */
    private void createDotsForPager(int size) {
        // Clearing first keeps repeated setDatas calls from stacking extra dots in the footer.
        footerView.removeAllViews();
        dots = new ArrayList<View>();
        oldIndex = 0;

        for (int i = 0; i < size; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(
                    R.dimen.dot_width), context.getResources().getDimensionPixelSize(
                    R.dimen.dot_height));
            layout.rightMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.dot_margin_right);
            layout.leftMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.dot_margin_left);

            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.dot_normal);
            }
            dot.setLayoutParams(layout);
            dots.add(dot);
        }
        addDotsForFooter();
    }

    /**
     * Adds the dots in list order, so footer child i is the dot for item i.
     */
    private void addDotsForFooter(){
        if ( dots!= null && dots.size() > 0){
            for ( int i = 0; i < dots.size(); i ++){
                footerView.addView(dots.get(i));
            }
        }
    }

    /**
     * Reads the real index that getView stored in the clicked ImageView's tag, and starts
     * PreViewActivity with that item's url under the img_url extra.
     */
    public class PageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (Integer)view.getTag();
            Intent intent = new Intent(context, PreViewActivity.class);
            intent.putExtra("img_url", TeamDetailBannerBeans.get(position).url);
            context.startActivity(intent);
        }
    }

}
