/*
 * Shows a list of ServiceItem entries from a web service in a ListView and keeps a JSON copy in
 * the default SharedPreferences under preName. Without a network it shows that saved copy instead.
 * The lists, adapter and list view are static, so a recreated view reuses items already fetched
 * rather than fetching again. It also runs an ActionBarDrawerToggle for a DrawerLayout. onCreate
 * reads drawer_learned and whether state was restored before setUp uses them, and setUp must run
 * before the menu and configuration callbacks that use drawerToggle.
 */
package com.lorvaria.hdvideoplayer.SplashData;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ServiceAdapter;
import com.ServiceItem;
import com.google.gson.reflect.TypeToken;
import com.WebService;
import com.lorvaria.hdvideoplayer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataGetFragment extends Fragment {
    public static DrawerLayout drawerLayout;
    public static ServiceAdapter adapter;
    public static ArrayList<ServiceItem> apps = new ArrayList<ServiceItem>();
    public static ArrayList<ServiceItem> shuffledApps = new ArrayList<ServiceItem>();
    public static String preName = "applistmain";
    public static ListView appListView;
    private View containerView;
    private ActionBarDrawerToggle drawerToggle;
    private boolean drawerLearned;
    private boolean restored;

    // Reads the app list saved as JSON under the given key
    public static ArrayList<ServiceItem> loadApps(Context context, String name) {

        ArrayList<ServiceItem> apps = null;

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Null when nothing has been saved under this key; Gson then returns null as well, which
        // callers test for.
        String resultsJson = preferences.getString(name, null);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<ServiceItem> element type that
        // erasure would otherwise lose.
        Type type = new TypeToken<ArrayList<ServiceItem>>() {
        }.getType();

        apps = gson.fromJson(resultsJson, type);

        return apps;
    }

    // Inflates the list and fills it from the network or from the saved copy
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_fragment, container,
                false);

        // Kept static so FetchAppsTask can bind its result to it once it finishes.
        appListView = rootView.findViewById(R.id.listapps);

        if (isNetworkAvailable()) {

            // apps is static and only emptied when a fetch starts, so a non-empty list from an
            // earlier view is shown again without fetching.
            if (apps.size() <= 0) {
                // Calling async task to get json
                hideLayouts(rootView);
                rootView.findViewById(R.id.lnTop).setVisibility(View.VISIBLE);
                // lnTop is shown at once; the list itself is filled when the task ends.
                new FetchAppsTask().execute();
            } else {
                hideLayouts(rootView);
                rootView.findViewById(R.id.lnTop).setVisibility(View.VISIBLE);
                adapter = new ServiceAdapter(getActivity(), apps);
                appListView.setAdapter(adapter);
            }

        } else {

            // Offline, the saved copy decides between the list in lnTop and the lnBottom panel. A
            // null result, meaning nothing was saved, and an empty saved list both lead to
            // lnBottom. Each loadApps call reads and parses the preference again.
            if (loadApps(getActivity(), preName) != null) {

                if (loadApps(getActivity(), preName).size() > 0) {

                    hideLayouts(rootView);
                    rootView.findViewById(R.id.lnTop).setVisibility(View.VISIBLE);
                    // A local adapter, so the static adapter field is left as it was.
                    ServiceAdapter adapter = new ServiceAdapter(getActivity(),
                            loadApps(getActivity(), preName));
                    appListView.setAdapter(adapter);

                } else {
                    hideLayouts(rootView);
                    rootView.findViewById(R.id.lnBottom).setVisibility(
                            View.VISIBLE);

                }

            } else {
                hideLayouts(rootView);
                rootView.findViewById(R.id.lnBottom).setVisibility(View.VISIBLE);

            }
        }

        return rootView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        containerView = getActivity().findViewById(fragmentId);
        // Assigns the static field, shared by all instances.
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            // Remembers that the drawer was seen and refreshes the options menu
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer can open or close after the fragment has left its activity, when
                // getActivity returns null.
                if (!DataGetFragment.this.isAdded()) {
                    return;
                }
                // The first opening records drawer_learned, so later creations skip the automatic
                // opening below.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(DataGetFragment.this.getActivity());
                    sp.edit().putBoolean("drawer_learned", true).apply();
                }
                DataGetFragment.this.getActivity().invalidateOptionsMenu();
            }

            // Refreshes the options menu
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!DataGetFragment.this.isAdded()) {
                    return;
                }

                DataGetFragment.this.getActivity().invalidateOptionsMenu();
            }
        };

        // Opened only for a user who has not seen it yet, and not when the fragment is recreated
        // from saved state.
        if (!drawerLearned && !restored) {
            this.drawerLayout.openDrawer(containerView);
        }

        // Posted so syncState runs after the current UI work, once the drawer's open state is
        // settled.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    // Stores the app list as JSON under the given key
    void saveApps(Context context, String name, ArrayList<ServiceItem> apps) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new Gson();

        String resultsJson = gson.toJson(apps);

        editor.putString(name, resultsJson);

        // commit writes synchronously and its result is not checked; the JSON replaces any earlier
        // list under the key.
        editor.commit();

    }

    // Reads whether the drawer was seen and whether the state is being restored
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean("drawer_learned", false);
        if (savedInstanceState != null) {
            // Any saved state counts as a restore, although onSaveInstanceState adds nothing of
            // its own.
            restored = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button that opens and closes the drawer; other items go to
        // the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The background step calls WebService.request, and completion binds apps to the list. The
     * callback passed to the request is what fills apps and saves it.
     */
    class FetchAppsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, emptying the shared lists before the fetch refills them.
            apps.clear();
            shuffledApps.clear();
        }

        protected String fetchApps(String... params) {

            WebService.request("", "photo_video_labs.php", false,
                    new WebService.Callback() {

                        @Override
                        public void onResponse(int statusCode, String responseData) {

                            System.out.println("Response-" + responseData);
                            System.out.println("Code-" + statusCode);

                            JSONObject jObj;
                            try {
                                jObj = new JSONObject(responseData);

                                // Getting data JSON array nodes
                                JSONArray data = jObj.getJSONArray("data");

                                // looping through the app entries
                                for (int i = 0; i < data.length(); i++) {

                                    ServiceItem appItem = new ServiceItem();

                                    // getting JSON object
                                    JSONObject c = data.getJSONObject(i);

                                    String photo_name = c.getString("name");
                                    String photo_link = c.getString("url");
                                    String photo_icon = c.getString("img");
                                    String photo_description = c.getString("a_url");

                                    System.out.println("photo_name -"
                                            + photo_name);
                                    System.out.println("photo_link -"
                                            + photo_link);
                                    System.out.println("photo_icon -"
                                            + photo_icon);

                                    appItem.setImageUrl(photo_icon);
                                    appItem.setUri(photo_link);
                                    appItem.setTitle(photo_name);
                                    appItem.setSubtitle(photo_description);
                                    // Entries whose link contains this app's own package name are
                                    // left out.
                                    if (!photo_link.contains(getContext().getPackageName())) {
                                        System.out.println("DD->OK" + photo_link);
                                        // While apps holds 12 or fewer items, entries go to
                                        // shuffledApps, which is reshuffled after each add;
                                        // otherwise they go straight to apps.
                                        if (apps.size() <= 12) {
                                            shuffledApps.add(appItem);
                                            // shuffle the list
                                            Collections.shuffle(shuffledApps);
                                        } else {
                                            apps.add(appItem);
                                        }
                                    }

                                }
                                // Shuffled entries are appended after any directly added ones, and
                                // then the whole list replaces the saved copy.
                                for (int i = 0; i < shuffledApps.size(); i++) {
                                    apps.add(shuffledApps.get(i));
                                }
                                saveApps(getActivity(), preName, apps);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(int statusCode, String errorResponse) {
                            // A failed fetch falls back to the saved copy, as offline does.
                            ArrayList<ServiceItem> saved = loadApps(getActivity(), preName);
                            if (saved != null) {
                                // Added to apps, which onPreExecute emptied, so the saved items
                                // are not doubled.
                                apps.addAll(saved);
                            }
                        }
                    });

            return null;
        }

        /**
         * Builds a new adapter on the current apps and sets it on the static list view. Any
         * exception while binding is caught, and the list is then left unchanged.
         */
        protected void showApps(String result) {
            super.onPostExecute(result);

            try {

                adapter = new ServiceAdapter(getActivity(), apps);
                appListView.setAdapter(adapter);

            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The null result carries nothing; showApps reads the static apps list instead.
            return fetchApps(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showApps(result);

        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void hideLayouts(View rootView) {
        // Hides both panels so the caller can then show just one.
        rootView.findViewById(R.id.lnBottom).setVisibility(View.GONE);
        rootView.findViewById(R.id.lnTop).setVisibility(View.GONE);
    }

    public boolean isDrawerOpen() {
        // False when setUp has not supplied a drawer yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(containerView);
    }

    public void closeDrawer() {
        // Uses the left edge, while setUp and isDrawerOpen go by the container view.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for the fragment to receive menu callbacks, including onOptionsItemSelected for
        // the toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the toggle's indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }
}
