/*
 * Shows a dialog for entering one text value, with a title, a text field, a close control, and a
 * commit control that is enabled only while the field is non-empty. The constructor is private and
 * runs inside Builder, which sets the title, caps the input length and wires the commit handler
 * directly on the dialog's views. The dialog watches its own field to toggle commit and handles
 * the close click itself. Confirming passes the text to the listener and leaves the dialog open.
 */
package com.app.yuewangame.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hx.R;
import com.app.utils.CommonUtils;

public class DialogTalentUpdate extends Dialog implements TextWatcher, View.OnClickListener {

    private TextView promptView;
    private EditText contentEdit;
    private View commitView;

    /**
     * The layout must be set before initViews, which looks up views in it.
     */
    private DialogTalentUpdate(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(com.yougeng.main.R.layout.dialog_update_talent);
        initViews();
    }

    private void initViews() {
        promptView = (TextView) findViewById(R.id.tv_prompt);
        View delView = findViewById(R.id.v_del);
        contentEdit = (EditText) findViewById(com.yougeng.main.R.id.et_description);
        commitView = findViewById(com.yougeng.main.R.id.v_commit);
        contentEdit.addTextChangedListener(this);
        delView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
        // The enabled state follows emptiness on every edit; for example, clearing the field
        // disables commit.
        if (s.length() > 0) {
            commitView.setEnabled(true);
        } else {
            commitView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public static class Builder {

        DialogTalentUpdate dialog;

        public Builder(Context context) {
            dialog = new DialogTalentUpdate(context);
        }


        public Builder setTitle(String title) {
            if (!CommonUtils.isNull(dialog)) {
                dialog.promptView.setText(title);
            }
            return this;
        }

        /**
         * setFilters replaces the field's whole filter array, leaving a single length filter. For
         * example, a length of 10 blocks typing an eleventh character, and calling this again
         * overwrites the previous limit.
         */
        public Builder setMaxLength(int length) {
            if (!CommonUtils.isNull(dialog)) {
                InputFilter[] filters = {new InputFilter.LengthFilter(length)};
                dialog.contentEdit.setFilters(filters);
            }
            return this;
        }


        public Builder setOnConfirmListener(final OnUpdateConfirmListener listener) {
            if (!CommonUtils.isNull(dialog)) {
                dialog.commitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read at click time, so the listener receives whatever is in
                        // the field when commit is tapped.
                        String content = dialog.contentEdit.getText().toString();
                        listener.onConfirm(CommonUtils.isEmpty(content) ? "" : content);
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

    public interface OnUpdateConfirmListener {
        void onConfirm(String description);
    }
}
