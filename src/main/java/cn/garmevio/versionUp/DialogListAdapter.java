/*
 * Supplies the rows of the update dialog's feature list: setItems hands in the strings, and
 * getView inflates one row per position. Each row's views are kept in a ViewHolder set as the
 * row's tag, so a recycled row is refilled without another lookup.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.janeplus.R;

import java.util.List;

public class DialogListAdapter extends BaseAdapter
{

	private Context context;
	private List<String> items;
	
	public DialogListAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(List<String> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list, as before setItems is called, yields zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_version_up_item, null);
			
			holder.point = (ImageView) convertView.findViewById(R.id.dialog_point);

			holder.msg = (TextView) convertView.findViewById(R.id.dialog_listmsg);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the text is set per row; the point image keeps whatever the layout gives it.
		holder.msg.setText(items.get(position));

		return convertView;
	}

	class ViewHolder{
		ImageView point;
		TextView msg;
	}
}
