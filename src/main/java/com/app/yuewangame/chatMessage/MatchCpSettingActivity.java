/*
 * Edits the current user's CP match filter (target sex, age range, distance and auto-enlarge) and
 * saves it. The controls are filled from the cached current user, while every edit is written into
 * a separate blank UserDetailP, so only touched fields are set there. Each listener compares its
 * field with the saved value, updates one per-field flag and recomputes modified as the OR of all
 * four flags. Save and Back both consult modified. Saving goes through MatchCpSettingPresenter,
 * whose success arrives through refresh(). Every exit returns RESULT_OK with a refresh flag that
 * MatchCPActivity reads.
 */
package com.app.yuewangame.chatMessage;

import android.app.Activity;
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
import com.app.model.BaseAppContext;
import com.app.model.protocol.UserDetailP;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.presenter.MatchCpSettingPresenter;
import com.app.yuewangame.chatMessage.view.RefreshView;
import com.app.yy.message.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class MatchCpSettingActivity extends YWBaseActivity implements View.OnClickListener, RefreshView {

    private TextView manText, womanText, unlimitedText, ageText, rangeText;
    private RangeSeekBar ageSeekBar;
    private RangeSeekBar distanceSeekBar;
    private CheckBox rangeCheckBox;

    private MatchCpSettingPresenter presenter;
    /**
     * editedDetail collects only the values the user changed and is what gets sent on save.
     * originalDetail is the saved state, used both to fill the controls and as the baseline for
     * every modified check.
     */
    private UserDetailP editedDetail, originalDetail;

    // Whether the filter differs from the saved one
    private boolean modified = false;
    // Whether each field differs from its saved value
    private boolean sexModified, ageModified, distanceModified, enlargeModified;

    /**
     * Creates the presenter on first request and reuses it afterwards; the Save handler calls
     * presenter directly and depends on it already existing.
     */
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

        // Starts blank, so fields the user never touches are not set in what is saved.
        editedDetail = new UserDetailP();
        originalDetail = UserManager.getInstance().getCurrentUser();
        initViews();
        initListeners();
    }

    private void initViews() {
        manText = (TextView) findViewById(R.id.txt_cp_setting_man);
        womanText = (TextView) findViewById(R.id.txt_cp_setting_woman);
        unlimitedText = (TextView) findViewById(R.id.txt_cp_unlimited);
        ageText = (TextView) findViewById(R.id.txt_cp_setting_age);
        rangeText = (TextView) findViewById(R.id.txt_cp_setting_range);

        ageSeekBar = (RangeSeekBar) findViewById(R.id.seekBar_cp_setting_age);
        distanceSeekBar = (RangeSeekBar) findViewById(R.id.seekBar_cp_setting_range);
        rangeCheckBox = (CheckBox) findViewById(R.id.cb_cp_setting_range);
    }

    private void initListeners() {
        setTitle("筛选设置");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no change the screen closes at once with refresh=false. Otherwise the user
                // must confirm discarding the edits, and cancelling keeps the screen open.
                if (!modified) {
                    finishWithResult(false);
                } else {
                    ConfirmDialog.getInstance().show(MatchCpSettingActivity.this, "提示", "你已修筛选信息，是否放弃修改？", "取消", "放弃",
                            "", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    finishWithResult(false);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onResult(Object obj) {

                                }
                            });
                }
            }
        });
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving unchanged settings skips the request and just closes with refresh=false,
                // so the match list is not reloaded.
                if (!modified) {
                    finishWithResult(false);
                } else {
                    // Only editedDetail is sent, and the screen stays open until refresh() is
                    // called.
                    presenter.saveSetting(editedDetail);
                }
            }
        });

        if (originalDetail != null) {

            // Saved ages are used only when both bounds lie within 18–50. For example, min 20 and
            // max 30 show "20-30+", while a min of 0 or a max of 60 falls back to 18–27.
            if (originalDetail.getCp_match_min_age() <= 50 && originalDetail.getCp_match_min_age() >= 18
                    && originalDetail.getCp_match_max_age() <= 50 && originalDetail.getCp_match_max_age() >= 18) {
                ageSeekBar.setValue((float) originalDetail.getCp_match_min_age(), (float) originalDetail.getCp_match_max_age());
                ageText.setText(originalDetail.getCp_match_min_age() + "-" + originalDetail.getCp_match_max_age() + "+");
            } else {
                ageSeekBar.setValue(18.0F, 27.0F);
                ageText.setText("18-27+");
            }

            // Only the left thumb carries the distance; the right one is pinned at 100. A saved 30
            // shows "1-30km", while 0 or less shows the full 1-100km.
            if (originalDetail.getCp_match_distance() >= 1) {
                distanceSeekBar.setValue(originalDetail.getCp_match_distance(), 100.0F);
                rangeText.setText("1-" + originalDetail.getCp_match_distance() + "km");
            } else {
                distanceSeekBar.setValue(100.0F, 100.0F);
                rangeText.setText("1-100km");
            }

            // Sex codes are 0 for women, 1 for men and 2 for unlimited. Any other value leaves all
            // three options unhighlighted, unless the -1 case below applies.
            if (originalDetail.getCp_match_sex() == 0) {
                updateSexSelection(womanText);
            } else if (originalDetail.getCp_match_sex() == 1) {
                updateSexSelection(manText);
            } else if (originalDetail.getCp_match_sex() == 2) {
                updateSexSelection(unlimitedText);
            }

            // No preference saved yet: default to the opposite sex
            if (originalDetail.getCp_match_sex() == -1) {
                // An own sex of 0 selects men, and any other own sex selects women. This only
                // highlights the option; editedDetail and sexModified stay unchanged until the
                // user clicks.
                if (originalDetail.getSex() == 0) {
                    updateSexSelection(manText);
                } else {
                    updateSexSelection(womanText);
                }
            }

            // Only 1 counts as enabled; every other saved value leaves the box unchecked.
            if (originalDetail.getIs_auto_enlarge_distance() == 1) {
                rangeCheckBox.setChecked(true);
            } else {
                rangeCheckBox.setChecked(false);
            }
        }

        // Listeners are attached only after the initial values are applied, so the setValue and
        // setChecked calls above cannot mark the form as modified.
        initSeekBarListener();
        initCheckBoxListener();

        manText.setOnClickListener(this);
        womanText.setOnClickListener(this);
        unlimitedText.setOnClickListener(this);
    }

    private void initCheckBoxListener() {
        rangeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked is stored as 1 and unchecked as 2. enlargeModified is then true whenever
                // this differs from the saved value.
                if (isChecked)
                    editedDetail.setIs_auto_enlarge_distance(1);
                else
                    editedDetail.setIs_auto_enlarge_distance(2);

                if (originalDetail.getIs_auto_enlarge_distance() == (editedDetail.getIs_auto_enlarge_distance())) {
                    enlargeModified = false;
                } else {
                    enlargeModified = true;
                }
                // Recomputing from all four flags lets a field that is edited back to its saved
                // value clear modified again, as long as no other field differs.
                modified = sexModified || ageModified || distanceModified || enlargeModified;
            }
        });
    }

    private void initSeekBarListener() {
        ageSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Thumb values are truncated to ints, and the label shows them in left-right order
                // as dragged, even when the thumbs cross.
                ageText.setText(((int) leftValue) + "-" + (int) rightValue + "+");
                // Stores min and max in sorted order, so crossed thumbs still give min ≤ max. For
                // example, left 30 and right 25 give min 25 and max 30.
                if ((int) leftValue >= (int) rightValue) {
                    editedDetail.setCp_match_min_age((int) rightValue);
                    editedDetail.setCp_match_max_age((int) leftValue);
                } else {
                    editedDetail.setCp_match_min_age((int) leftValue);
                    editedDetail.setCp_match_max_age((int) rightValue);
                }
                // Together with the next check, ageModified ends up true when the left value differs
                // from the saved min or the right value differs from the saved max.
                if ((int) leftValue == originalDetail.getCp_match_min_age()) {
                    ageModified = false;
                } else {
                    ageModified = true;
                }
                if ((int) rightValue != originalDetail.getCp_match_max_age()) {
                    ageModified = true;
                }
                modified = sexModified || ageModified || distanceModified || enlargeModified;
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        distanceSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // A left value of 35.7 truncates to 35, is saved as distance 35 and is shown as
                // "1-35km". distanceModified is false only when that equals the saved distance.
                rangeText.setText("1-" + ((int) leftValue) + "km");
                editedDetail.setCp_match_distance((int) leftValue);
                if ((int) leftValue == originalDetail.getCp_match_distance()) {
                    distanceModified = false;
                } else {
                    distanceModified = true;
                }
                modified = sexModified || ageModified || distanceModified || enlargeModified;
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each option writes its code into editedDetail, then sexModified compares it with the
        // saved code. With a saved code of 1, clicking men clears the flag, and clicking women or
        // unlimited sets it.
        if (v.getId() == R.id.txt_cp_setting_man) {
            editedDetail.setCp_match_sex(1);
            updateSexSelection(manText);
        } else if (v.getId() == R.id.txt_cp_setting_woman) {
            editedDetail.setCp_match_sex(0);
            updateSexSelection(womanText);
        } else if (v.getId() == R.id.txt_cp_unlimited) {
            editedDetail.setCp_match_sex(2);
            updateSexSelection(unlimitedText);
        }
        if (originalDetail.getCp_match_sex() == editedDetail.getCp_match_sex()) {
            sexModified = false;
        } else {
            sexModified = true;
        }
        modified = sexModified || ageModified || distanceModified || enlargeModified;
    }

    /**
     * Restyles all three options so only the given one looks selected. The unlimited option only
     * has its background and text color changed, and a view with any other id leaves everything as
     * it is.
     */
    private void updateSexSelection(TextView textView) {
        if (textView.getId() == R.id.txt_cp_setting_man) {
            manText.setBackground(getResources().getDrawable(R.drawable.shape_cp_bg_select_man));
            manText.setTextColor(Color.parseColor("#FF4CACFF"));
            manText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_man), null, null, null);
            womanText.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            womanText.setTextColor(Color.parseColor("#FFBCBCBC"));
            womanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_woman_normal), null, null, null);
            unlimitedText.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            unlimitedText.setTextColor(Color.parseColor("#FFBCBCBC"));
        } else if (textView.getId() == R.id.txt_cp_setting_woman) {
            manText.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            manText.setTextColor(Color.parseColor("#FFBCBCBC"));
            manText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_man_normal), null, null, null);
            womanText.setBackground(getResources().getDrawable(R.drawable.shape_cp_bg_select_women));
            womanText.setTextColor(Color.parseColor("#FFFF3D80"));
            womanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_woman), null, null, null);
            unlimitedText.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            unlimitedText.setTextColor(Color.parseColor("#FFBCBCBC"));
        } else if (textView.getId() == R.id.txt_cp_unlimited) {
            manText.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            manText.setTextColor(Color.parseColor("#FFBCBCBC"));
            manText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_man_normal), null, null, null);
            womanText.setBackground(getResources().getDrawable(R.drawable.shape_cp_setting_bg));
            womanText.setTextColor(Color.parseColor("#FFBCBCBC"));
            womanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cp_setting_woman_normal), null, null, null);
            unlimitedText.setBackground(getResources().getDrawable(R.drawable.shape_cp_bg_select_unlimit));
            unlimitedText.setTextColor(Color.parseColor("#FF666666"));
        }
    }


    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
    }

    /**
     * RefreshView callback for a completed save: it shows a toast, ends the loading state and
     * closes with refresh=true so that the match list reloads.
     */
    @Override
    public void refresh() {
        showToast("保存成功!");
        requestDataFinish();
        finishWithResult(true);
    }

    /**
     * Always returns RESULT_OK; only the REFRESH_KEY extra tells MatchCPActivity whether to
     * reload. Within this class, only refresh() passes true.
     */
    void finishWithResult(boolean isRefresh) {
        Intent intent = new Intent();
        intent.putExtra(MatchCPActivity.REFRESH_KEY, isRefresh);
        setResult(Activity.RESULT_OK, intent);
        // When BaseAppContext.X86 is set, finish is posted 250 ms later on a Handler bound to the
        // calling thread's looper; otherwise the activity closes immediately.
        if (BaseAppContext.X86) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MatchCpSettingActivity.this.finish();
                }
            }, 250L);
        } else {
            finish();
        }
    }
}
