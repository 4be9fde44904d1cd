/*
 * Adapts TextWatcher so a subclass handles only the finished edit. The before and during callbacks
 * do nothing, and afterTextChanged forwards the Editable to phoneNumAfterTextChanged. The field
 * passed in stays available to subclasses as mEditText.
 */
package callara.client.android.uilibrary.publicview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a phone number field and hands each change on to phoneNumAfterTextChanged.
 */
public abstract class MobileTextWatcher implements TextWatcher {

    protected final EditText mEditText;

    public MobileTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        phoneNumAfterTextChanged(s);
    }

    /**
     * Called after each change. Changing s in here fires this watcher again, so an implementation
     * that rewrites the number must stop once the text is already in its final form.
     */
    public abstract void phoneNumAfterTextChanged(Editable s);
}
