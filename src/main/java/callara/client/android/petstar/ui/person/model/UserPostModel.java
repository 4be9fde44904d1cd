/*
 * Renders one Poster as an Epoxy list row in one of three layouts: small image-text, image-text,
 * or text only. createNewHolder and getDefaultLayout both test isSmallImageText first and hasImage
 * second, so each holder's view lookups match the layout that is inflated for it. bind first fills
 * the holder from mPoster, then wires item click, long click and the type view click. Each of
 * these passes the same mPoster to the optional OnPostClickListener. getTypeText turns the
 * poster's numeric type into the label shown by the text and image-text holders.
 */
package callara.client.android.petstar.ui.person.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class UserPostModel extends YCEpoxyModelWithHolder<UserPostModel.RecordHolder> {

    public interface OnPostClickListener {
        void onPostClick(Poster post);
        void onPostTypeClick(Poster post);
        void onPostLongClick(Poster post);
    }

    private Poster mPoster;
    private OnPostClickListener mListener;

    /**
     * The bean's poster must be non-null, because its id is read at once and becomes the Epoxy
     * model id that tells rows apart.
     */
    public UserPostModel(@NonNull PosterBean recordBean) {
        mPoster = recordBean.getPoster();
        id(mPoster.getId());
    }

    public UserPostModel(@NonNull Poster recordBean) {
        id(recordBean.getId());
        mPoster = recordBean;
    }

    public Poster getPoster() {
        return mPoster;
    }

    public void setOnPostClickListener(OnPostClickListener listener) {
        mListener = listener;
    }

    /**
     * The order of the checks decides the holder: a small-image-text poster gets RecordImageText2
     * even when hasImage is true, and only other posters are split by hasImage.
     */
    @Override
    protected RecordHolder createNewHolder() {
        RecordHolder holder;
        if (mPoster.isSmallImageText()) {
            //小图布局不需要数据数量和视频图标
            holder = new RecordImageText2();
        } else {
            if (mPoster.hasImage()) {
                holder = new RecordImageText();
            } else {
                holder = new RecordText();
            }
        }
        return holder;
    }

    /**
     * Each listener reads mListener when the click happens, not when bind runs, so a listener set
     * after binding still gets clicks; with none set, every click does nothing.
     */
    @Override
    public void bind(RecordHolder holder) {
        super.bind(holder);
        holder.bindData(mPoster);
        holder.setItemOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mListener != null) {
                    mListener.onPostClick(mPoster);
                }
            }
        });
        holder.setItemOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mListener != null) {
                    mListener.onPostLongClick(mPoster);
                }
                // Returning false reports the long press as not consumed, so the view's own
                // long-press handling can still run after the callback.
                return false;
            }
        });

        // The type view is looked up in the bound item view; when the inflated layout has no view
        // with this id the lookup gives null and no type click is wired.
        View typeView = holder.getItemView().findViewById(R.id.type);
        if (typeView != null) {
            typeView.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mListener != null) {
                        mListener.onPostTypeClick(mPoster);
                    }
                }
            });
        }
    }

    /**
     * Must pick the same variant as createNewHolder: for example, a poster with isSmallImageText
     * true gets layout _2 whatever hasImage returns.
     */
    @Override
    protected int getDefaultLayout() {
        return mPoster.isSmallImageText() ? R.layout.record_image_text_item_layout_2 : (mPoster.hasImage() ? R.layout.record_image_text_item_layout : R.layout.record_text_item_layout);
    }

    /**
     * Base holder for the content text that all three layouts share; subclasses call super in both
     * bindView and bindData before touching their own views.
     */
    static class RecordHolder extends YCEpoxyHolder {
        TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
        }

        protected void bindData(Poster recordBean) {
            content.setText(recordBean.getContent());
        }

    }

    /**
     * Text-only holder; an empty label from getTypeText, as for a type such as 7 that its switch
     * does not list, hides the type view instead of leaving a blank.
     */
    private class RecordText extends RecordHolder {
        TextView typeTextView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            typeTextView = (TextView) itemView.findViewById(R.id.type);
        }

        @Override
        protected void bindData(Poster recordBean) {
            super.bindData(recordBean);
            if (TextUtils.isEmpty(getTypeText(recordBean))) {
                typeTextView.setVisibility(View.GONE);
            } else {
                typeTextView.setText(getTypeText(recordBean));
                typeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Image-text holder with the picture, type label, play icon and image-count badge; unlike
     * RecordText, it sets the label even when it is empty.
     */
    private class RecordImageText extends RecordHolder {
        FrescoImageView iconView;
        TextView typeTextView;
        ImageView play1;
        TextView imageNum;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            typeTextView = (TextView) itemView.findViewById(R.id.type);
            play1 = (ImageView) itemView.findViewById(R.id.play1);
            imageNum = (TextView)itemView.findViewById(R.id.image_num);
        }

        @Override
        protected void bindData(Poster recordBean) {
            super.bindData(recordBean);
            iconView.setImageURI(recordBean.getImageUrl());
            typeTextView.setText(getTypeText(recordBean));

            // Every branch sets play1, so a reused view never keeps an old icon state. Type 5
            // ShareBean and type 2 AdoptDetailBean show it only when isVideo is true, type 13
            // always shows it, and type 12 and any other case hide it. A type 5 or 2 poster that
            // is not of that bean class falls to the final branch.
            if (recordBean.getType() == 5 && recordBean instanceof ShareBean) {
                ShareBean shareBean = (ShareBean)recordBean;
                play1.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
            }else if(recordBean.getType() == 12){
                play1.setVisibility(View.GONE);
            }else if (recordBean.getType() == 13) {
                play1.setVisibility(View.VISIBLE);
            } else if (recordBean.getType() == 2 && recordBean instanceof AdoptDetailBean) {
                AdoptDetailBean detailBean = (AdoptDetailBean) recordBean;
                play1.setVisibility(detailBean.isVideo() ? View.VISIBLE : View.GONE);
            } else {
                play1.setVisibility(View.GONE);
            }
            // The count shows only for more than one image: 3 images displays "3", while 1 or 0
            // hides the badge.
            if(recordBean.getImageNum() > 1){
                imageNum.setText(String.valueOf(recordBean.getImageNum()));
                imageNum.setVisibility(View.VISIBLE);
            }else{
                imageNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Small image-text holder that binds only the content and the picture, with no type label,
     * play icon or count.
     */
    private class RecordImageText2 extends RecordHolder {
        FrescoImageView iconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        protected void bindData(Poster recordBean) {
            super.bindData(recordBean);
            iconView.setImageURI(recordBean.getImageUrl());
        }
    }

    /**
     * Returns "" for any type the switch does not list; RecordText reads that empty string as a
     * cue to hide its label.
     */
    private String getTypeText(Poster poster) {
        String text = "";
        switch (poster.getType()) {
            case 1:
                text = PetStringUtil.getString(R.string.my_poster_expert_help_title);
                break;
            case 2:
                text = PetStringUtil.getString(R.string.pet_text_263);
                break;
            case 3:
                text = PetStringUtil.getString(R.string.my_post_list_category_mate);
                break;
            case 4:
            case 8:
                // For types 4 and 8, a MomentPostBean joins a topic label or a fixed literal
                // prefix with its own type text. The break sits inside the if, so only the moment
                // bean leaves here.
                if (poster instanceof MomentPostBean) {
                    MomentPostBean momentPostBean = (MomentPostBean) poster;
                    text = momentPostBean.isFromTopic() ? (PetStringUtil.getString(R.string.party_topic) + "-" + momentPostBean.getTypeText()) : ("频道-" + momentPostBean.getTypeText());
                    break;
                }
                // other posts of these types fall through to the next label
            case 5:
            case 12:
            case 13:
                text = PetStringUtil.getString(R.string.pet_text_981);
                break;
            case 6:
            case 16:
                text = PetStringUtil.getString(R.string.pet_walk);
                break;
        }

        return text;
    }
}
