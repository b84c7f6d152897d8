/*
 * Shows a loading dialog whose progress image animates while it is up.
 */
package com.prileto.fragment.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.almelix.activity.R;

public class HttpDialogFragments extends DialogFragment{
	private boolean cancleable;
    private boolean indeterminate;
    
    /**
     * Both flags are stored on fields rather than in arguments; cancleable governs the back key
     * and indeterminate whether a touch outside dismisses the dialog.
     */
    public static  HttpDialogFragments newInstance(boolean cancleable,boolean indeterminate){
    	HttpDialogFragments hf=new HttpDialogFragments();
    	hf.cancleable=cancleable;
    	hf.indeterminate=indeterminate;
    	return hf;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// A plain Dialog keeps the content set here; an AlertDialog would install its own when shown.
    	Dialog ab= new Dialog(getActivity());
    	ab.setContentView(R.layout.custom_dialog_layout);
    	ab.setCancelable(cancleable);
    	ab.setCanceledOnTouchOutside(indeterminate);
    	ImageView img=(ImageView)ab.findViewById(R.id.progress_img);
    	// The cast requires progress_img to have an AnimationDrawable background, and start is
    	// needed for its frames to play.
    	AnimationDrawable ad=(AnimationDrawable)img.getBackground();
    	ad.start();
    	return ab;
    	
    
    }
}
