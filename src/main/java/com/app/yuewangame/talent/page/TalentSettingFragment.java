/*
 * Edits a talent's call settings: the gifts offered and the call duration, for either the "video"
 * type or any other type, which is handled as voice. setTalentData loads the saved gifts into the
 * presenter's selection, picks a duration and fills the duration options. It then asks the
 * presenter for the gift catalogue for that duration. onGiftsLoaded marks the matching gifts and
 * hands them to the gift grid. Tapping a duration clears every selection and reloads gifts without
 * preselecting any. The host reads the results through getGifts, getDuration and isDurationChosen.
 */
package com.app.yuewangame.talent.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.ui.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.model.ViewHolder;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.TalentSettingP;
import com.app.model.protocol.bean.GiftB;
import com.app.utils.CommonUtils;
import com.app.widget.NoScrollGridView;
import com.app.yuewangame.talent.adapter.GiftSelectAdapter;
import com.app.yuewangame.talent.view.TalentSettingView;
import com.app.yuewangame.talent.presenter.TalentSettingPresenter;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TalentSettingFragment extends BaseFragment implements View.OnTouchListener, TalentSettingView {

    private NoScrollGridView giftGridView;
    private NoScrollGridView timeGridView;
    private GiftSelectAdapter giftAdapter;

    private TalentSettingPresenter presenter;

    private ScrollView scrollView;

    /**
     * "video" selects the video branches, and any other value is treated as voice.
     */
    private String type = "";
    /**
     * Settings received through the arguments, applied once in onCreateView.
     */
    private TalentSettingP talentSetting;
    /**
     * Settings currently applied by setTalentData, read later by onGiftsLoaded and by duration
     * clicks.
     */
    private TalentSettingP settingData;


    /**
     * 0 restores the saved gifts, or the first three of the catalogue, on the next gift load. 1 is
     * set after a duration tap and leaves every gift unselected.
     */
    private int giftPickMode = 0;


    /**
     * Compared against each entry of durations to decide which time cell is highlighted.
     */
    private int duration;//当前时长
    private TimeAdapter timeAdapter;
    /**
     * Options shown by TimeAdapter, copied from getCall_duration.
     */
    private List<Integer> durations = new ArrayList<>();

    /**
     * Set true only by a tap on a duration cell. setTalentData does not reset it.
     */
    private boolean durationChosen = false;

    @Override
    protected BasePresenter providePresenter() {
        if (presenter == null) {
            presenter = new TalentSettingPresenter(this);
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_talent_setting, container, false);
        // Together with onTouch returning true, the root consumes touches so they do not fall
        // through to views beneath the fragment.
        view.setOnTouchListener(this);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            talentSetting = (TalentSettingP) getArguments().getSerializable("talentSetting");
        }
        setRootView(view);
        initViews(view);
        // Runs after initViews so timeAdapter exists when setTalentData notifies it.
        if (talentSetting != null) {
            setTalentData(type, talentSetting);
        }
        initData();
        return view;
    }

    private void initViews(View view) {
        giftGridView = (NoScrollGridView) findView(R.id.gv_talent_gift);
        timeGridView = (NoScrollGridView) findView(R.id.gv_talent_time);
        scrollView = (ScrollView) findView(R.id.scrollView_talent_setting);
        giftAdapter = new GiftSelectAdapter(getActivity(), presenter);
        giftGridView.setAdapter(giftAdapter);

        timeAdapter = new TimeAdapter();
        timeGridView.setAdapter(timeAdapter);
    }

    private void initData() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Posting defers the scroll until the view is laid out. The page is reset to the top
            // when hidden so the next show starts there.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                    scrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }

    public List<GiftB> getGifts() {
        return presenter.getSelectedGifts();
    }

    public int getDuration() {
        return duration;
    }

    public boolean isDurationChosen() {
        return durationChosen;
    }

    public void setTalentData(String type, TalentSettingP setting) {
        // Back to mode 0 so the next gift load re-marks the saved selection.
        giftPickMode = 0;
        this.type = type;
        this.settingData = setting;
        // Cleared first so gifts from a previous call or type do not accumulate.
        presenter.getSelectedGifts().clear();
        if (this.type.equals("video")) {
            presenter.setTalentType("talent_video");

            if (settingData.getVideo_gifts() != null && settingData.getVideo_gifts().size() > 0) {
                presenter.getSelectedGifts().addAll(settingData.getVideo_gifts());
            }

            // A saved duration string wins; otherwise the first option is the default. For
            // example, an empty video_duration with call_duration [60, 120] gives 60. With
            // neither, duration keeps its previous value.
            if (!TextUtils.isEmpty(settingData.getVideo_duration())) {
                duration = Integer.parseInt(settingData.getVideo_duration());
            } else {
                if (settingData.getCall_duration() != null && settingData.getCall_duration().size() > 0) {
                    duration = settingData.getCall_duration().get(0);
                }
            }

        } else {
            presenter.setTalentType("talent_voice");

            if (settingData.getVoice_gifts() != null && settingData.getVoice_gifts().size() > 0) {
                presenter.getSelectedGifts().addAll(settingData.getVoice_gifts());
            }

            if (!TextUtils.isEmpty(settingData.getVoice_duration())) {
                duration = Integer.parseInt(settingData.getVoice_duration());
            } else {
                if (settingData.getCall_duration() != null && settingData.getCall_duration().size() > 0) {
                    duration = settingData.getCall_duration().get(0);
                }
            }
        }


        durations.clear();
        if (settingData.getCall_duration() != null) {
            durations.addAll(settingData.getCall_duration());
        }
        if (timeAdapter != null) {
            timeAdapter.notifyDataSetChanged();
        }

        // The gift catalogue depends on the duration; the result arrives in onGiftsLoaded.
        presenter.requestGifts(duration + "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onSaveSuccess() {

    }

    @Override
    public void onTalentSettingLoaded(TalentSettingP p) {

    }


    @Override
    public void onGiftsLoaded(GiftInfoP giftInfoP) {
        if (giftInfoP.getGifts() != null && giftInfoP.getGifts().size() > 0) {
            // Sorted by GiftB's natural ordering before any preselection, so "first three" means
            // first in that order.
            Collections.sort(giftInfoP.getGifts());
            if (giftPickMode == 0) {//默认
                if (type.equals("video")) {

                    if (settingData.getVideo_gifts() != null && settingData.getVideo_gifts().size() > 0) {
                        // Marks catalogue entries whose id matches a gift already in the
                        // presenter's selection.
                        for (int i = 0; i < presenter.getSelectedGifts().size(); i++) {
                            for (int j = 0; j < giftInfoP.getGifts().size(); j++) {
                                if (presenter.getSelectedGifts().get(i).getId() == giftInfoP.getGifts().get(j).getId()) {
                                    giftInfoP.getGifts().get(j).setSelect(true);
                                }
                            }
                        }
                    } else {
                        // With no saved gifts, the first three sorted gifts are selected and added
                        // to the presenter only if there are more than two; with two or fewer,
                        // none are preselected.
                        if (giftInfoP.getGifts().size() > 2) {
                            for (int i = 0; i < 3; i++) {
                                presenter.getSelectedGifts().add(giftInfoP.getGifts().get(i));
                                giftInfoP.getGifts().get(i).setSelect(true);
                            }
                        }
                    }
                } else {

                    if (settingData.getVoice_gifts() != null && settingData.getVoice_gifts().size() > 0) {
                        for (int i = 0; i < presenter.getSelectedGifts().size(); i++) {
                            for (int j = 0; j < giftInfoP.getGifts().size(); j++) {
                                if (presenter.getSelectedGifts().get(i).getId() == giftInfoP.getGifts().get(j).getId()) {
                                    giftInfoP.getGifts().get(j).setSelect(true);
                                }
                            }
                        }
                    } else {
                        if (giftInfoP.getGifts().size() > 2) {
                            for (int i = 0; i < 3; i++) {
                                presenter.getSelectedGifts().add(giftInfoP.getGifts().get(i));
                                giftInfoP.getGifts().get(i).setSelect(true);
                            }
                        }
                    }
                }
            }
        }
        // Called in every case, including an empty catalogue and mode 1 where nothing is marked.
        giftAdapter.setGifts(giftInfoP.getGifts());
    }


    class TimeAdapter extends BaseAdapter {

        public TimeAdapter() {

        }

        @Override
        public int getCount() {
            return durations.size();
        }

        @Override
        public Object getItem(int position) {
            return durations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.flow_layout_content_talent, parent, false);
            }
            TextView timeTxt = ViewHolder.get(view, R.id.txt_time);
            // Compared with duration below to pick the pressed or default style.
            final int durationTemp = durations.get(position);
            timeTxt.setText(CommonUtils.formatDuration(durationTemp));

            if (duration == durationTemp) {
                timeTxt.setBackgroundResource(R.drawable.shape_flow_layout_press_talent);
                timeTxt.setTextColor(getActivity().getResources().getColor(R.color.color_seletor_layout_press_talent));
            } else {
                timeTxt.setBackgroundResource(R.drawable.shape_flow_layout_defalut_talent);
                timeTxt.setTextColor(getActivity().getResources().getColor(R.color.color_seletor_layout_defalut_talent));
            }

            timeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured per cell.
                    durationChosen = true;
                    duration = durations.get(position);
                    giftPickMode = 1;
                    presenter.getSelectedGifts().clear();
                    // The saved gift lists on settingData are emptied as well. That object is the
                    // one passed to setTalentData, so the caller's copy loses its saved selection
                    // too.
                    if (settingData.getVideo_gifts() != null) {
                        settingData.getVideo_gifts().clear();
                    }
                    if (settingData.getVoice_gifts() != null) {
                        settingData.getVoice_gifts().clear();
                    }
                    // With giftPickMode now 1, the reloaded gifts arrive unselected.
                    presenter.requestGifts(duration + "");
                    // Redraws the cells so the highlight moves to the tapped duration.
                    timeAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
