/*
 * Settings screen for a video player that keeps each option as a string preference through
 * PrefsUtils and reports back whether the video list must be rebuilt. onCreate runs initViews
 * before setListeners, so the handlers can use the views that initViews looks up. The folder
 * dialog seeds or loads a JSON list of folder paths. Its add, remove and hide buttons, together
 * with the DirectoryChooser callback, rewrite that list or per-path hide flags and set
 * settingsChanged. Leaving through back or the toolbar arrow returns settingsChanged to the caller
 * as a boolean result extra.
 */
package com.lorvaria.hdvideoplayer.Activities;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.BaseActivity;
import com.DirectoryChooser;
import com.google.gson.Gson;
import com.ListDialog;
import com.AdManager;
import com.PathListAdapter;
import com.PrefsUtils;
import com.google.gson.reflect.TypeToken;
import com.ButtonType;
import com.VideoItem;
import com.lorvaria.hdvideoplayer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements DirectoryChooser.Listener so the chooser opened from the folder dialog's add button
 * reports its picked or cancelled result here.
 */
public class VideoSettingActivity extends BaseActivity implements DirectoryChooser.Listener {

    /**
     * Working copy of the folder-path list; the dialog, the remove button and onDirectoryAdded
     * each reload it from the stored JSON before changing it.
     */
    ArrayList<String> folders;
    /**
     * Becomes true when folders or hide flags change, or when hidden folders are switched on; sent
     * back as the "a" extra in onBackPressed.
     */
    boolean settingsChanged=false;
    /**
     * Adds the picked directory to the stored folder list, marks it as not hidden, and refreshes
     * the dialog's adapter in place before closing the chooser.
     */
    @Override
    public void onDirectoryAdded(String directory) {
        Log.e("directorypath",directory);
        // An empty stored string means no list has been saved yet, so the in-memory list from the
        // dialog is kept instead of being parsed.
        if(!PrefsUtils.getPrefPaths(getApplicationContext()).equals("")){
            folders =  gson.fromJson(PrefsUtils.getPrefPaths(getApplicationContext()), listType);
        }
        // Prevents duplicates: picking a folder already in the list leaves the list unchanged,
        // though its hide flag is still reset below.
        if (!folders.contains(directory)) {

            folders.add(directory);
        }
        // Per-path flag, where "0" means shown and "1" means hidden, matching what the hide button
        // writes.
        PrefsUtils.putStringPref3(getApplicationContext(),directory,"0");
        PrefsUtils.setPrefPaths(getApplicationContext(),gson.toJson(folders));
        // Like remove and hide, an added folder counts as a change, so the list is rebuilt.
        settingsChanged = true;
        PrefsUtils.setAllVideoPref(getApplicationContext(), "");
        // Updates the existing adapter rather than creating a new one, so the open folder dialog
        // shows the new path at once.
        folderAdapter.replacePaths(folders);
        folderBrowser.dismiss();
    }

    private DirectoryChooser folderBrowser;
    RelativeLayout lastPlayLayout,folderLayout,resumeLayout,showHiddenLayout;
    Toolbar toolbar;
    CheckBox lastPlayedCheck,showHiddenCheck;
    /**
     * Static so the adapter can add to it while the dialog is open; remove and hide read it and
     * then clear it.
     */
    public static  ArrayList<String> selectedPaths;
    /**
     * Gson needs the full generic type to parse the stored JSON array back into a List of String.
     */
    Type listType = new TypeToken<List<String>>() {

    }.getType();
    String initialFolder;
    /**
     * nextInt(3) yields 0, 1 or 2, and rolls 0 and 2 both show an interstitial, so about two calls
     * in three show an ad.
     */
    public void showRandomAd(){
        int roll = new Random().nextInt(3);

        if(roll==0){
            AdManager.showInterstitial(VideoSettingActivity.this);
        }
        if(roll==2){
            AdManager.showInterstitial(VideoSettingActivity.this);

        }
    }
    /**
     * Looks up the views and sets each checkbox from its stored preference; this must run before
     * setListeners.
     */
    public void initViews(){
        toolbar = findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The status bar colour can only be set from API 21 on, so older devices keep the default
        // bar.
        if(Build.VERSION.SDK_INT>=21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }

        getSupportActionBar().setTitle(R.string.setting_activity);

        folderBrowser = DirectoryChooser.newInstance("VideoPlayer", null);
        lastPlayLayout=findViewById(R.id.last_play);
        folderLayout=findViewById(R.id.folder_layout);
        showHiddenLayout=findViewById(R.id.show_hiden_layout);
        lastPlayedCheck=findViewById(R.id.last_check);
        showHiddenCheck=findViewById(R.id.show_hidden_exte12);
        resumeLayout=findViewById(R.id.resume_layout);
        // Any stored value other than "0", including an empty one, shows the option as checked.
        if(PrefsUtils.getStringPref2(getApplicationContext(),"last_played").equals("0")) {
            lastPlayedCheck.setChecked(false);
        }else{
            lastPlayedCheck.setChecked(true);
        }

        if(PrefsUtils.getStringPref2(getApplicationContext(),"SHOW_HIDDEN_FOLDER").equals("0")){
            showHiddenCheck.setChecked(false);
        }else{
            showHiddenCheck.setChecked(true);
        }
    }

