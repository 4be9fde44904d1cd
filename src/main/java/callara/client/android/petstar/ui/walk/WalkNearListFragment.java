/*
 * Lists the other walkers near the user. initData takes the last stored position, asks the server
 * for walks in a square around it, drops the user's own walks and those without a user, sorts the
 * rest by distance and hands them to the adapter. Each row shows the walker's avatar, name, pets
 * with address, and distance. initData runs when the view is made and again from the walk screen's
 * position hooks, and only the newest request is kept.
 */
package callara.client.android.petstar.ui.walk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The walkers near the user, as a list: the latest walk of each walker in a box around the user's
 * last position, nearest first; a row opens the walker's space.
 */
public class WalkNearListFragment extends PetstarFragment {

    /** Half the side of the box searched around the user, in millionths of a degree. */
    static final long NEAR_SPAN = 50000;

    /**
     * Null until the view is created; initData checks it so that it skips loads asked for earlier.
     */
    private WalkerAdapter mAdapter;
    private TextView mEmptyView;
    /**
     * The pending request, which is cancelled when a new load starts.
     */
    private Controller mLastController;

    public static WalkNearListFragment newInstance() {
        return new WalkNearListFragment();
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_near_list, container, false);
    }

    @Override
    protected void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new WalkerAdapter(new ArrayList<WalkBean>());
        recyclerView.setAdapter(mAdapter);
        mEmptyView = (TextView) view.findViewById(R.id.empty);
        // Loads from whatever position is already stored; a fresher fix reloads the list through
        // the position hooks.
        initData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The walk screen's position hooks load the weather and this list.
        getPetstarActivity().getLocationModule().getClientLocation(true, true, true, true);
    }

    /** Loads the walkers around the user's last position. */
    public void initData() {
        ClientLatLng latLng = ClientLocationStore.getInstance().getLastClientLatLng();
        // There is nothing to load with no known position yet, or before the view and adapter
        // exist.
        if (latLng == null || mAdapter == null) {
            return;
        }
        long lat = latLng.getLongLat();
        long lng = latLng.getLongLng();
        // Dropping the earlier request keeps a slow old answer from overwriting a newer list.
        cancelController(mLastController);
        // The corners are top, left, bottom and right around the user, and the centre follows
        // them. At latitude 30000000 (30°) the box runs from 29950000 to 30050000, so 0.05° on
        // each side.
        registController(mLastController = WalkPetController.getInstance().getWalkMaps(getLoginAccount(),
                lat + NEAR_SPAN, lng - NEAR_SPAN, lat - NEAR_SPAN, lng + NEAR_SPAN, lat, lng, 40,
                new Listener<GetWalkListBean>() {
                    @Override
                    public void onNext(Controller controller, GetWalkListBean result) {
                        List<WalkBean> walks = new ArrayList<>();
                        if (result != null && result.walkList != null) {
                            for (WalkBean walk : result.walkList) {
                                // Rows read walk.user when they bind and on click, so walks
                                // without a user are left out, as are the user's own walks.
                                if (walk.user != null && walk.user.uid != getLoginAccount().getUid()) {
                                    walks.add(walk);
                                }
                            }
                        }
                        // Ascending, so the nearest comes first: distances 300, 120 and 800 end up
                        // as 120, 300, 800.
                        java.util.Collections.sort(walks, new java.util.Comparator<WalkBean>() {
                            @Override
                            public int compare(WalkBean a, WalkBean b) {
                                return a.distance - b.distance;
                            }
                        });
                        mAdapter.setData(walks);
                        mAdapter.notifyDataSetChanged();
                        // The empty view follows the new list.
                        mEmptyView.setVisibility(walks.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // A failed load keeps the list already shown; the empty text appears only
                        // if nothing was loaded before.
                        mEmptyView.setVisibility(mAdapter.isDataEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }

    private class WalkerAdapter extends CommonRcvAdapter<WalkBean> {

        WalkerAdapter(List<WalkBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<WalkBean> onCreateItem(int itemViewType) {
            return new AdapterItem<WalkBean>() {
                private FrescoImageView mIcon;
                private TextView mName;
                private TextView mPets;
                private TextView mDistance;

                @Override
                public int getLayoutResId() {
                    return R.layout.walk_near_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mIcon = (FrescoImageView) root.findViewById(R.id.icon);
                    mName = (TextView) root.findViewById(R.id.name);
                    mPets = (TextView) root.findViewById(R.id.pets);
                    mDistance = (TextView) root.findViewById(R.id.distance);
                }

                @Override
                public void onUpdateViews(WalkBean model, int position) {
                    super.onUpdateViews(model, position);
                    mIcon.setImageURI(model.user.getSmallIconUri());
                    mName.setText(model.user.nickName);
                    StringBuilder pets = new StringBuilder();
                    if (model.pets != null) {
                        for (PetBean pet : model.pets) {
                            // Pet names are joined with commas and the address follows after a
                            // dot. Pets Bo and Mia with address Park give "Bo, Mia · Park"; no
                            // pets give just "Park".
                            pets.append(pets.length() == 0 ? "" : ", ").append(pet.name);
                        }
                    }
                    if (!TextUtils.isEmpty(model.address)) {
                        pets.append(pets.length() == 0 ? "" : " · ").append(model.address);
                    }
                    mPets.setText(pets.toString());
                    mDistance.setText(LocationUtils.covertSelfDistance(model.distance));
                }

                @Override
                public void onClickItem(WalkBean model, int position) {
                    // Opens the walker's space with the user already in hand.
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onLongClickItem(WalkBean model, int position) {
                }
            };
        }
    }
}
