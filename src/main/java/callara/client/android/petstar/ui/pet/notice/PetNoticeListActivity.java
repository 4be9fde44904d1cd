/*
 * A screen lists the reminder notices of one pet and opens the matching screen when a notice is
 * tapped. It reads a GetPetDetailBean from the intent extra and picks the dog or cat type array by
 * breed raceId. For each type it builds a bean, marks it open when the pet's own notices hold that
 * type, and passes both lists to a PetNoticeAdapter. Taps send a statistics event, then open
 * either a display screen for opened notices or a web view for unopened ones. A
 * PetNoticeChangeEvent on the common event bus changes the adapter's lists in place and rebuilds
 * it. The screen registers for the bus in onSafePostCreate and unregisters in onSafeRelease.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetNoticeListActivity extends PetstarActivity implements PetNoticeAdapter.OnNoticeItemClickListener {

    /**
     * Intent extra key for the serialized pet detail that initData reads.
     */
    public static final String PET_DETAIL_BEAN = "petDetailBean";
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    private PetNoticeAdapter mAdapter;
    private GetPetDetailBean mPetDetailBean;
    /**
     * Indexed directly by notice type, both for adapter titles and for bean names.
     */
    private String[] mRemindArray = null;
    private String[] mRemindContentArray = null;

    /**
     * A null context starts nothing.
     */
    public static void launch(Context mContext, GetPetDetailBean petDetailBean) {
        if (mContext != null) {
            Intent intent = new Intent(mContext, PetNoticeListActivity.class);
            intent.putExtra(PET_DETAIL_BEAN, petDetailBean);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_remind_list);

        initTitleBar();

        // Loaded before the adapter is built, because the adapter's getTitle/getContent read these
        // arrays.
        mRemindArray = getResources().getStringArray(R.array.remind_list_dog);
        mRemindContentArray = getResources().getStringArray(R.array.remind_intro_list);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // A type outside the bounds of either array throws ArrayIndexOutOfBoundsException when a
        // row binds.
        mAdapter = new PetNoticeAdapter() {
            @Override
            String getTitle(int type) {
                return mRemindArray[type];
            }

            @Override
            String getContent(int type) {
                return mRemindContentArray[type];
            }
        };

        // Lets each Epoxy model's getSpanSize decide its width in this two-span grid.
        gridLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PetNoticeListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate, so the title bar and adapter it uses already exist.
        initData();
        initTipView();

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
    }

    private void initData() {
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra(PET_DETAIL_BEAN);

        // Falls back to 1, the dog branch below, when the detail, pet or breed is missing.
        long breedId = 1;
        if (mPetDetailBean != null && mPetDetailBean.pet != null && mPetDetailBean.pet.breed != null) {
            breedId = mPetDetailBean.pet.breed.raceId;
        }
        List<PetNoticeBean> petNoticeBeanLabelList = new ArrayList<>();
        if (mPetDetailBean != null && mPetDetailBean.notices != null) {
            // This is the detail's own list object, not a copy; it becomes the adapter's opened
            // list, and later events add to it and remove from it.
            petNoticeBeanLabelList = mPetDetailBean.notices;
        }

        int[] petNoticeTypeList = null;

        if (breedId == 1) {
            mTitleBar.setTitleView(getText(R.string.dog_remind_items).toString());
            petNoticeTypeList = getResources().getIntArray(R.array.dog_notice_type);
        } else {
            mTitleBar.setTitleView(getText(R.string.cat_remind_items).toString());
            petNoticeTypeList = getResources().getIntArray(R.array.cat_notice_type);
        }

        List<PetNoticeBean> petNoticeBeanList = new ArrayList<>();

        //  将标签添加到未开启列表
        for (int i = 0; i < petNoticeTypeList.length; i++) {
            // The type is also the index into mRemindArray on the next lines.
            int type = petNoticeTypeList[i];
            PetNoticeBean bean = new PetNoticeBean();
            bean.type = type;
            bean.name = mRemindArray[type];
            bean.isOpen = false;

            petNoticeBeanList.add(bean);

            //  已开启的类型标记为开启
            for (PetNoticeBean petNoticeBean : petNoticeBeanLabelList) {
                // The first notice with a matching type marks the row open and copies its
                // nextTime; for example, a saved type-3 notice turns the type-3 row open with that
                // date.
                if (petNoticeBean.type == bean.type) {
                    bean.isOpen = true;
                    bean.nextTime = petNoticeBean.nextTime;
                    break;
                }
            }
        }

        //  将已开启列表中的标签标记为开启
        for (PetNoticeBean petNoticeBean : petNoticeBeanLabelList) {
            // The opened rows are the pet's own beans, and onClickItem branches on isOpen, so
            // these must be flagged too.
            petNoticeBean.isOpen = true;
        }

        mAdapter.setOnNoticeItemClickListener(this);
        mAdapter.initData(petNoticeBeanList, petNoticeBeanLabelList);
    }

    @Override
    public void onClickItem(PetNoticeBean model) {
        Map<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("type", model.type);
        // Logs the tapped type as a parameter of the statistics event before navigating.
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(13069, paramsMap));

        // Opened notices go to the display screen with the type, the pet id and the next reminder
        // time.
        if (model.isOpen) {
            //  进入显示界面
            DisplayNoticeActivity.launch(getActivity(), model.type, mPetDetailBean.pet.id, model.nextTime);
        } else {
            // Types 1 and 4 are paired: each opens the web view with the other type's bean from
            // the full list. If that partner is not in the list, no screen opens.
            if (model.type == 1) {
                for (PetNoticeBean petNoticeBean : mAdapter.getData()) {
                    if (petNoticeBean.type == 4) {
                        PetNoticeWebViewActivity.launch(PetNoticeListActivity.this, mPetDetailBean.pet, model, petNoticeBean);
                        break;
                    }
                }
            } else if (model.type == 4) {
                for (PetNoticeBean petNoticeBean : mAdapter.getData()) {
                    if (petNoticeBean.type == 1) {
                        PetNoticeWebViewActivity.launch(getActivity(), mPetDetailBean.pet, model, petNoticeBean);
                        break;
                    }
                }
            } else {
                // Every other unopened type opens the web view with only its own bean.
                PetNoticeWebViewActivity.launch(PetNoticeListActivity.this, mPetDetailBean.pet, model);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Events about other pets are ignored.
        if (mPetDetailBean.pet.id == event.petId) {
            // Despite the names, the first list is the full type list and the second is the opened
            // list.
            List<PetNoticeBean> petNoticeBeanLabelList = mAdapter.getData();
            List<PetNoticeBean> petNoticeGridList = mAdapter.getOpenedData();

            // Mode 1 opens a notice: the full-list bean is marked open and added to the opened
            // list, so one object is then in both lists.
            if (event.mode == 1) {
                for (PetNoticeBean petNoticeBean : petNoticeBeanLabelList) {
                    if (petNoticeBean.type == event.noticeType) {
                        petNoticeBean.isOpen = true;
                        petNoticeBean.nextTime = event.nextTime;
                        petNoticeGridList.add(petNoticeBean);
                        break;
                    }
                }
            } else if (event.mode == 2) {
                // Removing inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list has changed.
                for (PetNoticeBean petNoticeBean : petNoticeGridList) {
                    if (petNoticeBean.type == event.noticeType) {
                        petNoticeBean.isOpen = false;
                        petNoticeBean.nextTime = event.nextTime;

                        petNoticeGridList.remove(petNoticeBean);
                        break;
                    }
                }
                // The full list gets its own update, because the opened entry may be a different
                // object, as with beans that came from the pet detail.
                for (PetNoticeBean petNoticeBean : petNoticeBeanLabelList) {
                    if (petNoticeBean.type == event.noticeType) {
                        petNoticeBean.isOpen = false;
                        petNoticeBean.nextTime = event.nextTime;
                        break;
                    }
                }
            }

            // Rebuilds every model with the changed lists; an earlier expand stays in effect.
            mAdapter.initData(petNoticeBeanLabelList, petNoticeGridList);
        }
    }

    private void initTipView() {
        // The first-open flag is cleared only when the tip is actually shown, so on devices that
        // don't need it the check runs again on every visit.
        if (ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip")) {
            if (DeviceUtils.isNeedNotice(getContext())) {
                ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
                showOpenNoticeDialog();
            }
        }
    }

    public void showOpenNoticeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The brand string is parsed as HTML, and the dialog cannot be closed by touching
                // outside it.
                CharSequence content = Html.fromHtml(getNoticeString());
                CustomBottomView.createBuilder(getContext(), getSupportFragmentManager())
                        .setContent(content)
                        .setCancelableOnTouchOutside(false)
                        .show();
            }
        }, 200);
    }

    /**
     * Brands are checked in this order and the first match wins; if none matches, the initial
     * value is returned unchanged.
     */
    private String getNoticeString(){
        String content = "";
        if (DeviceUtils.isXiaomiBrand()) {
            content = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        } else if(DeviceUtils.isHuaweiBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        } else if(DeviceUtils.isLenovoBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        } else if(DeviceUtils.isVivoBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        } else if(DeviceUtils.isCoolpadBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        } else if(DeviceUtils.isSamsungBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        } else if(DeviceUtils.isSmartisanBrand(getContext())){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        } else if(DeviceUtils.isMeizuBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        } else if(DeviceUtils.isOppoBrand()){
            content = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }

        return content;
    }
}
