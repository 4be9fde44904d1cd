/*
 * Builds an Epoxy list of a pet's notices in two sections: the notices already opened, each with
 * its next reminder date, and every notice type with a title, a description and an "added" tag for
 * open ones. initData throws away all models and rebuilds them from the two bean lists. It adds a
 * label, then the opened rows, then a second label, then the full list. Until the "more" item is
 * tapped, the opened rows are cut to UNEXPAND_NUM with that item after them. Text per type comes
 * from the abstract getTitle/getContent, and clicks on either row kind go to the one listener set
 * by setOnNoticeItemClickListener.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PetNoticeAdapter extends EpoxyAdapter {
    /**
     * Header above the opened rows; it stays in the model list but is hidden while there are no
     * opened notices.
     */
    private NoticeLabelModel mLabelModel = new NoticeLabelModel(R.layout.notice_label_item_layout);
    /**
     * Header above the full list; unlike mLabelModel it is never hidden.
     */
    private NoticeLabelModel mAddLabelModel = new NoticeLabelModel(R.layout.notice_label_add_item_layout);
    private MoreNoticeModel mMoreNoticeLabel = new MoreNoticeModel();
    private List<NoticeModel> mNoticeModel;
    private List<AddedNoticeModel> mOpenModel;
    /**
     * Set by tapping the "more" item and not cleared anywhere in this class, so every later
     * initData shows all opened rows.
     */
    private boolean mHasExpand = false;
    public static final int UNEXPAND_NUM = 2;
    private OnNoticeItemClickListener mListener;
    /**
     * Both lists are kept so the "more" click can rebuild from them; getData/getOpenedData hand
     * out these same objects, which callers change in place and pass back.
     */
    private List<PetNoticeBean> mPetNoticeBeanList;
    private List<PetNoticeBean> mOpenNoticeBeans;

    public void setOnNoticeItemClickListener(OnNoticeItemClickListener l) {
        mListener = l;
    }

    public PetNoticeAdapter() {
        mMoreNoticeLabel.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                mHasExpand = true;
                // Expanding is done by a full rebuild with the stored lists, not by inserting the
                // hidden models.
                initData(mPetNoticeBeanList, mOpenNoticeBeans);
            }
        });
    }

    /**
     * Both lists must be non-null because they are iterated directly. Each row's click reads
     * mListener when clicked, so the listener may be set before or after this call.
     */
    public void initData(List<PetNoticeBean> data, List<PetNoticeBean> openData) {
        removeAllModels();
        this.mPetNoticeBeanList = data;
        this.mOpenNoticeBeans = openData;

        mOpenModel = new ArrayList<>();
        mNoticeModel = new ArrayList<>();

        // Each opened bean gets its own AddedNoticeModel whose click passes that same bean to the
        // listener.
        for (final PetNoticeBean noticeBean : openData) {
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (mListener != null) {
                        mListener.onClickItem(noticeBean);
                    }
                }
            };
            AddedNoticeModel addedNoticeModel = new AddedNoticeModel(noticeBean);
            addedNoticeModel.setOnItemClickListener(listener);

            mOpenModel.add(addedNoticeModel);
        }

        for (final PetNoticeBean noticeBean : data) {
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (mListener != null) {
                        mListener.onClickItem(noticeBean);
                    }
                }
            };
            // The anonymous subclass forwards text lookups to this adapter's abstract methods, so
            // the subclass of the adapter decides the text per type.
            NoticeModel noticeModel = new NoticeModel(noticeBean) {

                @Override
                String getTitle(int type) {
                    return PetNoticeAdapter.this.getTitle(type);
                }

                @Override
                String getContent(int type) {
                    return PetNoticeAdapter.this.getContent(type);
                }
            };
            noticeModel.setOnItemClickListener(listener);

            mNoticeModel.add(noticeModel);
        }

        addModel(mLabelModel);
        // Collapse the opened notices behind a "more" item until expanded
        if (mOpenModel.size() > UNEXPAND_NUM && !mHasExpand) {
            addModels(mOpenModel.subList(0, UNEXPAND_NUM));
            addModel(mMoreNoticeLabel);
        } else {
            addModels(mOpenModel);
        }
        addModel(mAddLabelModel);
        addModels(mNoticeModel);

        checkNoticeLabelModelVisible();
    }

    private void checkNoticeLabelModelVisible() {
        // Runs after the models are added, because showModel acts on a model already in the
        // adapter.
        super.showModel(mLabelModel, !(mOpenModel == null || mOpenModel.size() <= 0));
    }

    public abstract static class NoticeModel extends YCEpoxyModelWithHolder<NoticeModel.NoticeHolder> {

        PetNoticeBean noticeBean;

        /**
         * Two beans with the same type would get the same id.
         */
        NoticeModel(PetNoticeBean noticeBean) {
            // One row per notice type, so the type is the row's id.
            id(noticeBean.type);
            this.noticeBean = noticeBean;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            // Always takes 2 spans, a full row in the two-column grid the list screen uses.
            return 2;
        }

        @Override
        protected NoticeHolder createNewHolder() {
            return new NoticeHolder();
        }

        @Override
        public void bind(NoticeHolder holder) {
            super.bind(holder);
            holder.bindData(noticeBean);
        }

        abstract String getTitle(int type);

        abstract String getContent(int type);

        public class NoticeHolder extends YCEpoxyHolder {

            public TextView tvTitle;
            public TextView tvContent;
            public TextView tvAdd;
            public ImageView imgIcon;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                tvAdd = (TextView) itemView.findViewById(R.id.tv_add);
                imgIcon = (ImageView) itemView.findViewById(R.id.img_notice_ic);
            }

            void bindData(PetNoticeBean noticeBean) {
                // The "added" marker shows only for notices with isOpen set.
                tvAdd.setVisibility(noticeBean.isOpen ? View.VISIBLE : View.GONE);
                tvTitle.setText(getTitle(noticeBean.type));
                tvContent.setText(getContent(noticeBean.type));
                imgIcon.setImageResource(NoticeUtils.getNoticeResourceId(noticeBean.type));
            }
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_remind_list;
        }
    }

    public List<PetNoticeBean> getData() {
        return mPetNoticeBeanList;
    }

    public List<PetNoticeBean> getOpenedData() {
        return mOpenNoticeBeans;
    }

    /**
     * Static header whose layout is given at construction; its holder binds nothing, so the row
     * shows only the layout's own content.
     */
    static class NoticeLabelModel extends EpoxyModelWithHolder<NoticeLabelModel.NoticeLabelHolder> {

        int layoutId;

        public NoticeLabelModel(int layout) {
            this.layoutId = layout;
        }

        @Override
        protected int getDefaultLayout() {
            return layoutId;
        }

        @Override
        protected NoticeLabelHolder createNewHolder() {
            return new NoticeLabelHolder();
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        class NoticeLabelHolder extends EpoxyHolder {

            @Override
            protected void bindView(View itemView) {

            }
        }
    }

    /**
     * The "more" row; its click handler is set in the adapter's constructor.
     */
    static class MoreNoticeModel extends YCEpoxyModelWithHolder<MoreNoticeModel.MoreNoticeHolder> {

        @Override
        protected MoreNoticeHolder createNewHolder() {
            return new MoreNoticeHolder();
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.notice_more_item_layout;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            return 2;
        }

        static class MoreNoticeHolder extends YCEpoxyHolder {
            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
            }
        }
    }

    /**
     * Not static, because getSpanSize reads the adapter's mOpenModel.
     */
    public class AddedNoticeModel extends YCEpoxyModelWithHolder<AddedNoticeModel.AddedNoticeHolder> {

        PetNoticeBean petNoticeBean;

        public AddedNoticeModel(PetNoticeBean petNoticeBean) {
            this.petNoticeBean = petNoticeBean;
        }

        @Override
        public int getSpanSize(int totalSpanCount, int position, int itemCount) {
            // The size checked is the count of all opened notices, not just the ones shown. With
            // totalSpanCount 2, one opened notice returns 4, and any other count returns 2.
            return mOpenModel.size() == 1 ? totalSpanCount * 2 : totalSpanCount;
        }

        @Override
        protected AddedNoticeHolder createNewHolder() {
            return new AddedNoticeHolder();
        }

        @Override
        public void bind(AddedNoticeHolder holder) {
            super.bind(holder);
            holder.bindData(petNoticeBean);
        }

        public class AddedNoticeHolder extends YCEpoxyHolder {

            private ImageView mIcon;
            private TextView mNoticeLabel;
            private TextView mNextNoticeTime;

            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                mIcon = (ImageView) itemView.findViewById(R.id.icon);
                mNoticeLabel = (TextView) itemView.findViewById(R.id.notice_label);
                mNextNoticeTime = (TextView) itemView.findViewById(R.id.next_notice_time);
            }

            public void bindData(PetNoticeBean petNoticeBean) {
                // A null bean leaves the views as they were.
                if (petNoticeBean != null) {
                    mIcon.setBackgroundResource(NoticeUtils.getNoticeResourceId(petNoticeBean.type));
                    mNoticeLabel.setText(petNoticeBean.getName());

                    long nextTime = petNoticeBean.getNextTime();
                    String beginString = PetStringUtil.getString(R.string.next_notice_label);
                    // The date is formatted as year.month.day and appended right after the label
                    // string with no separator.
                    String finalString = TimeUtils.timeFormat("yyyy.MM.dd", nextTime);
                    finalString = beginString + finalString;

                    mNextNoticeTime.setText(finalString);
                }
            }
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.pet_notice_item;
        }
    }

    public interface OnNoticeItemClickListener {

        void onClickItem(PetNoticeBean model);
    }

    /**
     * The type is the key for both lookups; subclasses decide how it maps to text.
     */
    abstract String getTitle(int type);

    abstract String getContent(int type);
}
