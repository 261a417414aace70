package com.app.jokes.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The comment box of a feed. A reply is written after a mention "@nickname:" that the screen puts
 * at the head (the replied-to comment rides in the tag). The mention is one piece: deleting or
 * typing inside it takes the whole mention out and drops the reply target, so the comment becomes
 * a plain one.
 */
public class MentionEditText extends EditText {
    /** The "@nickname:" at the head of the text, or null. */
    private String mention;
    /** Where what is left of the mention ends after the edit under way, -1 for none. */
    private int cutEnd = -1;
    private boolean settingText = false;

    public MentionEditText(Context context) {
        super(context);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!settingText && mention != null && s.toString().startsWith(mention)
                        && start < mention.length() && (count > 0 || after > 0)) {
                    cutEnd = start + count <= mention.length() ? mention.length() - count + after : start;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (cutEnd >= 0) {
                    int end = Math.min(cutEnd, s.length());
                    cutEnd = -1;
                    mention = null;
                    setTag(null);
                    s.delete(0, end);
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        settingText = true;
        super.setText(text, type);
        settingText = false;
        String value = text == null ? "" : text.toString();
        int colon = value.indexOf(':');
        mention = value.startsWith("@") && colon > 0 ? value.substring(0, colon + 1) : null;
        if (mention != null) {
            setSelection(length());
        }
    }
}
