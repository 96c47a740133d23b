/*
 * Binds a list of ServiceItem entries to rows of a list view. Each row shows the item's title and
 * loads its image URL into an icon with Glide. Tapping a row opens the item's uri with a view
 * intent. The adapter holds the caller's list, so the row count follows that list.
 */
package com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvaria.hdvideoplayer.R;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter {

    Context context;
    ArrayList<ServiceItem> items;
    LayoutInflater inflater;

    public ServiceAdapter(Context context, ArrayList<ServiceItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the list passed to the constructor, so adding to that list changes
        // the count. The list view only redraws once notified.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the ServiceItem. Code that needs the item
        // must index the list itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // With a null parent, the inflater ignores the layout parameters declared on the row's
            // root view.
            view = inflater.inflate(R.layout.service_data_item, null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The views are looked up again on every bind, so the holder carries them only within this
        // call.
        holder.icon = view.findViewById(R.id.appicon);
        holder.nameView = view.findViewById(R.id.ddAppName);
        // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
        holder.nameView.setSelected(true);
        holder.nameView.setText(items.get(position).getTitle());
        Glide.with(context).load(items.get(position).getImageUrl()).into(holder.icon);
        // A new listener is set on every bind and captures this position. A recycled row therefore
        // opens the uri of the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing activity for the uri, or a context that cannot start activities,
                // throws here. The exception is swallowed, so the tap does nothing.
                try {

                    Uri uri = Uri.parse(items.get(position).getUri().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception innerEx) {
                }
            }
        });

        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView nameView;

        private ViewHolder() {
        }
    }

}
