/*
 * Collects the parts of a post into fields as the user works: images copied into the cache
 * directory go into imagePaths, and the recorder and topic screens return their values through
 * onActivityResult. After each change, showVoice and showTopic redraw the matching views. publish
 * turns these fields into a FeedsB and is guarded by the publishing flag until FeedService calls
 * back. The image grid reads imagePaths directly through imageAdapter, so every change to that
 * list is followed by notifyDataSetChanged.
 */
package com.app.jokes.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.controller.DataCallback;
import com.app.jokes.feed.FeedConstants;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.protocol.model.FeedsImageInfo;
import com.app.model.protocol.GeneralOSSResultP;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.widget.NoScrollGridView;
import com.example.funnyjokeprojects.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发动态：文字、最多 9 张图（从相册选，点一张去掉它）、一段录音（RecorderActivity）、一个话题
 * （FeedsTopicActivity，从话题页进来时已选好）。发布交给 FeedService.publishFeed，成功后关掉页面
 * （列表收到刷新事件）
 */
public class WriteJokesActivity extends YWBaseActivity implements View.OnClickListener {
    /**
     * Cap enforced both before the picker opens and while picked images are added.
     */
    private static final int MAX_IMAGES = 9;

    private EditText contentEdit;
    private NoScrollGridView imageGrid;
    private View audioLayout;
    private TextView audioTimeText;
    private TextView topicText;

