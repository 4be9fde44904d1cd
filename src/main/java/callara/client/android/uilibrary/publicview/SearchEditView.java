/*
 * Lays out a single-line EditText, a clear icon and a cancel label in a row, and turns their
 * events into SearchEditListener calls. The keyboard's search action sends the trimmed text to
 * onSearch. Each text change toggles the clear icon and, when a listener is set, reports the new
 * text, calling onClearDatas first if the text became empty. The clear icon only empties the
 * field, so its effects flow through that same text watcher.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

/**
 * A search box: the text field (the keyboard's search key searches), a clear button shown while
 * there is text (clearing tells onClearDatas) and a cancel word that ends the search screen.
 */
public class SearchEditView extends LinearLayout {

    public interface SearchEditListener {
        void onSearch(String keyword);

        void onFinish();

        void onClearDatas();

        void onAfterTextChanged(String s);
    }

    private final EditText mEditText;
    private final ImageView mClearView;
    private SearchEditListener mListener;

    public SearchEditView(Context context) {
        this(context, null);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setHint(R.string.search_hint);
        // Width 0 and weight 1 give the field all the space left beside the icon and the cancel
        // label.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClearView = new ImageView(context);
        mClearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden until the watcher sees text.
        mClearView.setVisibility(GONE);
        addView(mClearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        // 12 dp in pixels on every side, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action. Without a listener, false lets the system
                // apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && mListener != null) {
                    // Trimmed, so "  cat " searches for "cat", and all-blank input sends an empty
                    // string.
                    mListener.onSearch(mEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for changes made in code too, such as setOnCancle, not just for typing.
                mClearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (mListener != null) {
                    // onClearDatas comes before onAfterTextChanged, and onAfterTextChanged still
                    // receives the empty string.
                    if (s.length() == 0) {
                        mListener.onClearDatas();
                    }
                    mListener.onAfterTextChanged(s.toString());
                }
            }
        });
        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Emptying the field triggers the watcher, which hides this icon and calls
                // onClearDatas.
                setOnCancle();
            }
        });
        cancel.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        });
    }

    public void setSearchEditListener(SearchEditListener listener) {
        mListener = listener;
    }

    public boolean isEditTextEmpty() {
        // Only zero length counts as empty; a field holding just spaces is not empty.
        return TextUtils.isEmpty(mEditText.getText());
    }

    /** Clears the search text (which tells onClearDatas). */
    public void setOnCancle() {
        mEditText.setText("");
    }
}
