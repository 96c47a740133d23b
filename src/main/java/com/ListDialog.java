/*
 * Builds a modal dialog from a Builder's settings. The constructor shows or hides the title, list,
 * custom layout and buttons depending on which Builder fields are set. A multi choice listener
 * makes the list multi choice; otherwise it is single choice. Row taps go to onRowClick, which
 * writes a single choice into builder.selectedIndex or toggles an index in selectedIndices.
 * ChoiceAdapter is handed the dialog itself and a row layout. The positive button reports a multi
 * choice selection, calls the positive callback and then closes the dialog.
 */
package com;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvaria.hdvideoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog with a title, a single or multi choice list whose rows ChoiceAdapter makes, an optional
 * custom layout, and positive and negative buttons.
 */
public class ListDialog extends Dialog {

    enum ListType {
        SINGLE, MULTI
    }

    public interface SingleChoiceListener {
        boolean onItemSelected(ListDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface MultiChoiceListener {
        boolean onMultiSelected(ListDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface ButtonListener {
        void onButtonClick(ListDialog dialog, ButtonType buttonType);
    }

    /**
     * Kept after construction because clicks read its listeners and items, and a single choice
     * writes its index back into builder.selectedIndex.
     */
    final Builder builder;
    /**
     * Stays null when the Builder has no items. Then no row can be tapped and the positive button
     * skips the multi choice report.
     */
    ListType listType;
    /**
     * Multi choice state, holding only indices inside the items array. onRowClick keeps it in
     * ascending order after each tap.
     */
    final List<Integer> selectedIndices = new ArrayList<>();
    private final Button positiveButton;
    private final Button negativeButton;

    ListDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        setContentView(R.layout.dialog_list);
        // Builder.cancelable is false unless setCancelable was called, so by default only the
        // buttons or a row tap close the dialog.
        setCancelable(builder.cancelable);
        setOnCancelListener(builder.cancelListener);

        TextView title = findViewById(R.id.ddDialogTitle);
        title.setText(builder.title);
        title.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);

        ListView list = findViewById(R.id.ddDialogList);
        if (builder.items == null) {
            list.setVisibility(View.GONE);
        } else {
            // The listener decides the type, not the indices: setMultiChoice with a null listener
            // gives a single choice list.
            listType = builder.multiChoiceListener != null ? ListType.MULTI : ListType.SINGLE;
            if (builder.selectedIndices != null) {
                // Indices that name no item, such as the "100" stored for no field, are dropped.
                for (Integer index : builder.selectedIndices) {
                    // With three items, the initial indices [2, 0, 100, null] become [2, 0]. Their
                    // order is kept until the first tap sorts the list.
                    if (index != null && index >= 0 && index < builder.items.length) {
                        selectedIndices.add(index);
                    }
                }
            }
            list.setAdapter(new ChoiceAdapter(this, listType == ListType.MULTI ? R.layout.dialog_row_multi : R.layout.dialog_row_single));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onRowClick(view, position);
                    ((ChoiceAdapter) parent.getAdapter()).notifyDataSetChanged();
                }
            });
        }

        if (builder.layoutRes != 0) {
            ViewGroup custom = findViewById(R.id.ddDialogCustom);
            ViewGroup parent = custom;
            // With wrapInScroll the layout goes into a new ScrollView added to the custom
            // container, so tall content can scroll.
            if (builder.wrapInScroll) {
                parent = new ScrollView(getContext());
                custom.addView(parent);
            }
            // attachToRoot is true, so the inflated views are added to parent directly.
            LayoutInflater.from(getContext()).inflate(builder.layoutRes, parent, true);
        }

