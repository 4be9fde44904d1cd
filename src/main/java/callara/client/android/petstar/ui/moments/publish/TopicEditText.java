/*
 * Keeps a list of TopicModel topics whose "#text#" labels sit in the editable text, and keeps that
 * list in step with editing. A TextWatcher records where each user edit starts, and after every
 * change checkTopics looks for topics whose label is no longer whole. When deletion is allowed, it
 * deletes the rest of each broken label, drops the topic and reports the remaining list. When
 * topics are locked, it puts the label back instead. mIsUpdating is set around edits the class
 * makes itself, so the watcher neither records their position nor checks them again.
 */
package callara.client.android.petstar.ui.moments.publish;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The post text editor: topics sit at the head of the text as "#topic# " labels. Editing into a
 * label removes the whole topic (unless topics are locked); getContentText() is the text without
 * the labels.
 */
public class TopicEditText extends AppCompatEditText {

    public interface OnDeleteObjectListener {
        void onDelete(List<TopicModel> topics);
    }

    /**
     * getTopics hands out this list itself, not a copy.
     */
    private final List<TopicModel> mTopics = new ArrayList<>();
    private boolean mIsCanDeleteTopic = true;
    private boolean mIsUpdating;
    /**
     * This is the start of the last user edit, which findRemnant uses to find a label that lost
     * one character.
     */
    private int mChangeStart;
    private OnDeleteObjectListener mOnDeleteObjectListener;

    public TopicEditText(Context context) {
        this(context, null);
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mIsUpdating) {
                    mChangeStart = start;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkTopics(s);
            }
        });
    }

    public void setOnDeleteObjectListener(OnDeleteObjectListener listener) {
        mOnDeleteObjectListener = listener;
    }

    public void setIsCanDeleteTopic(boolean isCanDeleteTopic) {
        mIsCanDeleteTopic = isCanDeleteTopic;
    }

    public List<TopicModel> getTopics() {
        return mTopics;
    }

    /** Adds the topic's label after the topics already at the head of the text. */
    public void addTopic(TopicModel topic) {
        // at becomes the end of the furthest existing label plus its space. With "#Cats# hi", at
        // is 0 + 6 + 1 = 7, so "#Dogs# " goes in to give "#Cats# #Dogs# hi".
        int at = 0;
        String text = getText().toString();
        for (TopicModel old : mTopics) {
            int index = text.indexOf(old.getLabel());
            if (index >= 0) {
                at = Math.max(at, index + old.getLabel().length() + 1);
            }
        }
        mTopics.add(topic);
        mIsUpdating = true;
        // The clamp covers a label at the very end with no space after it: for "#Cats#", at 7
        // becomes 6.
        getText().insert(Math.min(at, getText().length()), topic.getLabel() + " ");
        mIsUpdating = false;
        setSelection(getText().length());
    }

    /** The text without the topic labels. */
    public String getContentText() {
        // Each topic's first label and one following space are cut. "#Cats# #Dogs# hi" becomes
        // "#Dogs# hi" and then "hi".
        String text = getText().toString();
        for (TopicModel topic : mTopics) {
            int index = text.indexOf(topic.getLabel());
            if (index >= 0) {
                int end = index + topic.getLabel().length();
                if (end < text.length() && text.charAt(end) == ' ') {
                    end++;
                }
                text = text.substring(0, index) + text.substring(end);
            }
        }
        return text;
    }

    private void checkTopics(Editable s) {
        // The check is skipped while mIsUpdating is set, because the deletes and inserts below run
        // this watcher again.
        if (mIsUpdating || mTopics.isEmpty()) {
            return;
        }
        String text = s.toString();
        List<TopicModel> broken = new ArrayList<>();
        for (TopicModel topic : mTopics) {
            if (!text.contains(topic.getLabel())) {
                broken.add(topic);
            }
        }
        if (broken.isEmpty()) {
            return;
        }
        mIsUpdating = true;
        if (mIsCanDeleteTopic) {
            // the rest of a label the user edited into goes with it
            for (TopicModel topic : broken) {
                // Example: deleting the last '#' of "#Cats# hello" leaves "#Cats hello". "#Cats"
                // is found at 0, and end is 0 + 6 - 1 = 5, so the delete leaves " hello".
                int index = text.indexOf("#" + topic.getTopicText());
                if (index < 0) {
                    index = text.indexOf(topic.getTopicText() + "#");
                }
                if (index < 0) {
                    index = findRemnant(text, topic.getLabel(), mChangeStart);
                }
                if (index >= 0) {
                    // The end is one short of the label length because the broken label has
                    // already lost one character.
                    int end = Math.min(text.length(), index + topic.getLabel().length() - 1);
                    s.delete(index, end);
                    text = s.toString();
                }
            }
            mTopics.removeAll(broken);
        } else {
            for (TopicModel topic : broken) {
                int index = findRemnant(text, topic.getLabel(), mChangeStart);
                if (index >= 0) {
                    // Locked example: "#Cats hello" with the edit at 5 gives index 0, and
                    // replacing 0..5 with "#Cats#" restores "#Cats# hello".
                    s.replace(index, index + topic.getLabel().length() - 1, topic.getLabel());
                } else {
                    // If no remnant is found, the label and a space go back at the head of the
                    // text.
                    s.insert(0, topic.getLabel() + " ");
                }
                text = s.toString();
            }
        }
        mIsUpdating = false;
        // The listener is told only when topics may be deleted; when locked, the list is
        // unchanged.
        if (mIsCanDeleteTopic && mOnDeleteObjectListener != null) {
            mOnDeleteObjectListener.onDelete(mTopics);
        }
    }

    /** Index of the label with one character removed, where the edit at from fell into it, or -1. */
    private static int findRemnant(String text, String label, int from) {
        // Each trial drops character i from the label and searches from a start close enough that
        // a match must overlap from. For "#Cats#" with from 5 in "#Cats hello", i = 5 gives
        // "#Cats" at 0, which is ≤ 5.
        for (int i = 0; i < label.length(); i++) {
            int index = text.indexOf(label.substring(0, i) + label.substring(i + 1), Math.max(0, from - label.length() + 1));
            if (index >= 0 && index <= from) {
                return index;
            }
        }
        return -1;
    }
}
