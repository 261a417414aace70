package com.app.yuewangame.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.fragment.BaseFragment;
import com.app.model.protocol.bean.GiftB;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.GiftStoreActivity;
import com.yougeng.main.R;

/**
 * 礼物商城的付款面板：显示选中的礼物（GiftStoreActivity.getSelectedGift）和总价，选数量后确认，
 * 把礼物、数量、名字和来源（商店 gift 或背包 backpack）交给 OnPayListener
 */
public class GiftPayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 确认送出 count 个 giftId；giftType 为 gift（从商店买）或 backpack（从背包出）
     */
    public interface OnPayListener {
        void onPayConfirmed(int giftId, int count, String giftName, String giftType);
    }

    private OnPayListener onPayListener;
    private ImageLoader imageLoader = new ImageLoader(R.drawable.img_default_photo);
    private ImageView giftImage;
    private ImageView payTypeIcon;
    private TextView nameText;
    private TextView priceText;
    private TextView countText;
    private int count = 1;

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            setRootView(inflater.inflate(R.layout.fragment_gift_pay, container, false));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        giftImage = findView(R.id.img_gift_image);
        payTypeIcon = findView(R.id.img_gift_pay_type);
        nameText = findView(R.id.txt_gift_name);
        priceText = findView(R.id.txt_gift_price);
        countText = findView(R.id.txt_pay_count);
        findView(R.id.txt_pay_minus).setOnClickListener(this);
        findView(R.id.txt_pay_plus).setOnClickListener(this);
        findView(R.id.btn_pay_confirm).setOnClickListener(this);
    }

    /** 每次显示面板时从一个礼物数开始，显示刚选的礼物 */
    @Override
    public void onResume() {
        super.onResume();
        count = 1;
        showGift();
    }

    private GiftB selectedGift() {
        return getActivity() instanceof GiftStoreActivity ? ((GiftStoreActivity) getActivity()).getSelectedGift() : null;
    }

    /** 选礼物时页面上选中的是背包标签，就从背包出 */
    private String giftType() {
        View backpackTab = getActivity() == null ? null : getActivity().findViewById(R.id.rbtn_top_backpack);
        return backpackTab instanceof CompoundButton && ((CompoundButton) backpackTab).isChecked() ? "backpack" : "gift";
    }

    private void showGift() {
        GiftB gift = selectedGift();
        if (gift == null || nameText == null) {
            return;
        }
        imageLoader.displayImage(gift.getImage_url(), giftImage);
        nameText.setText(TextUtils.isEmpty(gift.getName()) ? "" : gift.getName());
        payTypeIcon.setImageResource(gift.isGold() ? R.drawable.icon_gift_coins : R.drawable.icon_gift_diamond);
        countText.setText(String.valueOf(count));
        // 背包里的礼物已经买过，不再显示价钱
        priceText.setText("backpack".equals(giftType()) ? "背包剩余 " + gift.getGive_count() : String.valueOf(gift.getAmount() * count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_pay_minus) {
            if (count > 1) {
                count--;
                showGift();
            }
        } else if (id == R.id.txt_pay_plus) {
            GiftB gift = selectedGift();
            // 从背包出时不能超过剩下的个数
            if (gift != null && "backpack".equals(giftType()) && gift.getGive_count() > 0 && count >= gift.getGive_count()) {
                showToast("背包里只有" + gift.getGive_count() + "个");
            } else {
                count++;
                showGift();
            }
        } else if (id == R.id.btn_pay_confirm) {
            GiftB gift = selectedGift();
            if (gift != null && onPayListener != null) {
                onPayListener.onPayConfirmed(gift.getId(), count, gift.getName(), giftType());
            }
        }
    }
}
