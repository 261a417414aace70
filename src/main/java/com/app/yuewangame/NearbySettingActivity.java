/*
 * Edits the nearby-match filter: an age range, a distance, whether the distance may be enlarged
 * automatically, and a preferred sex. onCreateContent takes the stored UserDetailP as
 * originalDetail and fills the controls from it. Only after that does it attach the listeners, so
 * setup cannot mark anything as changed. Each listener writes its value into the fresh
 * modifiedDetail and sets its own flag by comparing with originalDetail, and updateModified
 * combines the flags into isModified. The back and save buttons check isModified: save hands
 * modifiedDetail to the presenter and its refresh callback closes the page with a refresh result,
 * while back asks before discarding edits.
 */
package com.app.yuewangame;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.controller.web.UserManager;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UserDetailP;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.presenter.MatchCpSettingPresenter;
import com.app.yuewangame.chatMessage.view.RefreshView;
import com.app.yuewangame.mode.AppMode;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.yougeng.main.R;

public class NearbySettingActivity extends YWBaseActivity implements View.OnClickListener, RefreshView {

    private RangeSeekBar ageSeekBar;
    private TextView womanButton;
    private TextView manButton;
    private TextView ageText;
    private RangeSeekBar distanceSeekBar;
    private TextView distanceText;
    private CheckBox distanceCheckBox;
    private MatchCpSettingPresenter presenter;
    private TextView unlimitedButton;
    /**
     * Settings as loaded at creation from UserManager. This may be null, in which case the
     * controls keep their layout defaults and every change counts as modified.
     */
    private UserDetailP originalDetail;
    /**
     * Starts as a new UserDetailP. Only the fields set by the listeners below are filled in before
     * it is passed to saveNearbySetting.
     */
    private UserDetailP modifiedDetail;
    /**
     * Set from the per-control flags below, each of which its control's listener sets by comparing
     * only that control's value with originalDetail. Read by the back and save buttons.
     */
    private boolean isModified = false;
    /**
     * One flag per control, each true while that control's value differs from originalDetail.
     * Moving a control back to its stored value clears its flag again.
     */
    private boolean ageModified = false;
    private boolean distanceModified = false;
    private boolean enlargeModified = false;
    private boolean sexModified = false;