    /**
     * Local file paths, one per grid cell in grid order; both the adapter and publish read this
     * list.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private String voicePath;
    /**
     * Whole seconds as returned by the recorder screen; 0 when no voice is attached.
     */
    private int voiceDuration;
    private String topicId;
    private String topicName;
    /**
     * True from the moment a publish request is sent until its callback runs, so repeated taps on
     * the publish button send nothing.
     */
    private boolean publishing = false;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_writejokes);
        super.onCreateContent(savedInstanceState);
        setTitle("发动态");
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.edit_jokes_content);
        imageGrid = (NoScrollGridView) findViewById(R.id.grid_view);
        audioLayout = findViewById(R.id.layout_audio);
        audioTimeText = (TextView) findViewById(R.id.txt_audio_timer);
        topicText = (TextView) findViewById(R.id.txt_topic_name);
        imageGrid.setNumColumns(3);
        // imageAdapter is a field initializer, so it already exists when onCreateContent runs.
        imageGrid.setAdapter(imageAdapter);

        if (getParam() instanceof MessageForm) {
            MessageForm form = (MessageForm) getParam();
            // A preselected topic is taken only when both id and name are non-empty; otherwise the
            // topic placeholder stays.
            if (!TextUtils.isEmpty(form.getTopicId()) && !TextUtils.isEmpty(form.getTopicName())) {
                topicId = form.getTopicId();
                topicName = form.getTopicName();
            }
        }
        // First draw: the audio row is hidden because no voice is set yet, and the topic or its
        // placeholder is shown.
        showVoice();
        showTopic();
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.img_add_image).setOnClickListener(this);
        findViewById(R.id.img_add_voice).setOnClickListener(this);
        findViewById(R.id.img_add_topic).setOnClickListener(this);
        findViewById(R.id.img_remove).setOnClickListener(this);
        topicText.setOnClickListener(this);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any cell removes that image; the bounds check ignores a position outside
                // the list.
                if (position < imagePaths.size()) {
                    imagePaths.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_add_image) {
            pickImages();
        } else if (id == R.id.img_add_voice) {
            // The recorder and topic screens answer through onActivityResult, which recognises
            // them by result code rather than request code.
            goToForResult(RecorderActivity.class, FeedConstants.feedEditRequestCode);
        } else if (id == R.id.img_add_topic || id == R.id.txt_topic_name) {
            goToForResult(FeedsTopicActivity.class, FeedConstants.feedDetailRequestCode);
        } else if (id == R.id.img_remove) {
            // Only the reference is cleared; this method leaves the recorded file where it is.
            voicePath = null;
            voiceDuration = 0;
            showVoice();
        }
    }

    private void pickImages() {
        // Checked here so the picker does not open on a full grid; the result handler checks the
        // cap again because several images can come back at once.
        if (imagePaths.size() >= MAX_IMAGES) {
            showToast("最多选" + MAX_IMAGES + "张图片");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData; a picker that
        // ignores it returns a single Uri in getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, FeedConstants.feedImageRequestCode);
        } catch (ActivityNotFoundException e) {
            showToast("没有可以选图片的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no Intent comes back, for example from a cancelled screen, nothing changes.
        if (data == null) {
            return;
        }
        // The recorder and topic branches compare the result code with the request-code constants,
        // since those screens set them as their result. Both are tested before the image branch.
        if (resultCode == FeedConstants.feedEditRequestCode) {
            // 录音页的结果：文件和整秒的时长
            voicePath = data.getStringExtra(FeedConstants.voicePathKey);
            voiceDuration = data.getIntExtra(FeedConstants.voiceDurationKey, 0);
            showVoice();
        } else if (resultCode == FeedConstants.feedDetailRequestCode) {
            // 选话题页的结果
            topicId = data.getStringExtra(FeedConstants.topicIdKey);
            topicName = data.getStringExtra(FeedConstants.topicNameKey);
            showTopic();
        } else if (requestCode == FeedConstants.feedImageRequestCode && resultCode == RESULT_OK) {
            // Several picks arrive in ClipData, while a single pick may arrive only through
            // getData, so both are read.
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                // Stops at the cap: with 7 images already chosen and 5 picked, only the first 2
                // are copied.
                if (imagePaths.size() >= MAX_IMAGES) {
                    break;
                }
                String path = copyToCache(uri);
                // A failed copy is skipped and does not count toward the cap.
                if (path != null) {
                    imagePaths.add(path);
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    /** 选中的图片复制成本机文件（上传要文件路径），失败为 null */
    private String copyToCache(Uri uri) {
        // file: Uris already name a local path and are used as they are, with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "feed_images");
        dir.mkdirs();
        // Timestamp plus the current list size keeps names apart when several images of one batch
        // are copied within the same millisecond.
        File file = new File(dir, System.currentTimeMillis() + "_" + imagePaths.size() + ".jpg");
        byte[] buffer = new byte[8192];
        // try-with-resources closes both streams on every exit path, including the early null
        // return.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null; this is treated as a failed copy.
            if (in == null) {
                return null;
            }
            // read returns -1 at end of stream, so the > 0 test ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void showVoice() {
        // The audio row is visible only while a voice path is set; its time text is the duration
        // formatted by CommonUtils.
        if (!TextUtils.isEmpty(voicePath)) {
            audioLayout.setVisibility(View.VISIBLE);
            audioTimeText.setText(CommonUtils.formatDuration(voiceDuration));
        } else {
            audioLayout.setVisibility(View.GONE);
        }
    }

    private void showTopic() {
        // The topic name is wrapped in # marks, so a name abc shows as #abc#; with no name, the
        // placeholder is shown.
        topicText.setText(TextUtils.isEmpty(topicName) ? "#选择话题#" : "#" + topicName + "#");
    }

    private void publish() {
        if (publishing) {
            return;
        }
        // Text made only of whitespace counts as empty after trim.
        String content = contentEdit.getText().toString().trim();
        // At least one of text, an image or a voice is required; a topic alone is not enough.
        if (TextUtils.isEmpty(content) && imagePaths.isEmpty() && TextUtils.isEmpty(voicePath)) {
            showToast("写点什么再发布吧");
            return;
        }
        FeedsB feed = new FeedsB();
        feed.setContent(content);
        // Topic fields are set only when an id exists, and the name is sent alongside it.
        if (!TextUtils.isEmpty(topicId)) {
            feed.setFeed_topic_id(topicId);
            feed.setFeed_topic_name(topicName);
        }
        if (!TextUtils.isEmpty(voicePath)) {
            // The voice field gets the local recording path together with its duration in seconds.
            feed.setVoice_file_url(voicePath);
            feed.setDuration(voiceDuration);
        }
        List<FeedsImageInfo> images = new ArrayList<>();
        for (String path : imagePaths) {
            FeedsImageInfo image = new FeedsImageInfo();
            // Each image is sent by its local path in image_big_url.
            image.image_big_url = path;
            images.add(image);
        }
        feed.setFeed_images(images);
        // Type priority is voice, then image, then text: a voice with three images is sent as
        // voice.
        feed.setFile_type(!TextUtils.isEmpty(voicePath) ? "voice" : !images.isEmpty() ? "image" : "text");
        publishing = true;
        showProgress("发布中...");
        FeedService.getInstance().publishFeed(feed, new DataCallback<GeneralOSSResultP>() {
            @Override
            public void dataCallback(GeneralOSSResultP result) {
                // The flag and the progress are reset on any result, so a failed publish leaves
                // the page open for another try.
                publishing = false;
                hideProgress();
                // 失败的原因已由 FeedService 提示
                if (result != null && result.isErrorNone()) {
                    // On success the caller receives RESULT_OK before the page closes.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /** 选中的图片，每格正方形，点一张去掉它 */
    private final BaseAdapter imageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(WriteJokesActivity.this);
            // Cell side is a third of the screen width minus 40dp: on a 1080-pixel screen at
            // density 3 that is (1080 - 120) / 3 = 320.
            int size = (ScreenUtil.getScreenWidth(WriteJokesActivity.this) - (int) ScreenUtil.dpToPx(WriteJokesActivity.this, 40)) / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 按格子大小缩小解码（setImageURI 会整张解码）
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePaths.get(position), options);
            // Sample size is the shorter image side divided by the cell side: a 3000x4000 photo in
            // a 320 cell gives 9, which BitmapFactory rounds down to 8. The two max(1, …) guard
            // against zero: a tiny image or a failed bounds decode (size -1) still yields 1, and
            // the divisor is never 0.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
            options.inJustDecodeBounds = false;
            // decodeFile returns null on failure, which leaves the cell without an image.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
            return imageView;
        }
    };
}
