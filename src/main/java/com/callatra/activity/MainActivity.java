/*
 * Reads the chapter groups from assets/chapters.json with Gson in onCreate, on the main thread,
 * and hands the parsed list to a ChapterExpandableAdapter set on the main_list view.
 */
package com.callatra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.callatra.adapter.ChapterExpandableAdapter;
import com.callatra.bean.oneTitleDb;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhiyeyishi.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The main screen: the chapter groups from assets/chapters.json in an expandable list.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<oneTitleDb> groups;
        // UTF-8 is named so the Chinese chapter names decode the same on any platform, and
        // try-with-resources closes the asset stream on both paths.
        try (Reader reader = new InputStreamReader(getAssets().open("chapters.json"), "UTF-8")) {
            // The anonymous TypeToken subclass keeps the List element type, so Gson builds
            // oneTitleDb objects rather than generic maps.
            groups = new Gson().fromJson(reader, new TypeToken<List<oneTitleDb>>() {}.getType());
        } catch (IOException e) {
            // A missing or unreadable asset aborts the activity start, with the cause kept.
            throw new IllegalStateException("chapters.json cannot be read", e);
        }
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.main_list);
        listView.setAdapter(new ChapterExpandableAdapter(this, groups));
    }
}
