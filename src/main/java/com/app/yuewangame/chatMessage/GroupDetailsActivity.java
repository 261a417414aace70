/*
 * Shows one group chat's details screen. The group bean passed in as the activity parameter
 * supplies the id, each onResume asks the presenter to load the group, and the presenter's
 * showGroupChat callback fills the header, member lists and setting rows. Which rows, lists and
 * popup sections appear depends on whether the user is a member, on the role code (0, 5 or 10) and
 * on the group type code 2. Menu actions pass the parameter bean to the presenter, while screens
 * opened from rows receive currentGroup, the bean from the last load. The presenter answers
 * through showMenu, hideMenu and requestDataFail.
 */
package com.app.yuewangame.chatMessage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.i.BasePresenter;
import com.app.i.ImageLoader;
import com.app.model.BaseAppContext;
import com.app.model.RuntimeData;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.util.ScreenUtil;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.chatMessage.adapter.GroupMemberAdapter;
import com.app.yuewangame.chatMessage.presenter.GroupDetailsPresenter;
import com.app.yuewangame.chatMessage.view.GroupChatMenuView;
import com.app.yy.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewYLActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * @类名： GroupDetailsActivity
 * @描述： 群设置
 */
public class GroupDetailsActivity extends YWBaseActivity implements View.OnClickListener, GroupChatMenuView {

    /**
     * Request code used when the header photo is tapped to start the avatar preview.
     */
    public static final int REQUEST_PREVIEW_IMAGE = 101;
    /**
     * Bean received as the activity parameter; it supplies groupId and is the bean passed to the
     * join, quit, dismiss and remind requests.
     */
    private GroupChatB groupBean;
    private ImageLoader imageLoader = new ImageLoader(0);
    /**
     * Remind setting the screen treats as current. Each load sets it from the server, and onClick
     * sets it again just before a remind request, so showMenu can label the result without a value
     * in the reply.
     */
    private int remindType = 0;
    private GroupDetailsPresenter presenter;

    private ImageView finishImage;

    private TextView titleText;

    private ImageView moreImage;

    private ImageView bgImage;

    private CircleImageView photoImage;

    private TextView idText;

    private TextView editText;

    private TextView contentText;

    private TextView createText;

    private RelativeLayout memberLayout;

    private TextView memberCountText;

    private LinearLayout inviteLayout;

    private RelativeLayout managerLayout;

    private RelativeLayout banSpeakLayout;

    private RelativeLayout addWayLayout;

    private RelativeLayout settingLayout;

    private TextView managerCountText;

    private TextView addWayText;

    private TextView settingText;

    private LinearLayout memberSectionLayout;

    private TextView memberExtraText;

    private LinearLayout memberAddLayout;

    private LinearLayout memberListContainer;

    private RecyclerView memberListRecycler;

    private TextView addText;

    private RecyclerView memberRecycler;

    private com.app.yuewangame.chatMessage.adapter.GroupMemberAdapter horizontalAdapter;

    private com.app.yuewangame.chatMessage.adapter.GroupMemberAdapter memberAdapter;

    private View popupView;

    private LinearLayout dismissPopLayout;

    private LinearLayout addWayPopLayout;

    private LinearLayout settingPopLayout;

    private LinearLayout morePopLayout;

    private TextView quitText;

    private View lineView;
    /**
     * Group from the latest showGroupChat; it is null until the first load answers, so the more
     * button does nothing before then.
     */
    private GroupChatB currentGroup;
    /**
     * Stays 0 when no parameter was passed.
     */
    private int groupId;

    @Override
    protected BasePresenter getPresenter() {
        // Created lazily so the same instance is returned however often it is asked for; initViews
        // hands it to both adapters, so it must already exist when initViews runs.
        if (presenter == null) {
            presenter = new GroupDetailsPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_groupdetails);

        groupBean = (GroupChatB) getParam();
        // Without a parameter there is no group to show, so closing the screen is requested.
        if (groupBean != null) {
            groupId = groupBean.getId();
        } else {
            finish();
        }


        // Views must be bound before addViewAction attaches listeners to them.
        initViews();
        initData();
        addViewAction();
    }

