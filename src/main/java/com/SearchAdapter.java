/*
 * Shows video titles in a filterable list, with SearchFilter matching the typed query against
 * titles without regard to case. The first filtering pass copies the current items into
 * originalItems, and every later pass filters that copy. Publishing results replaces items, so the
 * full list survives in the copy and an empty query brings it back. Rows whose position is set in
 * the selection array get a translucent blue tint.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorvaria.hdvideoplayer.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter implements Filterable {
    Context context;
    public ArrayList<VideoItem> items = new ArrayList<>();
    LayoutInflater inflater;
    private SparseBooleanArray selected;
    SearchFilter filter;
    ArrayList<VideoItem> originalItems;

    public SearchAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        // Held by reference until the first published result replaces it.
        this.items = videos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        int count = 0;
        // The count stays 0 if items is null.
        try {
            count = items.size();
        } catch (Exception e)
        {

        }
        return count;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every query filters the same originalItems copy.
        if (filter == null) {
            filter = new SearchFilter();
            notifyDataSetChanged();
        }
        return filter;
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
        SearchAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, null);
            viewHolder = new SearchAdapter.ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.search_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchAdapter.ViewHolder) convertView.getTag();
        }
        // 0x9934B5E4 is an ARGB color whose 0x99 alpha leaves it partly transparent.
        convertView.setBackgroundColor(selected.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);
        viewHolder.title.setText(items.get(position).title);
        return convertView;
    }

    public class ViewHolder {
        TextView title;
    }

    class SearchFilter extends Filter {
        private SearchFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            Locale locale = Locale.getDefault();

            FilterResults oReturn = new FilterResults();

            // The copy is taken only once, so items added to the caller's list after the first
            // query are never searched.
            if (originalItems == null) {
                originalItems = new ArrayList<>(items);
            }
            final ArrayList<VideoItem> results = new ArrayList<>();

            // A null or empty query returns the whole copy.
            if (constraint == null || constraint.toString().length() <= 0) {
                synchronized (this) {
                    oReturn.values = originalItems;
                    oReturn.count = originalItems.size();
                }
            } else {
                final int count = originalItems.size();
                for (int i = 0; i < count; i++) {
                    final VideoItem value = originalItems.get(i);

                    // Both sides are lower-cased in the default locale, so a query of "Cat"
                    // matches a title like "my cat video".
                    if (originalItems.get(i).title.toString().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))) {
                        results.add(value);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            }
            return oReturn;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.e("published", "published");
            Log.i("publish result", "publish result");
            // After an empty query, items becomes the originalItems object itself rather than a
            // new list.
            items = (ArrayList<VideoItem>) results.values;
            // With no matches the adapter reports its data invalid instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
