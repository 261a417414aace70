/*
 * Loads the signed-in user's profile through ProfileEditPresenter once the screen is created,
 * shows it, and lets the user edit the avatar, nickname, sex, birthday, height, city, signature
 * and voice intro. The loaded copy stays in originalDetail, and changes collect in a separate
 * editedDetail; every edit also sets hasChanges, which decides whether leaving asks for
 * confirmation. Nickname, signature and voice are edited in other screens started for a result and
 * merged back through applyFormData. Pickers and the sex popup edit in place. Album photos are
 * split into grid pages inside a ViewPager with dot indicators.
 */
package com.app.yuewangame;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.activity.CameraActivity;
import com.app.activity.CropActivity;
import com.app.controller.DataCallback;
import com.app.form.InfoForm;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.PubInfoConst;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.AlbumB;
import com.app.util.FileUtils;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.NoScrollGridView;
import com.app.yuewangame.adapter.AlbumGridAdapter;
import com.app.yuewangame.adapter.AlbumPageAdapter;
import com.app.yuewangame.iview.EditProfileView;
import com.app.yuewangame.chatMessage.RecorderVoiceActivity;
import com.app.yuewangame.chatMessage.widget.NoViewpager;
import com.app.yuewangame.presenter.ProfileEditPresenter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.yougeng.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Edit profile screen with avatar, user info, voice intro, and album.
 */
public class EditProfileActivity extends CameraActivity implements View.OnClickListener, EditProfileView
{
    /**
     * Request codes for the child editors; onActivityResult does not branch on them and reads an
     * InfoForm from the "data" extra for any RESULT_OK reply.
     */
    private static final int REQUEST_CODE_NICKNAME = 110;
    private static final int REQUEST_CODE_SIGNATURE = 120;
    public static final int REQUEST_CODE_IMAGE_PICK = 0x64;
    public static final int REQUEST_CODE_IMAGE_PREVIEW = 0x65;
    public static final int REQUEST_CODE_VOICE = 0xEA;
    public static final int REQUEST_CODE_VOICE_EXTRA = 0xEB;
    public static final String RECORDER_VOICE_FILE_KEY = "recorder_voice_file";
    public static final String RECORDER_VOICE_DURATION_KEY = "RECORDER_VOICE_DURATION";

    CircleImageView avatarView;
    LinearLayout nicknameLayout;
    LinearLayout birthdayLayout;
    TextView birthdayText;
    LinearLayout heightLayout;
    TextView heightText;
    LinearLayout cityLayout;
    TextView cityText;
    LinearLayout signLayout;
    TextView signText;
    private NoViewpager viewPager;
    private LinearLayout pointsLayout;
    private ImageView[] pointViews;
    private int pageCount;
    private List<View> pageViews;
    private TextView voiceText;
    /**
     * Profile as loaded, replaced wholesale in showUserDetail; forms and pickers are prefilled
     * from it.
     */
    UserDetailP originalDetail;
    private String tempFilePath;
    ProfileEditPresenter presenter;
    /**
     * Collects only the fields changed in this session, starting from an empty UserDetailP made in
     * initViews; this is the object handed to the presenter on save.
     */
    private UserDetailP editedDetail;
    AlbumGridAdapter albumAdapter;
    TextView saveButton;
    ImageView finishButton;
    Dialog deleteDialog;
    View deleteDialogView;
    /**
     * Set by every edit path and read by handleBackAction to choose between finishing and asking
     * to discard.
     */
    private boolean hasChanges;
    private LinearLayout sexLayout;
    private ImageView sexIcon;
    LinearLayout pagerLayout;
    /**
     * Album entries for the grid; loadAlbums puts a placeholder ImageItem with an empty path at
     * index 0, and real photos follow from index 1.
     */
    ArrayList<ImageItem> albumItems;
    ImageLoader imageLoader = new ImageLoader(0);
    private PopupWindow sexPopup;
    private View sexPopupView;
    // album items per grid page
    private int pageSize = 6;

    String pendingText = null;
    TextView sexText;
    private List<String> sexOptions = new ArrayList<String>();
    private View voiceLayout;

    @Override
    public BasePresenter getPresenter()
    {
        // Routes through the lazy getter so the base class and this class use the same presenter
        // instance.
        return getProfilePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        // The layout must be set before initViews so its findViewById lookups find the inflated
        // views.
        setContentView(R.layout.activity_editprofile);
        super.onCreateContent(savedInstanceState);
        com.umeng.analytics.MobclickAgent.onEvent(this, "editinfo");
        setTitle("编辑资料");
        initViews();
        bindListeners();
    }

