/*
 * Builds an Epoxy model that pages a user's pets two to a page in a ViewPager with a circle
 * indicator, and on the user's own profile adds a slot for adding a pet. The constructor creates
 * one PagerAdapter shared by every holder; PetHolder.bindView attaches it and the indicator, and
 * bind attaches it again on each binding. getPageCount drives both the adapter's count and the
 * indicator. setPetList swaps the list and rebuilds all pages, and taps go to an optional
 * OnPetModelClickListener that may be set at any time because it is read on each click.
 */
package callara.client.android.petstar.ui.person.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class UserPetModel extends YCEpoxyModelWithHolder<UserPetModel.PetHolder> {

    /**
     * May be null; getPetNum and getPageCount treat null as an empty list.
     */
    private List<PetBean> mPetList;
    /**
     * True on the user's own profile, which gets the add-pet slot and its click handler.
     */
    private boolean mIsMe;
    /**
     * Created once in the constructor and reused across holders and list updates.
     */
    private PagerAdapter mAdapter;
    private OnPetModelClickListener mListener;

    /**
     * Callbacks for a tap on the add-pet slot and for a tap on one pet.
     */
    public interface OnPetModelClickListener{
        void onClickAddPet();
        void onClickPet(PetBean bean);
    }

    public class PetHolder extends YCEpoxyHolder{
        ViewPager viewPager;
        private CirclePageIndicator mCirclePageIndicator;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            mCirclePageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            viewPager.setAdapter(mAdapter);
            int pageCount = getPageCount();
            mCirclePageIndicator.setViewPager(viewPager);
            if (pageCount > 1) {
                mCirclePageIndicator.setCount(getPageCount());
            }
        }
    }

    /**
     * Keeps the list reference as given and builds the adapter, whose methods read mPetList and
     * mListener when they run, so later changes to those fields are seen.
     */
    public UserPetModel(final List<PetBean> petBeanList, final boolean isMe){
        mPetList = petBeanList;
        mIsMe = isMe;

        mAdapter = new PagerAdapter(){

            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page's container itself as its key, so a page
                // matches only its own view.
                return view.equals(o);
            }
            // A LinearLayout is horizontal by default, so weighted children sit side by side; its
            // 6dp side padding adds to each child's own 6dp margins.
            private ViewGroup createContainer(Context context){
                LinearLayout linearLayout = new LinearLayout(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setPadding(ScreenUtils.dp2px(context, 6),0
                ,ScreenUtils.dp2px(context, 6), 0);
                return linearLayout;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page p holds slots 2p and 2p+1; for example, page 1 holds slots 2 and 3, the
                // third and fourth pets.
                ViewGroup viewGroup = createContainer(container.getContext());
                addChild(position * 2, viewGroup);
                addChild(position * 2 + 1, viewGroup);
                container.addView(viewGroup);
                return viewGroup;
            }

            // The slot right after the last pet holds the "add pet" entry
            private void addChild(int i, ViewGroup parent){
                if ((i - getPetNum()) == 0) {
                    // On another user's profile a lone pet leaves slot 1 empty, so that pet's
                    // weight alone fills the page; with three pets, slot 3 still gets an invisible
                    // add slot that keeps the third pet at half width.
                    if(!isMe && i == 1){
                       return;
                    }
                    addPetAddChild(parent, isMe);
                }else if(i < getPetNum()){
                    // Slots below the pet count show a pet; slots beyond the add slot, such as
                    // slot 5 for four pets on the own profile, get no child.
                    addPetChild(mPetList.get(i), parent);
                }
            }

            private void addPetChild(final PetBean petBean, ViewGroup parent){
                // Inflated without a parent, so layout parameters are set by hand: zero width with
                // weight 1 gives each child an equal share of the page.
                View addChild = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info_pet_item_layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                params.rightMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                addChild.setLayoutParams(params);
                FrescoImageView pet_item_icon = (FrescoImageView) addChild.findViewById(R.id.icon);
                TextView pet_item_name = (TextView) addChild.findViewById(R.id.name);
                TextView pet_item_bread = (TextView) addChild.findViewById(R.id.bread);
                pet_item_icon.setImageURI(petBean.getIcon());
                pet_item_name.setText(petBean.name);
                // Requires breed to be non-null.
                pet_item_bread.setText(petBean.breed.name);
                // The listener captures this pet, and mListener is read at click time, so a
                // listener set after binding still receives the tap.
                addChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(null != mListener){
                            mListener.onClickPet(petBean);
                        }
                    }
                });
                parent.addView(addChild);
            }

            private void addPetAddChild(ViewGroup parent, boolean isMe){
                View addChild = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info_pet_add_layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                params.rightMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                addChild.setLayoutParams(params);
                parent.addView(addChild);
                // INVISIBLE rather than GONE keeps the slot's space, so another user's odd last
                // pet stays the same width as the others.
                if(!isMe){
                    addChild.setVisibility(View.INVISIBLE);
                }else{
                    addChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(null != mListener){
                                mListener.onClickAddPet();
                            }
                        }
                    });
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are removed whole, as instantiateItem added the container itself.
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt from the current list whenever the data set changes.
                return POSITION_NONE;
            }
        };
    }

    // Two pets per page; the own profile also needs room for the "add pet" slot
    public int getPageCount() {
        // A null or empty list gives one page on the own profile for the add slot alone, and none
        // for another user.
        if(mPetList == null || mPetList.size() == 0){
            if(mIsMe){
                return 1;
            }else{
                return 0;
            }
        }
        int count;
        int petNum = mPetList.size();
        if(mIsMe){
            // The own profile counts pets plus the add slot, rounded up to whole pages: four pets
            // need five slots, giving 4/2+1 = 3 pages; three pets need four slots, giving (3+1)/2
            // = 2.
            count = petNum % 2 == 0 ? petNum / 2+1 : (petNum + 1) / 2;
        }else{
            // Another user's pets alone, rounded up: three pets give (3+1)/2 = 2 pages, and four
            // pets also give 2.
            count = petNum % 2 == 0 ? petNum / 2 : (petNum + 1) / 2;
        }

        return count;
    }

    private int getPetNum(){
        // Null counts as zero pets, which makes slot 0 the add slot on an empty own profile.
        return mPetList == null ? 0 : mPetList.size();
    }

    @Override
    protected PetHolder createNewHolder() {
        return new PetHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_info_pet_layout;
    }

    public void setPetClickListener(OnPetModelClickListener listener){
        this.mListener = listener;
    }


    /**
     * After the list is replaced, notifyDataSetChanged together with POSITION_NONE rebuilds every
     * page; hide is called for another user with no pets.
     */
    public void setPetList(List<PetBean> beanList){
        this.mPetList = beanList;
        mAdapter.notifyDataSetChanged();
        if(!mIsMe && (mPetList == null || mPetList.size() == 0)){
            hide();
        }
    }

    @Override
    public void bind(PetHolder holder) {
        super.bind(holder);
        // The shared adapter notifies only the pager that took it last, so each bind hands it to
        // this holder's pager again, which then counts the current pages, as does the indicator.
        holder.viewPager.setAdapter(mAdapter);
        // The indicator gets a zero count for one page or none, and the page count otherwise.
        holder.mCirclePageIndicator.setCount(getPageCount() > 1 ? getPageCount() : 0);
    }

}
