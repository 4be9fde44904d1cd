package callara.client.android.petstar.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.NewsCatesUpdateEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The news categories, the strip's and the others. A tap on a category goes back to the News tab
 * on it (result 17 with "categoryId"); one not on the strip is first added to its end, kept by the
 * server and posted in a NewsCatesUpdateEvent. A visitor tapping one not on the strip is sent to
 * sign in.
 */
public class NewsCategoryActivity extends PetstarActivity {

    public static final int RESULT_SELECT = 17;

    public static void launch(Fragment fragment, int selectIndex, NewsCatesListBean catesBean, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), NewsCategoryActivity.class);
        intent.putExtra("selectIndex", selectIndex);
        intent.putExtra("cates", catesBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_category);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.news_category_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        final NewsCatesListBean catesBean = (NewsCatesListBean) getIntent().getSerializableExtra("cates");
        List<NewsCatesBean> cates = new ArrayList<>();
        if (catesBean != null && catesBean.defaultList != null) {
            cates.addAll(catesBean.defaultList);
        }
        if (catesBean != null && catesBean.otherList != null) {
            cates.addAll(catesBean.otherList);
        }
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.news_category_list);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        for (final NewsCatesBean cate : cates) {
            TextView row = new TextView(this);
            row.setText(cate.categoryName);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (catesBean.otherList != null && catesBean.otherList.contains(cate)) {
                        // A visitor is sent to sign in, as the server keeps no strip for them.
                        if (!InterceptUtils.interceptVistor()) {
                            addToStrip(catesBean, cate);
                        }
                    } else {
                        select(cate);
                    }
                }
            });
            listLayout.addView(row);
        }
    }

    /** The server keeps the strip with the category at its end; the News tab rebuilds its strip and shows it. */
    private void addToStrip(NewsCatesListBean catesBean, final NewsCatesBean cate) {
        List<NewsCatesBean> strip = new ArrayList<>();
        if (catesBean.defaultList != null) {
            strip.addAll(catesBean.defaultList);
        }
        strip.add(cate);
        registController(NewsController.getInstance().saveNewsCates(getLoginAccount(), strip, new Listener<NewsCatesListBean>() {
            @Override
            public void onNext(Controller controller, NewsCatesListBean result) {
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsCatesUpdateEvent(result));
                select(cate);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }

    private void select(NewsCatesBean cate) {
        setResult(RESULT_SELECT, new Intent().putExtra("categoryId", cate.categoryId));
        finish();
    }
}
