/*
 * Renders one page's gifts in cells and keeps one selection across pages. The selection mark is
 * the buy_status flag on each GiftB, each adapter remembers its own selectedGift, and the static
 * selectedPage ties the pages together. On a tap, selectGift asks the listener to clear the page
 * that held the selection when that is another page. It then clears the flag on the rest of this
 * page and marks the tapped gift.
 */
package com.app.yuewangame.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.GiftB;
import com.app.presenter.ImageLoader;
import com.yougeng.main.R;

import java.util.List;

/**
 * One page of the gift panel's pager (a 4-column grid). Only one gift is selected across all pages:
 * selectedPage names the page that holds it, and selecting on another page first tells the
 * listener to clear the selection of the page named by selectedPage. Blank cells (gifts with id 0)
 * pad the last page and cannot be selected.
 */
public class GiftPageAdapter extends RecyclerView.Adapter<GiftPageAdapter.GiftHolder> {

    /**
     * Told the index of the page whose selection must be cleared.
     */
    public interface OnGiftSelectListener {
        void onGiftSelected(int position);
    }

    /**
     * Page holding the selected gift, -1 for none. Shared by all pages of the panel.
     */
    public static int selectedPage = -1;

    private List<GiftB> gifts;
    private int page;
    /**
     * The gift last selected on this page. It is not cleared here when another page takes the
     * selection, so the owner must reset it through setSelectedGift.
     */
    private GiftB selectedGift;
    private OnGiftSelectListener listener;
    private ImageLoader imageLoader = new ImageLoader(R.drawable.img_default_photo);

    public GiftPageAdapter(List<GiftB> gifts, int page) {
        this.gifts = gifts;
        this.page = page;
    }

    public void setOnGiftSelectListener(OnGiftSelectListener listener) {
        this.listener = listener;
    }

    public GiftB getSelectedGift() {
        return selectedGift;
    }

    public void setSelectedGift(GiftB gift) {
        this.selectedGift = gift;
    }

    @Override
    public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_page, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftHolder holder, final int position) {
        final GiftB gift = gifts.get(position);
        // A recycled holder may still show a real gift, so every view is emptied. The click
        // listener is removed so the blank cell cannot be selected.
        if (gift.getId() == 0) {
            // 补位的空格
            holder.giftImage.setImageDrawable(null);
            holder.nameText.setText("");
            holder.priceText.setText("");
            holder.payTypeIcon.setVisibility(View.INVISIBLE);
            holder.countText.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        imageLoader.displayImage(gift.getImage_url(), holder.giftImage);
        holder.nameText.setText(TextUtils.isEmpty(gift.getName()) ? "" : gift.getName());
        holder.priceText.setText(String.valueOf(gift.getAmount()));
        holder.payTypeIcon.setVisibility(View.VISIBLE);
        holder.payTypeIcon.setImageResource(gift.isGold() ? R.drawable.icon_gift_coins : R.drawable.icon_gift_diamond);
        // Backpack gifts carry how many are left.
        if (gift.getGive_count() > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("x" + gift.getGive_count());
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        // The mark follows the bean's flag, so a selection survives scrolling and rebinding.
        holder.selectView.setVisibility(gift.isBuy_status() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time. Rows are only changed here, never
                // inserted or removed, so it still names the tapped cell.
                selectGift(position, gift);
            }
        });
    }

    private void selectGift(int position, GiftB gift) {
        // Example: with selectedPage 0, a tap on page 2 first tells the listener 0. A second tap
        // on page 2 skips the listener, because this page clears its own rows below. With no
        // listener, the other page keeps its mark.
        if (selectedPage >= 0 && selectedPage != page && listener != null) {
            listener.onGiftSelected(selectedPage);
        }
        // Every other marked gift on this page is cleared, and only those cells are redrawn.
        for (int i = 0; i < gifts.size(); i++) {
            if (i != position && gifts.get(i).isBuy_status()) {
                gifts.get(i).setBuy_status(false);
                notifyItemChanged(i);
            }
        }
        gift.setBuy_status(true);
        selectedGift = gift;
        // This is set only after the old page was reported, so the listener receives the previous
        // page rather than this one.
        selectedPage = page;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return gifts == null ? 0 : gifts.size();
    }

    static class GiftHolder extends RecyclerView.ViewHolder {
        ImageView giftImage;
        TextView nameText;
        ImageView payTypeIcon;
        TextView priceText;
        TextView countText;
        View selectView;

        GiftHolder(View itemView) {
            super(itemView);
            giftImage = (ImageView) itemView.findViewById(R.id.img_gift_image);
            nameText = (TextView) itemView.findViewById(R.id.txt_gift_name);
            payTypeIcon = (ImageView) itemView.findViewById(R.id.img_gift_pay_type);
            priceText = (TextView) itemView.findViewById(R.id.txt_gift_price);
            countText = (TextView) itemView.findViewById(R.id.txt_gift_count);
            selectView = itemView.findViewById(R.id.view_gift_select);
        }
    }
}
