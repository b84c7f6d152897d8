/*
 * Each test builds aa with build, which replaces the static j.state, and then drives it. It sets
 * fields, clicks the last child of l and calls its a methods. It checks the strings recorded in
 * e_2.sent, the text of b and fields of a_3. texts flattens the view tree so a whole screen can be
 * compared as one string.
 */
package com.unionpay.mpay.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.unionpay.mpay.widgets.m_2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** aa on the UnionPay stand-in: its sender records requests and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class AaTest {
	private static aa build(boolean pin, String... cards) {
		// A fresh j.S per build keeps tests from sharing state. g takes the pin flag, and each
		// card becomes a one-element JSONArray in f.
		j.state = new j.S();
		j.state.g = pin;
		j.state.f = new ArrayList<JSONArray>();
		for (String card : cards) {
			j.state.f.add(new JSONArray().put(card));
		}
		return new aa(RuntimeEnvironment.getApplication());
	}

	private static String texts(View view) {
		TextView text = view instanceof TextView ? (TextView) view : null;
		// A TextView gives its text on its own line, or its hint in brackets when empty, e.g.
		// [text ae].
		String out = text == null ? "" : (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]") + "\n";
		// Children are visited depth-first after their parent.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	private static Button button(aa view) {
		// The button is taken to be the last child of l.
		return (Button) view.l.getChildAt(view.l.getChildCount() - 1);
	}

	@Test
	public void pinBlockSendsTheWholePinOnce() throws Exception {
		aa view = build(true);
		assertEquals("text d\ntext g\n[text ae]\ntext n\ntext e\n", texts(view));
		Button ok = button(view);
		assertFalse(ok.isEnabled());
		view.n.setText("12");
		// Typing any digits enables the button; two digits are refused on click with a message
		// naming 6.
		assertTrue(ok.isEnabled());
		ok.performClick();
		assertEquals("text ak 6", view.b.text);
		view.n.setText("123456");
		ok.performClick();
		ok.performClick();
		// Two clicks with six digits record a single send.
		assertEquals(Arrays.asList("e 0,123456"), view.e_2.sent);
		assertEquals("text Q", view.b.text);
		assertEquals("123456", view.a_3.r);
	}

	@Test
	public void cardListSendsTheChosenCardAndDropsRemovedOnes() throws Exception {
		aa view = build(false, "card A", "card B");
		assertTrue(view.l.getChildAt(0) instanceof m_2);
		assertEquals("text c\ntext e\n", texts(view));
		// s is set to 1, so the click sends the second card, as its d 1 entry shows.
		view.a_3.s = 1;
		button(view).performClick();
		view.a("card A", 0);
		assertEquals(Arrays.asList("d 1,card B", "d card A"), view.e_2.sent);
		view.a(new JSONObject());
		// The empty answer after a("card A", 0) leaves card B first in f.
		assertEquals("card B", view.a_3.f.get(0).getString(0));
		view.a("card B", 0);
		view.a(new JSONObject());
		assertTrue(view.a_3.f.isEmpty());
		// Once both cards are gone, f is empty and l keeps three children.
		assertEquals(3, view.l.getChildCount());
		assertEquals(0, view.next);
	}

	@Test
	public void answerLeadsToRulesEntrustRulesOrOn() throws Exception {
		aa view = build(false, "card A");
		button(view).performClick();
		view.a(new JSONObject("{rules:[1],entrust_rules:[2],verify_flag:'1',fail_continue:'1'}"));
		// A non-empty rules list leads to 6 and copies verify_flag into k, with no message in b.
		assertEquals(6, view.next);
		assertEquals("1", view.a_3.k);
		assertFalse(view.a_3.m);
		assertNull(view.b.text);
		view.a(new JSONObject("{rules:[],entrust_rules:[2],fail_continue:'0'}"));
		// Empty rules with entrust_rules lead to 5 and set m.
		assertEquals(5, view.next);
		assertTrue(view.a_3.m);
		view.a(new JSONObject("{rules:[]}"));
		// Without either list, next is 2.
		assertEquals(2, view.next);
	}
}
