/*
 * Collects a new user's avatar, nickname, sex and province-city, checks that each is set, then
 * hands the filled UserDetailP to the presenter to save. On create it calls
 * ActivityManager.finishAllActivity and reads an optional UserForm parameter. Only when that
 * parameter is present does it ask the presenter for the current profile, which showUserDetail
 * uses to prefill the screen. The avatar, sex and city controls all write into the one shared
 * userDetail object, and the submit button reads it back and checks the items in a fixed order.
 * After a successful update a preference flag is stored, and the user goes to either the
 * recommendations screen or the home screen, depending on the flag the presenter passes.
 */
package com.app.yuewangame;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.CameraActivity;
import com.app.activity.CropActivity;
import com.app.controller.DataCallback;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.ActivityManager;
import com.app.model.PubInfoConst;
import com.app.model.protocol.UserDetailP;
import com.app.util.SharedPrefs;
import com.app.widget.CircleImageView;
import com.app.yuewangame.iview.PerfectCustomerView;
import com.app.yuewangame.presenter.PerfectCustomerPresenter;
import com.bigkoo.pickerview.OptionsPickerView;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PerfectCustomerActivity extends CameraActivity implements View.OnClickListener,
        PerfectCustomerView{
    TextView photoText;
    CircleImageView avatarView;
    EditText nameEdit;
    TextView womanText;
    TextView manText;
    TextView cityText;
    Button submitButton;
    PerfectCustomerPresenter presenter;
    /**
     * Starts empty and is the object sent on submit. Photo, sex and city picks write into it, and
     * showUserDetail copies only some server fields into it.
     */
    UserDetailP userDetail;
    UserForm userForm;
    /**
     * Stays null until selectSex runs, and submit treats null as "sex not chosen". The numeric
     * value the server gets is stored separately in userDetail.
     */
    String sex = null;
    ImageLoader imageLoader;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_perfect_cistomer);
        super.onCreateContent(savedInstanceState);

        ActivityManager.getInstance().finishAllActivity();
        MobclickAgent.onEvent(this, "updateinfo");
        // Can be null. In that case loadData requests nothing, and every field starts blank.
        userForm = (UserForm) getParam();
        userDetail = new UserDetailP();
        initViews();
        loadData();
    }

    private void loadData() {
        if (userForm != null) {
            // The presenter field is assigned only in getPresenter, so by this point it must
            // already have been created through that method.
            presenter.getUserDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the same "updateinfo" event that onCreateContent logs, so one visit records it
        // twice.
        MobclickAgent.onEvent(this, "updateinfo");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        InputMethodManager iManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Activity.onTouchEvent only receives touches that no child view consumed, so this hides
        // the keyboard on a tap on empty space. It reacts to ACTION_DOWN only, not to each move
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                //点击空格位置 隐藏软键盘
                iManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }

        return super.onTouchEvent(event);
    }

    private void initViews() {
        setTitle("个人资料");
        // The default round avatar from another resource package is the loader's placeholder
        // image.
        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        avatarView = (CircleImageView) findViewById(R.id.img_perfect_photo);
        nameEdit = (EditText) findViewById(R.id.edt_perfect_name);
        womanText = (TextView) findViewById(R.id.txt_perfect_woman);
        manText = (TextView) findViewById(R.id.txt_perfect_man);
        cityText = (TextView) findViewById(R.id.txt_perfect_city);
        submitButton = (Button) findViewById(R.id.btn_perfect_success);
        photoText = (TextView) findViewById(R.id.txt_perfect_photo);
        avatarView.setOnClickListener(this);
        cityText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        manText.setOnClickListener(this);
        womanText.setOnClickListener(this);
    }

    /**
     * A flag of 0, unlike HIDE_NOT_ALWAYS, hides the keyboard even if it was opened explicitly.
     */
    public static void hideKeyboard(EditText editText, Context mContext){

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    public void showCityPicker(){
        hideKeyboard(nameEdit, this);
        // PROVINCES and CITYS must line up by index, because the selected province index is also
        // used to pick the city row.
        final List<String> provinces = Arrays.asList(PubInfoConst.PROVINCES);
        final List<List<String>> cities = new ArrayList<List<String>>();
        for (int i = 0; i < PubInfoConst.CITYS.length; i++) {
            cities.add(Arrays.asList(PubInfoConst.CITYS[i]));
        }
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                cityText.setText(provinces.get(options1) + "-" + cities.get(options1).get(option2));
                userDetail.setProvince_name(provinces.get(options1));
                userDetail.setCity_name(cities.get(options1).get(option2));
            }
        })
                .setCancelColor(0xfff5f5f5)
                .setTitleText("请选择地区")
                .setSubmitColor(Color.parseColor("#FFFF3D80"))
                .build();
        //省、市两级联动
        pvOptions.setPicker(provinces, cities);
        pvOptions.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_perfect_photo://头像
                hideKeyboard(nameEdit, this);
                DataCallback dataCallback = new DataCallback() {

                    @Override
                    public void dataCallback(Object obj) {
                        // The callback delivers the picked image's path as a String. A null path
                        // leaves the current avatar unchanged.
                        String path = (String) obj;
                        onPhotoSelected(path);
                    }

                    public void onPhotoSelected(String path) {
                        if (path != null) {
                            Uri uri = Uri.parse(path);
                            avatarView.setImageURI(uri);
                            // Submit only checks that avatar_file is non-empty, so a local path
                            // here and a server URL from showUserDetail both count as an avatar.
                            userDetail.setAvatar_file(path);
                            photoText.setVisibility(View.GONE);
                        }
                    }
                };
                takePicture(dataCallback, CropActivity.class, 0);
                break;
            case R.id.txt_perfect_man://男
                selectSex(1);
                break;
            case R.id.txt_perfect_woman://女
                selectSex(0);
                break;
            case R.id.txt_perfect_city://所在地
                showCityPicker();
                break;
            case R.id.btn_perfect_success://提交
                // Trims the ends and then removes every inner ASCII space, so " a b " becomes
                // "ab". Tabs inside the text are kept.
                String nameString = nameEdit.getText().toString().trim().replaceAll(" ", "");
                if (!TextUtils.isEmpty(nameString)) {
                    userDetail.setNickname(nameString);
                } else {
                    userDetail.setNickname("");
                }
                // The checks run in this order: avatar, nickname, sex, city. Only the first
                // failing check shows a toast, and no request is sent unless all four pass.
                if (TextUtils.isEmpty(userDetail.getAvatar_file())) {
                    showToast("请上传图像！");
                } else if (userDetail.getNickname().length()
                        <= 0) {
                    // The nickname is always empty here, so the appended text adds nothing to the
                    // toast.
                    showToast("请填写昵称！" + userDetail.getNickname());
                } else if (sex == null) {
                    showToast("选择性别！");
                } else if (TextUtils.isEmpty(cityText.getText().toString())) {
                    showToast("请填写地区！");
                } else {
                    presenter.updateUserDetail(userDetail);
                }
                break;

        }
    }


    /**
     * 选择性别
     *
     * @param sex 0女，1男
     */
    public void selectSex(int sex) {
        // Any value other than 1 takes the female branch, including unexpected values from the
        // server.
        if (sex == 1) {
            manText.setBackground(getResources().getDrawable(R.drawable.shape_perfect_man));
            manText.setTextColor(Color.parseColor("#45A9FF"));
            manText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.img_refect_sex_box), null, null, null);
            womanText.setBackground(getResources().getDrawable(R.drawable.shape_register_btn_sel));
            womanText.setTextColor(Color.parseColor("#BCBCBC"));
            womanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.img_refect_sex_nv_sel), null, null, null);
            userDetail.setSex(1);
            // Only the nullness of this label matters elsewhere. The request carries the numeric
            // sex set just above.
            this.sex = "男";
        } else {
            this.sex = "女";
            userDetail.setSex(0);
            manText.setBackground(getResources().getDrawable(R.drawable.shape_register_btn_sel));
            manText.setTextColor(Color.parseColor("#BCBCBC"));
            manText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.img_refect_sex_box_sel), null, null, null);
            womanText.setBackground(getResources().getDrawable(R.drawable.shape_register_btn));
            womanText.setTextColor(Color.parseColor("#F45189"));
            womanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.img_refect_sex_nv), null, null, null);
        }
    }


    /**
     * 服务器请求之前调用
     */
    @Override
    public void startRequestData() {
        showProgress(getString(R.string.txt_progress));
    }

    /**
     * 服务器返回请求失败
     */
    @Override
    public void requestDataFail(String errorMessage) {
        hideProgress();
        showToast(errorMessage);
    }

    /**
     * 服务器返回 请求完成
     */
    @Override
    public void requestDataFinish() {
        hideProgress();
    }

    @Override
    public void showUserDetail(UserDetailP userDetailP) {
        if (!TextUtils.isEmpty(userDetailP.getNickname())) {
            // The nickname goes only into the EditText, because submit reads the name from there
            // rather than from userDetail.
            nameEdit.setText(userDetailP.getNickname());
        }
        // The city is taken only when both the province and the city are present. Otherwise the
        // label is cleared, and submit then asks for a region.
        if (!TextUtils.isEmpty(userDetailP.getProvince_name()) && !TextUtils.isEmpty(userDetailP.getCity_name())) {
            cityText.setText(userDetailP.getProvince_name() + "-" + userDetailP.getCity_name());
            userDetail.setProvince_name(userDetailP.getProvince_name());
            userDetail.setCity_name(userDetailP.getCity_name());
        } else {
            cityText.setText("");
        }
        if (!TextUtils.isEmpty(userDetailP.getAvatar_url())) {
            imageLoader.displayImage(userDetailP.getAvatar_url(), avatarView, R.drawable.img_perfect_photo_debulft);
            // Storing the existing avatar URL lets submit pass without a new photo.
            userDetail.setAvatar_file(userDetailP.getAvatar_url());
        }
        // Always called, so once a profile has loaded, sex is no longer null.
        selectSex(userDetailP.getSex());
    }

    @Override
    public void onUpdateSuccess(boolean isEmpty) {
       SharedPrefs.getInstance().putBoolean("perfect_customer", true);
        MobclickAgent.onEvent(this, "10005", new HashMap<String, String>());
        showToast("更新资料成功！");
        // A true flag from the presenter leads to RecommendFriendsActivity, and a false one leads
        // to HomeActivity. In both cases this screen is then finished.
        if (isEmpty) {
            goTo(RecommendFriendsActivity.class);
        } else {
            goTo(HomeActivity.class);
        }
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        // Created lazily once, and later calls return the same instance.
        if (presenter == null) {
            presenter = new PerfectCustomerPresenter(this);
        }
        return presenter;
    }

}
