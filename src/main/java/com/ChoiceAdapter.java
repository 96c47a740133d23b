/*
 * Supplies the rows of a ListDialog's item list, reading items, selection, colors, font and ids
 * from the dialog's builder each time a row is bound. getView inflates or reuses a row and binds a
 * radio button or a check box according to the dialog's list type. It then sets the title text,
 * color and font, and reorders the control and title to suit the alignment and the layout
 * direction. The alignment is read once in the constructor, while everything else is read on each
 * bind.
 */
package com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvaria.hdvideoplayer.R;

class ChoiceAdapter extends BaseAdapter {

    private final ListDialog dialog;
    private final int layoutRes;
    private final ItemAlignment alignment;

    public ChoiceAdapter(ListDialog dialog, int layoutRes) {
        this.dialog = dialog;
        this.layoutRes = layoutRes;
        // Captured once here, so a later change to the builder's alignment does not reach this
        // adapter.
        this.alignment = dialog.builder.itemsAlignment;
    }

    // Moves the selection control to the side matching the alignment and layout direction.
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void alignRow(ViewGroup row) {
        ((LinearLayout) row).setGravity(Gravity.CENTER_VERTICAL | alignment.getGravity());
        // Only rows holding exactly a control and a title are reordered; rows with any other child
        // count keep their layout.
        if (row.getChildCount() == 2) {
            // In left-to-right layouts with END alignment the control is moved from first to last,
            // so it sits after the title.
            if (alignment == ItemAlignment.END && !isRtl() &&
                    row.getChildAt(0) instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) row.getChildAt(0);
                row.removeView(compoundButton);
                TextView title = (TextView) row.getChildAt(0);
                row.removeView(title);
                // Mirrors the horizontal padding so the title's inset still faces the control,
                // e.g. left 16, right 0 becomes left 0, right 16.
                title.setPadding(title.getPaddingRight(), title.getPaddingTop(),
                        title.getPaddingLeft(), title.getPaddingBottom());
                row.addView(title);
                row.addView(compoundButton);
            } else if (alignment == ItemAlignment.START && isRtl() &&
                    row.getChildAt(1) instanceof CompoundButton) {
                // The right-to-left mirror case: with START alignment the control is moved in
                // front of the title.
                CompoundButton compoundButton = (CompoundButton) row.getChildAt(1);
                row.removeView(compoundButton);
                TextView title = (TextView) row.getChildAt(0);
                row.removeView(title);
                title.setPadding(title.getPaddingRight(), title.getPaddingTop(),
                        title.getPaddingLeft(), title.getPaddingBottom());
                row.addView(compoundButton);
                row.addView(title);
            }
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isRtl() {
        // Below API 17 there is no layout direction to read, so rows are treated as left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && dialog.getBuilder().getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public int getCount() {
        // A null item array gives an empty list instead of failing.
        return dialog.builder.items != null ? dialog.builder.items.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return dialog.builder.items[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which is what hasStableIds reports on.
        return i;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View row;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
            row = inflater.inflate(layoutRes, parent, false);
        } else {
            row = convertView;
        }
        final TextView title = row.findViewById(R.id.ddTitle);
        boolean activated;
        // The control's checked state comes from the builder's single selected index or from the
        // dialog's set of selected indices.
        switch (dialog.listType) {
            case SINGLE:
                RadioButton radioButton = row.findViewById(R.id.control);
                activated = dialog.builder.selectedIndex == index;
                ButtonTinter.setTint(radioButton, dialog.builder.widgetColor);
                radioButton.setChecked(activated);
                break;
            case MULTI:
                CheckBox checkBox = row.findViewById(R.id.control);
                activated = dialog.selectedIndices.contains(index);
                ButtonTinter.setTint(checkBox, dialog.builder.widgetColor);
                checkBox.setChecked(activated);
                break;
        }

        title.setText(dialog.builder.items[index]);
        title.setTextColor(dialog.builder.itemColor);
        dialog.setTypeface(title, dialog.builder.regularFont);
        // Tags the row as index and text, e.g. "2:Medium" for the third item.
        row.setTag(index + ":" + dialog.builder.items[index]);
        alignRow((ViewGroup) row);

        // Item ids are optional; when the id array is shorter than the items, rows past its end
        // get id -1.
        if (dialog.builder.itemIds != null) {
            if (index < dialog.builder.itemIds.length)
                row.setId(dialog.builder.itemIds[index]);
            else
                row.setId(-1);
        }

        // On API 21 and above the control's background is cleared wherever alignRow placed it,
        // first or second child.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (((ViewGroup) row).getChildCount() == 2) {
                if (((ViewGroup) row).getChildAt(0) instanceof CompoundButton)
                    ((ViewGroup) row).getChildAt(0).setBackground(null);
                else if (((ViewGroup) row).getChildAt(1) instanceof CompoundButton)
                    ((ViewGroup) row).getChildAt(1).setBackground(null);
            }
        }

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
