/*
 * Searches for a user: the search button is enabled only while the input is non-empty, and the
 * typed text is filtered through StringFilterUtil before being passed to UserSearchPresenter. The
 * presenter reports back through FriendView either with a message, shown as a toast, or with a
 * user id, which opens DetailsActivity.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.utils.StringFilterUtil;
import com.app.yuewangame.iview.FriendView;
import com.app.yuewangame.presenter.UserSearchPresenter;
import com.yougeng.main.R;

public class FindFriendActivity extends YWBaseActivity implements FriendView
{
    private EditText inputFriendId;
    private Button findButton;
    private UserSearchPresenter presenter;

    @Override
    protected BasePresenter getPresenter()
    {
        return getFriendPresenter();
    }

    protected UserSearchPresenter getFriendPresenter()
    {
        if (presenter == null)
        {
            presenter = new UserSearchPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        // Set before the layout is applied, together with the title and the back icon that
        // finishes the screen.
        setTransparentStatusbar();
        setContentView(R.layout.activity_find_friend);
        super.onCreateContent(savedInstanceState);
        setTitle("搜索用户");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        inputFriendId = (EditText) findViewById(R.id.input_friend_id);
        findButton = (Button) findViewById(R.id.friend_find);

    }

    @Override
    protected void addViewAction()
    {
        inputFriendId.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Checked on every change, so clearing the field disables the button again.
                if (TextUtils.isEmpty(charSequence.toString()))
                {
                    findButton.setEnabled(false);
                } else
                {
                    findButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        findButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String inputText = inputFriendId.getText().toString();
                // Only the filtered text is sent to the presenter.
                inputText = StringFilterUtil.filter(inputText);
                presenter.searchUser(inputText);
            }
        });
    }

    @Override
    public void showSearchMessage(String message)
    {
        showToast(message);
    }

    @Override
    public void openUserDetail(int userId)
    {
        // The current user's own id opens DetailsActivity with no form; any other id is passed in
        // a UserForm as user_id.
        if (userId == presenter.getCurrentUser().getId())
        {
            goTo(DetailsActivity.class);
        } else
        {
            UserForm userForm = new UserForm();
            userForm.user_id = userId;
            goTo(DetailsActivity.class, userForm);
        }
    }

}
