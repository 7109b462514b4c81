package com.example.zhou.iwrite;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * A row per article: its title and its word count text.
 */
public class WriteListAdapter extends SimpleAdapter {
    public WriteListAdapter(Context context, ArrayList<Map<String, String>> lstData) {
        super(context, lstData, android.R.layout.simple_list_item_2, new String[]{"title", "wordnum"},
                new int[]{android.R.id.text1, android.R.id.text2});
    }
}
