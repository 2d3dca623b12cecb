/*
 * Shows the device's image albums in a list and returns the one the user taps to the calling
 * activity. Album data is either rebuilt from four comma-joined strings passed in the starting
 * intent or, when none are given, gathered from the media store on a background task. The data
 * lives in a list of album keys plus three maps from key to cover path, display label and photo
 * count. initData fills them off the UI thread, then initPage binds them and attaches the click
 * handler. A tap writes the same four strings back into the result.
 */
package com.id10000.ui.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.PhotoListAdapter;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.flush.PullToRefreshListView;
import com.id10000.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoListActivity extends BaseActivity {

    private PullToRefreshListView photo_list;
    /**
     * Album keys in display order; each key indexes picMap, dirMap and countMap.
     */
    private List<String> list;
    /**
     * Cover image path per album key: the first valid file met for that key, which is the newest
     * one because the query sorts by descending ID.
     */
    private Map<String, String> picMap;
    /**
     * Label shown for each album: the name of the folder holding its cover, or a fixed label for
     * the camera folder and the recent-photos entry.
     */
    private Map<String, String> dirMap;
    /**
     * Number of existing, non-empty image files per album key; a key can be absent when a
     * passed-in count was not numeric.
     */
    private Map<String, Integer> countMap;
    private PhotoListAdapter adapter;
    /**
     * Comma-joined forms of the list and maps as received from the intent; a null or empty
     * listString means the media store must be queried.
     */
    private String listString;
    private String picMapString;
    private String dirMapString;
    private String countMapString;
    private int width;
    private LinearLayout nocontent;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields inherited from BaseActivity, assigned before super.onCreate is called.
        activity = this;
        layoutId = R.layout.activity_photolist;

        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts 54 density-independent pixels to pixels for the adapter, e.g. density 2.0 gives
        // 108 and density 1.5 gives 81.
        width = (int) (54 * dm.density);

        // These have the same format as the strings this screen puts into its own result, so a
        // caller can hand them back to skip the media store query.
        listString = this.getIntent().getStringExtra("listString");
        picMapString = this.getIntent().getStringExtra("picMapString");
        dirMapString = this.getIntent().getStringExtra("dirMapString");
        countMapString = this.getIntent().getStringExtra("countMapString");

        initView();
        // executeOnExecutor exists only from Honeycomb on; older versions fall back to the default
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetDataTask().executeOnExecutor(PhoneApplication.executorMian);
        } else {
            new GetDataTask().execute();
        }
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.talk);
        top_content.setText(R.string.photo_list);
        photo_list = (PullToRefreshListView) findViewById(R.id.photo_list);
        nocontent = (LinearLayout) findViewById(R.id.nocontent);
    }

    @SuppressLint("NewApi")
    private void initData() {
        list = new ArrayList<String>();
        picMap = new HashMap<String, String>();
        dirMap = new HashMap<String, String>();
        countMap = new HashMap<String, Integer>();
        // Precondition: the four strings split into the same number of parts in the same order,
        // since index i is read from each array; an empty name skips its entry in every map.
        if (StringUtils.isNotEmpty(listString)) {
            String[] names = listString.split(",");
            String[] picPaths = picMapString.split(",");
            String[] dirPaths = dirMapString.split(",");
            String[] counts = countMapString.split(",");

            for (int i = 0; i < names.length; i++) {
                String dname = names[i];
                if (StringUtils.isNotEmpty(dname)) {
                    list.add(dname);
                    picMap.put(dname, picPaths[i]);
                    dirMap.put(dname, dirPaths[i]);
                    // A count written as the text null by the click handler fails this check, so
                    // that album is kept without a count.
                    if (StringUtils.isNumeric(counts[i])) {
                        countMap.put(dname, Integer.parseInt(counts[i]));
                    }
                }
            }
        } else {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

            // Newest images first, so the first row seen for each bucket becomes its cover.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " desc");
            String display_name = "";
            while (cursor != null && cursor.moveToNext()) {
                String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                if (StringUtils.isNotEmpty(dataPath)) {
                    File file = new File(dataPath);
                    // Rows whose file no longer exists or is empty are ignored for both the cover
                    // and the count.
                    if (file.exists() && file.length() > 0) {
                        if (!list.contains(display_name)) {
                            list.add(display_name);
                            picMap.put(display_name, dataPath);
                            // E.g. /sdcard/DCIM/Camera/a.jpg gives dirPath /sdcard/DCIM/Camera and
                            // fName Camera, which is then swapped for a fixed label.
                            String dirPath = dataPath.substring(0, dataPath.lastIndexOf("/"));
                            String fName = new File(dirPath).getName();
                            if ("Camera".equals(fName)) {
                                fName = "相机";
                            }
                            dirMap.put(display_name, fName);
                        }
                        // Counts every valid image of the bucket, not only the first one that set
                        // its cover.
                        if (countMap.containsKey(display_name)) {
                            int i = countMap.get(display_name);
                            countMap.put(display_name, i + 1);
                        } else {
                            countMap.put(display_name, 1);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Moves a bucket named Camera to the front; all other pairs compare equal, and
            // Collections.sort is stable, so the rest keep their newest-first order of first
            // appearance.
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String string1, String string2) {
                    if ("Camera".equals(string1)) {
                        return -1;
                    } else if ("Camera".equals(string2)) {
                        return 1;
                    }
                    return 0;
                }
            });

            // Pseudo album holding the 100 most recent photos, placed first in the list
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " is not null", null,
                    MediaStore.Images.Media._ID + " desc");
            // Fixed key for the recent-photos entry; its visible label comes from dirMap, not from
            // this key.
            display_name = "id10000_lastestphoto";
            int rows = 0;
            // rows is bumped before each move, so at most 100 rows are read; rows skipped for a
            // missing or empty file still use up that quota, so the count can end below 100.
            while (rows++ < 100 && cursor.moveToNext()) {
                String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                if (StringUtils.isNotEmpty(dataPath)) {
                    File file = new File(dataPath);
                    if (file.exists() && file.length() > 0) {
                        if (!list.contains(display_name)) {
                            // Inserted at index 0 after the sort, so it sits ahead of the Camera
                            // bucket; it is added only if at least one valid file is found.
                            list.add(0, display_name);
                            picMap.put(display_name, dataPath);
                            dirMap.put(display_name, "最近照片");
                        }
                        if (countMap.containsKey(display_name)) {
                            int i = countMap.get(display_name);
                            countMap.put(display_name, i + 1);
                        } else {
                            countMap.put(display_name, 1);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs on the UI thread once initData has finished, so the list and maps are fully built
     * before the adapter sees them.
     */
    private void initPage() {
        nocontent.setVisibility(View.GONE);
        adapter = new PhotoListAdapter(list, picMap, dirMap, countMap, width, this);

        photo_list.setAdapter(adapter);

        // The click handler is attached only here, so taps cannot read list or the maps before
        // they exist.
        initListener();
    }

    /**
     * Runs initData off the UI thread and binds the result on completion.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initPage();
        }

    }

    private void initListener() {
        photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped album key; the strings built below serialize the whole album list,
                // not just this entry.
                String displayname = (String) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                StringBuffer bf1 = new StringBuffer();
                StringBuffer bf2 = new StringBuffer();
                StringBuffer bf3 = new StringBuffer();
                StringBuffer bf4 = new StringBuffer();
                // Rebuilds the comma-joined strings in list order, the inverse of the parsing at
                // the top of initData; a missing count becomes the text null.
                for (int i = 0; i < list.size(); i++) {
                    String dname = list.get(i);
                    if (StringUtils.isNotEmpty(dname)) {
                        if (i == 0) {
                            bf1.append(dname);
                            bf2.append(picMap.get(dname));
                            bf3.append(dirMap.get(dname));
                            bf4.append(countMap.get(dname) + "");
                        } else {
                            bf1.append("," + dname);
                            bf2.append("," + picMap.get(dname));
                            bf3.append("," + dirMap.get(dname));
                            bf4.append("," + countMap.get(dname));
                        }
                    }
                }
                intent.putExtra("listString", bf1.toString());
                intent.putExtra("picMapString", bf2.toString());
                intent.putExtra("dirMapString", bf3.toString());
                intent.putExtra("countMapString", bf4.toString());
                intent.putExtra("displayname", displayname);
                // leftText carries the album's display label rather than its key.
                intent.putExtra("leftText", dirMap.get(displayname));
                setResult(RESULT_OK, intent);
                PhotoListActivity.this.finish();
            }
        });
    }

    @Override
    protected void leftClick() {
        Intent intent = new Intent();
        // The cancel result carries an empty intent; onBackPressed does the same, so both exits
        // look alike to the caller.
        setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        this.finish();
    }
}
