/*
 * Shows one pet reminder's name as the title, the date it would start, and an open button, then
 * turns the reminder on through PetController. The launchers put the pet, the reminder and an
 * optional paired reminder into the intent, and onSafeCreate reads them back. A tap on the button
 * opens the paired reminder first when one was given, and only its success goes on to openNotice,
 * which opens the main reminder and closes the screen. Both requests use the same start time,
 * worked out once when the screen is created.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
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
 * Setting up a pet reminder, in its plainest form (no web page): the reminder's name, the day it
 * starts (tomorrow), and a button that turns it on; a paired reminder given with it is turned on
 * too.
 */
public class PetNoticeWebViewActivity extends PetstarActivity {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private PetBean mPet;
    private PetNoticeBean mNotice;
    private PetNoticeBean mPairNotice;

    public static void launch(Activity activity, PetBean pet, PetNoticeBean notice) {
        // Without a pair the pairNotice extra is null, so the button opens only the given
        // reminder.
        launch(activity, pet, notice, null);
    }

    public static void launch(Activity activity, PetBean pet, PetNoticeBean notice, PetNoticeBean pairNotice) {
        activity.startActivity(new Intent(activity, PetNoticeWebViewActivity.class).putExtra("pet", pet)
                .putExtra("notice", notice).putExtra("pairNotice", pairNotice));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_plain_action);
        mPet = (PetBean) getIntent().getSerializableExtra("pet");
        mNotice = (PetNoticeBean) getIntent().getSerializableExtra("notice");
        mPairNotice = (PetNoticeBean) getIntent().getSerializableExtra("pairNotice");
        // mPet.id and mNotice.type are read below, so without either the screen closes; the return
        // keeps the rest of the setup from running.
        if (mPet == null || mNotice == null) {
            finish();
            return;
        }
        String[] names = getResources().getStringArray(R.array.remind_list_dog);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Only a type from 1 up to the array's last index picks a name from the list; any other
        // type leaves the title empty.
        titleBar.setTitleView(mNotice.type > 0 && mNotice.type < names.length ? names[mNotice.type] : "");
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Computed once and captured by both click paths, so the date shown and the start time
        // sent match; adding DAY puts it 86,400,000 ms after getDayMills' result.
        final long nextTime = TimeUtils.getDayMills(System.currentTimeMillis()) + DAY;
        ((TextView) findViewById(R.id.plain_content)).setText(getString(R.string.notice_setup_content,
                TimeUtils.timeFormat("yyyy.MM.dd", nextTime)));
        TextView open = (TextView) findViewById(R.id.action_button);
        open.setVisibility(View.VISIBLE);
        open.setText(R.string.notice_open);
        open.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The paired reminder goes first; if its request fails, a toast shows the error's
                // detail and the main reminder is not opened, so the user can tap again.
                if (mPairNotice != null) {
                    registController(PetController.getInstance().openPetNotice(getLoginAccount(), mPet.id, mPairNotice.type,
                            nextTime, new Listener<PetNoticeBean>() {
                                @Override
                                public void onNext(Controller controller, PetNoticeBean result) {
                                    openNotice(nextTime);
                                }

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    ToastUtils.show(getApplicationContext(), exception.getDetail());
                                }
                            }));
                    return;
                }
                openNotice(nextTime);
            }
        });
    }

    /**
     * Sends the main reminder with the same start time; success shows a toast and closes the
     * screen, failure shows the error's detail and leaves the screen open for another try.
     */
    private void openNotice(long nextTime) {
        registController(PetController.getInstance().openPetNotice(getLoginAccount(), mPet.id, mNotice.type, nextTime,
                new Listener<PetNoticeBean>() {
                    @Override
                    public void onNext(Controller controller, PetNoticeBean result) {
                        ToastUtils.show(getApplicationContext(), R.string.notice_opened_toast);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getApplicationContext(), exception.getDetail());
                    }
                }));
    }
}
