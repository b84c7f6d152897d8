/*
 * Asks for a custom prize name under a caller-given title and returns the typed text to the
 * hosting CreateGameActivity through its doneUserDefinePlace method.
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

import com.prileto.tailemei.CreateGameActivity;
import com.almelix.activity.R;

public class UserDefinePrizeDialog extends DialogFragment{
	
	public static UserDefinePrizeDialog newInstance(String title){
		UserDefinePrizeDialog dg=new UserDefinePrizeDialog();
		Bundle bd=new Bundle();
		bd.putString("title", title);
		dg.setArguments(bd);
		return dg;
	}
	
	private String getTitle(){
		return getArguments().getString("title");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// The ball-place input layout is reused, with its hint replaced by a prompt for the prize
		// name.
		@SuppressLint("InflateParams") final View inputView=getActivity().getLayoutInflater().inflate(R.layout.user_define_ball_place_layout,null);
	
		AlertDialog.Builder ab=new  AlertDialog.Builder(getActivity());
		final EditText input=(EditText)inputView.findViewById(R.id.user_define_ball_place);
		input.setHint("请输入奖项名称");
		
		ab.setTitle(getTitle());
		ab.setView(inputView);
		ab.setPositiveButton(R.string.define_ball_place_ok,new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast ties this dialog to CreateGameActivity as host; from any other
				// activity, confirming throws ClassCastException. The text is passed as typed,
				// possibly empty.
				CreateGameActivity act=(CreateGameActivity) getActivity();
				act.doneUserDefinePlace(input.getText().toString());
			}
		});
		
		// Cancelling closes the dialog without notifying the activity.
		ab.setNegativeButton(R.string.define_ball_place_cancle,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return ab.create();
	}
}
