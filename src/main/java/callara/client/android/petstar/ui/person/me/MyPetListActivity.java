/*
 * Hosts MyPetListFragment under a title bar to show the signed-in user's pets. onSafeCreate reuses
 * the fragment the fragment manager already holds in the container, as after recreation, or adds a
 * new one with commitNow, so mFragment is attached before onSafeResume runs. Each resume hands
 * over a fresh copy of the account's pets, so pets added on another screen appear on return.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.MyPetListFragment;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;

/**
 * The signed-in user's pets: hosts MyPetListFragment in browse mode (a tap opens the pet's space)
 * and hands it the account's pets each time the screen shows.
 */
public class MyPetListActivity extends PetstarActivity {

    /**
     * Set in onSafeCreate and read in every onSafeResume, so it must be assigned before the first
     * resume.
     */
    private MyPetListFragment mFragment;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MyPetListActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pet_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.plain_title_my_pet_list_activity));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Looking the fragment up first keeps a second copy from being stacked in the container
        // after the activity is recreated.
        mFragment = (MyPetListFragment) getSupportFragmentManager().findFragmentById(R.id.my_pet_list_container);
        if (mFragment == null) {
            mFragment = MyPetListFragment.newMyPetsInstance();
            // commitNow attaches the fragment right away rather than at a later frame, so it is in
            // place when onSafeResume calls setData.
            getSupportFragmentManager().beginTransaction().add(R.id.my_pet_list_container, mFragment).commitNow();
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // A new ArrayList, so the fragment never holds the account's own collection.
        mFragment.setData(new ArrayList<>(getLoginAccount().getPets()));
    }
}
