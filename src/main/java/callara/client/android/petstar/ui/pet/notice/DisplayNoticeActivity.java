/*
 * Shows one pet reminder, identified by the type and pet id passed in the intent, and offers to
 * delete it. The title is taken from the remind_list_dog string array, indexed by the type. The
 * body shows the next date as year.month.day, and the action button calls
 * PetController.deletePetNotice with the stored pet id and type. On success a toast confirms the
 * deletion and the screen closes; on error the server's detail is toasted and the screen stays
 * open.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

/**
 * An opened reminder of a pet, in its plainest form: its name and next date, and a button that
 * turns it off.
 */
public class DisplayNoticeActivity extends PetstarActivity {

    /**
     * Kept in fields because the delete click reads the type and pet id after onSafeCreate has
     * returned.
     */
    private int mType;
    private long mPetId;

    public static void launch(Activity activity, int type, long petId, long nextTime) {
        activity.startActivity(new Intent(activity, DisplayNoticeActivity.class).putExtra("type", type)
                .putExtra("petId", petId).putExtra("nextTime", nextTime));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_plain_action);
        // Each missing extra reads as 0.
        mType = getIntent().getIntExtra("type", 0);
        mPetId = getIntent().getLongExtra("petId", 0);
        // The next date is only displayed here and is never sent back with the delete request.
        long nextTime = getIntent().getLongExtra("nextTime", 0);
        String[] names = getResources().getStringArray(R.array.remind_list_dog);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Type 0, or any type at or past the array's length, gives an empty title. For example,
        // type 2 against a five-item array shows names[2].
        titleBar.setTitleView(mType > 0 && mType < names.length ? names[mType] : "");
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.plain_content)).setText(getString(R.string.notice_display_next,
                TimeUtils.timeFormat("yyyy.MM.dd", nextTime)));
        TextView delete = (TextView) findViewById(R.id.action_button);
        // The shared plain layout's action button is turned visible here for this screen's delete
        // action.
        delete.setVisibility(View.VISIBLE);
        delete.setText(R.string.notice_delete);
        delete.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                registController(PetController.getInstance().deletePetNotice(getLoginAccount(), mPetId, mType, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        // The toast uses the application context, which outlives this activity as
                        // it finishes on the next line.
                        ToastUtils.show(getApplicationContext(), R.string.notice_deleted_toast);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // The screen stays open on failure, so the user can tap delete again.
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                }));
            }
        });
    }
}