    private void updateModified() {
        // One changed control is enough; all four must match originalDetail for the page to count
        // as unmodified.
        isModified = ageModified || distanceModified || enlargeModified || sexModified;
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new MatchCpSettingPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_match_cp_setting);
        super.onCreateContent(savedInstanceState);
        // modifiedDetail must exist before setupContent attaches the listeners that write into it.
        modifiedDetail = new UserDetailP();
        originalDetail = UserManager.getInstance().getUserDetail();
        // bindViews runs after setContentView because findViewById only finds views of the
        // inflated layout. It runs before setupContent, which uses every bound view.
        bindViews();
        setupContent();
    }

    /**
     * function:布局操作
     */
    private void bindViews() {
        manButton = findViewById(R.id.txt_cp_setting_man);
        womanButton = findViewById(R.id.txt_cp_setting_woman);
        unlimitedButton = findViewById(R.id.txt_cp_unlimited);
        ageText = findViewById(R.id.txt_cp_setting_age);
        distanceText = findViewById(R.id.txt_cp_setting_range);
        ageSeekBar = findViewById(R.id.seekBar_cp_setting_age);
        distanceSeekBar = findViewById(R.id.seekBar_cp_setting_range);
        distanceCheckBox = findViewById(R.id.cb_cp_setting_range);
    }

    private void setupContent() {
        setTitle("筛选设置");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有修改过直接退出
                if (!isModified) {
                    finishWithResult(false);
                } else {
                    // Only reached with unsaved changes. Confirming finishes without asking the
                    // caller to refresh; cancelling leaves the page open with its edits.
                    ConfirmDialog.getInstance().showDialog(NearbySettingActivity.this, "提示", "你已修改筛选信息，是否放弃修改？", "取消", "放弃", "", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finishWithResult(false);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onResult(Object object) {

                        }
                    });
                }
            }
        });
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isModified) {
                    finishWithResult(false);
                } else {
                    // This path does not finish the page itself; the refresh callback does that.
                    // With no changes nothing is sent and the page closes with refresh false.
                    presenter.saveNearbySetting(modifiedDetail);
                }
            }
        });

        // Controls are filled here, before any listener is registered, so these setValue and
        // setChecked calls neither mark the page modified nor write into modifiedDetail.
        if (originalDetail != null) {
            // Both stored ages must lie in 18..50 to be shown, otherwise the bar falls back to
            // 18-27. Example: stored 20 and 35 show 20-35+, while stored 16 and 35 show 18-27+.
            if (originalDetail.getNearby_min_age() <= 50 && originalDetail.getNearby_min_age() >= 18
                    && originalDetail.getNearby_max_age() <= 50 && originalDetail.getNearby_max_age() >= 18) {
                ageSeekBar.setValue(originalDetail.getNearby_min_age(), originalDetail.getNearby_max_age());
                ageText.setText(originalDetail.getNearby_min_age() + "-" + originalDetail.getNearby_max_age() + "+");
            } else {
                ageSeekBar.setValue(18, 27);
                ageText.setText("18-27+");
            }

            // The left thumb carries the distance and the right one is set to 100. A stored 5
            // shows 1-5km; a stored 0 or a negative value shows 1-100km.
            if (originalDetail.getNearby_distance() >= 1) {
                distanceSeekBar.setValue(originalDetail.getNearby_distance(), 100);
                distanceText.setText("1-" + originalDetail.getNearby_distance() + "km");
            } else {
                distanceSeekBar.setValue(100, 100);
                distanceText.setText("1-" + 100 + "km");
            }

            // 女生
            if (originalDetail.getNearby_sex() == 0) {
                // selectSexButton only restyles the buttons. modifiedDetail gets a sex only when
                // the user clicks one, in onClick.
                selectSexButton(womanButton);
                // 男生
            } else if (originalDetail.getNearby_sex() == 1) {
                selectSexButton(manButton);
                // 不限
            } else if (originalDetail.getNearby_sex() == 2) {
                selectSexButton(unlimitedButton);
            }
            // 未设置时按自身性别选择相反性别
            if (originalDetail.getNearby_sex() == -1) {
                // An own sex of 0 highlights man, and any other own sex highlights woman. A nearby
                // sex outside -1..2 leaves no button highlighted.
                if (originalDetail.getSex() == 0) {
                    selectSexButton(manButton);
                } else {
                    selectSexButton(womanButton);
                }
            }

            // A stored 1 checks the box; any other value leaves it unchecked.
            if (originalDetail.getNearby_is_auto_enlarge_distance() == 1) {
                distanceCheckBox.setChecked(true);
            } else {
                distanceCheckBox.setChecked(false);
            }
        }

        ageSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // The casts truncate the bar's floats, so 24.9 becomes 24 before it is shown and
                // stored.
                ageText.setText((int) min + "-" + (int) max + "+");
                // If the thumbs cross, the smaller value is stored as the minimum: min 30 and max
                // 25 store 25 as minimum and 30 as maximum. Equal values store the same number
                // twice.
                if ((int) min >= (int) max){
                    modifiedDetail.setNearby_min_age((int) max);
                    modifiedDetail.setNearby_max_age((int) min);
                } else {
                    modifiedDetail.setNearby_min_age((int) min);
                    modifiedDetail.setNearby_max_age((int) max);
                }

                // If both thumbs return to the stored ages, ageModified is cleared.
                if (originalDetail != null && (int) min == originalDetail.getNearby_min_age()
                        && (int) max == originalDetail.getNearby_max_age()) {
                    ageModified = false;
                } else {
                    ageModified = true;
                }
                updateModified();


            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        distanceSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only min, the left thumb, is read, and max is ignored, so the stored distance is
                // the upper end of the 1-to-N range shown.
                distanceText.setText("1-" + (int) min + "km");
                modifiedDetail.setNearby_distance((int) min);

                if (originalDetail != null && (int) min == originalDetail.getNearby_distance()) {
                    distanceModified = false;
                } else {
                    distanceModified = true;
                }
                updateModified();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        distanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores 1 and unchecked stores 2. Unchecking when the stored value is 2
                // clears enlargeModified again.
                if (isChecked) {
                    modifiedDetail.setNearby_is_auto_enlarge_distance(1);
                } else {
                    modifiedDetail.setNearby_is_auto_enlarge_distance(2);
                }

                if (originalDetail != null && originalDetail.getNearby_is_auto_enlarge_distance() == modifiedDetail.getNearby_is_auto_enlarge_distance()) {
                    enlargeModified = false;
                } else {
                    enlargeModified = true;
                }
                updateModified();
            }
        });

        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
        unlimitedButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // These sex codes match the ones read in setupContent: 1 man, 0 woman, 2 unlimited.
        if (v.getId() == R.id.txt_cp_setting_man) {
            modifiedDetail.setNearby_sex(1);
            selectSexButton(manButton);
        } else if (v.getId() == R.id.txt_cp_setting_woman) {
            modifiedDetail.setNearby_sex(0);
            selectSexButton(womanButton);
        } else if (v.getId() == R.id.txt_cp_unlimited) {
            modifiedDetail.setNearby_sex(2);
            selectSexButton(unlimitedButton);
        }

        // Clicking the button that matches the stored value clears sexModified. With
        // originalDetail null, every click counts as a change.
        if (originalDetail != null && originalDetail.getNearby_sex() == modifiedDetail.getNearby_sex()) {
            sexModified = false;
        } else {
            sexModified = true;
        }
        updateModified();
    }

    /**
     * function:点击选择哪个性别类型
     */
    private void selectSexButton(TextView sex) {
        // Each branch restyles all three buttons so one looks selected; only the man and woman
        // buttons have an icon to swap. A view with another id leaves the styles untouched.
        if (sex.getId() == R.id.txt_cp_setting_man) {
            manButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_bg_select_man));
            manButton.setTextColor(Color.parseColor("#FF4CACFF"));
            manButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_man), null, null, null);
            womanButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            womanButton.setTextColor(Color.parseColor("#FFBCBCBC"));
            womanButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_woman_normal), null, null, null);
            unlimitedButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            unlimitedButton.setTextColor(Color.parseColor("#FFBCBCBC"));
        } else if (sex.getId() == R.id.txt_cp_setting_woman) {
            manButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            manButton.setTextColor(Color.parseColor("#FFBCBCBC"));
            manButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_man_normal), null, null, null);
            womanButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_bg_select_women));
            womanButton.setTextColor(Color.parseColor("#FFFF3D80"));
            womanButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_woman), null, null, null);
            unlimitedButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            unlimitedButton.setTextColor(Color.parseColor("#FFBCBCBC"));
        } else if (sex.getId() == R.id.txt_cp_unlimited) {
            manButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            manButton.setTextColor(Color.parseColor("#FFBCBCBC"));
            manButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_man_normal), null, null, null);
            womanButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            womanButton.setTextColor(Color.parseColor("#FFBCBCBC"));
            womanButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_woman_normal), null, null, null);
            unlimitedButton.setBackground(getResources().getDrawable(R.drawable.shape_cp_bg_select_unlimit));
            unlimitedButton.setTextColor(Color.parseColor("#FF666666"));
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
    }

    @Override
    public void refresh() {
        showToast("保存成功!");
        requestDataFinish();
        finishWithResult(true);
    }

    /**
     * 返回/退出
     *
     * @param refresh 是否刷新数据 true 刷新 或 false 不刷新
     */
    void finishWithResult(boolean refresh) {
        // The result code is always RESULT_OK. Callers tell a save from a plain exit by the
        // near_by_refresh extra.
        Intent intent = new Intent();
        intent.putExtra("near_by_refresh", refresh);
        setResult(RESULT_OK, intent);
        // With AppMode.isDelayedFinish set, finish runs 250 ms later through a Handler bound to
        // the current thread's Looper. The result is already set, so the delay does not change
        // what the caller receives.
        if (AppMode.isDelayedFinish) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 250);
        } else {
            finish();
        }
    }

}
