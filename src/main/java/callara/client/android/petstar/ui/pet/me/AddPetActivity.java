/*
 * Adds a pet, with its name and breed, through PetController and returns it to the caller. The
 * launch helpers differ only in the from extra, which picks the explanatory text and what opens
 * after a successful save. onSafeCreate requests the breeds through loadBreeds, which fills
 * mBreeds and the spinner in the same order, so a spinner position indexes mBreeds directly. Save
 * runs checkedName first and sends nothing until a name is typed and a breed is selected.
 * loadBreeds and checkedName are static with package access, so other screens in this package can
 * use them with their own views and list.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.mate.MatePetChoiceActivity;
import callara.client.android.petstar.ui.walk.WalkNearListActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding a pet (its name and breed) to the account's pets, for the account, a mating ad or a
 * walk. The new pet is returned as "result" with RESULT_OK; from a walk the walk screen opens
 * again with it, from a mating ad the ad's pet choice opens.
 */
public class AddPetActivity extends PetstarActivity {

    /**
     * The from values choose the explanatory text and the screen opened after saving. FROM_DEFAULT
     * is also used when the extra is missing.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_PUBLIC_MATE = 1;
    public static final int FROM_WALK_PET = 2;

    private static final String EXTRA_FROM = "from";

    private EditText mNameView;
    private Spinner mBreedView;
    /**
     * Written by loadBreeds and read by save. Its order matches the spinner entries.
     */
    private final List<PetBreedBean> mBreeds = new ArrayList<>();

    /**
     * The single place where the launch intent is built, so every launch carries a from value.
     */
    private static Intent getLaunchIntent(Context context, int from) {
        return new Intent(context, AddPetActivity.class).putExtra(EXTRA_FROM, from);
    }

    public static void launch(Activity activity) {
        activity.startActivity(getLaunchIntent(activity, FROM_DEFAULT));
    }

    public static void launchForResult(Fragment fragment, int requestCode) {
        // Started from the fragment, so the "result" extra reaches that fragment's
        // onActivityResult under requestCode.
        fragment.startActivityForResult(getLaunchIntent(fragment.getContext(), FROM_DEFAULT), requestCode);
    }

    /** To add a pet for a mating ad. */
    public static void launchToPublicMate(Activity activity) {
        // Started without a result request; what follows the save is MatePetChoiceActivity, opened
        // in onNext.
        activity.startActivity(getLaunchIntent(activity, FROM_PUBLIC_MATE));
    }

    /** To add a pet to walk. */
    public static void launchToWalkPet(Activity activity) {
        // Started without a result request; what follows the save is WalkNearListActivity, opened
        // in onNext.
        activity.startActivity(getLaunchIntent(activity, FROM_WALK_PET));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.add_pet_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        final int from = getIntent().getIntExtra(EXTRA_FROM, FROM_DEFAULT);
        int text;
        // For example, from FROM_WALK_PET shows add_pet_for_walk; any other value, including
        // FROM_DEFAULT, shows add_pet_for_account.
        if (from == FROM_PUBLIC_MATE) {
            text = R.string.add_pet_for_mate;
        } else if (from == FROM_WALK_PET) {
            text = R.string.add_pet_for_walk;
        } else {
            text = R.string.add_pet_for_account;
        }
        ((TextView) findViewById(R.id.content)).setText(text);
        mNameView = (EditText) findViewById(R.id.pet_name);
        mBreedView = (Spinner) findViewById(R.id.pet_breed);
        // The breeds arrive asynchronously. Until they do, mBreeds is empty and checkedName blocks
        // the save.
        loadBreeds(this, mBreedView, mBreeds, null);
        findViewById(R.id.save).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // On null the reason has already been shown, so the tap just ends.
                String name = checkedName(mNameView, mBreedView, mBreeds);
                if (name == null) {
                    return;
                }
                registController(PetController.getInstance().addPet(getLoginAccount(), name,
                        mBreeds.get(mBreedView.getSelectedItemPosition()).id, new Listener<PetBean>() {
                            @Override
                            public void onNext(Controller controller, PetBean result) {
                                // The result is set before any follow-up screen is opened and
                                // before finish.
                                setResult(RESULT_OK, new Intent().putExtra("result", result));
                                // From a walk, the walk screen opens; from a mating ad, the pet
                                // choice opens. The default case only finishes.
                                if (from == FROM_WALK_PET) {
                                    WalkNearListActivity.launch(getActivity());
                                } else if (from == FROM_PUBLIC_MATE) {
                                    MatePetChoiceActivity.launch(getActivity());
                                }
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }
        });
    }

    /** Fills the breed choice with the server's breeds, the pet's own (if any) chosen. */
    static void loadBreeds(final PetstarActivity activity, final Spinner breedView, final List<PetBreedBean> breeds,
                           final PetBean pet) {
        // The call is handed to the given activity's registController, with its login account.
        activity.registController(PetController.getInstance().getPetBreeds(activity.getLoginAccount(),
                new Listener<List<PetBreedBean>>() {
                    @Override
                    public void onNext(Controller controller, List<PetBreedBean> result) {
                        // Clearing before adding makes a reload replace the list instead of
                        // appending to it.
                        breeds.clear();
                        breeds.addAll(result);
                        List<String> names = new ArrayList<>();
                        // Stays 0, the first breed, when pet is null, as in AddPetActivity, or
                        // when its breed is not in the list.
                        int chosen = 0;
                        for (PetBreedBean breed : breeds) {
                            // chosen takes names.size() before the add, which is this breed's
                            // index. With ids [5, 9, 12] and a pet breed of 9, chosen becomes 1.
                            if (pet != null && pet.breed != null && pet.breed.id == breed.id) {
                                chosen = names.size();
                            }
                            names.add(breed.name);
                        }
                        breedView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
                        breedView.setSelection(chosen);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // On error the list and the spinner keep what they held; if they were
                        // empty, saving stays blocked.
                        ToastUtils.show(activity, exception.getDetail());
                    }
                }));
    }

    /** The name entered, or null (with the reason shown) while it is empty or no breed is there to choose. */
    static String checkedName(EditText nameView, Spinner breedView, List<PetBreedBean> breeds) {
        // Trimmed, so a name of only spaces is rejected as empty.
        String name = nameView.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.show(nameView.getContext(), R.string.add_pet_name_empty);
            return null;
        }
        // A negative position means the spinner has no selection, as when the breeds have not
        // arrived yet.
        if (breeds.isEmpty() || breedView.getSelectedItemPosition() < 0) {
            ToastUtils.show(nameView.getContext(), R.string.add_pet_breed_empty);
            return null;
        }
        return name;
    }
}
