/*
 * Feeds the country rows to the ListView and maps letters to rows for the SideBar. Each row shows
 * the country name and a "+"-prefixed area code. A letter header appears only on the first row of
 * its letter group and on row 0; every other row shows letterView instead. Rows 0 to 3 form a
 * leading group: getView gives them section 0, and getPositionForSection searches only from row 4,
 * so sidebar letters never land on them.
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * @ClassName SortAdapter
 * @Description 选择国家电话区号列表适配器
 */

public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortModel> sortModels = null;
    private Context context;

    public SortAdapter(Context context, List<SortModel> sortModels) {
        this.context = context;
        this.sortModels = sortModels;
    }

    @Override
    public int getCount() {
        return sortModels.size();
    }

    @Override
    public Object getItem(int position) {
        return sortModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SortModel item = sortModels.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            ChoooseCountryItem itemView = new ChoooseCountryItem(context);
            viewHolder.letterView = itemView.containerTopLine;
            viewHolder.nameView = itemView.indexText;
            viewHolder.categoryView = itemView.nameText;
            viewHolder.codeView = itemView.codeText;
            convertView = itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 根据position获得首字母的ASIIC码
        int section = position > 3 ? getSectionForPosition(position) : 0;
        int position1 = position;

        // Recycled views keep their old state, so both branches set both visibilities. Example:
        // row 10 with sort letter "B" gets section 66, and getPositionForSection(66) returns the
        // first row from 4 up whose letter upper-cases to B, so the header shows only if that row
        // is 10. Rows 1 to 3 get section 0, which matches no ordinary letter, so they show no
        // header.
        if (position1 == getPositionForSection(section) || position1 == 0) {
            ((RelativeLayout) viewHolder.categoryView.getParent()).setVisibility(View.VISIBLE);
            viewHolder.categoryView.setText(item.getSortLetter());
            viewHolder.letterView.setVisibility(View.GONE);
        } else {
            ((RelativeLayout) viewHolder.categoryView.getParent()).setVisibility(View.GONE);
            viewHolder.letterView.setVisibility(View.VISIBLE);
        }

        viewHolder.nameView.setText(this.sortModels.get(position).getCountryName());
        viewHolder.codeView.setText("+" + this.sortModels.get(position).getAreaCode());

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the code of the sort letter's first character, e.g. 'C' gives 67; a null
        // or empty sort letter throws here.
        return sortModels.get(position).getSortLetter().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Starts at 4 to skip the leading rows, and returns the first matching index, or -1 if
        // there is none, which the page treats as no scroll.
        for (int i = 4; i < getCount(); i++) {
            String sortStr = sortModels.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; the page calls getPositionForSection directly from the
        // SideBar listener.
        return null;
    }

    final static class ViewHolder {
        View letterView; // 非分组首项时显示
        TextView nameView; // 显示国家
        TextView categoryView; // 显示字母
        TextView codeView; // 显示国家电话区号
    }

}
