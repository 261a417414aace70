/*
 * Shows a pull-to-refresh list of rooms: hot rooms, or search results for a keyword passed in the
 * arguments under "data". SearchRoomPresenter requests pages, and the results come back through
 * showHotRooms or showSearchRooms. Both build a staging list of HomeItemType rows and hand it to
 * the inner adapter. The adapter's clearOnUpdate flag is set by the pull-down and load-more
 * callbacks before each request. It decides whether rows are replaced or appended, and whether a
 * ranked block of up to three rooms is built. requestDataFinish then closes the loading
 * indicators.
 */
package com.app.yuewangame.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.fragment.LazyFragment;
import com.app.model.FRuntimeData;
import com.app.model.protocol.HomeItemType;
import com.app.model.protocol.SearchInfoP;
import com.app.model.protocol.bean.HotRoomListP;
import com.app.model.protocol.bean.RoomListB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.util.Util;
import com.app.views.FlowLayout;
import com.app.widget.CircleImageView;
import com.app.yuewangame.presenter.SearchRoomPresenter;
import com.app.yuewangame.view.SearchView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.opensource.svgaplayer.SVGAImageView;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 PagerItem
 */
public class HomeItemFragment extends LazyFragment implements SearchView {

    /**
     * Set from onAttach, or from the application context in onActivityCreated if still null. It is
     * used to inflate rows and read resources, and on click it is passed to enterRoom as the
     * activity.
     */
    private Context context;

    /**
     * Search keyword from the "data" argument; stays null when no arguments were given.
     */
    private String data;

    /**
     * Staging list rebuilt on every response. The adapter copies its entries with addAll, so
     * clearing this list never empties the rows already on screen.
     */
    List<HomeItemType> items = new ArrayList();

    private XRecyclerView recyclerView;

    private SearchRoomPresenter presenter;

    HomeItemAdapter adapter;


