/*
 * Sets up a vertical RecyclerView whose CommonRcvAdapter makes a ProssfessionalInvitedItem for
 * each row. It then asks UserController.getProfessionalInvitations for the logged-in account's
 * invitations. Both onCacheComplete and onNext go through show, so whichever result arrives later
 * replaces the rows set by the earlier one. show also turns the empty text on for an empty list
 * and off otherwise. An error only shows a toast and leaves the list as it was.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ProssfessionalInvitedItemBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetProfessionalInvitationsBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.taskmanager.adapterItem.ProssfessionalInvitedItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;

/**
 * A professional user's invitations to answer posts, one ProssfessionalInvitedItem row each,
 * newest first.
 */
public class TaskManagerActivity extends PetstarActivity {

    /**
     * Created over an empty list, so no rows show until a result reaches show.
     */
    private CommonRcvAdapter<ProssfessionalInvitedItemBean> mAdapter;
    /**
     * Its visibility changes only when show gets a non-null list. A null result leaves it as it
     * was.
     */
    private TextView mEmptyView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, TaskManagerActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        ((TextView) findViewById(R.id.title)).setText(R.string.users_task_manager);
        mEmptyView = (TextView) findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonRcvAdapter<ProssfessionalInvitedItemBean>(new ArrayList<ProssfessionalInvitedItemBean>()) {
            @Override
            public AdapterItem<ProssfessionalInvitedItemBean> onCreateItem(int itemViewType) {
                return new ProssfessionalInvitedItem();
            }
        };
        recyclerView.setAdapter(mAdapter);
        registController(UserController.getInstance().getProfessionalInvitations(getLoginAccount(), true,
                new Listener<GetProfessionalInvitationsBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, GetProfessionalInvitationsBean result) {
                        show(result);
                    }

                    @Override
                    public void onNext(Controller controller, GetProfessionalInvitationsBean result) {
                        show(result);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    private void show(GetProfessionalInvitationsBean result) {
        // A null result or a null list returns before anything changes, so rows already drawn from
        // an earlier result stay on screen.
        if (result == null || result.invitations == null) {
            return;
        }
        // The result's list is handed to replaceDatas as it is. No copy, filter or sort is made
        // here.
        mAdapter.replaceDatas(result.invitations);
        // Example: an empty list shows the empty text over no rows, and a list of one invitation
        // hides it.
        mEmptyView.setVisibility(result.invitations.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
