package com.app.activity;

import android.view.View;

/**
 * 编辑资料类页面的基类：能拍照、选图并裁剪（见 BaseCameraActivity），提交后可以收起标题栏右边的按钮
 */
public class CameraActivity extends BaseCameraActivity {

    /** 收起标题栏右边的按钮（文字或图标） */
    public void hiddenRight() {
        int[] ids = {com.app.core.R.id.txt_top_right, com.app.core.R.id.btn_top_right,
                com.app.core.R.id.iv_top_right, com.app.core.R.id.view_top_right};
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
