/*
 * Lets the user look up families by typed text, by tapping a recommended family name, or by
 * tapping a saved history entry, and shows the matches in a list. On activity creation it restores
 * the comma-separated history from SharedPrefs, draws it as tags, wires the listeners and asks the
 * presenter for the recommended families. Presenter callbacks (onFamilyListLoaded, onSearchResult,
 * showSearchEmpty) then switch between the default panel, the result list and the host activity's
 * empty view. historyList, the stored string and the history tags are kept in step by
 * onSearchResult and the delete icon.
 */
package com.app.yuewangame.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.FamilyP;
import com.app.model.protocol.SearchInfoP;
import com.app.model.protocol.bean.RoomListB;
import com.app.util.ScreenUtil;
import com.app.util.SharedPrefs;
import com.app.views.FlowLayout;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.view.FindFamilyView;
import com.app.yuewangame.presenter.FindFamilyPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindFamilyFragment extends BaseFragment implements FindFamilyView {

    /**
     * Set only by createPresenter, which creates it once and returns the same instance afterwards;
     * onActivityCreated and the search listeners call it directly.
     */
    private FindFamilyPresenter presenter;

    private FlowLayout familyFlowLayout;
    private FlowLayout historyFlowLayout;
    private TextView searchButton;
    private ImageView removeIcon;
    private ImageView deleteHistoryIcon;
    private EditText searchEdit;

    private PullToRefreshListView resultList;
    private FamilyAdapter adapter;
    private TextView ufoText;
    private View listLayout;
    private View defaultView;
    private Activity activity;
    /**
     * SharedPrefs key whose value is the history joined with commas, with a trailing comma after
     * every entry, for example "12,7,".
     */
    private String historyKey = "history_family";
    /**
     * Holds the stored history string at startup, and later the uid text of the first result of
     * the latest search.
     */
    private String lastSearch = "";
    /**
     * Time of the latest tap on the search button, accepted or not, used for the one-second
     * debounce.
     */
    private long lastClickTime = 0;
    /**
     * Newest-first history entries; index 0 is the latest search, and onSearchResult caps the list
     * at 10.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Filled with the uid of each recommended family that has a non-empty name, in the same order
     * as the tags.
     */
    private List<Integer> uidList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept so setEmptyViewVisible can reach the host's empty-view methods.
        if (activity != null) {
            this.activity = activity;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findfamily, container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        familyFlowLayout = (FlowLayout) findView(R.id.flow_layout_family);
        historyFlowLayout = (FlowLayout) findView(R.id.flow_layout_history);
        searchButton = (TextView) findView(R.id.txt_search);
        removeIcon = (ImageView) findView(R.id.img_remove);
        searchEdit = (EditText) findView(R.id.edit_search_content);
        defaultView = findView(R.id.layout_defalut_view);
        listLayout = findView(R.id.layout_lst_view);
        resultList = (PullToRefreshListView) findView(R.id.lst_view_family);
        resultList.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new FamilyAdapter((ListView) resultList.getRefreshableView());
        resultList.setAdapter(adapter);
        deleteHistoryIcon = (ImageView) findView(R.id.img_delete_history);
        ufoText = (TextView) findView(R.id.txt_ufo);
        // split drops trailing empty strings, so a stored "12,7," becomes ["12","7"] and the
        // trailing comma adds no blank tag.
        lastSearch = SharedPrefs.getInstance().getString(historyKey);
        if (!TextUtils.isEmpty(lastSearch)) {
            String[] historyDatas = lastSearch.split(",");
            historyList.addAll(Arrays.asList(historyDatas));
            // true makes these tags search by history value rather than by family name.
            fillFlowLayout(true,historyFlowLayout, historyList);
            deleteHistoryIcon.setVisibility(View.VISIBLE);
        }
        setupListeners();
        // Starts loading the recommended families; the result arrives in onFamilyListLoaded.
        presenter.getFamilyList();
    }

    private void setupListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field has text.
                if (s.length() > 0) { removeIcon.setVisibility(View.VISIBLE); }
                else { removeIcon.setVisibility(View.GONE); }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that follow the previous one within a second
                long currentTime = System.currentTimeMillis();
                // lastClickTime is updated even when a click is ignored, so taps that keep coming
                // less than a second apart stay ignored until a one-second pause.
                if (currentTime - lastClickTime > 1000) {
                    String searchMessage = searchEdit.getText().toString().trim();
                    // Inner spaces are removed as well as outer ones, so "a b" is sent as "ab" and
                    // a field of only spaces counts as empty.
                    searchMessage = searchMessage.replaceAll(" ", "");

                    if (!TextUtils.isEmpty(searchMessage)) {
                        hideKeyboard();
                        presenter.search(searchMessage);
                    } else {
                        showToast("亲,输入的内容不能为空哟.");
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

        removeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                // Returns to the default panel and clears any empty view shown by an earlier
                // search.
                resultList.setVisibility(View.GONE);
                defaultView.setVisibility(View.VISIBLE);
                setEmptyViewVisible(false);
            }
        });

        deleteHistoryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored value, the in-memory list and the drawn tags together so the
                // three stay in step.
                SharedPrefs.getInstance().putString(historyKey, "");
                historyList.clear();
                historyFlowLayout.removeAllViewsInLayout();
            }
        });
    }

    @Override
    public void showSearchEmpty() {
        defaultView.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        setEmptyViewVisible(true);
    }

    void setEmptyViewVisible(boolean isVisible) {
        // The empty view belongs to the host activity, so nothing happens when the host is not a
        // YWBaseActivity.
        if (activity != null && activity instanceof YWBaseActivity) {
            if (isVisible) {
                ((YWBaseActivity) activity).showEmptyView(R.drawable.img_empty_search, "没有找到哟~");
            } else {
                ((YWBaseActivity) activity).hideEmptyView();
            }
        }
    }

    @Override
    public void onFamilyListLoaded(List<FamilyP> familyList) {
        List<String> uNameList = new ArrayList<>();
        // Families with an empty name get no tag and no uid entry, so uidList and the tags keep
        // matching positions.
        for (int i = 0; i < familyList.size(); i++) {
            if (!TextUtils.isEmpty(familyList.get(i).getName())) {
                uidList.add(familyList.get(i).getUid());
                uNameList.add(familyList.get(i).getName());
            }
        }
        if (uNameList.size() > 0) {
            fillFlowLayout(false, familyFlowLayout, uNameList);
        }
    }

    @Override
    public void onSearchResult(SearchInfoP info) {
        defaultView.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.VISIBLE);
        setEmptyViewVisible(false);

        // the history keeps the uid of the first result, newest first, at most 10 entries
        lastSearch = String.valueOf(info.getUnions().get(0).getUid());
        // A uid already in the history leaves the list, the stored string and the tags unchanged,
        // so repeating a search does not move it to the front.
        if (!TextUtils.isEmpty(lastSearch) && historyList != null && historyList.size() >= 0) {
            if (!historyList.contains(lastSearch)) {
                // Dropping the oldest entry before inserting keeps at most 10; with 10 entries the
                // last one goes and the new uid becomes index 0.
                if (historyList.size() >= 10) {
                    historyList.remove(historyList.size() - 1);
                }
                historyList.add(0, lastSearch);
                String newSearch = "";
                for (String item : historyList) {
                    // Builds the same trailing-comma format that onActivityCreated splits, for
                    // example ["9","12"] gives "9,12,".
                    newSearch += item + ",";
                }
                if (!TextUtils.isEmpty(newSearch)) {
                    SharedPrefs.getInstance().putString(historyKey, newSearch);
                    // The tags are redrawn from the whole list because the new entry goes first
                    // and may push the oldest one out.
                    historyFlowLayout.removeAllViewsInLayout();
                    fillFlowLayout(true, historyFlowLayout, historyList);
                    deleteHistoryIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        // Replaces, not appends, so the list shows only the latest search.
        adapter.clearData();
        adapter.addData(info.getUnions());
        removeIcon.setVisibility(View.VISIBLE);
        // Ends the progress started by startRequestData and tells the pull-to-refresh list it is
        // done.
        requestDataFinish();
    }

    @Override
    public void onRoomListLoaded(List<RoomListB> roomList) {  }

    @Override
    public void onRoomLoadEmpty() {  }

    @Override
    public void onNamesLoaded(String[] names) {  }

    @Override
    public void onFamilyInfoLoaded(SearchInfoP info) {  }

    @Override
    public void onDataEmptyPlaceholder() {  }

    @Override
    public void onMoreRoomListLoaded(List<RoomListB> roomList) {  }

    /**
     * Adds one tappable tag per item to the given layout without removing existing children, so
     * callers clear the layout first when redrawing. isHistory selects searchByHistory or
     * searchByName. Tag height is 25 dp, converted to pixels; the 30 px right margin and 40 px
     * side padding are raw pixels.
     */
    private void fillFlowLayout(boolean isHistory, FlowLayout flowLayout, final List<String> items) {
        for (int i = 0; i < items.size(); i++) {
            ViewGroup.MarginLayoutParams mlayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int)ScreenUtil.dpToPx(getActivity(), 25));
            mlayoutParams.setMargins(0, 0, 30, 0);

            TextView tagBtn = new TextView(getActivity());
            tagBtn.setPadding(40, 0, 40, 0);
            tagBtn.setTextColor(Color.parseColor("#FF6B6B6B"));
            tagBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagBtn.setText(items.get(i));
            // The view id is the item's index, so the first tag of each layout has id 0.
            tagBtn.setId(i);
            tagBtn.setGravity(Gravity.CENTER_VERTICAL);
            tagBtn.setLines(1);
            tagBtn.setBackgroundResource(com.app.hx.R.drawable.shape_flow_layout_defalut);
            // The index is copied into a final local because the listener is an anonymous class
            // that needs its own copy.
            final int position = i;
            tagBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress is shown before the request; onSearchResult ends it through
                    // requestDataFinish.
                    startRequestData();
                    hideKeyboard();
                    if (isHistory) {
                        presenter.searchByHistory(items.get(position));
                    } else {
                        presenter.searchByName(items.get(position));
                    }
                }
            });

            flowLayout.addView(tagBtn, mlayoutParams);
        }
    }

    @Override
    public void startRequestData() { showProgress("",true); }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Pull modes are disabled on this list, so this only resets the widget's refresh state.
        resultList.onRefreshComplete();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the view that currently has focus.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new FindFamilyPresenter(this);
        }
        return presenter;
    }

    /**
     * Renders each FamilyP row with avatar, name, fame value and member count, and opens the
     * family's url when the row is tapped.
     */
    class FamilyAdapter extends BaseListAdapter<FamilyP> {
        private ImageLoader imageLoader = null;

        public FamilyAdapter(ListView listView) {
            super(listView);
            imageLoader = new ImageLoader(0);
        }

        @Override
        protected void onDataStart() { }

        @Override
        protected void onDataEnd() { }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused by the ListView; a new one is inflated only when there is none to
            // reuse.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_family, parent, false);
            }

            CircleImageView userAvatar = (CircleImageView) ViewHolder.get(convertView, R.id.img_avatar);
            TextView userName = (TextView) ViewHolder.get(convertView, R.id.txt_user_name);
            TextView userPrestige = (TextView) ViewHolder.get(convertView, R.id.txt_user_prestige);
            TextView icon_persol_nums = (TextView) ViewHolder.get(convertView, R.id.icon_persol_nums);

            final FamilyP family = getItemAt(position);
            // The avatar is loaded only when the small avatar url is non-empty.
            if (!TextUtils.isEmpty(family.getAvatar_small_url())) {
                imageLoader.displayImage(family.getAvatar_small_url(), userAvatar, com.app.hx.R.drawable.avatar_default_round);
            }
            userName.setText(family.getName());
            userPrestige.setText("声望:"+family.getFame_value());
            icon_persol_nums.setText(family.getUser_num()+"");

            // A new listener is set on every bind so a reused row opens the url of the family it
            // now shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.getAppController().getFunctionRouter().openUrl(family.getUrl());
                }
            });
            return convertView;
        }
    }
}