        positiveButton = setUpButton(R.id.ddDialogPositive, builder.positiveText, ButtonType.POSITIVE);
        negativeButton = setUpButton(R.id.ddDialogNegative, builder.negativeText, ButtonType.NEGATIVE);
    }

    private Button setUpButton(int id, CharSequence text, final ButtonType type) {
        Button button = findViewById(id);
        button.setText(text);
        // A null text hides the button. A hidden positive button also makes a single choice tap
        // close the dialog.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the selection is reported first, then the positive callback runs,
                // then the dialog closes. The boolean that onMultiSelected returns is ignored. The
                // negative button only dismisses.
                if (type == ButtonType.POSITIVE && listType == ListType.MULTI) {
                    reportMultiSelection();
                }
                if (type == ButtonType.POSITIVE && builder.positiveListener != null) {
                    builder.positiveListener.onButtonClick(ListDialog.this, type);
                }
                dismiss();
            }
        });
        return button;
    }

    /**
     * A single choice row is chosen when its listener agrees, and closes the dialog when there is
     * no positive button to confirm it. A multi choice row is only toggled: the positive button
     * reports the selection.
     */
    void onRowClick(View row, int index) {
        if (listType == ListType.SINGLE) {
            // Without a listener every tap is accepted. A listener returning false keeps the
            // previous selectedIndex.
            if (builder.singleChoiceListener == null
                    || builder.singleChoiceListener.onItemSelected(this, row, index, builder.items[index])) {
                builder.selectedIndex = index;
            }
            // This closes even when the listener refused the tap.
            if (builder.positiveText == null) {
                dismiss();
            }
        } else {
            if (selectedIndices.contains(index)) {
                // Removes by value. remove(int) would remove by position: with [1, 4] selected,
                // tapping 4 would ask for position 4 and fail.
                selectedIndices.remove(Integer.valueOf(index));
            } else {
                selectedIndices.add(index);
            }
            // Tapping 3 and then 1 leaves [1, 3], so the report is always in item order.
            Collections.sort(selectedIndices);
        }
    }

    private void reportMultiSelection() {
        // which and texts line up by position: which[i] is the item index whose text is texts[i].
        Integer[] which = selectedIndices.toArray(new Integer[0]);
        CharSequence[] texts = new CharSequence[which.length];
        for (int i = 0; i < which.length; i++) {
            texts[i] = builder.items[which[i]];
        }
        builder.multiChoiceListener.onMultiSelected(this, which, texts);
    }

    public Builder getBuilder() {
        return builder;
    }

    public View getButton(ButtonType type) {
        // Any other ButtonType gives null.
        return type == ButtonType.POSITIVE ? positiveButton : type == ButtonType.NEGATIVE ? negativeButton : null;
    }

    void setTypeface(TextView view, Typeface typeface) {
        // A null typeface leaves the view's current typeface.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Collects settings through chained setters. build passes this Builder to the dialog
     * constructor, which reads the fields directly.
     */
    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence[] items;
        int[] itemIds;
        ItemAlignment itemsAlignment = ItemAlignment.START;
        /**
         * -1 means no row is chosen.
         */
        int selectedIndex = -1;
        Integer[] selectedIndices;
        int widgetColor;
        int itemColor;
        Typeface regularFont;
        int layoutRes;
        boolean wrapInScroll;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleChoiceListener singleChoiceListener;
        MultiChoiceListener multiChoiceListener;
        ButtonListener positiveListener;
        DialogInterface.OnCancelListener cancelListener;
        boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
            // The default colors come from the app's resources, so a Builder needs a context that
            // can resolve them.
            widgetColor = ContextCompat.getColor(context, R.color.colorAccent);
            itemColor = ContextCompat.getColor(context, R.color.black_de);
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setItems(int arrayRes) {
            // Items come from a string array resource; the dialog shows no list until this is set.
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public Builder setSingleChoice(int selectedIndex, SingleChoiceListener listener) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceListener = listener;
            return this;
        }

        public Builder setMultiChoice(Integer[] selectedIndices, MultiChoiceListener listener) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceListener = listener;
            return this;
        }

        public Builder setLayout(int layoutRes, boolean wrapInScroll) {
            this.layoutRes = layoutRes;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveCallback(ButtonListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelable() {
            this.cancelable = true;
            return this;
        }

        public ListDialog build() {
            return new ListDialog(this);
        }

        /**
         * Each call builds and shows a new dialog from the same settings.
         */
        public ListDialog show() {
            ListDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
