package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The review bar at the foot of a share: a text field and a send word. Each init names a listener
 * (who the text goes to) and a hint; an unsent text is kept as a draft under the listener's save
 * key and comes back when the same target is chosen again. Tells its listener when it opens or
 * closes and what was sent.
 */
public class CommentInputBar extends LinearLayout {

    public interface CommentInputBarChangeListener {
        void onInputShowStatusChange(boolean isShow);

        /** The key the draft of this target is kept under; null keeps none. */
        String getSaveKey();

        void onInputMessage(CharSequence msg);
    }

    /** Drafts by save key, for the life of the app. */
    private static final Map<String, String> sDrafts = new HashMap<>();

    private EditText mEditText;
    private boolean mIsShowing;
    private CommentInputBarChangeListener mListener;

    public CommentInputBar(Context context) {
        this(context, null);
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.input_bar_comment, this);
        mEditText = (EditText) findViewById(R.id.comment_input);
        mEditText.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setShowing(true);
            }
        });
        findViewById(R.id.comment_send).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                send();
            }
        });
    }

    /** Points the bar at a new target: the draft of the old one is kept, the new one's comes back. */
    public void init(CommentInputBarChangeListener listener, String hint) {
        saveDraft();
        mListener = listener;
        mEditText.setHint(hint);
        String key = listener != null ? listener.getSaveKey() : null;
        String draft = key != null ? sDrafts.get(key) : null;
        mEditText.setText(draft != null ? draft : "");
        mEditText.setSelection(mEditText.getText().length());
    }

    /** Follows the soft keyboard: its showing opens the bar, its hiding closes it. */
    public void listenKeyBoard() {
        if (getContext() instanceof Activity) {
            KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
                @Override
                public void onKeyBoardShow(int height) {
                    setShowing(true);
                }

                @Override
                public void onKeyBoardHide() {
                    setShowing(false);
                }
            });
        }
    }

    public void setMaxLength(int maxLength) {
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void requestInputFocus() {
        mEditText.requestFocus();
    }

    /** Opens the keyboard on the text field. */
    public void showInputKeyBoard() {
        mEditText.requestFocus();
        KeyBoardUtils.showSoftInput(getContext(), mEditText);
        setShowing(true);
    }

    /** Closes the keyboard and the bar. */
    public void hideAll() {
        KeyBoardUtils.hideSoftInput(getContext(), mEditText);
        setShowing(false);
    }

    /** Back closes an open bar first: true when it did. */
    public boolean onBackKeyDown() {
        if (mIsShowing) {
            hideAll();
            return true;
        }
        return false;
    }

    private void send() {
        CharSequence text = mEditText.getText().toString();
        if (TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        // The sent text is no draft any more.
        String key = mListener != null ? mListener.getSaveKey() : null;
        if (key != null) {
            sDrafts.remove(key);
        }
        mEditText.setText("");
        CommentInputBarChangeListener listener = mListener;
        hideAll();
        if (listener != null) {
            listener.onInputMessage(text);
        }
    }

    private void saveDraft() {
        String key = mListener != null ? mListener.getSaveKey() : null;
        if (key == null) {
            return;
        }
        String text = mEditText.getText().toString();
        if (text.isEmpty()) {
            sDrafts.remove(key);
        } else {
            sDrafts.put(key, text);
        }
    }

    private void setShowing(boolean isShowing) {
        if (mIsShowing != isShowing) {
            mIsShowing = isShowing;
            if (mListener != null) {
                mListener.onInputShowStatusChange(isShowing);
            }
        }
    }
}
