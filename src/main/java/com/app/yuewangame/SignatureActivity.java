/*
 * Edits the user's personal signature, starting from the InfoForm monologue passed as the param. A
 * counter shows the current length out of 250, and a save returns a new InfoForm under the extra
 * "data" with RESULT_OK. Saving is reached from the title-bar right text and from the save button,
 * and both require non-blank text. Leaving through the back arrow or the back key compares the
 * text with the starting value and opens a discard dialog if it changed. Views are bound in
 * onCreate after super.onCreate, and that step needs the layout and originalSignature already set.
 */
package com.app.yuewangame;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.app.model.ActivityManager;
import com.app.util.ScreenUtil;

public class SignatureActivity extends YWBaseActivity implements View.OnClickListener {
    EditText signatureEdit;
    TextView countText;
    Button saveButton;
    Dialog discardDialog;
    View discardView;
    /**
     * Baseline for change detection; it stays "" when no param was passed.
     */
    private String originalSignature = "";
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(com.yougeng.main.R.layout.activity_signature);
        super.onCreateContent(savedInstanceState);
        // Registers this screen with the ActivityManager singleton.
        ActivityManager.getInstance().addActivity(this);

        if(getParam() != null)
            originalSignature = ((InfoForm)getParam()).getMonologue();

        setTitle("个性签名");
        setLeftPic(com.yougeng.main.R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact, with no trim, so adding even a trailing space counts as
                // a change.
                if(!originalSignature.equals(signatureEdit.getText().toString())){
                    showDiscardDialog();
                }else{
                    finish();
                }
            }
        });

        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is rejected with a toast instead of being saved.
                if(signatureEdit.getText().toString().trim().length() > 0){
                    saveSignature();
                }else{
                    showToast("请填写签名");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    public void saveSignature(){
        Intent intent = new Intent();
        InfoForm data=new InfoForm();
        // Trims the text and then removes every space character, but not tabs or other whitespace;
        // for example " a b c " is saved as "abc".
        data.setMonologue(signatureEdit.getText().toString().trim().replaceAll(" ",""));
        intent.putExtra("data",data);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void initViews() {
        signatureEdit = (EditText) findViewById(com.yougeng.main.R.id.edt_signature);
        countText = (TextView) findViewById(com.yougeng.main.R.id.tv_signature_num);
        saveButton = (Button) findViewById(com.yougeng.main.R.id.btn_signature_sava);

        // With an empty original the counter keeps its layout text until the first edit.
        if(!TextUtils.isEmpty(originalSignature)){
            signatureEdit.setText(originalSignature);
            int len = originalSignature.length();
            countText.setText(len+"/250");
            // Puts the cursor after the prefilled text.
            signatureEdit.setSelection(len);
        }
    }

    private void initListeners() {
        saveButton.setOnClickListener(this);
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the full text, spaces included; for example "ab c" shows "4/250".
                int length = signatureEdit.getText().toString().length();
                countText.setText(length + "/250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
       int id = v.getId();
        if (id == com.yougeng.main.R.id.btn_signature_sava) {
                if(signatureEdit.getText().toString().trim().length() > 0){
                    saveSignature();
                }else{
                    showToast("请填写签名");
                }
        }
    }

    public void showDiscardDialog(){
        // The dialog and its view are built once and reused. The button listeners are rebound on
        // every call.
        if(discardDialog == null){
            discardDialog = new Dialog(this,com.app.hx.R.style.custom_dialog2);
        }

        if(discardView == null){
            discardView = LayoutInflater.from(this).inflate(com.yougeng.main.R.layout.pop_details_delete, null, false);
        }

        discardDialog.setContentView(discardView);

        Button cancelBtn = (Button) discardView.findViewById(com.yougeng.main.R.id.btn_pop_cancel);
        Button confirmBtn = (Button) discardView.findViewById(com.yougeng.main.R.id.btn_pop_define);

        TextView content = (TextView) discardView.findViewById(com.yougeng.main.R.id.txt_center_content);
        // The message asks whether to discard the signature changes; confirm is relabeled "放弃".
        content.setText("你已修改我的签名，是否放弃修改？");
        confirmBtn.setText("放弃");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiscardDialog();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before finishing, so the dialog is not left attached to a finishing
                // activity.
                dismissDiscardDialog();
                finish();
            }
        });
        discardDialog.setCancelable(true);
        discardDialog.show();
        WindowManager.LayoutParams params = discardDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width, set after show() when the window is in use.
        params.width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        discardDialog.getWindow().setAttributes(params);
    }

    public void dismissDiscardDialog(){
        if(discardDialog != null){
            discardDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes through the same change check as the back arrow, and
        // super.onKeyDown is not called for it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!originalSignature.equals(signatureEdit.getText().toString())){
                showDiscardDialog();
            }else{
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
