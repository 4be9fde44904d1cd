/*
 * The launch passes the target uid and, optionally, that user's bean. The bean prefills the note
 * field and, once the server accepts the new note, is updated and posted on the common event bus.
 * Without a bean the note is still saved and returned to the caller, but no event is posted. On
 * failure the error detail is shown and the screen stays open for another try.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Sets the note (alias) the signed-in user sees for a user: keeps it on the server, then returns
 * result 1 with "note" and posts UserNoteEvent.
 */
public class UserNoteSettingActivity extends PetstarActivity {

    /**
     * The request code launch passes to startActivityForResult; the caller matches it in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    public static void launch(Activity activity, long uid, UserBean user) {
        activity.startActivityForResult(new Intent(activity, UserNoteSettingActivity.class).putExtra("uid", uid).putExtra("user", user),
                REQUEST_CODE);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_note_setting);
        ((TextView) findViewById(R.id.title)).setText(R.string.users_title_note);
        // May be null when the caller passed no bean; every use below checks for that.
        final UserBean user = (UserBean) getIntent().getSerializableExtra("user");
        final EditText noteView = (EditText) findViewById(R.id.note_edit);
        if (user != null) {
            noteView.setText(user.note);
        }
        findViewById(R.id.note_save).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Trimmed but not checked for emptiness, so an empty note is sent as it is.
                final String note = noteView.getText().toString().trim();
                // The uid is read from the intent at tap time; it is 0 if none was passed.
                registController(UserController.getInstance().setUserNote(getLoginAccount(), getIntent().getLongExtra("uid", 0), note,
                        new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                if (user != null) {
                                    // The bean gets the new note before it is posted, so event
                                    // receivers see the saved value.
                                    user.note = note;
                                    EventBusUtil.getInstance().getCommonEventBus().post(new UserNoteEvent(user));
                                }
                                // Result code 1 is RESULT_FIRST_USER, not RESULT_OK (-1), so the
                                // caller must test for 1 to read "note".
                                setResult(1, new Intent().putExtra("note", note));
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
}
