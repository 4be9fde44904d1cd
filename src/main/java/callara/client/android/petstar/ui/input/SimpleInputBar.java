/*
 * Builds an input bar that pairs an external EditText with a face panel, which takes the soft
 * keyboard's place at the keyboard's height. A face button switches between keyboard and panel.
 * listenKeyBoard follows the real keyboard and resizes the panel to it, and attachEditText binds
 * the EditText, a length counter and a touch handler. Two flags track whether the keyboard is
 * believed up and what was last reported, so PublishInputBarListener hears only changes between
 * shown and hidden. hideAll collapses everything and also serves back handling and release.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class SimpleInputBar extends LinearLayout {
    private FacePanel mFacePanel;
    private EditText mEditText;
    private ImageView mTopicBtn;
    private ImageView mFaceBtn;
    private TextView mCountView;
    private TextWatcher mTextWatcher;

    /**
     * Set on the first text change after attaching and never cleared in this class; read through
     * isEditContent().
     */
    private boolean isEditContent;
    /**
     * True while this bar believes the keyboard is up. onKeyBoardHide acts only when it is true,
     * so clearing it before hiding the keyboard keeps the bar and face panel on screen.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * Last status sent to PublishInputBarListener. Each report checks it first, so listeners get
     * one call per change rather than one per event.
     */
    private boolean isLastInputShowStatus;

    private InputBarClickTopicListener mInputBarClickTopicListener;


    private PublishInputBarListener mPublishInputBarListener;

    public SimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple, this);
        mCountView = (TextView) findViewById(R.id.text_count);
        int width = ScreenUtils.getScreenWidth(getContext());
        // Height saved by an earlier onKeyBoardShow, so the face panel can open at the keyboard's
        // size before the keyboard has been measured this time.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), width, height, false);
        // Starts GONE. It becomes VISIBLE in face mode, or INVISIBLE to hold the keyboard's space
        // without drawing.
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                if (mEditText != null) {
                    IconFacePageView.input(mEditText, iconFaceItem);
                }
            }

            @Override
            public void onIconFaceBackspaceClicked() {
                if (mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }
        });

        FrameLayout panelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        panelLayout.addView(mFacePanel);

        // addView gave the panel default layout params, so they exist here and can take the stored
        // height.
        ViewGroup.LayoutParams lp = mFacePanel.getLayoutParams();
        lp.height = height;
        mFacePanel.setLayoutParams(lp);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Keyboard up, so switch to faces. The flag is cleared before hiding the keyboard
                // so that the resulting onKeyBoardHide leaves the bar visible.
                if (isShowSoftKeyBoard) {
                    //change to face btn
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                } else {
                    // Panel already showing: switch back to typing by focusing the EditText and
                    // raising the keyboard.
                    if (mFacePanel.getVisibility() == VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        performTouchEditText(true);
                    } else {
                        //change to text btn 显示表情的占位板
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(VISIBLE);
                        // Neither keyboard nor panel was showing: the panel opens alone, and the
                        // input area is reported as shown only if it was last reported hidden.
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if(mPublishInputBarListener != null) {
                                LogUtils.d("demo", "onShowInputMethod");
                                mPublishInputBarListener.onInputShowStatusChange(true);
                            }
                        }
                    }
                }
            }
        });

        mTopicBtn = (ImageView) findViewById(R.id.topic_icon);
        mTopicBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mInputBarClickTopicListener != null) {
                    mInputBarClickTopicListener.onClickTopicIcon();
                }
            }
        });
    }

    public void listenKeyBoard() {
        // getContext() is cast to Activity, so the bar must be inflated with an Activity context.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()),
                new KeyBoardUtils.OnKeyBoardListener() {
                    @Override
                    public void onKeyBoardShow(int keyboardHeight) {
                        // Each keyboard show makes the bar visible again, since onKeyBoardHide
                        // sets it GONE.
                        setVisibility(VISIBLE);
                        // The panel takes the measured keyboard height so switching to faces keeps
                        // the same space.
                        ViewGroup.LayoutParams lp = mFacePanel.getLayoutParams();
                        lp.height = keyboardHeight;
                        mFacePanel.setLayoutParams(lp);
                        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyboardHeight);
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if(mPublishInputBarListener != null) {
                                LogUtils.d("demo", "onShowInputMethod");
                                mPublishInputBarListener.onInputShowStatusChange(true);
                            }

                        }
                        // After 200 ms a visible panel turns INVISIBLE, keeping its space under
                        // the keyboard without drawing faces.
                        if (mFacePanel.getVisibility() == VISIBLE) {
                            mFacePanel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFacePanel.setVisibility(INVISIBLE);
                                }
                            }, 200);
                        }
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        isShowSoftKeyBoard = true;
                        // Stored for the initial panel height of the next bar that is created.
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyboardHeight);
                    }

                    @Override
                    public void onKeyBoardHide() {
                        // Acts only when the keyboard was believed up. The face-button path clears
                        // the flag first, so the bar and panel stay.
                        if (isShowSoftKeyBoard) {
                            setVisibility(GONE);
                            mFacePanel.setVisibility(GONE);
                            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                            if (isLastInputShowStatus) {
                                isLastInputShowStatus = false;
                                if(mPublishInputBarListener != null) {
                                    LogUtils.d("demo", "onHideInputMethod");
                                    mPublishInputBarListener.onInputShowStatusChange(false);
                                }
                            }
                            isShowSoftKeyBoard = false;
                        }
                    }
                });
    }

    public void attachEditText(final EditText editText, final boolean isShowKeyBoard, final int limitTextLength) {
        attachEditText(editText, isShowKeyBoard, limitTextLength, true);
    }

    public void attachEditText(final EditText editText, final boolean isShowKeyBoard, final int limitTextLength, boolean showFaceBtn) {
        // Reattaching the same EditText does nothing. The old touch listener and TextWatcher are
        // removed.
        if (mEditText == null || mEditText != editText) {
            if (mEditText != null) {
                mEditText.setOnTouchListener(null);
                mEditText.removeTextChangedListener(mTextWatcher);
            }
            mEditText = editText;
            // The counter shows ceil(calculateLength / 2) over the limit. For example, a length of
            // 5 gives ceil(2.5) = 3, shown as "3/140" for a limit of 140. The limit is only
            // displayed in this class, not enforced.
            String content = mEditText.getText().toString();
            mCountView.setText((int) Math.ceil(EditTextUtil.calculateLength(content, true) / 2F)
                    + "/" + limitTextLength);

            // A new watcher is made on each attach and kept in mTextWatcher so the next attach can
            // remove it.
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    isEditContent = true;
                    String editText = mEditText.getText().toString();
                    mCountView.setText((int) Math.ceil(EditTextUtil.calculateLength(editText, true) / 2F) + "/"
                            + limitTextLength);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            mEditText.addTextChangedListener(mTextWatcher);

            // Returns false so the EditText still handles the touch itself, such as cursor
            // placement, after the keyboard is requested.
            mEditText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    performTouchEditText(true);
                    return false;
                }
            });

            if (showFaceBtn) {
                mFaceBtn.setVisibility(VISIBLE);
            } else {
                mFaceBtn.setVisibility(GONE);
            }

            // Show the keyboard if asked, also when it is already up; otherwise everything collapses.
            if (isShowKeyBoard) {
                performTouchEditText(true);
            } else {
                performTouchEditText(false);
            }
        }
    }

    /**
     * Requests focus first. Only a focused EditText with isShowKeyBoard true raises the keyboard;
     * any other case goes to hideAll. A GONE panel becomes INVISIBLE so its space is reserved at
     * keyboard height before the keyboard appears.
     */
    private void performTouchEditText(boolean isShowKeyBoard) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            if (mEditText.hasFocus() && isShowKeyBoard) {
                if (mFacePanel.getVisibility() == GONE) {
                    mFacePanel.setVisibility(INVISIBLE);
                }
                isShowSoftKeyBoard = true;
                KeyBoardUtils.showSoftInput(getContext(), mEditText);
            } else {
                hideAll();
            }
        }
    }

    /**
     * With the keyboard up, this only hides the keyboard, and the panel goes GONE 200 ms later.
     * The keyboard listener's onKeyBoardHide, when listenKeyBoard is active, hides the bar, resets
     * the icon and reports the change. Otherwise the panel, icon and status are reset at once and
     * the bar itself stays visible.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mPublishInputBarListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mPublishInputBarListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    /**
     * Returns true when the press was used to collapse the keyboard or face panel, and false when
     * there was nothing to close, so the caller can handle back itself.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public boolean isEditContent() {
        return isEditContent;
    }

    public void release() {
        hideAll();
    }

    public void setTopicBtnVisible(boolean isShow) {
        mTopicBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Only the icon changes; the click listener stays set either way.
     */
    public void setTopicBtnClickable(boolean isCanClickable) {
        mTopicBtn.setImageResource(isCanClickable ? R.drawable.moment_publish_post_topic_icon_press :
                R.drawable.moment_publish_post_topic_icon);
    }

    public void setPublishInputBarListener(PublishInputBarListener listener) {
        this.mPublishInputBarListener = listener;
    }

    public void setInputBarClickTopicListener(InputBarClickTopicListener listener) {
        this.mInputBarClickTopicListener = listener;
    }

    /**
     * Receives true when the keyboard or face panel comes up and false when both go away, once per
     * change.
     */
    public interface PublishInputBarListener {
        void onInputShowStatusChange(boolean inputShowStatus);
    }

    public interface InputBarClickTopicListener {
        void onClickTopicIcon();
    }
}
