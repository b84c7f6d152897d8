/*
 * Shows a single-choice list chosen by intent extras and returns the picked row's name and value
 * as the activity result. The int extra flag picks the rows. Flag 0 gives holes 1 to 18, flag 1
 * gives the t_strs labels paired with t_values, and flag 2 gives counts from round_nums. Any other
 * flag leaves the list empty. A tap moves the check mark by clearing the row stored in
 * preposition, and the OK button returns the last tapped model.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SelectHoleActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listview;
	private TextView tv_title;
	private SelectHoleAdapter adapter;
	/**
	 * Rows shown by the adapter; each model's isChecked decides whether its row shows the tick
	 * image.
	 */
	private List<SelectHoleModel> dataList = new ArrayList<SelectHoleModel>(); 
	private ImageButton btn_back;
	private Button btn_ok;
	/**
	 * t_strs and t_values must keep the same length and order, since initList pairs them by index.
	 */
	private String[] t_strs = { "黑T", "蓝T",  "白T", "红T"};
	private String[] t_values = {"black","blue","white","red"};
	private int[] round_nums = { 3, 4, 5, 10, 15, 20, 30, 40, 50, 70, 100};
	private SelectHoleModel model;
	/**
	 * Index of the checked row, or -1 before any tap, so onItemClick clears only that row instead
	 * of scanning the list.
	 */
	private int preposition=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecthole);
		init();
		initList();
	}
	
	private void init() {
       
		tv_title=(TextView)findViewById(R.id.tv_title);
		listview=(ListView)findViewById(R.id.listview);
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		adapter=new SelectHoleAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化测试数据
	 */
	private void initData() {
		for (int i = 0; i < 18; i++) {
			SelectHoleModel model=new SelectHoleModel();
			model.name=i+"洞";
			dataList.add(model);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initList(){
		String title=getIntent().getStringExtra("title");
		tv_title.setText(title);
		// A missing flag falls back to 0, the hole list.
		int flag=getIntent().getIntExtra("flag", 0);
		if(flag==0){
			for (int i = 1; i<19; i++) {
				SelectHoleModel model=new SelectHoleModel();
				model.name=i+"号洞";
				// i runs from 1 to 18, so the value is the hole number as text, e.g. "7".
				model.value=i+"";
				dataList.add(model);
			}
		}
		if(flag==1){
		
			for (int i = 0; i < t_strs.length; i++) {
				SelectHoleModel model=new SelectHoleModel();
				model.name=t_strs[i];
				model.value=t_values[i];
				dataList.add(model);
			}
		}
		
		if(flag==2){
			for (int i = 0; i < round_nums.length; i++) {
				SelectHoleModel model=new SelectHoleModel();
				model.name="最近"+round_nums[i]+"场比赛";
				// The value is the count itself, e.g. 10 gives value "10".
				model.value=round_nums[i]+"";
				dataList.add(model);
			}
		}
	
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the checked row again clears it and then sets it once more, so it stays checked.
		if(preposition!=-1){
			dataList.get(preposition).isChecked=false;
		}
		
		model=dataList.get(position);
		model.isChecked=true;
		preposition=position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// nothing selected yet
			if(model==null){
				break;
			}
			Intent intent=new Intent();
			// The caller reads the result through these two extras.
			intent.putExtra("name", model.name);
			intent.putExtra("value", model.value);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}

	class SelectHoleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectHoleActivity.this)
						.inflate(R.layout.adapter_selecthole_item, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.img_list_item = (ImageView) convertView.findViewById(R.id.img_list_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			SelectHoleModel model = dataList.get(position);
			viewHolder.tv_name.setText(model.name);
			// INVISIBLE rather than GONE keeps the row layout the same whether it is checked or
			// not.
			viewHolder.img_list_item.setVisibility(model.isChecked ? View.VISIBLE : View.INVISIBLE);
		
			return convertView;
		}
	}
	
	class ViewHolder {
		public TextView tv_name;
		public ImageView img_list_item;
		public boolean isChecked;
	}

	public class SelectHoleModel {
		public String name;
		public String value;
		public boolean isChecked;
	}

}
