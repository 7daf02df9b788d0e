/*
 * Shows a list of strings, one TextView per row, and can swap in a new list together with an
 * integer flag. The flag is stored as the tag of each row's TextView. The row view's own tag holds
 * that TextView, so a recycled row reuses it without looking it up again.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.xjwyowner.R;

import java.util.ArrayList;

public class ContentListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<String> contentDataSource = null;	 
	private Context mContext = null;
	private int flag = 0 ;
	
	public ContentListViewAdapter(Context c,ArrayList<String> list )
    {
		mContext = c;
		contentDataSource = list;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		String text = contentDataSource.get(position);
		TextView tv;
		if (convertView == null) {
			// The inflater is fetched from the context once, when it is first needed, and kept for
			// later rows.
			if(inflater == null){
				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(R.layout.single_text_content_list_list_item, null);
			tv = (TextView)convertView.findViewById(R.id.tv);
		} else {
			tv = (TextView)convertView.getTag();
		}
		tv.setText(text);
		// Rows bound after switchDataSource carry its new flag.
		tv.setTag(flag);
		convertView.setTag(tv);
		return convertView;
	}
	
	//获得长度
	public int getCount() {
		if(contentDataSource != null){
			return contentDataSource.size();
		}else{
			return 0;
		}
	}
	
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 更新数据源
	 */
	public void switchDataSource(ArrayList<String> list,int f)
	{
		contentDataSource = list;
		flag = f ;
		this.notifyDataSetChanged();
	}
}
