/*
 * Search-or-create box of the topic picker. Each edit of the name runs a topic search through
 * FeedService, and the matching topics fill results and, as #name# strings, the adapter at the
 * same indexes. Tapping a row or pressing create ends in choose, which passes the topic's id and
 * name to the hosting FeedsTopicActivity. Create reuses an exact match from the listed results
 * before asking the server for a new topic.
 */
package com.app.jokes.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.app.controller.DataCallback;
import com.app.fragment.BaseFragment;
import com.app.jokes.activity.FeedsTopicActivity;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.protocol.model.TopicInfoB;
import com.example.funnyjokeprojects.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选话题页里"找话题/建话题"的一栏：输入时列出名字里带这几个字的话题，点一个就选它；
 * 点"创建"时名字和已有话题一样就选那个，否则新建这个话题再选它。选中的话题交给 FeedsTopicActivity.openTopic
 */
public class TopicSearchFragment extends BaseFragment {

    private EditText nameEdit;
    private ArrayAdapter<String> resultAdapter;
    /**
     * Parallel to resultAdapter: the string at each position belongs to the topic at the same
     * index, so a tapped position indexes straight into this list.
     */
    private final List<TopicInfoB> results = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topicsearch, container, false);
        setRootView(view);
        return view;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        nameEdit = findView(R.id.edit_topic_name);
        ListView resultList = findView(R.id.lv_topic_result);
        resultAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap whose position lies past the results list.
                if (position < results.size()) {
                    choose(results.get(position));
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every change with surrounding spaces trimmed; an empty name clears
                // the list instead.
                search(s.toString().trim());
            }
        });
        findView(R.id.txt_topic_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create(nameEdit.getText().toString().trim());
            }
        });
    }

    private void search(final String name) {
        if (TextUtils.isEmpty(name)) {
            showResults(null);
            return;
        }
        // Replies can arrive out of order, so each callback keeps the name it searched for. It is
        // dropped unless the box still shows that name: typing "ab" then "abc" ignores a late
        // reply for "ab".
        FeedService.getInstance().searchTopics(null, name, new DataCallback<TopicInfoP>() {
            @Override
            public void dataCallback(TopicInfoP p) {
                // 只用最后一次输入的结果
                if (nameEdit != null && name.equals(nameEdit.getText().toString().trim())
                        && p != null && p.isErrorNone()) {
                    showResults(p.getFeed_topics());
                }
            }
        });
    }

    private void showResults(List<TopicInfoB> topics) {
        // Both lists are cleared and refilled together so their indexes stay aligned; null leaves
        // them empty.
        results.clear();
        resultAdapter.clear();
        if (topics != null) {
            for (TopicInfoB topic : topics) {
                results.add(topic);
                // The row shows the name wrapped in # marks, while results keeps the bare topic
                // for choose.
                resultAdapter.add("#" + topic.getName() + "#");
            }
        }
        resultAdapter.notifyDataSetChanged();
    }

    private void create(String name) {
        if (TextUtils.isEmpty(name)) {
            showToast("请输入话题名称");
            return;
        }
        // Only the topics currently listed are checked, and the name must match exactly, case
        // included.
        for (TopicInfoB topic : results) {
            if (name.equals(topic.getName())) {
                choose(topic);
                return;
            }
        }
        FeedService.getInstance().createTopic(name, new DataCallback<TopicInfoP>() {
            @Override
            public void dataCallback(TopicInfoP p) {
                // A null reply is taken as a network failure and a server error shows its reason;
                // a success with no topics does nothing.
                if (p == null) {
                    showToast("网络连接失败，请稍后再试");
                } else if (!p.isErrorNone()) {
                    showToast(p.getError_reason());
                } else if (p.getFeed_topics() != null && p.getFeed_topics().size() > 0) {
                    // The created topic is the first entry of the reply's list.
                    choose(p.getFeed_topics().get(0));
                }
            }
        });
    }

    private void choose(TopicInfoB topic) {
        // Outside a FeedsTopicActivity a choice does nothing.
        if (getActivity() instanceof FeedsTopicActivity) {
            ((FeedsTopicActivity) getActivity()).openTopic(topic.getId(), topic.getName());
        }
    }
}
