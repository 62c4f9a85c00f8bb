/*
 * Shows an array of folder names as plain text rows. The row layout and its text view are found by
 * looking up CloudAlbumConfig1 keys in resIdMap. Calling setItems does not redraw the list, so
 * notifyDataSetChanged is needed after it.
 */
package cn.garmevio.cloudAlbum1.albumAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import java.util.Map;

public class CloudAlbumCreateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] items;
    private Map<String, Integer> resIdMap;
    private CloudAlbumConfig1 config;

    public CloudAlbumCreateAdapter(Map<String,Integer> resIdMap
            ,LayoutInflater inflater
            ,CloudAlbumConfig1 config){
        this.inflater = inflater;
        this.resIdMap = resIdMap;
        this.config = config;
    }

    public void setItems(String[] items){
        this.items = items;
    }


    @Override
    public int getCount() {
        // Gives an empty list until setItems has been called with a non-null array.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? 0 : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, since the only state that changes between rows is
        // the text set below.
        if(convertView==null){
            convertView = inflater.inflate(resIdMap.get(config.createNewAlbumItem), null);
        }

        ((TextView)convertView.findViewById(resIdMap.get(config.chooseFolderName))).setText(items[position]);

        return convertView;
    }
}