    /**
     * Creates the presenter on first call and returns that same instance on every later call.
     */
    public ProfileEditPresenter getProfilePresenter()
    {
        if (presenter == null)
        {
            presenter = new ProfileEditPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        com.umeng.analytics.MobclickAgent.onEvent(this, "editinfo");
    }

    /**
     * Also called when a child screen returns result code 1005, so the rows are refilled from a
     * fresh load.
     */
    private void requestUserDetail()
    {
        presenter.loadUserDetail();
    }

    private void initViews()
    {
        // Starts empty so that it only ever holds fields the user actually changes.
        editedDetail = new UserDetailP();
        avatarView = (CircleImageView) findViewById(R.id.img_edit_profile_photo);
        nicknameLayout = (LinearLayout) findViewById(R.id.tv_edit_profile_nickname);
        birthdayLayout = (LinearLayout) findViewById(R.id.tv_edit_profile_birthday);
        sexText = (TextView) findViewById(R.id.tv_sex);
        // Each row LinearLayout keeps its value TextView as child 1, so these casts depend on that
        // layout order.
        birthdayText = (TextView) birthdayLayout.getChildAt(1);
        heightLayout = (LinearLayout) findViewById(R.id.tv_edit_profile_height);
        heightText = (TextView) heightLayout.getChildAt(1);
        cityLayout = (LinearLayout) findViewById(R.id.tv_edit_profile_city);
        cityText = (TextView) cityLayout.getChildAt(1);
        signLayout = (LinearLayout) findViewById(R.id.tv_edit_profile_sign);
        signText = (TextView) signLayout.getChildAt(1);
        viewPager = (NoViewpager) findViewById(R.id.view_edit_pager);
        pointsLayout = (LinearLayout) findViewById(R.id.points);
        saveButton = (TextView) findViewById(R.id.txt_edit_sava);
        finishButton = (ImageView) findViewById(R.id.img_edit_finish);

        pagerLayout = (LinearLayout) findViewById(R.id.rl_edit_pager);
        sexLayout = (LinearLayout) findViewById(R.id.ll_profile_sex);
        sexIcon = (ImageView) findViewById(R.id.img_edit_sex);
        // Placeholder until showUserDetail replaces it with the loaded profile.
        originalDetail = new UserDetailP();
        albumItems = new ArrayList<ImageItem>();
        sexOptions.add("男");
        sexOptions.add("女");
        voiceText = (TextView) findViewById(R.id.tv_personal_voice);
        voiceLayout = findViewById(R.id.ll_edit_personal_voice);
    }

    private void bindListeners()
    {
        avatarView.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // A fresh form for each click; only the nickname, signature and voice branches fill it,
        // and they use the stored values, not the edited ones.
        InfoForm infoForm = new InfoForm();
        switch (v.getId())
        {
            case R.id.img_edit_finish:
                handleBackAction();
                break;
            case R.id.txt_edit_sava:
                // When UserDetailP.equals finds the edited copy equal to the loaded one, the
                // screen closes without a save request; otherwise the edited copy is sent, and
                // onSaveSuccess closes the screen.
                if (originalDetail.equals(editedDetail))
                {
                    finish();
                } else
                {
                    presenter.saveUserDetail(editedDetail);
                }
                break;
            case R.id.img_edit_profile_photo:
                // Receives the path of the cropped image from takePicture; a null path leaves the
                // avatar, the edited copy and the change flag untouched.
                DataCallback callback = new DataCallback()
                {
                    @Override
                    public void dataCallback(Object data)
                    {
                        setAvatarPath((String) data);
                    }

                    public void setAvatarPath(String path)
                    {
                        if (path != null)
                        {
                            editedDetail.setAvatar_file(path);
                            avatarView.setImageURI(Uri.parse(path));
                            hasChanges = true;
                        }
                    }
                };
                takePicture(callback, CropActivity.class, 0);
                break;
            case R.id.tv_edit_profile_nickname:
                infoForm.setName(originalDetail.getNickname());
                goToForResult(ChangeNickNameActivity.class, infoForm, REQUEST_CODE_NICKNAME);
                break;
            case R.id.ll_profile_sex:
                // The popup is built on first use and then reused, so the stored sex is copied
                // into the edited copy only that first time, and later openings keep the last
                // choice.
                if (sexPopup == null)
                {
                    initSexPopup();
                }
                // The anchor view only supplies the window; the popup itself is placed at the
                // bottom of the screen.
                sexPopup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_edit_profile_birthday:
                showBirthdayPicker();
                break;
            case R.id.tv_edit_profile_height:
                showHeightPicker();
                break;
            case R.id.tv_edit_profile_city:
                showCityPicker();
                break;
            case R.id.tv_edit_profile_sign:
                infoForm.setMonologue(originalDetail.getMonologue());
                goToForResult(SignatureActivity.class, infoForm, REQUEST_CODE_SIGNATURE);
                break;
            case R.id.ll_edit_personal_voice:
                infoForm.setVoice_url(originalDetail.getVoice_file_url());
                infoForm.setDuration(originalDetail.getVoice_duration());
                goToForResult(RecorderVoiceActivity.class, infoForm, REQUEST_CODE_VOICE);
                break;
        }
    }

    /**
     * Shared by the finish icon and the hardware back key.
     */
    private void handleBackAction()
    {
        if (hasChanges)
        {
            showDiscardDialog();
        } else
        {
            finish();
        }
    }

    /**
     * Merges a returned form into the edited copy and its row; empty fields are skipped, so a form
     * carrying only a nickname leaves signature and voice alone. Voice is applied only with a
     * non-empty URL and a duration above zero.
     */
    void applyFormData(InfoForm infoForm)
    {
        if (!TextUtils.isEmpty(infoForm.getName()))
        {
            editedDetail.setNickname(infoForm.getName());
            TextView nicknameText = (TextView) nicknameLayout.getChildAt(1);
            nicknameText.setText(infoForm.getName());
            hasChanges = true;
        }
        if (!TextUtils.isEmpty(infoForm.getMonologue()))
        {
            editedDetail.setMonologue(infoForm.getMonologue());
            signText.setText(infoForm.getMonologue());
            hasChanges = true;
        }
        if (!TextUtils.isEmpty(infoForm.getVoice_url()) && infoForm.getDuration() > 0)
        {
            editedDetail.setVoice_file_url(infoForm.getVoice_url());
            editedDetail.setVoice_duration(infoForm.getDuration());
            voiceText.setText("已录制");
            hasChanges = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored; RESULT_OK brings an InfoForm, and code 1005
        // triggers a reload through the presenter.
        if (data != null)
        {
            if (resultCode == RESULT_OK)
            {
                InfoForm result = (InfoForm) data.getSerializableExtra("data");
                if (result != null)
                {
                    applyFormData(result);
                }
            } else if (resultCode == 1005)
            {
                // reload the user detail
                requestUserDetail();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed and sent to handleBackAction; every other key returns false
        // without calling super.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBackAction();
            handled = true;
        }
        return handled;
    }

    private void showHeightPicker()
    {
        // The list holds 56 labels, 145cm to 200cm; a height of 170 matches index 25, and a height
        // outside that range leaves the wheel at index 0, 145cm.
        int selectPosition = 0;
        final List<String> heights = new ArrayList<String>();
        for (int i = 145; i <= 200; i++)
        {
            heights.add(i + "cm");
        }
        // With no edit yet, the stored height is copied into the edited copy so the wheel opens at
        // the current value; this copy happens even if the picker is then cancelled.
        if (editedDetail.getHeight() == 0 && originalDetail.getHeight() != 0)
        {
            editedDetail.setHeight(originalDetail.getHeight());
        }
        if (editedDetail.getHeight() > 0)
        {
            for (int i = 0; i < heights.size(); i++)
            {
                String height = editedDetail.getHeight() + "cm";
                if (height.equals(heights.get(i)))
                {
                    selectPosition = i;
                    break;
                }
            }
        }
        com.bigkoo.pickerview.OptionsPickerView optionsPickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v)
            {
                // Strips the suffix to store the number, so "170cm" becomes 170.
                editedDetail.setHeight(Integer.parseInt(heights.get(options1).replace("cm", "")));
                hasChanges = true;
                heightText.setText(heights.get(options1));
            }
        }).build();
        optionsPickerView.setSelectOptions(selectPosition);
        optionsPickerView.setPicker(heights);
        optionsPickerView.show();
    }

