/*
 * Shows the signed-in user's pets in a list that works in one of three modes, chosen by the
 * factory arguments and read in onSafeViewCreated. In single-choice mode a tap returns the pet to
 * the host activity as "result_from_choose" and finishes it. In multi-choice mode a tap toggles
 * the pet in mChooseMorePets, and in browse mode it opens the pet's space page. The footer lets
 * the user add a pet through AddPetActivity, and a pet returned from there is forwarded as the
 * choice only in single-choice mode.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.AddPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.EmptyPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPetListFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;

    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    /**
     * True when a single pet is picked and sent back to the caller; has priority over
     * mIsChooseMore in onClickItem.
     */
    private boolean mIsChoose;

    /**
     * Pet id the rows treat as preselected in single-choice mode; stays 0 when no arguments were
     * given.
     */
    private long mDefaultChoicePetId;

    private boolean mIsChooseMore;

    /**
     * Pets picked in multi-choice mode, shared by reference with every row through
     * getChooseMorePets; order follows the order of the taps.
     */
    private final List<PetBean> mChooseMorePets = new ArrayList<>();

    public static MyPetListFragment newMyPetsInstance(boolean choose, long petId) {
        MyPetListFragment instance = new MyPetListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_choose", choose);
        args.putLong("pet_id", petId);
        instance.setArguments(args);
        return instance;
    }

    public static MyPetListFragment newMyPetsInstanceChooseMore() {
        MyPetListFragment instance = new MyPetListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_choose_more", true);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Sets no arguments, so both choice flags stay false and the list opens in browse mode.
     */
    public static MyPetListFragment newMyPetsInstance() {
        MyPetListFragment instance = new MyPetListFragment();
        return instance;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_pet_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mIsChoose = getArguments().getBoolean("is_choose");
            mIsChooseMore = getArguments().getBoolean("is_choose_more");
            mDefaultChoicePetId = getArguments().getLong("pet_id");
        }
        mRecyclerView = view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(),
                ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)));
        // With no animator, the full redraw after each multi-choice tap changes the rows without
        // animating them.
        mRecyclerView.setItemAnimator(null);

        // The adapter starts without models, and rows appear once setData is called.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    /**
     * Returns the live selection list rather than a copy, so a caller that changes it also changes
     * what the rows show as chosen.
     */
    public List<PetBean> getChooseMorePets() {
        return mChooseMorePets;
    }

    /**
     * The adapter is created in onSafeViewCreated, so this must not be called before the view
     * exists.
     */
    public void setData(List<PetBean> petBeans) {
        mPetsRecyclerAdapter.setData(petBeans);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Matches the request code that both footer items pass to AddPetActivity.
        if (requestCode == REQUEST_CODE_CHOICE_PET
                && resultCode == Activity.RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result");
            if (petBean != null) {
                // In browse and multi-choice modes a newly added pet is ignored here.
                if (mIsChoose) {
                    Intent intent = new Intent();
                    intent.putExtra("result_from_choose", petBean);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    /**
     * One request code is shared by the empty and add footers, so onSafeActivityResult handles
     * both the same way.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 0x7779;

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> models) {
            super(models);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int type) {
            // Each row reads the fragment's fields whenever it is bound, so the mode and the
            // current selection show without passing them to the row.
            return new PetItem() {
                @Override
                public boolean isChooseOne() {
                    return mIsChoose;
                }

                @Override
                public boolean isChooseMore() {
                    return mIsChooseMore;
                }

                @Override
                public long getChooseOneDefault() {
                    return mDefaultChoicePetId;
                }

                @Override
                public List<PetBean> getChooseMorePets() {
                    return mChooseMorePets;
                }

                @Override
                public void onClickItem(PetBean model, int position) {
                    // Single choice is checked first, so if both flags were set a tap would return
                    // the pet rather than toggle it.
                    if (mIsChoose) {
                        Intent intent = new Intent();
                        intent.putExtra("result_from_choose", model);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (mIsChooseMore) {
                        // Membership is tested by the pet's id, not by object identity.
                        boolean isContain = isContainChooseId(model.id);
                        if (isContain) {
                            // With one pet chosen, tapping it again shows a toast and keeps it, so
                            // once something is chosen the selection never drops to zero.
                            if (mChooseMorePets.size() == 1) {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                                return;
                            } else {
                                // Removed by id: the chosen entry may be another instance of the pet.
                                for (int i = 0; i < mChooseMorePets.size(); i++) {
                                    if (mChooseMorePets.get(i).id == model.id) {
                                        mChooseMorePets.remove(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With three pets chosen, a fourth tap is refused with a toast; the
                            // list therefore holds at most three.
                            if (mChooseMorePets.size() == 3) {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_max));
                                return;
                            } else {
                                mChooseMorePets.add(model);
                            }
                        }
                        // Redraws the whole list so that every row's chosen state matches the
                        // updated list.
                        PetsRecyclerAdapter.this.notifyDataSetChanged();
                    } else {
                        // Browse mode opens the pet's space page with the pet id and the signed-in
                        // account's uid and user bean.
                        PetSpaceActivity.launch(getActivity(), model.id,
                                getLoginAccount().getUid(),
                                getLoginAccount().makeUserBean());
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // Multi-choice mode has no footer, so pets can't be added while picking several.
            return !mIsChooseMore;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // Chosen when the footer item is created: the empty-state item appears only in
            // single-choice mode with no pets, and every other case gets the add item. Both open
            // AddPetActivity for a result with the same request code.
            return mIsChoose && isDataEmpty() ? new EmptyPetItem(getActivity(), mRecyclerView) {
                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            AddPetActivity.launchForResult(MyPetListFragment.this,
                                    REQUEST_CODE_CHOICE_PET);
                        }
                    });
                }
            } : new AddPetItem(getActivity(), mRecyclerView) {
                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            AddPetActivity.launchForResult(MyPetListFragment.this,
                                    REQUEST_CODE_CHOICE_PET);
                        }
                    });
                }
            };
        }
    }
}
