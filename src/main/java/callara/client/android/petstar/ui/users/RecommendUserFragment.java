package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

/**
 * The add-friends page of recommended users. The plainest form of the page: it shows what it is for.
 */
public class RecommendUserFragment extends PetstarFragment {

    public static RecommendUserFragment newInstance() {
        return new RecommendUserFragment();
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setPadding(32, 32, 32, 32);
        view.setText(R.string.users_recommend_tip);
        return view;
    }
}
