/*
 * Binds a list of VideoFolder entries to rows showing name, video count and an optional path and
 * size, and keeps a set of selected positions. The selection methods update a SparseBooleanArray
 * and call notifyDataSetChanged, so getView repaints selected rows with a highlight color. On
 * every bind getView also reads preferences: it accent-colors the folder whose title matches the
 * stored last bucket when the last-played pref is "1", shows the path only when the location pref
 * is 4, and the size only when the size pref is 5. Selection is keyed by position, so setItems
 * leaves it as it was.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvaria.hdvideoplayer.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter
{
    Context context;
    ArrayList<VideoFolder> items = new ArrayList<>();
    private SparseBooleanArray selected;
    LayoutInflater inflater;

    public FolderAdapter(Context context, ArrayList<VideoFolder> folders)
    {
        this.context = context;
        // The list is kept by reference, so setItems later clears and refills the very object the
        // caller passed in.
        this.items = folders;
        selected = new SparseBooleanArray();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Picks the largest unit whose value exceeds 1 and formats it with one decimal, e.g. 1,572,864
     * bytes gives 1536 KB and 1.5 MB, so "1.5 MB". Exactly 1024 bytes is not over 1 KB and comes
     * out as "1024.0 B".
     */
    public String formatSize(long size) {
        String hrSize = null;

        double b = size;
        double k = size/1024.0;
        double m = ((size/1024.0)/1024.0);
        double g = (((size/1024.0)/1024.0)/1024.0);
        double t = ((((size/1024.0)/1024.0)/1024.0)/1024.0);

        DecimalFormat dec = new DecimalFormat("0.0");

        if ( t>1 ) {
            hrSize = dec.format(t).concat(" TB");
        } else if ( g>1 ) {
            hrSize = dec.format(g).concat(" GB");
        } else if ( m>1 ) {
            hrSize = dec.format(m).concat(" MB");
        } else if ( k>1 ) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" B");
        }

        return hrSize;
    }

    public void clearSelection()
    {
        // Replaced rather than cleared, so an array already handed out by getSelectedIds keeps its
        // old entries.
        selected = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    public void toggleSelection(int position)
    {
        // An absent position reads as false, so the first toggle selects it.
        selectView(position, !selected.get(position));
    }

    public void selectView(int position, boolean value)
    {
        // Only true values are stored; deselecting removes the key, so size() counts selected rows
        // alone.
        if (value)
            selected.put(position, value);
        else
            selected.delete(position);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<VideoFolder> folders) {
        try {
            // If adding throws after the clear, the error is printed, the adapter stays empty and
            // the list still refreshes.
            items.clear();
            items.addAll(folders);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount()
    {
        return selected.size();
    }


    public SparseBooleanArray getSelectedIds()
    {
        // Returns the live array, not a copy.
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_folder, null);
            viewHolder = new ViewHolder();
            viewHolder.folderName = convertView.findViewById(R.id.folder_name);
            viewHolder.videoCount = convertView.findViewById(R.id.no_video);
            viewHolder.path = convertView.findViewById(R.id.path);
            viewHolder.bucketSize = convertView.findViewById(R.id.bucket_size);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows are set back to transparent when their new position is not selected.
        convertView.setBackgroundColor(selected.get(position) ? ContextCompat.getColor(context,R.color.listview_selected) : Color.TRANSPARENT);

        try {
            // If any lookup here throws, the empty catch leaves whatever text colors the recycled
            // row already had.
            if (!PrefsUtils.getStringPref2(context, "last_played").equals("1")) {
                viewHolder.folderName.setTextColor(ContextCompat.getColor(context,R.color.black_de));
                viewHolder.videoCount.setTextColor(ContextCompat.getColor(context,R.color.Grey_600));
                viewHolder.path.setTextColor(ContextCompat.getColor(context,R.color.Grey_600));
                viewHolder.bucketSize.setTextColor(ContextCompat.getColor(context,R.color.Grey_600));
            } else if (PrefsUtils.getStringPref2(context, "last_bucket").equals(items.get(position).getTitle())) {
                viewHolder.folderName.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                viewHolder.videoCount.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                viewHolder.path.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                viewHolder.bucketSize.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
            } else {
                viewHolder.folderName.setTextColor(ContextCompat.getColor(context,R.color.black_de));
                viewHolder.videoCount.setTextColor(ContextCompat.getColor(context,R.color.Grey_600));
                viewHolder.path.setTextColor(ContextCompat.getColor(context, R.color.Grey_600));
                viewHolder.bucketSize.setTextColor(ContextCompat.getColor(context,R.color.Grey_600));

            }
        } catch (Exception e) {

        }

        Log.d("adapteroffolder", "getView: " + items.get(position).getTitle());

        try {
            // A folder titled "0" is shown as "Internal Memory".
            if (items.get(position).getTitle().equalsIgnoreCase("0")) {
                viewHolder.folderName.setText("Internal Memory");
            } else {
                viewHolder.folderName.setText(items.get(position).getTitle());
            }

            // The count is the size of the folder's video list, e.g. 3 videos shows "3 Video".
            viewHolder.videoCount.setText(items.get(position).getVideos().size() + " Video");
            if (PrefsUtils.getIntPref7(context, "location") == 4) {
                viewHolder.path.setVisibility(View.VISIBLE);
                Log.d("TAG", "getView: " + items.get(position).getPath());
                viewHolder.path.setText(items.get(position).getPath());
            } else {
                viewHolder.path.setVisibility(View.GONE);
            }

            if (PrefsUtils.getIntPref8(context, "size") == 5) {

                try {
                    viewHolder.bucketSize.setVisibility(View.VISIBLE);
                    // The size is held as a string of bytes; if it does not parse as a long,
                    // "0.00B" is shown instead.
                    viewHolder.bucketSize.setText(""+formatSize(Long.parseLong(items.get(position).getSize())));
                } catch (Exception e) {
                    viewHolder.bucketSize.setText("0.00B");
                }
            } else {
                viewHolder.bucketSize.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Caches the row's four TextViews in its tag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        TextView folderName;
        TextView videoCount,path,bucketSize;
    }
}
