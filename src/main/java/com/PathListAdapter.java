/*
 * Binds a list of path strings to rows that each show a checkbox and the path text. Each bind sets
 * the box from the static VideoSettingActivity.selectedPaths set, and checking or unchecking a row
 * adds its path to that set or removes it. A path whose PrefsUtils getStringPref3 value is "1" is
 * drawn struck through. Toggling a row sets the activity's hideButton text to "show" or "hide"
 * from that row's strikethrough. replacePaths refills the list in place and redraws.
 */
package com;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvaria.hdvideoplayer.Activities.VideoSettingActivity;
import com.lorvaria.hdvideoplayer.R;

import java.util.ArrayList;

public class PathListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list reference, so replacePaths changes the
     * caller's list as well.
     */
    ArrayList<String> paths = new ArrayList();
    Context context;
    LayoutInflater inflater;
    private SparseBooleanArray checkedStates;

    public PathListAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates = new SparseBooleanArray();
    }

    /**
     * Clears and then copies, so passing the list this adapter already holds leaves it empty. An
     * exception is only printed, and the redraw still runs.
     */
    public void replacePaths(ArrayList<String> newPaths) {
        try {
            this.paths.clear();
            this.paths.addAll(newPaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 instead of throwing if reading the size fails, for example when the list is
        // null.
        int i = 0;
        try {
            i = paths.size();
        } catch (Exception unused) {
        }
        return i;
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so ids shift when the list is refilled.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final PathListAdapter.PathViewHolder holder;
        // Views are looked up once per inflated row and kept in the tag, and recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_list_item, null);
            holder = new PathListAdapter.PathViewHolder();
            holder.pathView = convertView.findViewById(R.id.path);
            holder.checkBox = convertView.findViewById(R.id.dialog_check);
            convertView.setTag(holder);
        } else {
            holder = (PathListAdapter.PathViewHolder) convertView.getTag();
        }
        // A recycled row still holds its old position's listener, which is detached first so
        // setting the box does not drop that path; the box then shows this row's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(VideoSettingActivity.selectedPaths.contains(paths.get(position)));
        holder.pathView.setText(paths.get(position));

        // hidden paths are shown struck through
        if (PrefsUtils.getStringPref3(this.context, paths.get(position)).equals("1")) {
            holder.pathView.setPaintFlags(holder.pathView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The flag is cleared explicitly because a recycled row may still carry strikethrough
            // from a hidden path.
            holder.pathView.setPaintFlags(holder.pathView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The listener captures this bind's position and holder, which is why it was detached
        // before the checked state was set above.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("TAG", "onCheckedChanged: " + isChecked);
                if (isChecked) {
                    VideoSettingActivity.selectedPaths.add(paths.get(position));
                } else {
                    VideoSettingActivity.selectedPaths.remove(paths.get(position));
                }
                Log.e("getarraylistpath", PrefsUtils.getStringPref3(context, paths.get(position)));
                // The body does not use i, so the button text ends up following only this row's
                // strikethrough: struck through gives "show", otherwise "hide".
                for (int i = 0; i < paths.size(); i++) {

                    if ((holder.pathView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                        VideoSettingActivity.hideButton.setText("show");

                    } else {
                        VideoSettingActivity.hideButton.setText("hide");
                    }
                }
            }
        });

        // A tap anywhere on the row flips the box, and the toggle then goes through the
        // checked-change listener set just above.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    // setChecked also fires the checked-change listener, which adds or removes the
                    // path.
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                Log.e("getarraylistpath", PrefsUtils.getStringPref3(context, paths.get(position)));
                // Same as in the checkbox listener: the button text follows this row's
                // strikethrough.
                for (int i = 0; i < paths.size(); i++) {

                    if ((holder.pathView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                        VideoSettingActivity.hideButton.setText("show");

                    } else {
                        VideoSettingActivity.hideButton.setText("hide");
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the two child views of one row so recycled rows skip findViewById.
     */
    public class PathViewHolder {
        CheckBox checkBox;
        TextView pathView;
    }
}
