/*
 * Binds a list of DataHolder records to rows of the check_list layout for a ListView, showing each
 * record's creation time with file size, and its name. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. Each row shows either a checkbox, when the record's check-show
 * flag is set, or a tappable image that asks the hosting ItemListActivity to show a popup for that
 * position. A marker image appears only on the row whose position equals the value SPUtil returns
 * from getCurBianPos, so that value is read on every bind.
 */
package com.ixreno.myvoicechange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.MyImageView;
import com.ixreno.myvoicechange.utils.SPUtil;

import java.util.List;

public class ListitemAdapter extends BaseAdapter {

    private Context mContext;
    private List<DataHolder> mList;
    private SPUtil spUtil;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored as
     * the row view's tag.
     */
    public class ViewHolder{
        public TextView mTime;
        public TextView mName;
        public CheckBox mCheckBox;
		public MyImageView dianIv;
    }

    /**
     * The list is held by reference, so changes the caller makes to it show up once
     * notifyDataSetChanged is called.
     */
    public ListitemAdapter(Context context, List<DataHolder> list){
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
	    spUtil = new SPUtil(context, "recorder");
    }
    
    public ListitemAdapter(Context context, List<DataHolder> list, boolean value){
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
	    spUtil = new SPUtil(context, "recorder");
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
        // Ids are just positions, so an id does not follow a record when the list is reordered.
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.check_list,null);
			holder.mTime = (TextView)convertView.findViewById(R.id.timeTv);
			holder.mName = (TextView)convertView.findViewById(R.id.nameTv);
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkbox);
			holder.dianIv = (MyImageView) convertView.findViewById(R.id.diandian_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Set on every bind, since a recycled view carries the mark of the row it was made for.
		if (spUtil.getCurBianPos() != position){
			((ImageView) convertView.findViewById(R.id.bian)).setVisibility(View.GONE);
		}else{
			((ImageView) convertView.findViewById(R.id.bian)).setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind because the row may be recycled from another
		// position; the cast needs the adapter's context to be an ItemListActivity, or the click
		// throws ClassCastException.
		holder.dianIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ItemListActivity) mContext).showPop(position);
			}
		});
		holder.mTime.setText(mList.get(position).getCreate_time_str() + " " + mList.get(position).getFile_size());
		holder.mName.setText(mList.get(position).getName());
		// The checked state comes from the record rather than the CheckBox, so a recycled row
		// never keeps the previous record's tick.
		holder.mCheckBox.setChecked(mList.get(position).isChecked());
		// Checkbox and popup image never show together: selection mode shows the checkbox and
		// hides the image, otherwise the reverse.
		if (mList.get(position).isCheckShow()){
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.dianIv.setVisibility(View.GONE);
		}else{
			holder.mCheckBox.setVisibility(View.GONE);
			holder.dianIv.setVisibility(View.VISIBLE);
		}
        return convertView;
    }


    /**
     * Set by both constructors, so it is ready before any getView call.
     */
    private LayoutInflater mInflater;





}
