/*
 * Renders each group of a grouping adapter as a single outer-list row, with a header TextView
 * naming the team and a users_container filled with that group's member views. getCount reports
 * groups, and getView reuses or inflates the row. bindViews then maps the group to its first flat
 * member index and member count through the inner adapter and delegates each member's view to it.
 * Container children are reused slot by slot, and any extras are removed.
 */
package com.prileto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prileto.bean.GameDetailTeamBean;
import com.almelix.activity.R;

public class GameDetailTeamUserGroupingListAdapter<T extends GroupingBaseAdapter>
		extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Source of groups and member views; a null adapter makes getCount return 0.
	 */
	private T mAdapter;
	private int rootId;// 根view布局文件id

	public GameDetailTeamUserGroupingListAdapter(T mAdapter,
			Context context, int rootId) {
		super();
		this.mAdapter = mAdapter;
		this.context = context;
		this.rootId = rootId;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 设置更新的数据
	public void setmAdapter(T mAdapter) {
		this.mAdapter = mAdapter;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getGroupSize();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindGridView(position, convertView, parent);
	}

	private View bindGridView(int position, View convertView,
			ViewGroup parent) {
		ViewGroup root;
		DataWrapper wrapper = null;
		// New rows get a holder with the header TextView stored in their tag; reused rows read it
		// back.
		if (convertView == null) {
			// 如果这个seaction项第一次显示，创建根view添加到GridView中
			root = createRoot();
			// The row root stays non-focusable and non-clickable so that the member views, made
			// clickable in bindViews, receive the clicks.
			root.setFocusable(false);
			root.setClickable(false);
			wrapper = new DataWrapper();
			wrapper.teamName = (TextView)root.findViewById(R.id.regist_complete_qiuling);
			root.setTag(wrapper);
		} else {
			wrapper = (DataWrapper) convertView.getTag();
			root = (ViewGroup) convertView;
		}
		// Header objects must be GameDetailTeamBean instances for this cast to succeed.
		GameDetailTeamBean entity =  (GameDetailTeamBean)mAdapter.getSeactionObj(position);
		if (entity != null) {
			// Only name is shown here; a null name sets empty text.
			wrapper.teamName.setText(entity.name);
		}
		return bindViews(root, position);
	}

	private ViewGroup createRoot() {
		return (ViewGroup) inflater.inflate(
				rootId, null);
	}

	private View bindViews(ViewGroup root, int position) {
		// 获取当前seaction内容项的数目
		int itemSize = mAdapter.getItemSize(position);
		// 获取相对于seactionPosition的内容坐标
		int seactionPosition = mAdapter.getPositionForSeaction(position);
		ViewGroup container = (ViewGroup) root
				.findViewById(R.id.users_container);
		// After trimming, the container holds at most itemSize children, so indices below match
		// member slots.
		removeCachedChild(itemSize, container);

		for (int i = 0; i < itemSize; i++) {
			int realPosition = seactionPosition + i;// 传递给mAdapter的真实坐标在这里计算
			// Passing the slot's current child lets the inner adapter rebind it rather than
			// inflate a new view.
			View perItemView = mAdapter.getView(realPosition,
					container.getChildAt(i), root);
			perItemView.setFocusable(true);
			perItemView.setClickable(true);
			// Descendant focus is blocked so the member row, not its buttons or text, is the focus
			// target.
			if (perItemView instanceof ViewGroup) {
				((ViewGroup) perItemView)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			// Slots that already had a child were rebound in place; only empty slots get the
			// returned view appended.
			if(container.getChildAt(i) == null) container.addView(perItemView);// 每项内容填充到容器中
		}

		return root;
	}

	/**
	 * 移除多余的child，当前项的数量不够，则不进行移除动作
	 */
	private void removeCachedChild(int itemSize, ViewGroup container) {
		if (null != container) {
			int cacheSize = container.getChildCount();
			if (cacheSize > itemSize) {
				// Deletes surplus children from the last index down; with 4 children and itemSize
				// 1 it removes 3, 2, then 1.
				for (int i = 0; i < cacheSize - itemSize; i++)
					container.removeViewAt(cacheSize - 1 - i);
			}
		}
	}

	/**
	 * 包含信息的内部类
	 */
	private final class DataWrapper {
		TextView teamName;
	}
}
