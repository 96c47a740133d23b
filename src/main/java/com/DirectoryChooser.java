/*
 * Lets the user browse folders from a starting folder and pick one. onCreateView reads the two
 * arguments that newInstance stores, wires the list, up, new-folder, confirm and cancel controls,
 * and then calls open. open resets current and refills names for the adapter. Each control goes
 * through open, so the path text, current and the list stay in step. Confirm and cancel report to
 * the hosting activity, which must implement Listener.
 */
package com;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.hdvideoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A folder picker. It lists the folders under the current one, enters a folder on tap, goes up,
 * creates a folder with the given name, and hands the current folder to its Listener on confirm.
 */
public class DirectoryChooser extends DialogFragment {
    /**
     * Bundle keys for the folder name that the new-folder button creates and for the starting
     * folder.
     */
    private static final String NEW_DIRECTORY_NAME = "newDirectoryName";
    private static final String INITIAL_DIRECTORY = "initialDirectory";

    public interface Listener {
        void onDirectoryAdded(String directory);

        void onChooserCancelled();
    }

    /**
     * The folder every tap resolves against. It is first set in onCreateView, so open and the
     * click handlers only work once the view exists.
     */
    private File current;
    /**
     * The adapter was built on this exact list, so open clears and refills it in place. A new list
     * assigned here would not reach the adapter.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    /**
     * A null initialDirectory starts at the primary external storage.
     */
    public static DirectoryChooser newInstance(String newDirectoryName, String initialDirectory) {
        DirectoryChooser chooser = new DirectoryChooser();
        Bundle args = new Bundle();
        args.putString(NEW_DIRECTORY_NAME, newDirectoryName);
        args.putString(INITIAL_DIRECTORY, initialDirectory);
        chooser.setArguments(args);
        return chooser;
    }

    /**
     * The cast throws ClassCastException if the hosting activity does not implement Listener.
     */
    private Listener listener() {
        return (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_chooser, container, false);
        String initial = getArguments().getString(INITIAL_DIRECTORY);
        current = initial != null ? new File(initial) : Environment.getExternalStorageDirectory();
        pathView = view.findViewById(R.id.ddChooserPath);
        ListView list = view.findViewById(R.id.ddChooserList);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Positions match names, because open sorts the list before the adapter redraws.
                open(new File(current, names.get(position)));
            }
        });
        view.findViewById(R.id.ddChooserUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the filesystem root getParentFile is null, so the button does nothing there.
                if (current.getParentFile() != null) {
                    open(current.getParentFile());
                }
            }
        });
        view.findViewById(R.id.ddChooserNewFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of mkdir is ignored. If the folder already exists or cannot be made,
                // open just lists current again unchanged.
                new File(current, getArguments().getString(NEW_DIRECTORY_NAME)).mkdir();
                open(current);
            }
        });
        view.findViewById(R.id.ddChooserConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither confirm nor cancel dismisses the dialog here; closing is left to the
                // listener.
                listener().onDirectoryAdded(current.getAbsolutePath());
            }
        });
        view.findViewById(R.id.ddChooserCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().onChooserCancelled();
            }
        });
        // pathView and adapter must be assigned before this call, because open writes to both.
        open(current);
        return view;
    }

    /**
     * Makes the folder current and lists its folders by name.
     */
    void open(File directory) {
        current = directory;
        pathView.setText(directory.getAbsolutePath());
        names.clear();
        // listFiles returns null for a folder that cannot be read, which leaves the list empty
        // instead of failing.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        // Sorts by name regardless of case: folders "b", "A", "c" are listed as "A", "b", "c".
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();
    }
}