    private void showBirthdayPicker()
    {
        // Initial wheel position: the edited birthday first, else the stored one, else the default
        // date below.
        Calendar startDate = Calendar.getInstance();
        // The edited birthday is preferred, then the stored one. When neither exists the wheel
        // starts at 1994-01-01.
        if (!TextUtils.isEmpty(originalDetail.getBirthday()) || !TextUtils.isEmpty(editedDetail.getBirthday()))
        {
            String birthday = CommonUtils.isEmpty(editedDetail.getBirthday()) ? originalDetail.getBirthday()
                    : editedDetail.getBirthday();
            // parseDate returns null when the text is not in yyyy-MM-dd form.
            startDate.setTime(parseDate(birthday));
        } else
        {
            startDate.setTime(parseDate("1994-01-01"));
        }
        // The selectable range runs from 1 January 1900 (held in endDate) up to today
        // (currentDate).
        Calendar endDate = Calendar.getInstance();
        endDate.set(1900, 0, 1);
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        com.bigkoo.pickerview.TimePickerView timePickerView = new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v)
            {
                // The same yyyy-MM-dd format is used for the row text and for the stored value,
                // matching what parseDate reads back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                birthdayText.setText(sdf.format(date));
                hasChanges = true;
                editedDetail.setBirthday(sdf.format(date));
            }
        }).setType(com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY).setDividerColor(Color.parseColor("#FFD0D0D0")).setContentSize(20).setDate(startDate).setRangDate(endDate, currentDate).setLineSpacingMultiplier(2.0f).setLabel("年", "月", "日", "", "", "").build();
        timePickerView.show();
    }

    /**
     * Returns the parsed date, or null after printing the stack trace when parsing fails.
     */
    private Date parseDate(String dateString)
    {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            date = sdf.parse(dateString);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    private void showCityPicker()
    {
        // Two-level picker: CITYS[i] holds the cities of PROVINCES[i], so options1 picks the
        // province and option2 indexes that province's city list.
        final List<String> provinces = Arrays.asList(PubInfoConst.PROVINCES);
        final List cities = new ArrayList();
        for (int i = 0; i < PubInfoConst.CITYS.length; i++)
        {
            cities.add(Arrays.asList(PubInfoConst.CITYS[i]));
        }
        com.bigkoo.pickerview.OptionsPickerView optionsPickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v)
            {
                String provinceText = (String) provinces.get(options1);
                List<String> cityList = (List) cities.get(options1);
                String cityName = (String) cityList.get(option2);
                // The row shows "province-city", while the two names are stored separately on the
                // edited copy.
                String result = provinceText + "-" + cityName;
                cityText.setText(result);
                editedDetail.setProvince_name((String) provinces.get(options1));
                editedDetail.setCity_name((String) cityList.get(option2));
                hasChanges = true;
            }
        }).setSubmitColor(Color.parseColor("#FF666666")).setCancelColor(Color.parseColor("#FF666666")).build();
        optionsPickerView.setPicker(provinces, cities);
        optionsPickerView.show();
    }

    /**
     * Replaces the loaded copy, rebuilds the album list and pages, then fills the rows;
     * editedDetail is not reset, so edits made before a reload stay pending.
     */
    @Override
    public void showUserDetail(UserDetailP userDetail)
    {
        originalDetail = userDetail;
        loadAlbums(userDetail);
        initAlbumGrid();
        bindUserDetail(userDetail);
    }

    /**
     * Resets the list to just the placeholder, then appends each album's image URL and id in the
     * order returned.
     */
    private void loadAlbums(UserDetailP userDetail)
    {
        if (albumItems != null)
        {
            albumItems.clear();
            albumItems.add(new ImageItem(""));
        }
        for (int i = 0; i < userDetail.getAlbums().size(); i++)
        {
            albumItems.add(new ImageItem(((AlbumB) userDetail.getAlbums().get(i)).getImage_url(), ((AlbumB) userDetail.getAlbums().get(i)).getId()));
        }
    }

    public void bindUserDetail(UserDetailP userDetail)
    {
        // Sex 0 shows one icon and any other value the other, matching the popup, which stores 0
        // for the women button and 1 for the man button.
        if (userDetail.getSex() == 0)
        {
            sexIcon.setImageResource(R.drawable.img_refect_sex_nv);
        } else
        {
            sexIcon.setImageResource(R.drawable.img_refect_sex_box);
        }
        if (userDetail.getHeight() > 0)
        {
            heightText.setText(userDetail.getHeight() + "cm");
        } else
        {
            heightText.setText("请选择");
        }
        if (!TextUtils.isEmpty(userDetail.getMonologue()))
        {
            signText.setText(userDetail.getMonologue());
        } else
        {
            signText.setText("未填写");
        }
        // The location row is left as it is when both names are empty.
        if (!TextUtils.isEmpty(userDetail.getProvince_name()) || !TextUtils.isEmpty(userDetail.getCity_name()))
        {
            cityText.setText(userDetail.getProvince_name() + "-" + userDetail.getCity_name());
        }
        imageLoader.displayImage(userDetail.getAvatar_url(), avatarView, R.drawable.img_default_photo);
        voiceText.setText(userDetail.isHaveVoiceUrl() ? "已录制" : "未录制");
        TextView nicknameText = (TextView) nicknameLayout.getChildAt(1);
        nicknameText.setText(TextUtils.isEmpty(userDetail.getNickname()) ? "" : userDetail.getNickname());
        birthdayText.setText(TextUtils.isEmpty(userDetail.getBirthday()) ? "请选择" : userDetail.getBirthday());
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState)
    {
        super.onAfterCreate(savedInstanceState);
        requestUserDetail();
    }

    /**
     * Logs an analytics event, reports RESULT_OK to the caller, deletes the file at tempFilePath
     * when a path is held, and closes the screen.
     */
    @Override
    public void onSaveSuccess()
    {
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "10026", new HashMap());
        setResult(RESULT_OK);
        if (!CommonUtils.isEmpty(tempFilePath))
        {
            FileUtils.deleteFile(tempFilePath);
        }
        finish();
    }

    /**
     * Page count is ceil(size / pageSize); a placeholder plus 7 photos makes 8 items, giving
     * ceil(8/6) = 2 pages, and an empty list still gets one page. Each page gets its own adapter
     * over the shared list with its page index, so albumAdapter ends up pointing at the last
     * page's adapter.
     */
    private void initAlbumGrid()
    {
        if (albumItems.size() == 0)
        {
            pageCount = (int) Math.ceil(albumItems.size() * 1.0 / pageSize) + 1;
        } else
        {
            pageCount = (int) Math.ceil(albumItems.size() * 1.0 / pageSize);
        }
        pageViews = new ArrayList<View>();
        // Shared by the listeners of every page and rebuilt on each click from albumItems,
        // skipping the placeholder.
        final ArrayList<ImageItem> pickedItems = new ArrayList<ImageItem>();
        for (int i = 0; i < pageCount; i++)
        {
            final NoScrollGridView gridView = (NoScrollGridView) View.inflate(this, R.layout.item_edit_gridview, null);
            albumAdapter = new AlbumGridAdapter(albumItems, this, i, pageSize);
            gridView.setAdapter(albumAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // An item id of 0 opens the multi-picker; any other id minus one is the
                    // preview position, so id 3 previews pickedItems[2], which is albumItems[3].
                    int itemId = (int) gridView.getItemIdAtPosition(position);
                    if (itemId == 0)
                    {
                        pickedItems.clear();
                        for (int idx = 1; idx < albumItems.size(); idx++)
                        {
                            pickedItems.add(albumItems.get(idx));
                        }
                        Intent intent = new Intent(EditProfileActivity.this, ImageGridActivity.class);
                        intent.putExtra("extra_image_items", pickedItems);
                        intent.putExtra("isUpload", false);
                        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
                    } else
                    {
                        pickedItems.clear();
                        for (int idx = 1; idx < albumItems.size(); idx++)
                        {
                            pickedItems.add(albumItems.get(idx));
                        }
                        Intent intent = new Intent(EditProfileActivity.this, ImagePreviewDelActivity.class);
                        intent.putExtra("extra_image_items", pickedItems);
                        itemId = itemId - 1;
                        intent.putExtra("selected_image_position", itemId);
                        startActivityForResult(intent, REQUEST_CODE_IMAGE_PREVIEW);
                    }
                }
            });
            pageViews.add(gridView);
        }
        viewPager.setAdapter(new AlbumPageAdapter(pageViews));
        pointsLayout.removeAllViews();
        // Dots are drawn only when there is more than one page, with the first one highlighted;
        // the listener below highlights the dot at the selected page and dims the others.
        if (pageCount > 1)
        {
            pointViews = new ImageView[pageCount];
            for (int i = 0; i < pageCount; i++)
            {
                pointViews[i] = new ImageView(this);
                if (i == 0)
                {
                    pointViews[i].setImageResource(R.drawable.edit_profile_round);
                } else
                {
                    pointViews[i].setImageResource(R.drawable.edit_profile_round_stauts);
                }
                pointViews[i].setPadding(8, 8, 8, 8);
                pointsLayout.addView(pointViews[i]);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                for (int i = 0; i < pageCount; i++)
                {
                    if (i == position)
                    {
                        pointViews[i].setImageResource(R.drawable.edit_profile_round);
                    } else
                    {
                        pointViews[i].setImageResource(R.drawable.edit_profile_round_stauts);
                    }
                }
            }
        });
    }

    /**
     * The dialog and its view are created once and reused, with listeners reattached on each call;
     * cancel only closes the dialog, while confirm closes it and finishes, dropping the edits.
     */
    public void showDiscardDialog()
    {
        if (deleteDialog == null)
        {
            deleteDialog = new Dialog(this, com.app.hx.R.style.custom_dialog2);
        }
        if (deleteDialogView == null)
        {
            deleteDialogView = LayoutInflater.from(this).inflate(R.layout.pop_details_delete, null, false);
        }
        deleteDialog.setContentView(deleteDialogView);
        Button cancelButton = (Button) deleteDialogView.findViewById(R.id.btn_pop_cancel);
        Button confirmButton = (Button) deleteDialogView.findViewById(R.id.btn_pop_define);
        TextView contentText = (TextView) deleteDialogView.findViewById(R.id.txt_center_content);
        contentText.setText("你已修改个人信息，是否放弃修改？");
        confirmButton.setText("放弃");
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDiscardDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDiscardDialog();
                finish();
            }
        });
        deleteDialog.setCancelable(true);
        deleteDialog.show();
        // Sized after show() to 80% of the screen width, so a 1080-pixel-wide screen gives 864,
        // with height wrapping the content.
        WindowManager.LayoutParams params = deleteDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        deleteDialog.getWindow().setAttributes(params);
    }

    public void dismissDiscardDialog()
    {
        if (deleteDialog != null)
        {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void startRequestData()
    {
        // Presenter callbacks: progress is shown while a request runs, and a failure shows its
        // message and then runs the same cleanup as a normal finish.
        showProgress(getString(R.string.txt_progress));
    }

    @Override
    public void requestDataFail(String message)
    {
        showToast(message);
        requestDataFinish();
    }

    @Override
    public void requestDataFinish()
    {
        super.requestDataFinish();
        hiddenRight();
        hideProgress();
    }

    /**
     * Builds a full-width popup with a translucent dark background that closes on an outside
     * touch. The stored sex is copied into the edited copy, and sex 0 or 2 checks the women button
     * while any other value checks the man button.
     */
    private void initSexPopup()
    {
        sexPopupView = View.inflate(this, R.layout.pop_edit_sex, null);
        sexPopup = new PopupWindow(sexPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x90000000);
        sexPopup.setBackgroundDrawable(dw);
        sexPopup.setOutsideTouchable(true);
        sexPopup.setAnimationStyle(com.app.hx.R.style.animation_camera_pop_menu);
        Button cancelButton = (Button) sexPopupView.findViewById(com.app.hx.R.id.btn_cancle);
        final RadioButton manButton = (RadioButton) sexPopupView.findViewById(R.id.rbtn_man);
        final RadioButton womenButton = (RadioButton) sexPopupView.findViewById(R.id.rbtn_women);
        RadioGroup groupPop = (RadioGroup) sexPopupView.findViewById(R.id.rgroup_pop);
        editedDetail.setSex(originalDetail.getSex());
        if (editedDetail.getSex() == 0 || editedDetail.getSex() == 2)
        {
            manButton.setChecked(false);
            womenButton.setChecked(true);
        } else
        {
            manButton.setChecked(true);
            womenButton.setChecked(false);
        }
        groupPop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                // Choosing the man button stores 1, and any other check stores 0; either choice
                // marks a change, updates the icon and closes the popup.
                if (id == manButton.getId())
                {
                    manButton.setChecked(true);
                    womenButton.setChecked(false);
                    editedDetail.setSex(1);
                    hasChanges = true;
                    sexIcon.setImageResource(R.drawable.img_refect_sex_box);
                } else
                {
                    sexIcon.setImageResource(R.drawable.img_refect_sex_nv);
                    manButton.setChecked(false);
                    womenButton.setChecked(true);
                    editedDetail.setSex(0);
                    hasChanges = true;
                }
                sexPopup.dismiss();
            }
        });
        // Cancel closes the popup without changing the sex.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sexPopup.dismiss();
            }
        });
    }

}
