/*
 * Shows a dialog with a title, a text field, a live character counter, and a commit control that
 * is enabled only while the field holds text. The constructor is private and is called only by
 * Builder, whose setters write straight into the dialog's views. The dialog is its own TextWatcher
 * and its own click handler for the close control. The commit handler is installed only by
 * setOnConfirmListener; it hands the text to the caller's listener and leaves the dialog open.
 */
package com.app.yuewangame.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hx.R;
import com.app.utils.CommonUtils;

public class DialogTalentDescription extends Dialog implements TextWatcher, View.OnClickListener {

    private TextView promptView;
    private EditText descriptionEdit;
    private View commitView;
    private TextView restCountView;

    /**
     * initViews looks up views in the layout, so it must run after setContentView.
     */
    private DialogTalentDescription(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(com.yougeng.main.R.layout.dialog_description_talent);
        initViews();
    }

    private void initViews() {
        promptView = (TextView) findViewById(R.id.tv_prompt);
        View delView = findViewById(R.id.v_del);
        descriptionEdit = (EditText) findViewById(com.yougeng.main.R.id.et_description);
        commitView = findViewById(com.yougeng.main.R.id.v_commit);
        restCountView = (TextView) findViewById(com.yougeng.main.R.id.tv_rest_count);
        descriptionEdit.addTextChangedListener(this);
        delView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The close control only dismisses the dialog; nothing here clears the typed text.
            case R.id.v_del: {
                dismiss();
            }
            break;

            default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit re-evaluates this, so deleting the last character disables commit again.
        if (s.length() > 0) {
            commitView.setEnabled(true);
        } else {
            commitView.setEnabled(false);
        }
        // The counter shows the current length against 18; for example, five characters read 5/18.
        restCountView.setText(s.length() + "/18");
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public static class Builder {

        /**
         * The dialog is created in the Builder constructor, so every setter can write to its views
         * before show is called.
         */
        DialogTalentDescription dialog;

        public Builder(Context context) {
            dialog = new DialogTalentDescription(context);
        }

        public Builder setHint(String hint) {
            if (!CommonUtils.isNull(dialog)) {
                dialog.descriptionEdit.setHint(hint);
            }
            return this;
        }


        public Builder setTitle(String title) {
            if (!CommonUtils.isNull(dialog)) {
                dialog.promptView.setText(title);
            }
            return this;
        }


        /**
         * Each call replaces the previous commit handler.
         */
        public Builder setOnConfirmListener(final OnDescriptionConfirmListener listener) {
            if (!CommonUtils.isNull(dialog)) {
                dialog.commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String description = dialog.descriptionEdit.getText().toString();
                        // The text is read when commit is tapped. The dialog stays open until
                        // dismiss is called.
                        listener.onConfirm(CommonUtils.isEmpty(description) ? "" : description);
                    }
                });
            }
            return this;
        }


        public void dismiss() {
            if (!CommonUtils.isNull(dialog)) {
                dialog.dismiss();
            }
        }

        public void show() {
            if (!CommonUtils.isNull(dialog)) {
                dialog.show();
            }
        }
    }

    public interface OnDescriptionConfirmListener {
        void onConfirm(String description);
    }
}
