/*
 * Reads a mode and a list of tracker pets from its intent and shows the matching map fragment in
 * hardware_content, passing the pets as the "pets" argument. The fence fragment also gets a chosen
 * pet, and fence is the only mode that shows the title bar. Activity results go on to the current
 * fragment, and the fence and location fragments see the back key before the activity. Calling
 * setCurrentMode and then switchToFragment swaps to another mode's screen.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one of the tracker's map screens for the pets that wear a tracker: the live location,
 * the day's route, or the electric fence (mode 17), each given the "pets" it reads.
 */
public class HardwareWalkActivity extends PetstarActivity {

    public static final int MODE_LOCATION = 1;
    public static final int MODE_TRACK = 2;
    public static final int MODE_FENCE = 17;

    private int mCurrentMode;
    private ArrayList<PetBean> mPets;
    private TitleBar mTitleBar;
    private Fragment mFragment;

    public static void launch(Activity activity, int mode, List<PetBean> pets) {
        if (activity != null) {
            Intent intent = new Intent(activity, HardwareWalkActivity.class);
            intent.putExtra("mode", mode);
            // The pets go into a new ArrayList, which is Serializable, so onSafeCreate can read
            // the extra back as an ArrayList.
            intent.putExtra("pets", (Serializable) new ArrayList<>(pets));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_walk);
        // Unchecked cast of the ArrayList that launch wrote.
        mPets = (ArrayList<PetBean>) getIntent().getSerializableExtra("pets");
        // A missing mode falls back to the live location.
        mCurrentMode = getIntent().getIntExtra("mode", MODE_LOCATION);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.hardware_fence));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // No pets closes the screen before switchToFragment, because fencePet needs at least one
        // pet for its mPets.get(0) fallback.
        if (mPets == null || mPets.isEmpty()) {
            finish();
            return;
        }
        switchToFragment();
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Only stores the mode; switchToFragment must be called to show its screen.
     */
    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
    }

    /** Shows the screen of the current mode; a mode this app has no screen for closes it. */
    public void switchToFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pets", mPets);
        Fragment fragment;
        switch (mCurrentMode) {
            case MODE_LOCATION:
                fragment = HardwareLocationAMapFragment.newInstance();
                break;
            case MODE_TRACK:
                fragment = HardwareTrackAMapFragment.newInstance();
                break;
            case MODE_FENCE:
                fragment = ElectricFenceAMapFragment.newInstance();
                // The fence screen also gets the pet to start on, from fencePet.
                bundle.putSerializable("choose_pet", fencePet());
                break;
            default:
                // An unknown mode finishes the activity before the title bar or mFragment is
                // touched.
                finish();
                return;
        }
        mTitleBar.setVisibility(mCurrentMode == MODE_FENCE ? View.VISIBLE : View.GONE);
        fragment.setArguments(bundle);
        mFragment = fragment;
        // commitNowAllowingStateLoss runs the replace at once, so mFragment matches the shown
        // fragment when this returns, and it does not throw if the state is already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.hardware_content, fragment)
                .commitNowAllowingStateLoss();
    }

    /** The pet last chosen on the fence screen, else the first. */
    private PetBean fencePet() {
        // The stored pet id for the account is looked up in the list. If no pet has it, the first
        // pet is used: a stored id 5 with pets 3 and 8 gives pet 3.
        long petId = HardwarePreferencesStore.getLastChoiceWalkPet(getLoginAccount());
        for (PetBean pet : mPets) {
            if (pet.id == petId) {
                return pet;
            }
        }
        return mPets.get(0);
    }

    /**
     * Greys the title bar to half opacity and disables it; enableTitleBar undoes both.
     */
    public void disableTitleBar() {
        mTitleBar.setEnabled(false);
        mTitleBar.setAlpha(0.5f);
    }

    public void enableTitleBar() {
        mTitleBar.setEnabled(true);
        mTitleBar.setAlpha(1f);
    }

    /** The map screens open their pickers (the track's calendar) from this activity: the answers are theirs. */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            // Forwarded by hand because the map fragments start their pickers from this activity,
            // so the results arrive here first.
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fence fragment can keep the back key by returning true. The location fragment is
        // only told of it, and the activity still goes back.
        if (mFragment instanceof ElectricFenceAMapFragment && ((ElectricFenceAMapFragment) mFragment).onBackPressed()) {
            return;
        }
        if (mFragment instanceof HardwareLocationAMapFragment) {
            ((HardwareLocationAMapFragment) mFragment).onBackPressed();
        }
        super.onBackPressed();
    }
}
