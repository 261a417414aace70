/*
 * Search screen that finds the search button, the input box, the clear icon and the room list.
 * Tapping search trims the input and rejects blank text with a toast.
 */
package com.app.jokes.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.example.funnyjokeprojects.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 单个节目搜索的Activity
 */
public class SearchOnceActivity extends YWBaseActivity {
    private TextView searchText;
    private EditText searchEdit;
    private ImageView deleteImage;
    private XRecyclerView roomList;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchonce);
        super.onCreateContent(savedInstanceState);
        searchText=(TextView)findViewById(R.id.txt_search);
        searchEdit=(EditText)findViewById(R.id.edit_search_content);
        deleteImage=(ImageView)findViewById(R.id.img_delete_search);
        // Typed as XRecyclerView; the layout must declare prl_view_room as that class, or the cast
        // throws.
        roomList=(XRecyclerView)findViewById(R.id.prl_view_room);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input made only of spaces count as empty.
                String key=searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(key)){
                    showToast("搜索内容不能为空!");
                    return;
                }

            }
        });
    }
    /**
     * Public so that other code holding this activity can close it.
     */
    public void backFinish(){
        finish();
    }
}
