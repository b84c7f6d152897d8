/*
 * Checks that both score-card adapters draw a fifth row, a row whose first value is missing, a row
 * with no values and the sums, with a drawn view passed back in for reuse.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.almelix.activity.R;
import com.prileto.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The two score-card adapters: a fifth row, the sums and a recycled row view. */
public class ScrollTableLayoutAdapterTest extends AppTestCase {
	/** Five rows of 18 holes and their three sums (row r holds r*100+i); the fifth row's first value is empty. */
	static List<ScrollTablLayoutBean> rows() {
		List<ScrollTablLayoutBean> rows = new ArrayList<ScrollTablLayoutBean>();
		for (int r = 0; r < 5; r++) {
			ScrollTablLayoutBean bean = new ScrollTablLayoutBean();
			bean.values = new String[21];
			// Row 4 starts at index 1, so values[0] stays null and its text starts with "401".
			for (int i = r == 4 ? 1 : 0; i < 21; i++) {
				bean.values[i] = String.valueOf(r * 100 + i);
			}
			rows.add(bean);
		}
		return rows;
	}

	@Test
	public void scrollTableShowsTheSumsAFifthRowAndARowWithoutValues() {
		ViewGroup parent = new LinearLayout(app());
		ScrollTableLayoutAdapter adapter = new ScrollTableLayoutAdapter(app(), null, null);
		List<ScrollTablLayoutBean> rows = rows();
		// Row 3 gets no values at all and must draw as a view with no text.
		rows.get(3).values = null;
		adapter.setDataList(rows);
		View row = adapter.getView(0, null, parent);
		// Row 0 holds 0 to 20, and its text ends with the three sums 18, 19 and 20, shown after
		// 10.
		assertTrue(texts(row).endsWith("10\n18\n19\n20\n"));
		// The view drawn for row 0 is passed back as convertView, so the fifth row is drawn into
		// it.
		assertTrue(texts(adapter.getView(4, row, parent)).startsWith("401\n"));
		assertEquals("", texts(adapter.getView(3, row, parent)));
	}

	@Test
	public void switchTableShowsAFifthRowInARecycledView() {
		SwitchTableLayoutAdapter adapter = new SwitchTableLayoutAdapter(app());
		adapter.setDataList(rows());
		// The switch adapter's first page holds its own inner list, whose adapter draws the rows.
		ListView front = adapter.getView(0, null, new LinearLayout(app())).findViewById(R.id.scorelistview);
		View row = front.getAdapter().getView(0, null, front);
		assertTrue(texts(front.getAdapter().getView(4, row, front)).startsWith("401\n"));
	}
}
