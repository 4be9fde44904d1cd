package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

/**
 * The add-a-pet screen, in its plainest form: its title and what the pet is added for (the
 * account's pets, a mating ad, or a walk).
 */
public class AddPetActivity extends PetstarActivity {

    public static final int FROM_DEFAULT = 0;
    public static final int FROM_PUBLIC_MATE = 1;
    public static final int FROM_WALK_PET = 2;

    private static final String EXTRA_FROM = "from";

    private static Intent getLaunchIntent(Context context, int from) {
        return new Intent(context, AddPetActivity.class).putExtra(EXTRA_FROM, from);
    }

    public static void launch(Activity activity) {
        activity.startActivity(getLaunchIntent(activity, FROM_DEFAULT));
    }

    public static void launchForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getLaunchIntent(fragment.getContext(), FROM_DEFAULT), requestCode);
    }

    /** To add a pet for a mating ad. */
    public static void launchToPublicMate(Activity activity) {
        activity.startActivity(getLaunchIntent(activity, FROM_PUBLIC_MATE));
    }

    /** To add a pet to walk. */
    public static void launchToWalkPet(Activity activity) {
        activity.startActivity(getLaunchIntent(activity, FROM_WALK_PET));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.add_pet_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int from = getIntent().getIntExtra(EXTRA_FROM, FROM_DEFAULT);
        int text;
        if (from == FROM_PUBLIC_MATE) {
            text = R.string.add_pet_for_mate;
        } else if (from == FROM_WALK_PET) {
            text = R.string.add_pet_for_walk;
        } else {
            text = R.string.add_pet_for_account;
        }
        ((TextView) findViewById(R.id.content)).setText(text);
    }
}
