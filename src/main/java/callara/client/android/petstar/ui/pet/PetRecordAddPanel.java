/*
 * Provides a pop-up panel of record-type choices that shows and hides itself by switching its own
 * visibility. Each constructor inflates the same layout into the panel and wires one shared click
 * listener to the shadow, the cancel view and four choice views. A choice reports its RecordType
 * code to the registered OnAddRecordListener and then hides the panel. With no listener set,
 * choices do nothing and the panel stays visible.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public class PetRecordAddPanel extends LinearLayout {

    private View mShaderView;
    private View mText;
    private View mCamera;
    private View mVideo;
    private View mEvent;
    private View mCancel;

    /**
     * Receives the chosen record type. It may be null, and it can be set at any time because it is
     * only read when a choice is clicked.
     */
    private OnAddRecordListener mListener;

    public PetRecordAddPanel(Context context) {
        super(context);
        initView();
    }

    public void setOnAddRecordListener(OnAddRecordListener listener) {
        this.mListener = listener;
    }

    public PetRecordAddPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PetRecordAddPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this panel as parent and attaches the children, so the findViewById calls
        // below search the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.pet_record_add_pop_layout, this);
        mShaderView = findViewById(R.id.shadow);

        mText = findViewById(R.id.text);
        mCamera = findViewById(R.id.camera);
        mVideo = findViewById(R.id.video);
        mEvent = findViewById(R.id.event);

        mCancel = findViewById(R.id.cancel);

        OnClickListener clickListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Dispatches on view id, so one listener instance serves all six views.
                switch (view.getId()) {
                    // The shadow and cancel views both dismiss the panel. The statistics event is
                    // sent only when the panel was actually visible.
                    case R.id.shadow:
                    case R.id.cancel:
                        if (isShowing()) {
                            hide();
                            UmengStatistics.addStatisticEvent(37014006, 5L);
                        }
                        break;
                    case R.id.text:
                        // The listener is called before hide, so during the callback the panel is
                        // still visible.
                        if(mListener != null) {
                            mListener.onAddRecord(RecordType.RECORD_TEXT);
                            hide();
                        }
                        break;
                    case R.id.camera:
                        if(mListener != null) {
                            mListener.onAddRecord(RecordType.RECORD_CAMERA);
                            hide();
                        }
                        break;
                    case R.id.video:
                        if(mListener != null) {
                            mListener.onAddRecord(RecordType.RECORD_VIDEO);
                            hide();
                        }
                        break;
                    case R.id.event:
                        if(mListener != null) {
                            mListener.onAddRecord(RecordType.RECORD_EVENT);
                            hide();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mShaderView.setOnClickListener(clickListener);
        mText.setOnClickListener(clickListener);
        mCamera.setOnClickListener(clickListener);
        mVideo.setOnClickListener(clickListener);
        mEvent.setOnClickListener(clickListener);
        mCancel.setOnClickListener(clickListener);
    }

    public void show() {
        // VISIBLE shows the panel and GONE hides it without keeping its layout space. isShowing
        // also treats INVISIBLE as not showing.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Receives one of the RecordType codes.
     */
    public interface OnAddRecordListener {
        void onAddRecord(int type);
    }

    /**
     * Integer codes passed to onAddRecord, one per choice view: text 1, camera 2, video 3, event
     * 4.
     */
    public static class RecordType {

        public static final int RECORD_TEXT = 1;
        public static final int RECORD_CAMERA = 2;
        public static final int RECORD_VIDEO = 3;
        public static final int RECORD_EVENT = 4;

    }
}
