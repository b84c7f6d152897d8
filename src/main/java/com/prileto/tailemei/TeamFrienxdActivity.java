/*
 * Declares an empty FragmentActivity that adds nothing to its base class.
 */
package com.prileto.tailemei;

import android.support.v4.app.FragmentActivity;

public class TeamFrienxdActivity extends FragmentActivity {

}
