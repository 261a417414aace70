package com.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.model.ActivityManager;
import com.app.model.RuntimeData;
import com.app.model.form.Form;

/**
 * 所有页面的基类：页面间跳转时把参数表单放进 Intent（下一个页面用 getParam 取出），
 * 显示 Toast 和进度框，并把自己登记为当前页面，也登记到 ActivityManager（退出登录等时一起关掉）
 */
public class CoreActivity extends AppCompatActivity {
    public static final String PARAM = "param";
    private ProgressDialog progressDialog;

    public Form getParam() {
        return (Form) getIntent().getSerializableExtra(PARAM);
    }

    public void goTo(Class<? extends Activity> cls) {
        goTo(cls, null);
    }

    public void goTo(Class<? extends Activity> cls, Form form) {
        startActivity(intentFor(cls, form));
    }

    public void goToForResult(Class<? extends Activity> cls, int requestCode) {
        goToForResult(cls, null, requestCode);
    }

    public void goToForResult(Class<? extends Activity> cls, Form form, int requestCode) {
        startActivityForResult(intentFor(cls, form), requestCode);
    }

    private Intent intentFor(Class<? extends Activity> cls, Form form) {
        Intent intent = new Intent(this, cls);
        if (form != null) {
            intent.putExtra(PARAM, form);
        }
        return intent;
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    public void showProgress(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RuntimeData.getInstance().setCurrentActivity(this);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        if (RuntimeData.getInstance().getCurrentActivity() == this) {
            RuntimeData.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