    private void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in the screens opened from here
        // appear after coming back.
        presenter.loadGroupChat(String.valueOf(groupId), "4");


    }

    private void initViews() {

        finishImage = (ImageView) findViewById(R.id.img_group_finish);
        titleText = (TextView) findViewById(R.id.txt_group_title);
        moreImage = (ImageView) findViewById(R.id.img_group_gengduo);
        bgImage = (ImageView) findViewById(R.id.iv_group_bg);
        photoImage = (CircleImageView) findViewById(R.id.iv_group_photo);
        idText = (TextView) findViewById(R.id.txt_group_id);
        editText = (TextView) findViewById(R.id.txt_group_edit);
        contentText = (TextView) findViewById(R.id.txt_group_content);
        createText = (TextView) findViewById(R.id.txt_group_create);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_group_member);
        memberCountText = (TextView) findViewById(R.id.txt_member_count);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_group_member_invite);
        managerLayout = (RelativeLayout) findViewById(R.id.ll_group_manager);
        banSpeakLayout = (RelativeLayout) findViewById(R.id.ll_ban_speak);
        addWayLayout = (RelativeLayout) findViewById(R.id.ll_group_add_way);
        settingLayout = (RelativeLayout) findViewById(R.id.ll_group_setting);
        managerCountText = (TextView) findViewById(R.id.txt_manager_count);
        addWayText = (TextView) findViewById(R.id.txt_add_way);
        settingText = (TextView) findViewById(R.id.txt_group_setting);

        memberSectionLayout = (LinearLayout) findViewById(R.id.ll_group_menber);
        memberExtraText = (TextView) findViewById(R.id.txt_group_member_count);
        memberAddLayout = (LinearLayout) findViewById(R.id.ll_group_member_add);
        memberListContainer = (LinearLayout) findViewById(R.id.ll_group_member_list);
        memberListRecycler = (RecyclerView) findViewById(R.id.recy_group_member_list);
        // Vertical full member list, shown only to non-members; its adapter is built in mode 1.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberListRecycler.setLayoutManager(layoutManager);
        memberAdapter = new GroupMemberAdapter(getActivity(), presenter, 1);
        memberListRecycler.setAdapter(memberAdapter);

        addText = (TextView) findViewById(R.id.txt_group_add);
        memberRecycler = (RecyclerView) findViewById(R.id.recy_group_member);
        // Horizontal member strip, shown only to members; its adapter is built in mode 0.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberRecycler.setLayoutManager(layoutManager2);
        horizontalAdapter = new GroupMemberAdapter(getActivity(), presenter, 0);
        memberRecycler.setAdapter(horizontalAdapter);

        // Gives the round group photo its border before any image is loaded into it.
        photoImage.setBorder(-1, 3);


        /** 弹出窗 */
        ViewGroup contentView = getRootView();
        // The popup is inflated with attachToRoot false, added to the root view by hand, then
        // hidden. Its four sections (dismiss, join way, remind setting, more) are toggled per
        // click. Because the popup is already attached, the findViewById calls below can find its
        // children.
        popupView = LayoutInflater.from(this).inflate(R.layout.activity_groupdetails_pop, contentView, false);
        contentView.addView(popupView);
        popupView.setVisibility(View.GONE);

        dismissPopLayout = (LinearLayout) findViewById(R.id.ll_group_dismiss_pop);
        addWayPopLayout = (LinearLayout) findViewById(R.id.ll_group_addway_pop);
        settingPopLayout = (LinearLayout) findViewById(R.id.ll_group_setting_pop);
        morePopLayout = (LinearLayout) findViewById(R.id.ll_group_more_pop);
        lineView = findViewById(R.id.view_line_group);
        quitText = (TextView) findViewById(R.id.txt_more_quit);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        finishImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        editText.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
        banSpeakLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        addText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        // The popup's own view also takes clicks, so a tap on it reaches onClick.
        popupView.setOnClickListener(this);
        dismissPopLayout.setOnClickListener(this);
        // These popup entries are looked up from the whole activity, which works because initViews
        // added the popup to the root view.
        findViewById(R.id.txt_need_audit).setOnClickListener(this);
        findViewById(R.id.txt_all_add).setOnClickListener(this);
        findViewById(R.id.txt_setting_remind).setOnClickListener(this);
        findViewById(R.id.txt_setting_no_remind).setOnClickListener(this);
        findViewById(R.id.txt_more_report).setOnClickListener(this);
        quitText.setOnClickListener(this);
    }

    @Override
    public void showGroupChat(GroupChatP groupChatP) {
        // Kept so that onClick's menu and navigation branches use the latest server data.
        currentGroup = groupChatP.getGroup_chat();
        // Non-members see the full member list and the join button, and every admin row and the
        // more button are hidden.
        if (!currentGroup.isIs_member()) {
            //不是群成员
            memberSectionLayout.setVisibility(View.GONE);
            memberListContainer.setVisibility(View.VISIBLE);
            managerLayout.setVisibility(View.GONE);
            banSpeakLayout.setVisibility(View.GONE);
            addWayLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
            addText.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.GONE);

            //展示所有成员列表
            memberAdapter.refresh();
        } else {
            // Members see the horizontal strip. Rows for role codes 0, 5 and 10 are set below; any
            // other role leaves those rows as they were.
            memberSectionLayout.setVisibility(View.VISIBLE);
            memberListContainer.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            addText.setVisibility(View.GONE);
            moreImage.setVisibility(View.VISIBLE);
            horizontalAdapter.refresh();
            if (groupChatP.getGroup_chat().getRole() == 0) {
                inviteLayout.setVisibility(View.INVISIBLE);
                managerLayout.setVisibility(View.GONE);
                banSpeakLayout.setVisibility(View.GONE);
                addWayLayout.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
            } else if (groupChatP.getGroup_chat().getRole() == 5) {
                managerLayout.setVisibility(View.VISIBLE);
                banSpeakLayout.setVisibility(View.VISIBLE);
                addWayLayout.setVisibility(View.VISIBLE);
                // For role 5, type 2 groups hide the edit button (INVISIBLE keeps its space) and
                // the invite row, and other types show both.
                if (groupChatP.getGroup_chat().getType() == 2) {
                    editText.setVisibility(View.INVISIBLE);
                    inviteLayout.setVisibility(View.GONE);
                } else {
                    editText.setVisibility(View.VISIBLE);
                    inviteLayout.setVisibility(View.VISIBLE);
                }
            } else if (groupChatP.getGroup_chat().getRole() == 10) {
                inviteLayout.setVisibility(View.INVISIBLE);
                managerLayout.setVisibility(View.GONE);
                banSpeakLayout.setVisibility(View.VISIBLE);
                addWayLayout.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
            }
            // The manager count is written only for members.
            managerCountText.setText("管理员（" + groupChatP.getGroup_chat().getManager_num() + "）");
        }
        // The member count is shown to members and non-members alike.
        memberCountText.setText("群成员（" + groupChatP.getGroup_chat().getUser_number() + "）");
        if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getName())) {
            titleText.setText(groupChatP.getGroup_chat().getName());
        }
        // The small avatar URL drives two views. The round photo is loaded with a default
        // drawable. The background is loaded by Glide through RuntimeData.getURL, blurred with
        // radius 40 and center-cropped.
        if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getAvatar_file_small_url())) {
            imageLoader.loadImage(groupChatP.getGroup_chat().getAvatar_file_small_url(), photoImage, R.drawable.img_default_photo);
            Glide.with(this).load(RuntimeData.getInstance().getURL(groupChatP.getGroup_chat().getAvatar_file_small_url())).bitmapTransform(new Transformation[]{
                    new BlurTransformation(this, 40), new CenterCrop(this)}).into(bgImage);
        }
        // Shows the group's uid field, not the groupId used for requests.
        idText.setText("ID:" + groupChatP.getGroup_chat().getUid());
        // Type 2 groups use a fixed join-way label, hide the creation line and show how many
        // members exceed four: with 9 members the badge reads "5", and 4 or fewer hides the badge.
        if (groupChatP.getGroup_chat().getType() == 2) {
            addWayText.setText("家族成员可加入");
            createText.setVisibility(View.INVISIBLE);
            if (groupChatP.getGroup_chat().getUser_number() > 4) {
                memberAddLayout.setVisibility(View.VISIBLE);
                memberExtraText.setText("" + (groupChatP.getGroup_chat().getUser_number() - 4));
            } else {
                memberAddLayout.setVisibility(View.GONE);
            }
            // Only role 5 gets the introduction with the edit icon and a click that opens
            // GroupEditActivity. buildIntroWithIcon relies on the non-empty check done here.
            if (groupChatP.getGroup_chat().getRole() == 5) {
                if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getIntroduce())) {
                    contentText.setText(buildIntroWithIcon(groupChatP.getGroup_chat().getIntroduce()));
                    contentText.setOnClickListener(this);
                }
            } else {
                if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getIntroduce())) {
                    contentText.setText(groupChatP.getGroup_chat().getIntroduce());
                }
            }
        } else {
            createText.setVisibility(View.VISIBLE);
            memberAddLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getIntroduce())) {
                contentText.setText(groupChatP.getGroup_chat().getIntroduce());
            }
            // Join type "all" and "review" map to their own labels, any other non-empty value
            // clears the label, and an empty value leaves the previous text.
            if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getJoin_type())) {
                if ("all".equals(groupChatP.getGroup_chat().getJoin_type())) {
                    addWayText.setText("直接进入");
                } else if ("review".equals(groupChatP.getGroup_chat().getJoin_type())) {
                    addWayText.setText("需要审核");
                } else {
                    addWayText.setText("");
                }
            }
        }
        // Server text is expected as "yyyy-MM-dd HH:mm:ss" and is redisplayed in Chinese
        // year-month-day form. On a parse failure the exception is printed and date is still null
        // when it is handed to ScreenUtil.formatDate.
        if (!TextUtils.isEmpty(groupChatP.getGroup_chat().getCreated_at_text())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = simpleDateFormat.parse(groupChatP.getGroup_chat().getCreated_at_text());
            } catch (Exception e) {
                e.printStackTrace();
            }
            createText.setText("本群创建于" + ScreenUtil.formatDate(date, "yyyy年MM月dd日"));
        }
        // A value of 0 gives the no-remind label and any other value gives the remind label;
        // showMenu uses the same mapping.
        remindType = groupChatP.getGroup_chat().getRemind_type();
        if (groupChatP.getGroup_chat().getRemind_type() == 0) {
            settingText.setText("接受消息不提醒");
        } else {
            settingText.setText("接受消息并提醒");
        }
    }


    @Override
    public void showMenu() {
        // Success callback for a remind request. onClick set remindType just before sending the
        // request, so the label follows the user's choice.
        showToast("设置成功");
        if (remindType == 0) {
            settingText.setText("接受消息不提醒");
        } else {
            settingText.setText("接受消息并提醒");
        }
    }

    @Override
    public void hideMenu() {
        // Marks the result as OK for the screen that started this one, then closes. When
        // BaseAppContext.X86 is set, closing waits 250 ms.
        setResult(Activity.RESULT_OK);
        if (BaseAppContext.X86) {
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_group_finish) {
            finish();
        } else if (v.getId() == R.id.img_group_gengduo && currentGroup != null) {
            if (currentGroup.getRole() == 0) {
                dismissPopLayout.setVisibility(View.GONE);
                addWayPopLayout.setVisibility(View.GONE);
                settingPopLayout.setVisibility(View.GONE);
                morePopLayout.setVisibility(View.VISIBLE);
                if (currentGroup.getType() == 2) {
                    quitText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                } else {
                    quitText.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }
            } else if (currentGroup.getRole() == 5) {
                if (currentGroup.getType() == 2) {
                    dismissPopLayout.setVisibility(View.GONE);
                } else {
                    dismissPopLayout.setVisibility(View.VISIBLE);
                }
                addWayPopLayout.setVisibility(View.GONE);
                settingPopLayout.setVisibility(View.GONE);
                morePopLayout.setVisibility(View.GONE);
            } else if (currentGroup.getRole() == 10) {
                dismissPopLayout.setVisibility(View.GONE);
                addWayPopLayout.setVisibility(View.GONE);
                settingPopLayout.setVisibility(View.GONE);
                morePopLayout.setVisibility(View.VISIBLE);
                if (currentGroup.getType() == 2) {
                    quitText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                } else {
                    quitText.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }
            }
            popupView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.txt_group_edit) {
            // Navigation rows pass currentGroup, so each opened screen gets the latest loaded
            // bean.
            goTo(CreateGroupActivity.class, currentGroup);
        } else if (v.getId() == R.id.rl_group_member) {
            goTo(GroupMemberActivity.class, currentGroup);
        } else if (v.getId() == R.id.ll_group_manager) {
            goTo(GroupManagerActivity.class, currentGroup);
        } else if (v.getId() == R.id.ll_ban_speak) {
            goTo(GroupStopSpeakActivity.class, currentGroup);
        } else if (v.getId() == R.id.ll_group_setting) {
            // The settings row opens the popup with only the remind section visible.
            popupView.setVisibility(View.VISIBLE);
            dismissPopLayout.setVisibility(View.GONE);
            addWayPopLayout.setVisibility(View.GONE);
            settingPopLayout.setVisibility(View.VISIBLE);
            morePopLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ll_group_member_invite) {
            goTo(GroupInviteActivity.class, currentGroup);
        } else if (v.getId() == R.id.rl_groupdetails_pop) {
            popupView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ll_group_dismiss_pop) {
            popupView.setVisibility(View.GONE);
            // The group is dismissed only after confirmation; cancel and result do nothing.
            ConfirmDialog.getInstance().show(this, "解散群", "解散群后，你将与群友失去联系，确认要解散吗？", "取消", "确认", "", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    //解散群聊
                    presenter.dismissGroup(groupBean);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onResult(Object param) {

                }
            });
        } else if (v.getId() == R.id.txt_setting_remind) {
            // Set before the request so that showMenu can show this choice on success.
            remindType = 1;
            popupView.setVisibility(View.GONE);
            presenter.setRemindType(groupBean, 1);
        } else if (v.getId() == R.id.txt_setting_no_remind) {
            remindType = 0;
            popupView.setVisibility(View.GONE);
            presenter.setRemindType(groupBean, 0);
        } else if (v.getId() == R.id.txt_more_report) {
            popupView.setVisibility(View.GONE);
            // Opens the complaint web page for this group's id through the app's function router.
            presenter.getAppController().getFunctionRouter().openWebPage("/m/complaints?group_chat_id=" + groupId, true);
        } else if (v.getId() == R.id.txt_more_quit) {
            popupView.setVisibility(View.GONE);
            ConfirmDialog.getInstance().show(this, "退出群聊", "是否确认退出该群？", "取消", "确认", "", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    presenter.quitGroup(groupBean);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onResult(Object param) {

                }
            });
        } else if (v.getId() == R.id.txt_cancel) {
            popupView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.txt_group_add) {
            startRequestData();
            // The join request uses the parameter bean, not currentGroup.
            presenter.joinGroup(groupBean);
        } else if (v.getId() == R.id.txt_group_content) {
            goTo(GroupEditActivity.class, currentGroup);
        } else if (v.getId() == R.id.iv_group_photo) {
            // The preview takes a list even for one image. The avatar URL becomes its only item,
            // shown from position 0, and nothing opens unless a loaded group has an avatar.
            ArrayList<ImageItem> images = new ArrayList<ImageItem>();
            if (currentGroup != null && !TextUtils.isEmpty(currentGroup.getAvatar_file_small_url())) {
                images.clear();
                images.add(new ImageItem(currentGroup.getAvatar_file_small_url()));
                Intent intent = new Intent(this, ImagePreviewYLActivity.class);
                intent.putExtra("extra_image_items", images);
                intent.putExtra("selected_image_position", 0);
                startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
            }
        }
    }

    @Override
    public void requestDataFail(String error) {
        // Any error the presenter reports is shown as a toast.
        showToast(error);
    }


    /**
     * 群介绍最后一个字符替换为编辑图标
     *
     * @param text 原始文本
     * @return 带图标的 SpannableString
     */
    private SpannableString buildIntroWithIcon(String text) {
        // Draws the edit icon in place of the last character: for "abc" the span covers index 2 to
        // 3, so "c" is drawn as the icon. The text must be non-empty, because an empty string
        // gives start - 1 = -1.
        SpannableString spannableString = new SpannableString(text);
        int start = spannableString.length();
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.img_group_edit_white);
        // Bounds start at (10, 5), which shifts the icon 10 px right and 5 px down inside the span
        // while keeping its intrinsic size.
        drawable.setBounds(10, 5, 10 + drawable.getIntrinsicWidth(), 5 + drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        // 最后一个字符加上图标，实现末尾显示
        spannableString.setSpan(span, start - 1, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
