/*
 * Implements a full-screen popup that lets the user pick one pet event from a five-column grid and
 * a date, then passes both to a listener on confirm. setPetEvents copies the list and resizes the
 * grid to fit its rows. show stores the anchor view, builds the date picker once with the birthday
 * as the lower bound, resets the date to now and shows the window centred. mSelectPosition is
 * shared by the adapter, the view holders and the title text. Tapping a cell changes it, confirm
 * reads it, and dismiss clears it.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class EventWindow extends PopupWindow {
    /**
     * Replaced rather than mutated by setPetEvents; the adapter count and every bind read
     * whichever list is current.
     */
    public List<PetEventBean> mPetEvents = new ArrayList<PetEventBean>();
    private EventAdapter mAdapter;
    /**
     * -1 means nothing is selected; otherwise it is an index into mPetEvents.
     */
    private int mSelectPosition = -1;
    private RecyclerView recyclerView;
    private TextView mTitleText;
    private TextView mDateTextView;
    private ChoiceDayWindow mChoiceDayWindow;
    private OnRecordEventChoiceListener mListener;
    /**
     * Chosen day in milliseconds; set to now on every show and replaced by the picker's choice.
     */
    private long date;
    /**
     * Saved in show so the date picker can be anchored to the same view.
     */
    private View mParent;
    private Context mContext;

    public EventWindow(Context context){
        // Inflates the layout at full screen size; show makes the window focusable later.
        super(LayoutInflater.from(context).inflate(R.layout.event_dialog,null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mContext = context;
        initView();
        View itemView = getContentView();
        // Taps on the full-screen root close the window; inner views with their own listeners
        // handle their own taps.
        itemView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    private Context getContext(){
        return mContext;
    }

    private View findViewById(int id){
        return getContentView().findViewById(id);
    }

    /**
     * Copies the list so later changes by the caller do not affect the grid; null becomes an empty
     * list. Rows are ceil(n / 5), so 7 events give 2 rows and a height of 2 × 68dp + 11dp = 147dp,
     * and 0 events give 11dp.
     */
    public void setPetEvents(List<PetEventBean> petEvents) {
        if (petEvents == null) {
            mPetEvents = new ArrayList<PetEventBean>();
        } else {
            mPetEvents = new ArrayList<PetEventBean>(petEvents);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            int rows = (int) Math.ceil(mPetEvents.size() / 5.0);
            int height = ScreenUtils.dp2px(getContext(), 68) * rows + ScreenUtils.dp2px(getContext(), 11);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setOnRecordEventChoiceListener(OnRecordEventChoiceListener listener) {
        mListener = listener;
    }

    /**
     * Today shows a fixed string resource; any other day shows month and day joined by a hyphen.
     */
    private void updateDateText(){
        if (DateUtils.isSameDay( System.currentTimeMillis() , date ) ) {
            mDateTextView.setText(R.string.pet_text_624);
        } else {
            mDateTextView.setText(TimeUtils.getMonth(date) + "-" + TimeUtils.getDay(date));
        }
    }

    private void initView() {
        mAdapter = new EventAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mDateTextView = (TextView) findViewById(R.id.date_text);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        View mCancelView = findViewById(R.id.cancel);
        View mEnterView = findViewById(R.id.ok);
        mTitleText = (TextView) findViewById(R.id.event_content);
        // The list is still empty when the constructor runs, so this gives 0 rows (11dp) until
        // setPetEvents resizes the grid.
        int rows = (int) Math.ceil(mPetEvents.size() / 5.0);
        int height = ScreenUtils.dp2px(getContext(), 68) * rows + ScreenUtils.dp2px(getContext(), 11);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        mEnterView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Reports only when a listener is set and a cell is selected, but closes the
                // window in every case.
                if (mListener != null && mSelectPosition >= 0) {
                    mListener.onRecordEventChoice(mPetEvents.get(mSelectPosition), date);
                }
                dismiss();
            }
        });

        mCancelView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mDateTextView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // mChoiceDayWindow is created in show, so this tap relies on show having run
                // first.
                mChoiceDayWindow.show(mParent, TimeUtils.getYear(date), TimeUtils.getMonth(date), TimeUtils.getDay(date));
            }
        });
    }

    /**
     * Shows the selected event's content in dark text, or a prompt string in grey when nothing is
     * selected.
     */
    public void refreshUI() {
        if (mSelectPosition >= 0) {
            PetEventBean petEventBean = mPetEvents.get(mSelectPosition);
            mTitleText.setText(petEventBean.content);
            mTitleText.setTextColor(0xff464646);
        } else {
            mTitleText.setText(PetStringUtil.getString(R.string.pet_text_220));
            mTitleText.setTextColor(0xff999999);
        }
    }

    public void show(View parent , long birthday){
        mParent = parent;
        if (mChoiceDayWindow == null) {
            // Built only once, so the birthday passed to the first show stays the lower bound on
            // later shows.
            mChoiceDayWindow = new ChoiceDayWindow(getContext(), PetStringUtil.getString(R.string.pet_text_873), DateUtils.getYear(), TimeUtils.getYear(birthday));
            mChoiceDayWindow.setMinDate(TimeUtils.getYear(birthday), TimeUtils.getMonth(birthday), TimeUtils.getDay(birthday),PetStringUtil.getString(R.string.not_before_birthday_tip));
            mChoiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                @Override
                public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                    date = TimeUtils.getMillsFromDate(year, month, day);
                    updateDateText();
                }
            });
        }
        // Resets the date on every show, discarding an earlier choice from the picker.
        date = System.currentTimeMillis();
        updateDateText();
        refreshUI();
        mAdapter.notifyDataSetChanged();
        // PopupWindow needs a background drawable together with outside-touchable and focusable
        // set for outside taps and the back key to reach it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the selection after closing means the next show's refreshUI shows the prompt
        // and no cell is highlighted.
        mSelectPosition = -1;
    }

    public interface OnRecordEventChoiceListener {
        void onRecordEventChoice(PetEventBean petEvent,long date);
    }

    /**
     * Non-static inner class, so it reads the outer mPetEvents, mSelectPosition and mAdapter
     * directly.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private FrescoImageView icon;
        private View iconBg;

        public EventViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            iconBg = itemView.findViewById(R.id.icon_bg);
        }

        public void bindData(final int position) {
            PetEventBean petEventBean = mPetEvents.get(position);
            name.setText(petEventBean.name);
            boolean isSelect = position == mSelectPosition;
            Drawable drawable = null;
            // The selected cell gets the highlight background, full icon opacity and blue text.
            // Other cells get 0.3 opacity and grey text.
            if (isSelect) {
                drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.event_center);
                icon.setAlpha(1f);
                name.setTextColor(0xff6DA0DB);
            } else {
                icon.setAlpha(0.3f);
                name.setTextColor(0xff999999);
            }
            // A null drawable removes a highlight left on a recycled view.
            iconBg.setBackgroundDrawable(drawable);
            // Clears the image when the event has no icon.
            if (!TextUtils.isEmpty(petEventBean.icon)) {
                icon.setImageURI(UriUtils.parseUri(petEventBean.icon));
            } else {
                icon.setImageURI((Uri) null);
            }
            itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Redraws only the previously selected cell and the new one instead of the
                    // whole grid, then updates the title.
                    int oldPosition = mSelectPosition;
                    mSelectPosition = position;
                    mAdapter.notifyItemChanged(oldPosition);
                    mAdapter.notifyItemChanged(position);
                    refreshUI();
                }
            });
        }
    }

    class EventAdapter extends RecyclerView.Adapter<EventViewHolder> {
        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.event_item, parent, false);
            // Splits the screen width minus 44dp across five columns. For example, a 1080px screen
            // at 3x density gives (1080 − 132) / 5 = 189px, because integer division truncates
            // 189.6.
            view.getLayoutParams().width = ( ScreenUtils.getScreenWidth( getContext() ) - ScreenUtils.dp2px( getContext() , 44) ) / 5;
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return mPetEvents.size();
        }
    }
}
