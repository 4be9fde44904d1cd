package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * The main screen: a tab bar over the Show, News, Services and Me tabs.
 */
public class MainActivity extends PetstarActivity {

    public static final int TAB_SHOW = 0;
    public static final int TAB_NEWS = 1;
    public static final int TAB_SERVICES = 2;
    public static final int TAB_ME = 3;

    private static final String EXTRA_TAB = "tab";
    private static final int[] TAB_IDS = {R.id.tab_show, R.id.tab_news, R.id.tab_services, R.id.tab_me};

    private int mCurrentTab = -1;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(getLaunchIntent(activity));
        }
    }

    /** Opens the main screen on its Show tab. */
    public static void launchToShow(Activity activity) {
        if (activity != null) {
            activity.startActivity(getLaunchIntent(activity).putExtra(EXTRA_TAB, TAB_SHOW)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    selectTab(tab);
                }
            });
        }
        selectTab(getIntent().getIntExtra(EXTRA_TAB, TAB_SHOW));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getIntExtra(EXTRA_TAB, TAB_SHOW));
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /** Shows the tab's fragment, made on its first showing and kept while others show. */
    public void selectTab(int tab) {
        if (tab == mCurrentTab) {
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getSupportFragmentManager().findFragmentByTag(EXTRA_TAB + mCurrentTab);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment next = getSupportFragmentManager().findFragmentByTag(EXTRA_TAB + tab);
        if (next != null) {
            transaction.show(next);
        } else {
            next = createTabFragment(tab);
            if (next != null) {
                transaction.add(R.id.tab_content, next, EXTRA_TAB + tab);
            }
        }
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = tab;
    }

    /** Unread chat messages: none are kept yet (the chat screens are in their plainest form). */
    public int getUnReadMessageCount() {
        return 0;
    }

    /** Updates the unread badge of the Me tab from getUnReadMessageCount. */
    public void refreshUnReadMessageCount() {
        findViewById(R.id.tab_me).setActivated(getUnReadMessageCount() > 0);
    }

    /** The Show and News tabs close their own panels first. */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentByTag(EXTRA_TAB + mCurrentTab);
        if (current instanceof ShowFragment && ((ShowFragment) current).onBackPressed()
                || current instanceof NewsFragment && ((NewsFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** The fragment of a tab. */
    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_SHOW:
                return ShowFragment.newInstance();
            case TAB_NEWS:
                return NewsFragment.newInstance(false);
            case TAB_SERVICES:
                return ServicesFragment.newInstance();
            case TAB_ME:
                return MeFragment.newInstance();
            default:
                return null;
        }
    }
}