    /**
     * Creates the presenter once and returns the same instance on later calls; onActivityCreated
     * and the loading listener use the field directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new SearchRoomPresenter(this);
        }
        return presenter;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null) {
            this.context = context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framgent_homepageitem, container, false);
        bindRootView(view);
        // Arguments are optional; without them data stays null and no keyword is set later.
        if (getArguments() != null) {
            data = getArguments().getString("data");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The fallback is needed because the adapter constructor reads resources through context
        // and would fail on null.
        if (context == null) {
            context = FRuntimeData.getInstance().getContext().getApplicationContext();
        }

        // This is set before loadRooms below, so the first request already carries the search
        // text. An empty string counts as absent, and setKeyword is then never called.
        if (!TextUtils.isEmpty(data)) {
            presenter.setKeyword(data);
        }

        recyclerView = (XRecyclerView) findView(R.id.prl_view);

        LinearLayoutManager titleManager = new LinearLayoutManager(getActivity());
        titleManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(titleManager);

        recyclerView.setPullRefreshEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built before the loading listener is attached and before loadRooms,
        // so the first response always finds it. Its clearOnUpdate starts true, so that first page
        // replaces rows rather than appending them.
        adapter = new HomeItemAdapter(context);

        initLoadingListener();

        recyclerView.setAdapter(adapter);

        // The first page is requested while clearOnUpdate still has its initial true value, so it
        // replaces rows and may carry a ranked block.
        presenter.loadRooms();
    }

    /**
     * The flag must be set before each request starts, because the response callbacks read it to
     * choose between replacing and appending. Pull-down sets true and calls loadRooms; pull-up
     * sets false and calls loadMore.
     */
    private void initLoadingListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.setClearOnUpdate(true);
                }

                presenter.loadRooms();
            }

            @Override
            public void onLoadMore() {
                if (adapter != null) {
                    adapter.setClearOnUpdate(false);
                }
                presenter.loadMore();
            }
        });
    }

    /**
     * Ends both the load-more and the refresh indicator, since the callback doesn't say which
     * request finished. The null check covers a call made before onActivityCreated found the list.
     */
    @Override
    public void requestDataFinish() {
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
    }

    /**
     * Keeps the rows on screen in its own list, separate from the fragment's staging list.
     * clearOnUpdate is flipped by the loading listener, and showHotRooms and showSearchRooms read
     * it directly.
     */
    class HomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        private boolean clearOnUpdate = true;

        List<HomeItemType> items = new ArrayList();

        private ImageLoader imageLoader = new ImageLoader(0);

        /**
         * Filled from resources in the constructor; addTags indexes it together with
         * tagBackgrounds by one random position.
         */
        private int[] tagTextColors = null;

        private int[] tagBackgrounds = {R.drawable.shape_game_1,
                R.drawable.shape_game_2, R.drawable.shape_game_3,
                R.drawable.shape_game_4, R.drawable.shape_game_5};

        public HomeItemAdapter(Context context) {
            this.context = context;
            tagTextColors = context.getResources().getIntArray(
                    R.array.arrays_color_game);
        }

        public void setClearOnUpdate(boolean clearOnUpdate) {
            this.clearOnUpdate = clearOnUpdate;
        }

        /**
         * With clearOnUpdate true the old rows are dropped first, so a pull-down replaces the
         * list; with false the new rows follow the existing ones. Example: 20 rows shown and
         * load-more brings 10, giving 30; a refresh bringing 10 leaves 10.
         */
        public void updateItems(List<HomeItemType> baseItems) {
            if (clearOnUpdate && items.size() > 0) {
                items.clear();
            }
            items.addAll(baseItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The type stored in each HomeItemType is the view type: 1 selects the ranked block,
            // any other value the single-room row.
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 1) {
                return new TopThreeViewHolder(LayoutInflater.from(context).inflate
                        (R.layout.item_homepage_item, parent, false));
            } else {
                return new RoomViewHolder(LayoutInflater.from(context).inflate
                        (R.layout.item_homepage_common, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (getItemViewType(position)) {
                case 0:
                    RoomViewHolder roomViewHolder = (RoomViewHolder) holder;
                    final RoomListB roomListB = items.get(position).roomListB;

                    // The avatar is loaded only when a URL is present; the border is set just
                    // before loading.
                    if (!TextUtils.isEmpty(roomListB.getAvatar_100x100_url())) {
                        roomViewHolder.avatar.setBorder(5, 5);
                        imageLoader.displayImage(roomListB.getAvatar_100x100_url(), roomViewHolder.avatar,
                                com.app.hx.R.drawable.avatar_default_round);
                    }

                    // Concatenating with an empty string turns the nickname into text, so a null
                    // nickname shows as "null".
                    roomViewHolder.nameText.setText("" + roomListB.getNickname());

                    // INVISIBLE keeps the icon's space, so unlocked rows lay out the same as
                    // locked ones.
                    if (roomListB.isCurrent_room_lock()) {
                        roomViewHolder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        roomViewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    // The check keeps a rebind from restarting an animation that is already
                    // running.
                    if (!roomViewHolder.svgaView.isAnimating()) {
                        roomViewHolder.svgaView.startAnimation();
                    }

                    roomViewHolder.userNumsText.setText(roomListB.getUser_num() + "人");

                    // Recycled holders may carry tags from another room. The layout is therefore
                    // hidden when this room has none, and rebuilt otherwise.
                    if (roomListB.getRoom_tag_names() != null && roomListB.getRoom_tag_names().length > 0) {
                        roomViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        addTags(roomViewHolder.tagLayout,
                                roomListB.getRoom_tag_names());
                    } else {
                        roomViewHolder.tagLayout.setVisibility(View.GONE);
                    }

                    // A new listener is set on every bind, so the click opens the room bound now,
                    // not the one the holder first showed. context is cast to CoreActivity here.
                    roomViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserForm form = new UserForm();
                            form.room_id = roomListB.getId();
                            AppController.getInstance().enterRoom((CoreActivity) context, form);
                        }
                    });

                    break;
                case 1:
                    TopThreeViewHolder topThreeViewHolder = (TopThreeViewHolder) holder;

                    List<RoomListB> roomListBS = items.get(position).list;

                    // The slot arrays hold three entries, so the list must have at most three
                    // rooms; both show methods keep to that. Index i maps to rank i + 1, e.g. the
                    // second room gets "HOT 2" in the middle slot.
                    for (int i = 0; i < roomListBS.size(); i++) {
                        int rank = i + 1;
                        final RoomListB roomListB1 = roomListBS.get(i);

                        if (!TextUtils.isEmpty(roomListB1.getAvatar_100x100_url())) {
                            topThreeViewHolder.avatars[i].setBorder(5, 5);
                            imageLoader.displayImage(roomListB1.getAvatar_100x100_url(), topThreeViewHolder.avatars[i],
                                    com.app.hx.R.drawable.avatar_default_round);
                        }

                        topThreeViewHolder.nameTexts[i].setText("" + roomListB1.getNickname());
                        topThreeViewHolder.numsTexts[i].setText("" + roomListB1.getUser_num());
                        topThreeViewHolder.rankTexts[i].setText("HOT " + rank);

                        // Only slots that receive a room are made visible; slots past the list
                        // size are left as they were.
                        topThreeViewHolder.frameLayouts[i].setVisibility(View.VISIBLE);

                        topThreeViewHolder.frameLayouts[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserForm form = new UserForm();
                                form.room_id = roomListB1.getId();
                                AppController.getInstance().enterRoom((CoreActivity) context, form);
                            }
                        });


                    }

                    break;
            }
        }

        /**
         * Rebuilds the tag chips from scratch; removeAllViews drops chips left by the room bound
         * before. Each chip is 20 dp high with 11 sp text, while the margin and padding values are
         * raw pixels.
         */
        private void addTags(FlowLayout flow, String[] tags) {
            flow.removeAllViews();
            if (tags != null && tags.length > 0) {

                for (int i = 0; i < tags.length; i++) {
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            (int) Util.dpToPx(context, 20));
                    lp.setMargins(0, 0, 10, 0);
                    TextView tagText = new TextView(context);
                    tagText.setPadding(15, 0, 15, 0);
                    tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    tagText.setText(tags[i]);
                    tagText.setId(i);
                    tagText.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    tagText.setLines(1);
                    // One random index picks both the text color and the background, so each
                    // chip's pair matches. The choice may differ on every bind.
                    int tagPos = Util.randomInt(0, 4);
                    tagText.setTextColor(tagTextColors[tagPos]);
                    tagText.setBackgroundResource(tagBackgrounds[tagPos]);
                    flow.addView(tagText, lp);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Single-room row; its views are looked up once per holder and reused on every bind.
         */
        class RoomViewHolder extends RecyclerView.ViewHolder {

            private CircleImageView avatar;

            private TextView nameText;

            private FlowLayout tagLayout;

            private ImageView lockIcon;

            private TextView userNumsText;

            private SVGAImageView svgaView;

            public RoomViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_avatar);
                nameText = itemView.findViewById(com.app.hx.R.id.txt_name);
                tagLayout = itemView.findViewById(R.id.flow_layout_type);
                lockIcon = itemView.findViewById(R.id.img_lock);
                userNumsText = itemView.findViewById(R.id.txt_user_nums);
                svgaView = itemView.findViewById(R.id.imgView_SVGA);

            }
        }

        /**
         * Finds the three ranked slots by id, then gathers them into arrays so onBindViewHolder
         * can index them by position; index 0 is rank 1.
         */
        class TopThreeViewHolder extends RecyclerView.ViewHolder {
            LinearLayout frameLayout1;
            CircleImageView avatar1;
            TextView rankText1;
            TextView numsText1;
            TextView nameText1;

            LinearLayout frameLayout2;
            CircleImageView avatar2;
            TextView rankText2;
            TextView numsText2;
            TextView nameText2;

            LinearLayout frameLayout3;
            CircleImageView avatar3;
            TextView rankText3;
            TextView numsText3;
            TextView nameText3;

            LinearLayout[] frameLayouts;
            CircleImageView[] avatars;
            TextView[] rankTexts;
            TextView[] numsTexts;
            TextView[] nameTexts;

            public TopThreeViewHolder(View itemView) {
                super(itemView);

                frameLayout1 = itemView.findViewById(R.id.frame_layout_1);
                avatar1 = itemView.findViewById(R.id.civ_avatar_1);
                rankText1 = itemView.findViewById(R.id.txt_rank_1);
                numsText1 = itemView.findViewById(R.id.txt_nums_1);
                nameText1 = itemView.findViewById(R.id.txt_name_1);

                frameLayout2 = itemView.findViewById(R.id.frame_layout_2);
                avatar2 = itemView.findViewById(R.id.civ_avatar_2);
                rankText2 = itemView.findViewById(R.id.txt_rank_2);
                numsText2 = itemView.findViewById(R.id.txt_nums_2);
                nameText2 = itemView.findViewById(R.id.txt_name_2);

                frameLayout3 = itemView.findViewById(R.id.frame_layout_3);
                avatar3 = itemView.findViewById(R.id.civ_avatar_3);
                rankText3 = itemView.findViewById(R.id.txt_rank_3);
                numsText3 = itemView.findViewById(R.id.txt_nums_3);
                nameText3 = itemView.findViewById(R.id.txt_name_3);

                frameLayouts = new LinearLayout[]{frameLayout1, frameLayout2, frameLayout3};
                avatars = new CircleImageView[]{avatar1, avatar2, avatar3};
                rankTexts = new TextView[]{rankText1, rankText2, rankText3};
                numsTexts = new TextView[]{numsText1, numsText2, numsText3};
                nameTexts = new TextView[]{nameText1, nameText2, nameText3};
            }
        }

    }

    @Override
    public void showHotRooms(HotRoomListP roomListP) {

        // Only on the first page or a pull-down, when more than three hot rooms arrive, the first three
        // become a type 1 block and the rest become single rows. Three or fewer all appear as
        // single rows. Example: 10 rooms give one block of 3 plus 7 rows.
        if (items.size() > 0) {
            items.clear();
        }

        List<RoomListB> roomListTop3 = new ArrayList<>();

        // A null hot room list leaves both the staging list and the adapter untouched.
        if (roomListP.getHot_rooms() != null) {
            if (adapter.clearOnUpdate && roomListP.getHot_rooms().size() > 3) {
                roomListTop3.addAll(roomListP.getHot_rooms().subList(0, 3));
            }

            if (roomListTop3 != null && roomListTop3.size() > 0) {

                // The block's rooms are removed from the response's own list by equals, so they
                // don't appear again as single rows. Any later entry equal to one of them is
                // removed as well.
                roomListP.getHot_rooms().removeAll(roomListTop3);

                HomeItemType item = new HomeItemType();
                item.type = 1;
                item.list = new ArrayList<>();
                item.list.addAll(roomListTop3);

                items.add(item);
            }

            for (RoomListB roomListB : roomListP.getHot_rooms()) {
                HomeItemType homeItemType = new HomeItemType();
                homeItemType.roomListB = roomListB;
                homeItemType.type = 0;

                items.add(homeItemType);
            }
            // An empty build never reaches updateItems, so the rows already on screen stay, even
            // on a pull-down.
            if (items != null && items.size() > 0) {
                adapter.updateItems(items);
            }
        }
    }

    @Override
    public void showSearchRooms(SearchInfoP searchInfoP) {
        // 加载更多时适配器会追加，这里只保留本次的数据
        if (items.size() > 0) {
            items.clear();
        }
        // The recommended block is only built for a first page or pull-down and takes up to three
        // rooms. Example: 2 recommendations give a block of 2, and the third slot is not touched.
        if (adapter.clearOnUpdate) {
            if (searchInfoP.getRecommend_rooms() != null && searchInfoP.getRecommend_rooms().size() > 0) {
                HomeItemType item = new HomeItemType();
                item.type = 1;
                item.list = new ArrayList<>();
                item.list.addAll(searchInfoP.getRecommend_rooms().subList(0,
                        Math.min(3, searchInfoP.getRecommend_rooms().size())));

                items.add(item);
            }
        }

        // Each search result becomes one single-room row, placed after the block.
        if (searchInfoP.getRooms() != null && searchInfoP.getRooms().size() > 0) {
            for (RoomListB roomListB : searchInfoP.getRooms()) {
                HomeItemType homeItemType = new HomeItemType();
                homeItemType.roomListB = roomListB;
                homeItemType.type = 0;
                items.add(homeItemType);
            }
        }

        // As in showHotRooms, an empty build leaves the rows on screen unchanged.
        if (items != null && items.size() > 0) {
            adapter.updateItems(items);
        }
    }
}
