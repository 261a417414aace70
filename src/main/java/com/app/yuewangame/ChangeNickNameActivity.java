/*
 * Lets the user edit a nickname passed in as an InfoForm and hands the edited name back to the
 * caller as a result. The starting name fills the text box. A length filter counts CJK ideographs
 * double, and a text watcher enables the save button only while the trimmed text is non-empty.
 * Saving puts a new InfoForm under the "data" extra with RESULT_OK and finishes. The toolbar back
 * icon and the hardware back key both go through handleBack, which finishes at once only when the
 * name is unchanged and otherwise asks through a reusable discard dialog.
 */
package com.app.yuewangame;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.form.InfoForm;
import com.app.util.ScreenUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeNickNameActivity extends YWBaseActivity {

    Button saveButton;
    EditText nicknameEdit;

    /**
     * Name taken from the caller's InfoForm. It stays empty when no param is given, and then
     * handleBack always shows the dialog.
     */
    private String originalName = "";

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(com.yougeng.main.R.layout.activity_change_nickname);
        super.onCreateContent(savedInstanceState);
        setTitle("昵称");
        saveButton = (Button) findViewById(com.yougeng.main.R.id.btn_nickname_sava);
        nicknameEdit = (EditText) findViewById(com.yougeng.main.R.id.edt_nickname);
        if(getParam() != null) {
            originalName = ((InfoForm) getParam()).getName();
            // This runs before initListeners, so the starting text skips the 20-unit filter and
            // does not fire the watcher that styles the save button.
            nicknameEdit.setText(originalName);
        }

        setLeftPic(com.app.hx.R.drawable.img_black_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        initListeners();
    }

    /**
     * Compares the text with every space removed, not only trimmed, to the original name. For
     * example, an original of "ab" and typed text of " a b " count as unchanged, and the activity
     * closes without a result.
     */
    void handleBack() {
        String newNickname = nicknameEdit.getText().toString().trim().replaceAll(" ", "");
        if (!TextUtils.isEmpty(originalName) && originalName.equals(newNickname)) {
            finish();
        } else {
            showDiscardDialog();
        }
    }

    /**
     * The saved name is normalized the same way as in handleBack, so inner spaces are dropped; the
     * caller reads it from the "data" extra.
     */
    public void saveNickname() {
        Intent intent = new Intent();
        InfoForm detailsUInfo = new InfoForm();
        detailsUInfo.setName(nicknameEdit.getText().toString().trim().replaceAll(" ", ""));
        intent.putExtra("data", detailsUInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });

        // Replaces any filters set on the box by the layout with the single weighted-length
        // filter.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new ChineseLengthFilter(20);
        nicknameEdit.setFilters(filterArray);

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 操作之前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //操作之中
            }

            @Override
            public void afterTextChanged(Editable s) {
                //操作之后
                String newNickname = nicknameEdit.getText().toString().trim();
                // Only trimmed here, so text made only of spaces counts as empty and disables
                // saving. setClickable(false) comes after the earlier setOnClickListener, which
                // had made the button clickable.
                if (newNickname.length() > 0) {
                    saveButton.setClickable(true);
                    saveButton.setBackgroundResource(com.yougeng.main.R.drawable.selector_perfect_btn);
                } else {
                    saveButton.setClickable(false);
                    saveButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_loginregister_btn);
                }
            }
        });

    }

    /* 弹出dialog提醒Exit */
    Dialog dialog;
    View dialogView;

    /**
     * The dialog and its view are built once and reused, while texts and listeners are set again
     * on each call. The local saveButton is the dialog's confirm button and hides the activity
     * field inside this method.
     */
    public void showDiscardDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, com.app.hx.R.style.custom_dialog2);
        }
        if(dialogView == null)
            dialogView = LayoutInflater.from(this).inflate(com.yougeng.main.R.layout.pop_details_delete, null, false);
        dialog.setContentView(dialogView);
        Button cancleButton = (Button) dialogView.findViewById(com.yougeng.main.R.id.btn_pop_cancel);
        Button saveButton = (Button) dialogView.findViewById(com.yougeng.main.R.id.btn_pop_define);

        TextView title = (TextView) dialogView.findViewById(com.yougeng.main.R.id.txt_center_content);
        title.setText("你已修改昵称，是否放弃修改？");
        saveButton.setText("放弃");

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Confirming discards the edit: the activity finishes without calling setResult.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                finish();
            }
        });

        dialog.setCancelable(true);
        dialog.show();

        // Window attributes are changed after show() to center the dialog at 80% of screen width;
        // for example, a 1080-pixel-wide screen gives 864.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /* 屏蔽返回键 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to handleBack and is not passed to the superclass, so leaving depends
        // on handleBack's check or the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Limits input by a weighted length in which each character in U+4E00 to U+9FA5 counts two and
     * every other character counts one.
     */
    private class ChineseLengthFilter implements InputFilter {
        int maxLength;
        String chineseRegex = "[\\u4e00-\\u9fa5]";

        public ChineseLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
            String sourceString = source.subSequence(start, end).toString();
            String destString = dest.toString();
            //获取新字符串
            String newString = destString.substring(0, dStart) + sourceString + destString.substring(dEnd);
            // Builds the text as it would be after the edit and weighs it as its length plus its
            // number of ideographs. For example, "ab中文" weighs 4 + 2 = 6, so with a limit of 20 at
            // most ten ideographs fit.
            int charLength = newString.length() + countWeightedLength(newString);

            // Over the limit the whole insertion is rejected, not cut short: returning an empty
            // string leaves dest unchanged, and a toast is shown on each attempt.
            if (charLength > maxLength) {
                showToast("输入字数超过限制！");
                return "";
            } else {
                return source;
            }
        }

        /**
         * 统计加权长度
         */
        private int countWeightedLength(String chineseStr) {
            int weightedLength = 0;
            Pattern p = Pattern.compile(chineseRegex);
            Matcher m = p.matcher(chineseStr);
            while (m.find()) {
                // The pattern has no capture groups, so groupCount() is 0 and the inner loop adds
                // exactly 1 for each matched character.
                for (int i = 0; i <= m.groupCount(); i++) {
                    weightedLength++;
                }
            }
            return weightedLength;
        }
    }
}
