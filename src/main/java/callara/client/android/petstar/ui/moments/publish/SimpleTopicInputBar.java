/*
 * Input bar for a topic post editor that switches between the soft keyboard and an emoji face
 * panel, shows a text count against a limit, and offers a topic button. attachEditText ties it to
 * one TopicEditText: a watcher updates the count and a touch listener asks for the keyboard.
 * listenKeyBoard, which needs an Activity context, follows keyboard show and hide events. A show
 * event makes the bar visible, sizes the face panel to the keyboard height and saves that height.
 * A hide event makes the bar GONE. isShowSoftKeyBoard and isLastInputShowStatus, shared by all
 * these paths, keep track of the keyboard and the last state reported, so PublishInputBarListener
 * hears each change only once.
 */
package callara.client.android.petstar.ui.moments.publish;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class SimpleTopicInputBar extends LinearLayout {

    private TextView mCountView;
    private ImageView mFaceBtn;
    private ImageView mTopicBtn;
    private TopicEditText mEditText;
    private FacePanel mFacePanel;

    /**
     * Set true when the keyboard is asked for or seen shown. The face button sets it false before
     * hiding the keyboard, which keeps onKeyBoardHide from closing the bar.
     */
    private boolean isShowSoftKeyBoard;
    /**
     * Set on the first text change and never cleared.
     */
    private boolean isEditContent;
    private TextWatcher mTextWatcher;

    public SimpleTopicInputBar(Context context) {
        super(context);
        initView();
    }

    public SimpleTopicInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleTopicInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple, this);
        mCountView = (TextView) findViewById(R.id.text_count);

        int width = ScreenUtils.getScreenWidth(getContext());
        // The saved keyboard height sizes the panel, so the panel fills the space the keyboard
        // left.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                // Face clicks do nothing until an edit text is attached.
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

        // The panel has layout params only after addView, so the height is set after it is added.
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = height;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        // Three cases. If the keyboard is up, show the panel and hide the keyboard. If the panel
        // is already showing, go back to the keyboard. If neither is up, show the panel alone and
        // report "shown" if that was not the last state sent.
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    isShowSoftKeyBoard = false;

                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                } else {
                    if (mFacePanel.getVisibility() == View.VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);

                        performTouchEditText(true);
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(View.VISIBLE);
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPublishInputBarListener != null) {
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
        // The cast requires the bar's context to be an Activity.
        View rootView = KeyBoardUtils.getActivityRoot((Activity) getContext());
        KeyBoardUtils.listenKeyBoard(rootView, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                SimpleTopicInputBar.this.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = height;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

                // Reports "shown" only if the last report was not already "shown".
                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;

                    if (mPublishInputBarListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPublishInputBarListener.onInputShowStatusChange(true);
                    }
                }
                // INVISIBLE, unlike GONE, keeps the panel's space in the layout while the keyboard
                // is up; the change waits 200 ms.
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }

                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);

                isShowSoftKeyBoard = true;
                // Saved so the next bar created starts with this height in initView.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
            }

            @Override
            public void onKeyBoardHide() {
                // Ignored when isShowSoftKeyBoard is false, for example right after the face
                // button swapped the keyboard for the panel. The bar and panel then stay visible.
                if (isShowSoftKeyBoard) {
                    SimpleTopicInputBar.this.setVisibility(View.GONE);
                    mFacePanel.setVisibility(View.GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);

                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;

                        if (mPublishInputBarListener != null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            mPublishInputBarListener.onInputShowStatusChange(false);
                        }
                    }

                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    /**
     * Last show state sent to the listener; used to skip repeat reports.
     */
    private boolean isLastInputShowStatus;

    /**
     * Same as the four-argument form with the face button shown.
     */
    public void attachEditText(TopicEditText editText, boolean isUseTopicEditStatus, int limit) {
        attachEditText(editText, isUseTopicEditStatus, limit, true);
    }


    public void attachEditText(TopicEditText editText, boolean isShowInputMethod, final int limit, boolean isShowFaceBtn) {
        // Attaching the same edit text again does nothing, not even the keyboard logic at the end.
        if (mEditText != null && mEditText == editText) {
            return;
        }
        // Removes the old edit text's listeners so it stops driving this bar.
        if (mEditText != null) {
            mEditText.setOnTouchListener(null);
            if (mTextWatcher != null) {
                mEditText.removeTextChangedListener(mTextWatcher);
            }
        }
        mEditText = editText;
        String str = mEditText.getContentText();
        float calLength = EditTextUtil.calculateLength(str, true);
        // The count is calculateLength halved and rounded up. For example, 5 gives ceil(2.5) = 3,
        // shown as "3/limit".
        int textLength = (int) Math.ceil(calLength / (float) 2);
        mCountView.setText(textLength + "/" + limit);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditContent = true;
                String str = mEditText.getContentText();
                float calLength = EditTextUtil.calculateLength(str, true);
                int textLength = (int) Math.ceil(calLength / (float) 2);
                mCountView.setText(textLength + "/" + limit);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEditText.addTextChangedListener(mTextWatcher);

        // Returning false lets the edit text go on handling the touch itself.
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                performTouchEditText(true);
                return false;
            }
        });

        if (isShowFaceBtn) {
            mFaceBtn.setVisibility(View.VISIBLE);
        } else {
            mFaceBtn.setVisibility(View.GONE);
        }

        // Show the keyboard if asked, also when it is already up; otherwise
        // performTouchEditText(false) runs hideAll.
        if (isShowInputMethod) {
            performTouchEditText(true);
        } else {
            performTouchEditText(false);
        }
    }

    /**
     * Requests focus first. The keyboard is shown only if focus was gained and show is true; any
     * other case goes to hideAll. A GONE panel is made INVISIBLE so its space is kept under the
     * coming keyboard.
     */
    private void performTouchEditText(boolean show) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();

            if (mEditText.hasFocus() && show) {
                if (mFacePanel.getVisibility() == View.GONE) {
                    mFacePanel.setVisibility(View.INVISIBLE);
                }
                isShowSoftKeyBoard = true;

                KeyBoardUtils.showSoftInput(getContext(), mEditText);
            } else {
                hideAll();
            }
        }
    }

    /**
     * With the keyboard up, it hides the keyboard and removes the panel after 200 ms;
     * onKeyBoardHide then hides the bar and tells the listener. Otherwise it hides the panel at
     * once, resets the icon and reports "hidden" if that was not the last state sent.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(View.GONE);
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
     * Returns true, consuming the back press, only when the keyboard or the panel was showing.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        }
        return false;
    }

    public boolean isEditContent() {
        return isEditContent;
    }

    /**
     * Collapses the keyboard and panel in the same way as hideAll.
     */
    public void release() {
        hideAll();
    }

    public void setTopicBtnVisible(boolean visible) {
        mTopicBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only swaps the icon image; the click listener stays the same either way.
     */
    public void setTopicBtnClickable(boolean clickable) {
        mTopicBtn.setImageResource(clickable ? R.drawable.moment_publish_post_topic_icon_press
                : R.drawable.moment_publish_post_topic_icon);
    }

    private PublishInputBarListener mPublishInputBarListener;

    public void setPublishInputBarListener(PublishInputBarListener inputBarListener) {
        this.mPublishInputBarListener = inputBarListener;
    }

    private InputBarClickTopicListener mInputBarClickTopicListener;

    public void setInputBarClickTopicListener(InputBarClickTopicListener listener) {
        this.mInputBarClickTopicListener = listener;
    }

    /**
     * Receives true when the keyboard or face panel first appears and false when both are
     * dismissed.
     */
    public interface PublishInputBarListener {
        void onInputShowStatusChange(boolean isShow);
    }

    public interface InputBarClickTopicListener {
        void onClickTopicIcon();
    }
}
