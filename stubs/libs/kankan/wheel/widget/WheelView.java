// Stand-in for the wheel widget library's WheelView: a column of the visible items around the current one; tapping an item scrolls to it.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
	private int current, visible = 5;
	private AbstractWheelTextAdapter adapter;
	private final List<OnWheelChangedListener> changing = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrolling = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visible = count;
		fill();
	}

	public void setViewAdapter(AbstractWheelTextAdapter a) {
		adapter = a;
		fill();
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changing.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrolling.add(l);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) return;
		// Out-of-range indexes are clamped to the first or last item here, while the library's
		// non-cyclic wheel ignores them.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == current) return;
		int old = current;
		current = index;
		fill();
		for (OnWheelChangedListener l : changing) l.onChanged(this, old, index);
	}

	private void scrollTo(int index) {
		for (OnWheelScrollListener l : scrolling) l.onScrollingStarted(this);
		setCurrentItem(index);
		for (OnWheelScrollListener l : scrolling) l.onScrollingFinished(this);
	}

	private void fill() {
		removeAllViews();
		if (adapter == null) return;
		int n = adapter.getItemsCount();
		for (int i = Math.max(0, current - visible / 2); i < n && i <= current + visible / 2; i++) {
			final int index = i;
			View v = adapter.getItem(i, null, this);
			v.setAlpha(i == current ? 1f : 0.4f);
			v.setOnClickListener(x -> scrollTo(index));
			addView(v);
		}
	}
}
