/*
 * Renders VideoItem rows in a list, keeps a selection keyed by position, and searches titles
 * through an inner Filter. getView reads display preferences from PrefsUtils on every bind to pick
 * colours, thumbnail, duration, name form, resolution, location and size. Selection changes call
 * notifyDataSetChanged so row backgrounds are redrawn. The first search copies the current list
 * into filteredItems under the adapter lock and matches against that copy on the filter thread.
 * publishResults then swaps items for the result list, and updateItems refills items and drops the
 * copy.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.WeakHashMap;

public class VideoFileAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * Replaced by the caller's list in the constructor, refilled in place by updateItems, and
     * swapped for the result list by publishResults.
     */
    ArrayList<VideoItem> items = new ArrayList();
    LayoutInflater inflater;
    WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<>();
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    // full list kept as the source for filtering
    ArrayList<VideoItem> filteredItems;
    /**
     * Created on the first getFilter call and reused after that.
     */
    VideoFilter filter;
    /**
     * One holder field shared by every getView call; each bind reassigns it before use.
     */
    VideoViewHolder holder = null;
    /**
     * Selects which preference key decides the highlighted row in getView.
     */
    boolean highlightCurrent = false;
    /**
     * Only positions set to true are stored, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selected;


    public VideoFileAdapter(Context context, ArrayList<VideoItem> items, boolean highlightCurrent) {
        this.context = context;
        this.items = items;
        this.highlightCurrent = highlightCurrent;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new SparseBooleanArray();
    }

    /**
     * Whole seconds are split into h:mm:ss, or mm:ss when under an hour. For example, 3,725,000 ms
     * gives hours 1, minutes 2, seconds 5, so "1:02:05", and 65,000 ms gives "01:05". Digits
     * follow the default locale.
     */
    public static String formatDuration(long ms) {
        long seconds = (ms / 1000) % 60;
        long minutes = (ms / 60000) % 60;
        long hours = ms / 3600000;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        stringBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}).toString();
        }
        return formatter.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}).toString();
    }

    /**
     * Assigns a new array rather than clearing the old one, so a reference taken earlier from
     * getSelection keeps the old entries.
     */
    public void clearSelection() {
        selected = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * get returns false for a position that is absent, so an unselected row becomes selected.
     */
    public void toggleSelection(int position) {
        setSelected(position, !selected.get(position));
    }

    /**
     * false deletes the key instead of storing false, which keeps getSelectedCount equal to the
     * number of true entries.
     */
    public void setSelected(int position, boolean value) {
        if (value) {
            selected.put(position, value);
        } else {
            selected.delete(position);
        }
        notifyDataSetChanged();
    }


    /**
     * Refills the current list instance in place. Passing that same instance empties it, because
     * it is cleared before it is copied. The search snapshot is dropped, so the next search reads
     * the new list; the filter thread takes its snapshot under the same lock.
     */
    public synchronized void updateItems(ArrayList<VideoItem> newItems, boolean highlightCurrent) {
        try {
            this.items.clear();
            this.items.addAll(newItems);
            filteredItems = null;
            this.highlightCurrent = highlightCurrent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and shows it with one decimal. For
     * example, 1,572,864 bytes gives kb 1536 and mb 1.5, so "1.5 MB". Exactly 1024 bytes gives kb
     * 1.0, which is not above 1, so "1024.0 B".
     */
    public String formatFileSize(long bytes) {
        double d = (double) bytes;
        double kb = d / 1024.0d;
        double mb = (d / 1024.0d) / 1024.0d;
        double gb = ((d / 1024.0d) / 1024.0d) / 1024.0d;
        double tb = (((d / 1024.0d) / 1024.0d) / 1024.0d) / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (tb > 1.0d) {
            return decimalFormat.format(tb).concat(" TB");
        }
        if (gb > 1.0d) {
            return decimalFormat.format(gb).concat(" GB");
        }
        if (mb > 1.0d) {
            return decimalFormat.format(mb).concat(" MB");
        }
        if (kb > 1.0d) {
            return decimalFormat.format(kb).concat(" KB");
        }
        return decimalFormat.format((double) bytes).concat(" B");
    }

    public SparseBooleanArray getSelection() {
        return selected;
    }

    @Override
    public int getCount() {
        // Returns 0 when items is null or reading the size throws.
        int i = 0;
        try {
            if (items != null)
                i = items.size();
        } catch (Exception unused) {
        }
        return i;

    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, which changes after filtering or updateItems.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Views are looked up only for a newly inflated row and kept in its tag, and recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_file, null);
            holder = new VideoViewHolder();
            holder.thumbnailView = convertView.findViewById(R.id.video_img);
            holder.defaultImageView = convertView.findViewById(R.id.default_img);
            holder.timeView = convertView.findViewById(R.id._time);
            holder.nameView = convertView.findViewById(R.id.video_name);
            holder.sizeView = convertView.findViewById(R.id.size);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.locationView = convertView.findViewById(R.id.location);
            holder.resolutionView = convertView.findViewById(R.id.resolution);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        int color = ContextCompat.getColor(this.context, R.color.listview_selected);
        // 0 is transparent, so a recycled row drops the highlight of the position it last showed.
        convertView.setBackgroundColor(selected.get(position) ? color : 0);
        String file = new File(items.get(position).path).getParent();
        holder.locationView.setText(file);
        // Highlighting is considered only when the "last_played" preference is "1". With
        // highlightCurrent, a row is accented when the preference keyed by its folder name equals
        // its title. Without it, a row is accented when "last_played_video" equals its title.
        // Every other case resets all six views to the default colours.
        if (PrefsUtils.getStringPref2(this.context, "last_played").equals("1")) {
            if (highlightCurrent) {
                if (PrefsUtils.getStringPref2(this.context, items.get(position).folderName).equals(items.get(position).title)) {
                    holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                    holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                    holder.sizeView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                    holder.dateView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                    holder.locationView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                    holder.resolutionView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                } else {
                    holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.card_background));
                    holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.main_title));
                    holder.sizeView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                    holder.dateView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                    holder.locationView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                    holder.resolutionView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                }
            } else if (PrefsUtils.getStringPref2(this.context, "last_played_video").equals(items.get(position).title)) {
                holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                holder.sizeView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                holder.dateView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                holder.locationView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
                holder.resolutionView.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent));
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.main_title));
                holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.card_background));
                holder.sizeView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                holder.dateView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                holder.locationView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
                holder.resolutionView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
            }

        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.main_title));
            holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.card_background));
            holder.sizeView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
            holder.dateView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
            holder.locationView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
            holder.resolutionView.setTextColor(ContextCompat.getColor(this.context, R.color.Grey_600));
        }

        // This runs after the colour block, so the duration text colour is set again here in both
        // branches and does not keep the accent.
        if (PrefsUtils.getIntPref3(this.context, "thumbnail") == 0) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.defaultImageView.setVisibility(View.INVISIBLE);
            holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.card_background));

            Log.d(VideoListActivity.logTag, "getView: " + items.get(position).path);

            // Items from the media store and the hidden-file scan carry no thumbnail, so Glide
            // takes a frame from the video file; the background rescan stores a Base64 PNG.
            if (items.get(position).thumbnail == null) {
                Glide.with(context).load(items.get(position).path).centerCrop().into(holder.thumbnailView);
            } else {
                Glide.with(context)
                        .load(Base64.decode(items.get(position).thumbnail, Base64.DEFAULT)).centerCrop().into(holder.thumbnailView);
            }
        } else {
            holder.thumbnailView.setVisibility(View.INVISIBLE);
            holder.defaultImageView.setVisibility(View.VISIBLE);
            // The hidden thumbnail view gets a fixed image so a recycled row does not keep a
            // previous video's frame.
            holder.thumbnailView.setImageResource(R.drawable.blankscreen);
            holder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.black_de));
        }
        // Duration text shows only when this preference is 1, and is otherwise removed from the
        // layout with GONE.
        if (PrefsUtils.getIntPref4(this.context, "length") == 1) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(formatDuration(items.get(position).duration));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        // Under this setting the full title is shown, and only a leading character is stripped
        // when the title starts with a dot, so ".clip.mp4" becomes "clip.mp4".
        if (PrefsUtils.getIntPref5(this.context, "file_extention") == 2) {
            Log.d(VideoListActivity.logTag, "getView: " + items.get(position).title);

            String s = items.get(position).title;
            s = s.startsWith(".") ? s.replaceFirst(".", "") : s;


            holder.nameView.setText(s);

        } else {
            // Every literal "." + extension in the title becomes a space, so "clip.mp4" with
            // extension "mp4" shows as "clip ".
            holder.nameView.setText(items.get(position).title.replace("." + items.get(position).extension, " "));
        }

        if (PrefsUtils.getIntPref6(this.context, "resolution") == 3) {
            holder.resolutionView.setVisibility(View.VISIBLE);
            // Shown as width x height, for example 1920x1080.
            holder.resolutionView.setText(items.get(position).width + "x" + items.get(position).height);
        } else {
            holder.resolutionView.setVisibility(View.GONE);
        }
        // The parent folder text was already set above; this only decides whether it is visible.
        if (PrefsUtils.getIntPref7(this.context, "location") == 4) {
            holder.locationView.setVisibility(View.VISIBLE);
        } else {
            holder.locationView.setVisibility(View.GONE);
        }
        holder.dateView.setText(items.get(position).date);
        if (PrefsUtils.getIntPref8(this.context, "size") == 5) {
            holder.sizeView.setVisibility(View.VISIBLE);
            // size is held as a string, so a value that is not numeric makes parseLong throw
            // NumberFormatException during the bind.
            holder.sizeView.setText(String.valueOf(formatFileSize(Long.parseLong(items.get(position).size))));
        } else {
            holder.sizeView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The change notification is sent only when the filter is first created.
        if (filter == null) {
            filter = new VideoFilter();
            notifyDataSetChanged();
        }
        return filter;
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups.
     */
    public static class VideoViewHolder {
        TextView dateView;
        ImageView defaultImageView;
        TextView timeView;
        TextView locationView;
        TextView resolutionView;
        TextView sizeView;
        ImageView thumbnailView;
        TextView nameView;
    }

    // Filter Class
    class VideoFilter extends Filter {
        /**
         * Runs performFiltering on the Filter's worker thread and publishResults on the UI thread.
         */
        private VideoFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Locale locale = Locale.getDefault();
            // Lower-cased with the default locale, the same locale used for the titles below, so
            // the match ignores case.
            if (constraint != null) {
                constraint = constraint.toString().toLowerCase(locale);
            }
            FilterResults filterResults = new FilterResults();
            ArrayList<VideoItem> snapshot;
            // Same lock as updateItems, so the copy is never taken while items is half refilled;
            // the copy is made once and reused until updateItems clears it.
            synchronized (VideoFileAdapter.this) {
                if (filteredItems == null) {
                    filteredItems = new ArrayList<>(items);
                }
                snapshot = filteredItems;
            }
            // A null or empty query returns the stored copy itself, not a new list.
            if (constraint == null || constraint.toString().length() <= 0) {
                synchronized (this) {
                    filterResults.values = snapshot;
                    filterResults.count = snapshot.size();
                }
            } else {
                ArrayList<VideoItem> arrayList = new ArrayList<>();
                int size = snapshot.size();
                for (int i = 0; i < size; i++) {
                    VideoItem videoItem = snapshot.get(i);
                    // Substring match, so the query "trip" matches the title "My Trip.mp4".
                    if (snapshot.get(i).title.toString().toLowerCase(locale).contains(constraint)) {
                        arrayList.add(videoItem);
                    }
                }
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // After this, items is the result list, so later getView, getCount and updateItems
            // calls all work on the filtered list.
            items = (ArrayList) filterResults.values;
            // An empty result invalidates the data set instead of only signalling a change.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
