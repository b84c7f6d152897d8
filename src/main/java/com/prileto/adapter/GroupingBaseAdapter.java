/*
 * Base for sectioned list adapters whose section hooks default to zero or null, so subclasses
 * override the ones they need; getSeactionForPosition stays 0 unless a subclass overrides it.
 */
package com.prileto.adapter;

import android.widget.BaseAdapter;

public abstract class GroupingBaseAdapter extends BaseAdapter {

    public int getItemSize(int seaction){
		return 0;
    };
    
    public int getGroupSize(){
		return 0;
    };
    
    public Object getSeactionObj(int seactionPosition){
    	return null;
    }
    
    
    
    
    public int getPositionForSeaction(int seaction){
		return 0;
    	
    }
    
    public int getSeactionForPosition(int position){
		return 0;
    }

}
