/*
 * Display-only record list adapter: each row of check_list_vc shows a record's creation time with
 * file size, and its name, with no checkbox, marker or click handling. Rows are recycled through a
 * ViewHolder kept in the view tag, and the list is held by reference, so getCount and getView read
 * its current contents.
 */
package com.ixreno.myvoicechange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;

import java.util.List;

public class ListitemAdapter_vc extends BaseAdapter {

	private Context mContext;
	private List<DataHolder> mList;

	public class ViewHolder {
		public TextView mTime;
		public TextView mName;
	}

	public ListitemAdapter_vc(Context context, List<DataHolder> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public ListitemAdapter_vc(Context context, List<DataHolder> list, boolean value) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the item id, so ids do not stay with a record when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.check_list_vc, null);
			holder.mTime = (TextView) convertView.findViewById(R.id.timeTv);
			holder.mName = (TextView) convertView.findViewById(R.id.nameTv);
			// Tagging the holder lets later getView calls with this recycled view reuse the found
			// TextViews.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Time and size share one line, joined by a single space.
		holder.mTime.setText(mList.get(position).getCreate_time_str() + " " + mList.get(position).getFile_size());
		holder.mName.setText(mList.get(position).getName());
		return convertView;
	}


	private LayoutInflater mInflater;


}