    /**
     * Static, and reassigned to the new dialog's buttons each time the folder dialog opens;
     * cleared when the screen is destroyed.
     */
    public static Button hideButton,removeButton,addButton;

    Gson gson=new Gson();
    /**
     * Static, so it counts screen creations across instances for the life of the process.
     */
    public static int launchCount=0;
    PathListAdapter folderAdapter;
    /**
     * Attaches all click handlers; the toggles decide from the stored preference, not from the
     * checkbox's own state.
     */
    public void setListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        lastPlayedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click has already flipped the checkbox, so it is set explicitly to match the
                // new stored value and cannot drift from it.
                if(PrefsUtils.getStringPref2(getApplicationContext(),"last_played").equals("1")){
                    lastPlayedCheck.setChecked(false);
                    PrefsUtils.putStringPref2(getApplicationContext(), "last_played", "0");
                }else{
                    lastPlayedCheck.setChecked(true);
                    PrefsUtils.putStringPref2(getApplicationContext(),"last_played","1");

                }
                // The video list screen's adapters are redrawn so the last-played change shows
                // without reloading data.
                VideoListActivity.fileAdapter.notifyDataSetChanged();
                VideoListActivity.folderAdapter.notifyDataSetChanged();
            }
        });
        lastPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row repeats the checkbox logic, so tapping anywhere on it toggles the same
                // preference.
                if(PrefsUtils.getStringPref2(getApplicationContext(),"last_played").equals("1")){
                    lastPlayedCheck.setChecked(false);
                    PrefsUtils.putStringPref2(getApplicationContext(),"last_played","0");
                }else{
                    lastPlayedCheck.setChecked(true);
                    PrefsUtils.putStringPref2(getApplicationContext(),"last_played","1");

                }
                VideoListActivity.fileAdapter.notifyDataSetChanged();
                VideoListActivity.folderAdapter.notifyDataSetChanged();

            }
        });
        showHiddenCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching hidden folders off only stores "0"; switching them on also sets
                // settingsChanged.
                if(PrefsUtils.getStringPref2(getApplicationContext(),"SHOW_HIDDEN_FOLDER").equals("1")){
                    showHiddenCheck.setChecked(false);
                    PrefsUtils.putStringPref2(getApplicationContext(),"SHOW_HIDDEN_FOLDER","0");
                }else{
                    showHiddenCheck.setChecked(true);
                    settingsChanged=true;
                    PrefsUtils.putStringPref2(getApplicationContext(), "SHOW_HIDDEN_FOLDER", "1");

                }
            }
        });
        showHiddenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PrefsUtils.getStringPref2(getApplicationContext(),"SHOW_HIDDEN_FOLDER").equals("1")){
                    showHiddenCheck.setChecked(false);
                    PrefsUtils.putStringPref2(getApplicationContext(),"SHOW_HIDDEN_FOLDER","0");
                }else{
                    showHiddenCheck.setChecked(true);
                    settingsChanged=true;
                    PrefsUtils.putStringPref2(getApplicationContext(), "SHOW_HIDDEN_FOLDER", "1");

                }

            }
        });
        // Builds the folder dialog each time it is opened and wires its add, remove and hide
        // buttons to the shared folders list.
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoSettingActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_folder, null);
                builder.setView(dialogView);
                final ListView pathList = dialogView.findViewById(R.id.dialog_list);
                addButton = dialogView.findViewById(R.id.dialog_add);
                hideButton=dialogView.findViewById(R.id.dialog_hide);
                removeButton=dialogView.findViewById(R.id.dialog_remove);
                ArrayList<VideoItem> list = new ArrayList<VideoItem>();
                VideoItem placeholder = new VideoItem();
                placeholder.title = "abc";
                list.add(placeholder);
                // Default list: the external storage root at index 0, then initialFolder at index
                // 1 when it is set.
                folders=new ArrayList<String>();
                folders.add(0,Environment.getExternalStorageDirectory().toString());
                if(initialFolder!=null){
                    folders.add(1,initialFolder);
                }
                // On first use the defaults are marked as shown; otherwise the stored list
                // replaces the defaults entirely.
                if(PrefsUtils.getPrefPaths(getApplicationContext()).equals("")) {
                    if(initialFolder!=null){
                        PrefsUtils.putStringPref3(getApplicationContext(), initialFolder, "0");
                    }
                    PrefsUtils.putStringPref3(getApplicationContext(), Environment.getExternalStorageDirectory().toString(), "0");
                }else{
                    folders =  gson.fromJson(PrefsUtils.getPrefPaths(getApplicationContext()), listType);
                }
                // Writes the list back, so the first opening seeds the stored JSON that the later
                // handlers read.
                PrefsUtils.setPrefPaths(getApplicationContext(),gson.toJson(folders));
                // Starts each dialog with an empty selection, so a remove or hide acts only on
                // paths picked in this dialog.
                selectedPaths=new ArrayList<>();
                folderAdapter = new PathListAdapter(getApplicationContext(), folders);
                pathList.setAdapter(folderAdapter);
                pathList.setFocusable(true);
                pathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Log.e("dialogposition",String.valueOf(position));

                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The chooser's result arrives later through onDirectoryAdded or
                // onChooserCancelled, not here.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        folderBrowser.show(getSupportFragmentManager(), null);

                    }
                });
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The list is reloaded because onDirectoryAdded may have changed the
                        // stored copy while the dialog was open.
                        if(!PrefsUtils.getPrefPaths(getApplicationContext()).equals("")) {
                            folders =  gson.fromJson(PrefsUtils.getPrefPaths(getApplicationContext()), listType);
                        }


                        // Each selected path is removed once if present; for example, stored
                        // [root, /a, /b] with /a selected leaves [root, /b].
                        for(int i=0;i<selectedPaths.size();i++) {
                            Log.e("selecteditem",String.valueOf(folders.contains(selectedPaths.get(i))));
                            if (folders.contains(selectedPaths.get(i))) {
                                folders.remove(selectedPaths.get(i));
                            }
                        }
                        PrefsUtils.setPrefPaths(getApplicationContext(),gson.toJson(folders));

                        // A fresh adapter is built on the trimmed list before the dialog closes.
                        folderAdapter = new PathListAdapter(getApplicationContext(), folders);
                        pathList.setAdapter(folderAdapter);
                        // With nothing selected the tap only closes the dialog, and neither the
                        // changed flag nor the stored all-video value is touched.
                        if(selectedPaths.size()!=0) {
                            settingsChanged = true;
                            PrefsUtils.setAllVideoPref(getApplicationContext(), "");
                        }
                        selectedPaths.clear();
                        dialog.dismiss();
                    }
                });

                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("buttontext",String.valueOf(selectedPaths.size()));
                        for(int i=0;i<selectedPaths.size();i++){
                            // The button's label picks the action: a label of HIDE in any case
                            // writes "1" for each selected path, and any other label writes "0".
                            if(hideButton.getText().toString().equalsIgnoreCase("HIDE")) {
                                PrefsUtils.putStringPref3(getApplicationContext(), selectedPaths.get(i), "1");
                            }else{
                                PrefsUtils.putStringPref3(getApplicationContext(), selectedPaths.get(i), "0");
                            }
                            folderAdapter.notifyDataSetChanged();
                        }
                        // A change only counts when at least one path was selected, as in the
                        // remove handler.
                        if(selectedPaths.size()!=0) {
                            settingsChanged = true;
                            PrefsUtils.setAllVideoPref(getApplicationContext(), "");
                        }
                        selectedPaths.clear();
                        dialog.dismiss();
                    }
                });


            }
        });
        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a single-choice list of resume options; the stored SHOW_RESUME value must
                // parse as an integer, since it becomes the preselected index.
                new ListDialog.Builder(VideoSettingActivity.this)
                        .setTitle("Resume")
                        .setItems(R.array.resume)
                        .setPositiveCallback(new ListDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(final ListDialog dialog, final ButtonType which) {
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoice(Integer.parseInt(PrefsUtils.getStringPref2(getApplicationContext(), "SHOW_RESUME")), new ListDialog.SingleChoiceListener() {
                            @Override
                            public boolean onItemSelected(final ListDialog dialog, final View view, final int index, final CharSequence text) {
                                // Stores the chosen index as a string, which the next opening
                                // parses back into the preselected index.
                                PrefsUtils.putStringPref2(getApplicationContext(),"SHOW_RESUME",String.valueOf(index));

                                return true;
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * The chooser's cancel: it only closes the chooser.
     */
    @Override
    public void onChooserCancelled() {
        folderBrowser.dismiss();
    }
    /**
     * The toolbar arrow also ends here, so both ways out return the same result.
     */
    @Override
    public void onBackPressed() {
        Log.d(VideoListActivity.logTag, "onBackPressed: "+settingsChanged);
        // The all-video value is blanked again only when hidden folders are shown and something
        // changed.
        if(showHiddenCheck.isChecked()&&settingsChanged){
            PrefsUtils.setAllVideoPref(getApplicationContext(),"");
        }
        // setResult must come before super.onBackPressed finishes the screen, or the caller would
        // not receive the flag.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("a",settingsChanged);
        setResult(RESULT_OK, returnIntent);

        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static buttons would otherwise keep the last folder dialog, and this screen, alive.
        hideButton = null;
        removeButton = null;
        addButton = null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Log.e("munteted",String.valueOf(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)));
        Log.e("condition111","true");
        initViews();
        setListeners();
        // Even counts always show an interstitial, and odd counts leave it to chance: the first
        // opening (1) calls showRandomAd, and the second (2) shows an ad directly.
        launchCount++;
        if (launchCount % 2 == 0) {
            AdManager.showInterstitial(VideoSettingActivity.this);
        } else {
            showRandomAd();
        }
    }

}
