/*
 * Asks for a custom ball place under a caller-given title and returns the typed text to the
 * hosting SelectBallPlaceActivity.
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

import com.prileto.tailemei.SelectBallPlaceActivity;
import com.almelix.activity.R;

public class UserDefineBallPlaceDialog extends DialogFragment{
	
	/**
	 * The title goes into the fragment arguments, so getTitle can read it again when the dialog is
	 * rebuilt.
	 */
	public static UserDefineBallPlaceDialog newInstance(String title){
		UserDefineBallPlaceDialog dg=new UserDefineBallPlaceDialog();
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
		@SuppressLint("InflateParams") final View inputView=getActivity().getLayoutInflater().inflate(R.layout.user_define_ball_place_layout,null);
	
		AlertDialog.Builder ab=new  AlertDialog.Builder(getActivity());
		final EditText input=(EditText)inputView.findViewById(R.id.user_define_ball_place);
		
		ab.setTitle(getTitle());
		ab.setView(inputView);
		ab.setPositiveButton(R.string.define_ball_place_ok,new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast ties this dialog to SelectBallPlaceActivity as host; shown from any
				// other activity, confirming throws ClassCastException. The text is handed over as
				// typed, possibly empty.
				SelectBallPlaceActivity act=(SelectBallPlaceActivity) getActivity();
				act.doneUserDefinePlace(input.getText().toString());
			}
		});
		
		// Cancelling only closes the dialog; no text reaches the activity.
		ab.setNegativeButton(R.string.define_ball_place_cancle,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return ab.create();
	}
}
