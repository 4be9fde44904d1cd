/*
 * The search button reads the trimmed keyword and calls search, which asks
 * UserController.searchUsers for matches under the logged-in account. showUsers draws the results
 * as plain TextView rows in a LinearLayout, one per user. Each row opens UserSpaceActivity with
 * that user's uid and bean. Every reply clears the rows of the last one, and an error only shows a
 * toast while the old rows stay.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SearchUsersBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Finds users by nickname or Petstar number; a result opens the user's space, where they can be
 * followed.
 */
public class SearchUserActivity extends PetstarActivity {

    private EditText mKeywordView;
    /**
     * Holds the rows built by showUsers. It is cleared at the start of each reply.
     */
    private LinearLayout mResultsLayout;
    /**
     * The latest search request. search passes it to cancelController before starting another one.
     */
    private Controller mController;

    /** @param from where the search was opened (2 the add-friends screen) */
    public static void launch(Activity activity, int from) {
        activity.startActivity(new Intent(activity, SearchUserActivity.class).putExtra("from", from));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        mKeywordView = (EditText) findViewById(R.id.search_keyword);
        mResultsLayout = (LinearLayout) findViewById(R.id.search_results);
        findViewById(R.id.search_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                search(mKeywordView.getText().toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // An empty or all-space keyword starts no request and leaves the current rows on screen.
        if (keyword.isEmpty()) {
            return;
        }
        cancelController(mController);
        // mController is assigned inside the argument, so it already holds the new controller when
        // registController receives it.
        registController(mController = UserController.getInstance().searchUsers(getLoginAccount(), keyword, new Listener<SearchUsersBean>() {
            @Override
            public void onNext(Controller controller, SearchUsersBean result) {
                showUsers(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void showUsers(SearchUsersBean result) {
        // Clearing first makes each reply replace the rows rather than add to them.
        mResultsLayout.removeAllViews();
        // A null result, a null list and an empty list all give the same single no-match line.
        if (result == null || result.users == null || result.users.isEmpty()) {
            TextView none = new TextView(this);
            none.setText(R.string.users_search_none);
            mResultsLayout.addView(none);
            return;
        }
        for (final UserBean user : result.users) {
            TextView row = new TextView(this);
            row.setPadding(0, 24, 0, 24);
            // Example: nickName "Mimi" and uid 1024 give the row "Mimi  (1024)", with two spaces
            // before the bracket.
            row.setText(user.nickName + "  (" + user.uid + ")");
            row.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The listener captures the final loop variable, so each row opens its own
                    // user and passes that user's bean along.
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            });
            mResultsLayout.addView(row);
        }
    }
}
