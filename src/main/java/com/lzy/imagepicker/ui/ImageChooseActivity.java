/*
 * Picks images from device folders and uploads them to the user's album through UserManager.
 * onCreate resets the shared ImagePicker, registers as its selection listener and sets the
 * selection limit from the album items passed in. It then starts ImageDataSource, whose
 * onImagesLoaded callback fills the grid and folder list. Grid taps lead to preview, crop or a
 * direct return. The OK button, preview results and camera captures all end in an upload or a 1004
 * result. The picker singleton holds the selection and current folder that every path here reads.
 */
package com.lzy.imagepicker.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.BaseAppContext;
import com.app.model.protocol.AlbumP;
import com.lzy.imagepicker.ImageDataSource;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.ScreenUtil;
import com.lzy.imagepicker.adapter.FolderAdapter;
import com.lzy.imagepicker.adapter.ImageGridAdapter;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Activity
 */
public class ImageChooseActivity extends ImageBaseActivity implements View.OnClickListener, ImageGridAdapter.ImageGridItemClickListener, ImageDataSource.ImageDataSourceCallback, ImagePicker.ImagePickerSelectionListener {

    /**
     * Shared through getInstance(), so its selection and folder state outlive this screen unless
     * cleared.
     */
    private ImagePicker imagePicker;

    private View topBar;
    private View footerBar;
    private GridView gridView;
    private ListPopupWindow folderPopup;
    private int screenWidth;
    private int screenHeight;

    private ImageGridAdapter imageGridAdapter;
    private FolderAdapter folderAdapter;

    private List<ImageFolder> folders;

    private Button okButton;
    private Button dirButton;
    private Button previewButton;
    /**
     * Album items from the launching Intent, never null after onCreate; they drive the limit and
     * count checks and go to the preview as "extra_image_stort".
     */
    private ArrayList<ImageItem> imageItems;
    /**
     * Rebuilt from the picker's selection on each OK tap before upload.
     */
    private List<String> selectedPaths;
    /**
     * Set only when the preview returns result 1005, and forwarded to each preview launch.
     */
    private boolean isOrigin = false;  //是否选中原图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_activity_image_grid);

        imagePicker = ImagePicker.getInstance();
        // The picker is shared, so it is cleared before this screen uses it; the listener added
        // next must be removed in onDestroy or the singleton keeps a reference to this activity.
        imagePicker.clear();
        selectedPaths = new ArrayList<>();
        imagePicker.addOnImageSelectedListener(this);

