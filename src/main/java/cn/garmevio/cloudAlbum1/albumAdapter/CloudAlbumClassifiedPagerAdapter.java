/*
 * Adapts a list of drawable resource ids and their labels to rows that each show an image, a text
 * and a check mark, with at most one row marked. Layout and view ids come from resIdMap, keyed by
 * fields of CloudAlbumConfig1. Tapping a row records its position, reports it through
 * SelectCallBack, and calls notifyDataSetChanged so every row is rebound and only the tapped one
 * keeps its check mark.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;

import java.util.List;
import java.util.Map;

/*
 *
 *  ListView Adapter
 */
public class CloudAlbumClassifiedPagerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    protected List<Integer> imageResIds;

    /**
     * Meaningful only once hasSelection is true. Before that, no row is checked, even at position
     * 0, which is the int default.
     */
    private int selectedPosition;

    private boolean hasSelection = false;

    /**
     * Marks the position but does not redraw; the change shows on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        hasSelection = true;
    }

    protected List<String> labels;

    /**
     * Both lists are kept by reference. Positions index both, so labels needs at least as many
     * entries as imageResIds.
     */
    public void setData(List<Integer> imageResIds, List<String> labels) {
        this.imageResIds = imageResIds;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // Stays 0 until both lists are set; after that the row count comes from imageResIds alone.
        return (imageResIds == null || labels == null) ? 0 : imageResIds.size();
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    private SelectCallBack selectCallBack;

    public interface SelectCallBack {
        public void onSelect(int position);
    }

    @Override
    public Object getItem(int position) {
        return imageResIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The layout resource id is found by looking up the config key in resIdMap; the other
            // view ids below are found the same way.
            convertView = inflater.inflate(resIdMap.get(config.classifiedLayoutItem), null);
            holder.image = (ImageViewX) convertView.findViewById(resIdMap.get(config.classifiedIcon));
            holder.label = (TextView) convertView.findViewById(resIdMap.get(config.classifiedText));
            holder.check = (ImageView) convertView.findViewById(resIdMap.get(config.classifiedSelect));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The resource id is turned into its decimal string and wrapped in the image loader's
        // drawable scheme, so the loader reads it from app resources.
        String image = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(imageResIds.get(position)));
        imageLoader.displayImage(image, holder.image, displayOptions);
        holder.label.setText(labels.get(position));

        // Visibility is set in every branch because a recycled view still carries the check state
        // of the row it showed before.
        if (hasSelection) {
            if (selectedPosition == position) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so it captures this row's position and not that of
        // the recycled view's earlier row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the mark at once. The rebind from notifyDataSetChanged then hides the
                // previous row's mark.
                holder.check.setVisibility(View.VISIBLE);

                hasSelection = true;
                selectedPosition = position;

                if (selectCallBack != null) {
                    selectCallBack.onSelect(selectedPosition);
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Maps string keys, taken from config fields, to layout and view resource ids.
     */
    private Map<String, Integer> resIdMap;
    private CloudAlbumConfig1 config;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public CloudAlbumClassifiedPagerAdapter(LayoutInflater inflater
            , Map<String, Integer> resIdMap
            , CloudAlbumConfig1 config
            , ImageLoader imageLoader
            , DisplayImageOptions displayOptions) {
        this.inflater = inflater;
        this.resIdMap = resIdMap;
        this.config = config;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    class ViewHolder {
        ImageViewX image;
        TextView label;
        ImageView check;
    }
}
