/*
 * Builds a comment bar from an inflated layout and keeps one flag, mIsShowing, that says whether
 * the bar counts as open. Focus or a tap on the text field, a shown keyboard and showInputKeyBoard
 * open it; hideAll and a hidden keyboard close it. Every change of the flag goes through
 * setShowing, which tells the listener only when the value really changes. The picture button asks
 * the hosting PetstarActivity's picker to start, the preview shows whatever setChoicePicture last
 * received, and a tap on the preview clears it. Send hands the current text to the listener
 * without clearing the field.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;

/**
 * The comment bar at the foot of a post: a text field, a picture button (the picked picture shows
 * beside it; tapping it drops it) and a send word. Tells its listener when it opens or closes and
 * what was sent.
 */
public class PictureCommentInputBar extends LinearLayout {

    /**
     * onInputShowStatusChange hears only real changes of the open state; onInputMessage gets the
     * field's text at the moment send is tapped, empty or not.
     */
    public interface PictureCommentInputBarChangeListener {
        void onInputShowStatusChange(boolean isShow);

        void onInputMessage(CharSequence msg);
    }

    private EditText mEditText;
    private ImageView mPictureButton;
    private FrescoImageView mPictureView;
    /**
     * Null means no picture is chosen; showPictureBtn reads it to decide whether the preview comes
     * back.
     */
    private Uri mChoicePicture;
    /**
     * Starts false and is written only by setShowing.
     */
    private boolean mIsShowing;
    private PictureCommentInputBarChangeListener mListener;

    public PictureCommentInputBar(Context context) {
        this(context, null);
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.input_bar_picture_comment, this);
        mEditText = (EditText) findViewById(R.id.content);
        mPictureButton = (ImageView) findViewById(R.id.face_icon);
        mPictureView = (FrescoImageView) findViewById(R.id.img);
        TextView send = (TextView) findViewById(R.id.publish_layout);
        // Only gaining focus opens the bar; losing focus does nothing, so closing comes from a
        // hidden keyboard or hideAll.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setShowing(true);
                }
            }
        });
        // A tap on a field that already has focus fires no focus change, so the click opens the
        // bar as well.
        mEditText.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setShowing(true);
            }
        });
        mPictureButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // In any other kind of context the button does nothing.
                if (getContext() instanceof PetstarActivity) {
                    ((PetstarActivity) getContext()).getPickerModule().launchPickerForResult();
                }
            }
        });
        mPictureView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Clearing hides the preview too, because setChoicePicture(null) takes the GONE
                // branch.
                setChoicePicture(null);
            }
        });
        send.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    // The field is not emptied here; the host calls resetInputEditText when it
                    // wants that.
                    mListener.onInputMessage(mEditText.getText());
                }
            }
        });
        // Starts with no picture and a hidden preview, whatever the layout sets.
        setChoicePicture(null);
    }

    /** Follows the soft keyboard: its showing opens the bar, its hiding closes it. */
    public void listenKeyBoard() {
        // When the context is not an Activity there is no keyboard tracking, and the bar opens and
        // closes only through focus, taps, showInputKeyBoard and hideAll.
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

    public void setPictureCommentInputBarChangeListener(PictureCommentInputBarChangeListener listener) {
        mListener = listener;
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter on the field with this single length limit.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void requestInputFocus() {
        mEditText.requestFocus();
    }

    public void setInputEditTextHint(String hint) {
        mEditText.setHint(hint);
    }

    public void resetInputEditText() {
        mEditText.setText("");
    }

    public void showInputKeyBoard() {
        // Focus comes first so the keyboard opens for this field; the focus listener may already
        // mark the bar open, and the setShowing guard keeps a second call from reporting again.
        mEditText.requestFocus();
        KeyBoardUtils.showSoftInput(getContext(), mEditText);
        setShowing(true);
    }

    /** Closes the keyboard and the bar. */
    public void hideAll() {
        KeyBoardUtils.hideSoftInput(getContext(), mEditText);
        setShowing(false);
    }

    public void hiddenPictureBtn() {
        // Both views go; showPictureBtn brings the preview back only when a picture is still
        // chosen.
        mPictureButton.setVisibility(GONE);
        mPictureView.setVisibility(GONE);
    }

    public void showPictureBtn() {
        mPictureButton.setVisibility(VISIBLE);
        mPictureView.setVisibility(mChoicePicture == null ? GONE : VISIBLE);
    }

    public void setChoicePicture(Uri picture) {
        mChoicePicture = picture;
        if (picture == null) {
            mPictureView.setVisibility(GONE);
        } else {
            mPictureView.setVisibility(VISIBLE);
            mPictureView.setImageURI(picture);
        }
    }

    public Uri getChoicePicture() {
        return mChoicePicture;
    }

    /** Back closes an open bar first: true when it did. */
    public boolean onBackKeyDown() {
        // While closed, false lets the screen handle Back itself.
        if (mIsShowing) {
            hideAll();
            return true;
        }
        return false;
    }

    /** The picked picture comes to the screen's onPickerImage (PickerModule); nothing else returns here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        // After this the bar still works but reports nothing.
        mListener = null;
    }

    private void setShowing(boolean isShowing) {
        // Repeated calls with the same value, from focus, click and keyboard together, reach the
        // listener once.
        if (mIsShowing != isShowing) {
            mIsShowing = isShowing;
            if (mListener != null) {
                mListener.onInputShowStatusChange(isShowing);
            }
        }
    }
}
