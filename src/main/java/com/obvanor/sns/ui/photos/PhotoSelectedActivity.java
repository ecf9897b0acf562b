/*
 * Shows the photos chosen for upload in a grid that ends with an "add" placeholder cell. Tapping
 * that cell opens a picker with the remaining quota, and photos it returns are inserted before the
 * placeholder. A click listener on each cell's delete button removes that photo by position.
 */
package com.obvanor.sns.ui.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

import java.util.List;

public class PhotoSelectedActivity extends SNavigationActivity {

    /**
     * Budget of grid cells, placeholder included, used to work out the picker limit.
     */
    private static final int MAXSIZE = 10;
    private PhotoSelectedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_photo_selected);

        registerHeadComponent();
        setHeadTitle("图片上传");

        registeComponent();
    }

    private void registeComponent(){
        UnScrollGridView grid = (UnScrollGridView) findViewById(R.id.grid_attach);
        grid.setOnItemClickListener(itemListener);
        adapter = new PhotoSelectedAdapter(this, grid, 9);
        adapter.setOnClickListener(listener);
        grid.setAdapter(adapter);

        // The placeholder must be in the list before any addItems call, because addItems inserts
        // in front of the last element.
        adapter.addItem(new PhotoBean());//添加默认
    }

    /**
     * 默认图片和多媒体图片监听事件
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last cell is the "add" placeholder. This opens the picker class in the bravobex
            // package.
            if (position == adapter.getCount()-1) {
                Intent intent = new Intent(PhotoSelectedActivity.this,
                        com.bravobex.studio.ui.photos.PhotoMultipleActivity.class);
                // getCount() includes the placeholder: with 3 photos it is 4, so the picker allows
                // 6; with none it allows 9.
                intent.putExtra("MAXSIZE", MAXSIZE-adapter.getCount());
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * 移除图片
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position the adapter stored on the delete button when it bound that
            // cell.
            int index = (int)v.getTag();
            adapter.remove(index);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                List<PhotoBean> images = (List<PhotoBean>) data.getSerializableExtra("images");
                adapter.addItems(images);
            }
        }
    }
}