        // Kept for sizing the folder popup, which is built only on the first folder tap.
        DisplayMetrics dm = ScreenUtil.getScreenPix(this);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        findViewById(R.id.btn_back).setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        dirButton = (Button) findViewById(R.id.btn_dir);
        dirButton.setOnClickListener(this);
        previewButton = (Button) findViewById(R.id.btn_preview);
        previewButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);

        topBar = findViewById(R.id.top_bar);//返回,完成
        footerBar = findViewById(R.id.footer_bar);//相册 预览

        //初始化控件
        if (imagePicker.isMultiMode()) {
            okButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }

        // The extra is read only when getParam() is non-null; otherwise the empty list below keeps
        // the later size() checks working.
        if (getParam()!=null){
            imageItems = (ArrayList<ImageItem> )getIntent().getSerializableExtra("extra_image_items");
        }
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }

        // With 20 album items the limit is 27-20=7, with 27 it is 0, and below 18 items it is a
        // flat 9.
        if (imageItems.size()>=18){
            imagePicker.setSelectLimit(27-imageItems.size());
        }else{
            imagePicker.setSelectLimit(9);
        }

        // The adapter starts without folder images; onImagesLoaded supplies them and attaches it
        // to the grid.
        imageGridAdapter = new ImageGridAdapter(this, null, gridView, imageItems);
        folderAdapter = new FolderAdapter(this, null);

        // Sets button texts and enabled states for an empty selection before any tap.
        onImageSelected(0, null, false);
        // Loads folders in the background and reports back through onImagesLoaded on this
        // activity.
        new ImageDataSource(this, null, this);
    }

    @Override
    protected void onDestroy() {
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // An empty selection just closes the screen without uploading.
            if(imagePicker.getSelectedImages().size()<=0){
                finish();
            }else{
                // More than 27 album items blocks the upload with the limit message.
                if(imageItems.size()>27){
                    showToast(getString(R.string.ip_txt_max_limit));
                }else{
                    // Starts the request state that requestDataFinish ends inside the callback.
                    startRequestData();
                    selectedPaths.clear();
                    // Copies each selected item's path, in selection order.
                    for(int i=0;i<imagePicker.getSelectedImages().size();i++){
                        selectedPaths.add(((ImageItem) imagePicker.getSelectedImages().get(i)).getPath());
                    }
                    // Error code 0 shows the server's reason text and returns the selection with
                    // result 1004. Another code shows the reason and keeps the screen open, and a
                    // null reply shows a generic error.
                    UserManager.getInstance().uploadAlbumImages(selectedPaths,new DataCallback() {
                        @Override
                        public void dataCallback(Object object) {
                            onAlbumResult((AlbumP)object);
                        }
                        public void onAlbumResult(AlbumP p){
                            requestDataFinish();
                            if(p!=null){
                                if(p.getError_code()==0){
                                    showToast(p.getError_reason());
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                                    setResult(1004, intent);
                                    // When this flag is set, finish waits 250 ms; otherwise it
                                    // runs at once.
                                    if(BaseAppContext.X86){
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        },250);
                                    }else{
                                        finish();
                                    }

                                }else{
                                    showToast(p.getError_reason());
                                }
                            }else{
                                showToast("请求错误！！！");
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.btn_dir) {
            // The button does nothing until folders have loaded; the popup is built on the first
            // tap and reused after that.
            if (folders != null) {
                if (folderPopup == null) showFolderPopup(screenWidth, screenHeight);
                // Dimming happens before the show/dismiss choice; if the popup was showing, its
                // dismiss listener puts alpha back to 1.0.
                setBackgroundAlpha(0.3f);
                folderAdapter.refreshData(folders);
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    int index = folderAdapter.getSelectIndex();
                    // Keeps one row above the chosen folder in view: index 3 scrolls to 2, and
                    // index 0 stays 0.
                    index = index == 0 ? index : index - 1;
                    folderPopup.getListView().setSelection(index);
                }
            }
        } else if (id == R.id.btn_preview) {
            // Previews the grid's current images from the first one, with request code 1003.
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("selected_image_position", 0);
            intent.putExtra("extra_image_items", imageGridAdapter.getImages());
            intent.putExtra("isOrigin",isOrigin);
            startActivityForResult(intent, 1003);
        } else if(id==R.id.btn_back){
            finish();
        }
    }

    /**
     * 创建弹出的ListView
     */
    private void showFolderPopup(final int width, int height) {
        folderPopup = new ListPopupWindow(this);
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(width);
        folderPopup.setWidth(width);

        // The popup is as tall as its rows but at most 5/8 of the screen: 4 rows of 150 px give
        // 600, and a 1920 px screen caps it at 1200.
        int realHeight = folderAdapter.getItemHeight() * folderAdapter.getCount();
        int maxHeight = height * 5 / 8;
        folderPopup.setHeight(realHeight > maxHeight ? maxHeight : realHeight);

        folderPopup.setAnchorView(footerBar);
        // A modal popup takes focus, so outside touches dismiss it and trigger the alpha reset.
        folderPopup.setModal(true);
        folderPopup.setAnimationStyle(R.style.popupwindow_anim_style);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });

        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker's current folder position is what onItemClick2 later reads through
                // getCurrentImageFolderItems, so it must match the grid loaded below.
                folderAdapter.setSelectIndex(position);
                imagePicker.setCurrentImageFolderPosition(position);
                folderPopup.dismiss();

                ImageFolder folder = (ImageFolder) parent.getAdapter().getItem(position);
                if (null != folder) {
                    imageGridAdapter.refreshData(folder.images);
                    dirButton.setText(folder.name);
                }
                gridView.smoothScrollToPosition(0);//滑动到顶部
            }
        });
    }

    /**
     * 设置选择相册页面Alpha变化
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Only the grid and top bar fade; the footer stays opaque because the popup is anchored to
        // it.
        gridView.setAlpha(bgAlpha);
        topBar.setAlpha(bgAlpha);
        footerBar.setAlpha(1.0f);
    }

    @Override
    public void onImagesLoaded(final List<ImageFolder> folders) {//图片数据加载完成的回调
        // Stored here for the folder button and in the picker for getCurrentImageFolderItems.
        this.folders = folders;
        imagePicker.setImageFolders(folders);
        // No folders gives the adapter null; otherwise the first folder is shown by default.
        if(folders.size()==0){
            imageGridAdapter.refreshData((ArrayList<ImageItem>)null);
        }else {
            imageGridAdapter.refreshData(folders.get(0).images);
        }
        imageGridAdapter.setOnImageItemClickListener(this);
        // The grid gets its adapter only here, so it stays empty until loading finishes.
        gridView.setAdapter(imageGridAdapter);
        folderAdapter.refreshData(folders);
    }

    @Override
    public void onItemClick2(View view, ImageItem item, int position) {
        // The camera tile takes grid slot 0, so tapping slot 5 means folder image 4.
        if(imagePicker.isShowCamera()){
            position=position-1;
        }
        // Multi mode opens the preview with the folder's images and the album list. Single mode
        // selects just the tapped item, then crops it (1002) or returns it at once with 1004.
        if (imagePicker.isMultiMode()) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_image_items", imagePicker.getCurrentImageFolderItems());
            intent.putExtra("extra_image_stort", imageItems);
            intent.putExtra("isOrigin",isOrigin);
            startActivityForResult(intent, 1003);  //如果是多选，点击图片进入预览界面
        } else {
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(position, (ImageItem) imagePicker.getCurrentImageFolderItems().get(position), true);
            if (imagePicker.isCrop()) {  //是否需要裁剪
                Intent intent = new Intent(this, ImageCropActivity.class);
                startActivityForResult(intent, 1002);  //单选需要裁剪，进入裁剪界面
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                setResult(1004, intent);   //单选不需要裁剪，返回数据
                finish();
            }
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // A non-zero count puts the count and the limit into the OK label and enables both
        // buttons; zero resets the label and disables them.
        if (imageGridAdapter.getSelectImageCount() > 0) {
            okButton.setText(getString(R.string.ip_select_complete, imageGridAdapter.getSelectImageCount(), imagePicker.getSelectLimit()));
            okButton.setEnabled(true);
            previewButton.setEnabled(true);
        } else {
            okButton.setText(getString(R.string.ip_complete));
            okButton.setEnabled(false);
            previewButton.setEnabled(false);
        }
        previewButton.setText(getResources().getString(R.string.ip_preview_count, imageGridAdapter.getSelectImageCount()));
        // Redraws the grid so each cell's check state matches the new selection.
        imageGridAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera branch below expects null data; every other result carries an Intent.
        if (data != null) {
            // Result 1005 from the preview only updates the original-image flag and uploads
            // nothing.
            if (resultCode == 1005 ) {  //预览页返回的原图选项
                isOrigin = data.getBooleanExtra("isOrigin",false);
            } else {
                if(data.getSerializableExtra("extra_result_items")!=null){    //当前页面上传
                    // Exactly 27 album items ends the screen without uploading.
                    if(imageItems.size()==27){
                        showToast("相片最多上传27张！");
                        finish();
                    }else{
                        startRequestData();
                        // This local shadows the album-list field; it holds the returned
                        // selection, and only its first path is uploaded.
                        ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        List<String> strings = new ArrayList<>();
                        strings.add(imageItems.get(0).getPath());
                        UserManager.getInstance().uploadAlbumImages(strings,new DataCallback() {
                            @Override
                            public void dataCallback(Object object) {
                                onAlbumResult((AlbumP)object);
                            }
                            public void onAlbumResult(AlbumP p){
                                if (p!=null){
                                    if (p.getError_code()==0) {
                                        requestDataFinish();
                                        showToast("上传照片成功");
                                        setResult(1004);
                                        finish();

                                    }else{
                                        showToast("上传照片失败");
                                    }
                                }
                                // Runs whatever the outcome, including a null reply; success also
                                // sets result 1004 without data.
                                requestDataFinish();
                            }
                        });
                    }
                }

            }
        } else { //从相机发出
            // A successful camera capture for request 1001 is added to the gallery and becomes the
            // sole selection. Like a single-mode grid tap, it then goes to crop or returns at
            // once.
            if (resultCode == RESULT_OK && requestCode == 1001) {
                ImagePicker.galleryAddPic(ImageChooseActivity.this, imagePicker.getTakeImageFile());
                ImageItem item = new ImageItem();
                item.path = imagePicker.getTakeImageFile().getAbsolutePath();
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(0, item, true);
                if (imagePicker.isCrop()) { //是否需要裁剪
                    Intent intent = new Intent(ImageChooseActivity.this, ImageCropActivity.class);
                    startActivityForResult(intent, 1002);   //裁剪拍照的照片，需要裁剪
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                    setResult(1004, intent);   //单选不需要裁剪，返回数据
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode,grantResults);
    }


    /**
     * 处理权限申请的结果，用户同意或者不同意
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Request code 1 launches the camera with 1001, whose result returns to the null-data
        // branch above. A denial shows a message and closes, and an empty grantResults array does
        // nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.takePicture(this, 1001);//调取相机
            }else {
                showToast("请在应用管理中打开“相机”访问权限！");
                finish();
            }
        }
    }

}
