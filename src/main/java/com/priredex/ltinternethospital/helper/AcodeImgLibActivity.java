/*
 * Lists every image in the device media store, newest first, as a multi-choice list, stops the
 * user ticking more than maxNum, and returns the ticked paths to the caller. List position i shows
 * the file name of paths.get(i), so the two lists must stay in the same order.
 */
package com.priredex.ltinternethospital.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.priredex.ltinternethospital.R;

import java.io.File;
import java.util.ArrayList;

//相册选择页：列出设备上的图片，最多勾选maxNum张
public class AcodeImgLibActivity extends Activity {
    public static final String KEY_MAX_NUM = "maxNum";
    public static final String KEY_PATHS = "paths";

    /**
     * Full paths in the same order as the rows shown; the result is read from here by row
     * position.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_lib);
        // A missing extra means a limit of one image.
        final int maxNum = getIntent().getIntExtra(KEY_MAX_NUM, 1);
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection.
                String path = cursor.getString(0);
                paths.add(path);
                names.add(new File(path).getName());
            }
            cursor.close();
        }
        listView = findViewById(R.id.photo_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the clicked row when this runs, so the count
                // includes it; with maxNum 2, a third tick makes the count 3, and that tick is
                // undone here. Unticking never exceeds the limit.
                if (listView.getCheckedItemCount() > maxNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(AcodeImgLibActivity.this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.photo_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    // Positions never touched read as false, and an empty list is still returned
                    // when nothing is ticked.
                    if (checked.get(i)) {
                        picked.add(paths.get(i));
                    }
                }
                // Uses the helper's own result code, not RESULT_OK, and the helper checks that
                // code before reading the paths.
                setResult(AcodeImgLibHelper.RESULT_CODE, new Intent().putStringArrayListExtra(KEY_PATHS, picked));
                finish();
            }
        });
    }
}
