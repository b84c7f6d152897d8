// Stand-in for the wheel widget library's text adapter: one item view per index, its text from getItemText.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	public static final int NO_RESOURCE = 0;
	protected Context context;
	private int itemResource, itemTextResource, textSize = 24;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int id) {
		itemTextResource = id;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Unlike the library, which answers null for an index outside 0..getItemsCount()-1, this stub
	 * passes any index to getItemText.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View v = cachedView;
		if (v == null) {
			v = itemResource == NO_RESOURCE ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView t = (TextView) (itemTextResource == NO_RESOURCE ? v : v.findViewById(itemTextResource));
		if (itemResource == NO_RESOURCE) {
			t.setTextSize(textSize);
			t.setGravity(Gravity.CENTER);
		}
		t.setText(getItemText(index));
		return v;
	}
}
