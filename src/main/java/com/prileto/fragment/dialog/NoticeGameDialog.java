/*
 * Asks for a reminder text under a caller-given title and passes what was typed to whichever
 * game-detail fragment was registered through the two setters. The title travels in the arguments,
 * while the fragment references are plain fields set after newInstance.
 */
package com.prileto.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.prileto.fragment.GameActivityDetailTabOneFragment;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.almelix.activity.R;

public class NoticeGameDialog extends DialogFragment {
	
	private GameDetailTabOneFragment fragment;
	private GameActivityDetailTabOneFragment activityfragment;
	
	public static NoticeGameDialog newInstance(String title) {
		NoticeGameDialog dg = new NoticeGameDialog();
		Bundle bd = new Bundle();
		bd.putString("title", title);
		dg.setArguments(bd);
		return dg;
	}
	
	private String getTitle() {
		return getArguments().getString("title");
	}
	
	public void setGameDetailTabOneFragment(GameDetailTabOneFragment fragment){
		this.fragment=fragment;
	}
	
	public void setGameActivityDetailTabOneFragment(GameActivityDetailTabOneFragment activityfragment){
		this.activityfragment=activityfragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The ball-place input layout is reused; only its hint is changed for the reminder text.
		@SuppressLint("InflateParams") final View inputView = getActivity().getLayoutInflater().inflate(R.layout.user_define_ball_place_layout, null);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		final EditText input = (EditText) inputView.findViewById(R.id.user_define_ball_place);
		input.setHint("请输入提醒内容(最多80字)");
		ab.setTitle(getTitle());
		ab.setView(inputView);
		ab.setPositiveButton("发送", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each registered fragment receives the raw text, possibly empty; with both set
				// both get it, and with neither set the send button just closes the dialog.
				if(fragment!=null){
					fragment.doneUserDefinePlace(input
							.getText().toString());
				}
				if(activityfragment!=null){
					activityfragment.doneUserDefinePlace(input
							.getText().toString());
				}
			}
		});
		

		// The empty listener lets the dialog close without sending anything.
		ab.setNegativeButton("不发送", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return ab.create();
	}
}
