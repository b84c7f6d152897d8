/*
 * Builds two lists of side-menu entries that run in parallel: one with normal icons and one with
 * focus icons. Both lists carry the same ten labels, resolved through the given Context, in the
 * same order. Index i in one list therefore names the same item as index i in the other. Neither
 * method sets id, so it stays 0 on every entry.
 */
package com.prileto.bean;

import android.content.Context;

import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuBean {
    /**
     * Drawable resource id taken from R.drawable and set by both factory methods.
     */
    public int img;
    /**
     * Never assigned in this class, so it keeps the int default of 0.
     */
    public int id;
    /**
     * Label text already resolved from a string resource for the Context's current locale.
     */
    public String name;

    /**
     * Returns null when context is null. Otherwise it returns a new list of ten freshly created
     * entries. Their order is the add order below, not the variable numbering, which skips lmb3.
     */
    public static List<LeftMenuBean> getLeftMenus(Context context) {
        List<LeftMenuBean> list = null;
        if (context != null) {
            list = new ArrayList<LeftMenuBean>();

            LeftMenuBean lmb1 = new LeftMenuBean();
            // Uses the same drawable as lmb8, the seventh entry added, so those two entries differ
            // only by label.
            lmb1.img = R.drawable.ic_left_menu_four;
            lmb1.name = context.getString(R.string.left_menu_home);

            LeftMenuBean lmb2 = new LeftMenuBean();
            lmb2.img = R.drawable.ic_left_menu_nine;
            lmb2.name = context.getString(R.string.left_menu_two);

            LeftMenuBean lmb4 = new LeftMenuBean();
            lmb4.img = R.drawable.ic_left_menu_three;
            lmb4.name = context.getString(R.string.left_menu_four);

            LeftMenuBean lmb5 = new LeftMenuBean();
            lmb5.img = R.drawable.ic_left_menu_seven;
            lmb5.name = context.getString(R.string.left_menu_five);

            LeftMenuBean lmb6 = new LeftMenuBean();
            lmb6.img = R.drawable.ic_left_menu_six;
            lmb6.name = context.getString(R.string.left_menu_six);

            LeftMenuBean lmb7 = new LeftMenuBean();
            lmb7.img = R.drawable.ic_left_menu_eight;
            lmb7.name = context.getString(R.string.left_menu_seven);

            LeftMenuBean lmb8 = new LeftMenuBean();
            lmb8.img = R.drawable.ic_left_menu_four;
            lmb8.name = context.getString(R.string.left_menu_eight);

            LeftMenuBean lmb9 = new LeftMenuBean();
            lmb9.img = R.drawable.ic_left_menu_one;
            lmb9.name = context.getString(R.string.left_menu_nine);


            // The entries are added only after all eight are built, and this add order fixes
            // positions 0 to 7.
            list.add(lmb1);
            list.add(lmb2);
            list.add(lmb4);
            list.add(lmb5);
            list.add(lmb6);
            list.add(lmb7);
            list.add(lmb8);
            list.add(lmb9);

            // These two entries are appended last and take positions 8 and 9.
            LeftMenuBean lmb10 = new LeftMenuBean();
            lmb10.img = R.drawable.ic_left_menu_ten;
            lmb10.name = context.getString(R.string.left_menu_ten);

            LeftMenuBean lmb11 = new LeftMenuBean();
            lmb11.img = R.drawable.ic_left_menu_eleven;
            lmb11.name = context.getString(R.string.left_menu_eleven);
            list.add(lmb10);
            list.add(lmb11);
        }
        return list;
    }

    /**
     * Mirrors getLeftMenus but uses the _focus variant of each icon. Keep both methods the same
     * length and order, since entries correspond by index.
     */
    public static List<LeftMenuBean> getLeftFocusMenus(Context context) {
        List<LeftMenuBean> list = null;
        if (context != null) {
            list = new ArrayList<LeftMenuBean>();

            LeftMenuBean lmb1 = new LeftMenuBean();
            lmb1.img = R.drawable.ic_left_menu_four_focus;
            lmb1.name = context.getString(R.string.left_menu_home);

            LeftMenuBean lmb2 = new LeftMenuBean();
            lmb2.img = R.drawable.ic_left_menu_nine_focus;
            lmb2.name = context.getString(R.string.left_menu_two);

            LeftMenuBean lmb4 = new LeftMenuBean();
            lmb4.img = R.drawable.ic_left_menu_three_focus;
            lmb4.name = context.getString(R.string.left_menu_four);

            LeftMenuBean lmb5 = new LeftMenuBean();
            lmb5.img = R.drawable.ic_left_menu_seven_focus;
            lmb5.name = context.getString(R.string.left_menu_five);

            LeftMenuBean lmb6 = new LeftMenuBean();
            lmb6.img = R.drawable.ic_left_menu_six_focus;
            lmb6.name = context.getString(R.string.left_menu_six);

            LeftMenuBean lmb7 = new LeftMenuBean();
            lmb7.img = R.drawable.ic_left_menu_eight_focus;
            lmb7.name = context.getString(R.string.left_menu_seven);

            LeftMenuBean lmb8 = new LeftMenuBean();
            // As in getLeftMenus, this repeats the focus icon of the first entry.
            lmb8.img = R.drawable.ic_left_menu_four_focus;
            lmb8.name = context.getString(R.string.left_menu_eight);

            LeftMenuBean lmb9 = new LeftMenuBean();
            lmb9.img = R.drawable.ic_left_menu_one_focus;
            lmb9.name = context.getString(R.string.left_menu_nine);


            list.add(lmb1);
            list.add(lmb2);
            list.add(lmb4);
            list.add(lmb5);
            list.add(lmb6);
            list.add(lmb7);
            list.add(lmb8);
            list.add(lmb9);

            LeftMenuBean lmb10 = new LeftMenuBean();
            lmb10.img = R.drawable.ic_left_menu_ten_focus;
            lmb10.name = context.getString(R.string.left_menu_ten);

            LeftMenuBean lmb11 = new LeftMenuBean();
            lmb11.img = R.drawable.ic_left_menu_eleven_focus;
            lmb11.name = context.getString(R.string.left_menu_eleven);
            list.add(lmb10);
            list.add(lmb11);
        }
        return list;
    }

}
