/*
 * Shows one party's shares in a RecyclerView whose header row is the party detail item, sorted
 * either by time (ACTIVITY_TYPE_NEW) or by likes (ACTIVITY_TYPE_HOT). A load starts with
 * loadDetailData. Its network result updates mPartyBean and the header, then asks the loader for
 * the current sort to fetch the first page of shares, and that loader's delegate listener fills
 * SharesListAdapter and turns paging on or off. Each sort has its own PageDataLoader, and
 * mCurrType decides which one loads, drives the footer and gets its results. EventBus handlers,
 * registered in onSafePostCreate, patch likes, reviews, follow state, notes, new shares and
 * deleted shares in place. Two scroll listeners drive full-data binding, video autoplay and the
 * short-lived special-care prompt.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.StickerItemDecoration;
import callara.client.android.itemdecoration.StickyRecyclerHeadersAdapter;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.main.share.adapteritem.ShareItem;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PartySharesListFragment extends PetstarFragment{

	/**
	 * Sort codes passed as the type argument of ShareController.getPartyShares and kept in
	 * mCurrType; NEW is the starting order.
	 */
	public static final int ACTIVITY_TYPE_NEW = 1;
	public static final int ACTIVITY_TYPE_HOT = 2;

	/**
	 * Optional host callback. Every use checks for null, so the fragment works without one; it
	 * receives the loaded party and the list's drag and idle events.
	 */
	private OnPartyShareListFragmentListener mOnPartyShareListFragmentListener;

	/**
	 * Header row of the list, returned by SharesListAdapter.onCreateHeadItem. Both loaders also
	 * use it as their loading view, and its two sort buttons switch mCurrType.
	 */
	private PartyDetailItem mPartyDetailItem;

	private PullToRefreshView mPullToRefreshView;
	private RecyclerView mShareListView;
	private SharesListAdapter mSharesListAdapter;
	private AutoPlayCalculator mAutoPlayCalculator;

	/**
	 * Created by the first share of either kind and then reused; each share call rewrites every
	 * platform's parameters and the callback before building a new panel.
	 */
	private ThirdSharePannel.Builder mThirdShareBuilder;
	private ThirdSharePannel mThirdSharePannel;

	/**
	 * Last party detail received. It starts from the arguments and is replaced by cache and
	 * network results; while it is null, detail failures show in the header instead of a toast.
	 */
	private PartyBean mPartyBean;
	private long mPartyId;

	/**
	 * At most one detail request and one shares request are tracked. Each new request cancels the
	 * previous one of its kind, and sort switches and release cancel both.
	 */
	private Controller mLastDetailController;
	private Controller mLastSharesController;
	/**
	 * One loader per sort order. Only the loader matching mCurrType loads; a sort switch rebuilds
	 * the chosen loader and turns load-more off on the other. Both are nulled on release.
	 */
	private PageDataLoader<GetPartyShareListBean> mGetNewPartySharePageDataLoader;
	private PageDataLoader<GetPartyShareListBean> mGetHotPartySharePageDataLoader;

	/**
	 * Ids of shares whose follow button was tapped. A later UserAttentionEvent marks those shares
	 * to show the special-care prompt, and scrolling more than 30 px clears this list and every
	 * prompt flag.
	 */
	private final List<Long> mShowSpecialShareList = new ArrayList<>();

	/**
	 * Picks the active loader for first-page loads, the footer, the empty-list check and the
	 * published-share handling.
	 */
	private int mCurrType = ACTIVITY_TYPE_NEW;

	/**
	 * Same as the three-argument form with the flag set to false.
	 */
	public static PartySharesListFragment newInstance(long partyId, PartyBean party) {
		return newInstance(partyId, party, false);
	}

	/**
	 * The id and bean are read back under these keys in onSafeViewCreated; the flag goes into the
	 * same bundle. A null party is allowed, and mPartyBean then stays null until the detail
	 * request returns.
	 */
	public static PartySharesListFragment newInstance(long partyId, PartyBean party, boolean autoInitData) {
		PartySharesListFragment shareListFragment = new PartySharesListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("autoInitData", autoInitData);
		bundle.putLong("partyId", partyId);
		bundle.putSerializable("party", party);
		shareListFragment.setArguments(bundle);
		return shareListFragment;
	}

	@Override
	public void onSafeCreate(@Nullable Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		registerModule(ThirdShareModule.class);
	}

	@Override
	public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_party_share, container, false);
	}

	@Override
	public void onSafeViewCreated(View view, Bundle savedInstanceState) {
		super.onSafeViewCreated(view, savedInstanceState);

		// Both values come from the bundle built by newInstance.
		mPartyId = getArguments().getLong("partyId");
		mPartyBean = (PartyBean) getArguments().getSerializable("party");

		// The header needs the list, so the list is found before the header is built.
		mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
		mPartyDetailItem = new PartyDetailItem(getActivity(), mShareListView) {
			@Override
			public void onClickLoadFailView() {
				// Retrying from the header's failure view reloads detail with cache allowed, which
				// in turn reloads the first page of shares.
				loadDetailData(true);
			}

			@Override
			public int getLoadingViewHeight() {
				return 300;
			}

			@Override
			public PartyBean getPartyBean() {
				return mPartyBean;
			}

			@Override
			public Activity getActivity() {
				return PartySharesListFragment.this.getActivity();
			}

			@Override
			public boolean onClickOrderByTime() {
				// Returns true only when the order actually switches to time. A tap while a
				// refresh is running only shows a toast and returns false.
				boolean isChanged = false;
				if (mCurrType != ACTIVITY_TYPE_NEW) {
					if (mPullToRefreshView.isRefreshing() || mPullToRefreshView.isAutoRefresh()) {
						ToastUtils.show(PartySharesListFragment.this.getContext(), PetStringUtil.getString(R.string.click_too_quick));
						return isChanged;
					}
					// In-flight detail and shares requests are cancelled before the switch, so
					// their listeners cannot write results of the old order into the list.
					cancelController(mLastDetailController);
					cancelController(mLastSharesController);
					mCurrType = ACTIVITY_TYPE_NEW;
					isChanged = true;

					mPullToRefreshView.setRefreshComplete();
					// A fresh time loader starts paging from the first page. The hot loader's
					// load-more is turned off, the old rows are cleared, and the first page is
					// requested with cache allowed.
					initNewSharePageDataLoader();
					if (mGetHotPartySharePageDataLoader != null) {
						mGetHotPartySharePageDataLoader.setLoadMoreEnabled(false);
					}
					mSharesListAdapter.replaceDatas(new ArrayList<ShareBean>());
					loadFirstShareData(true);
					StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12037));
				}
				return isChanged;
			}

			@Override
			public boolean onClickOrderByLikeNum() {
				// Mirror of onClickOrderByTime for the like order: same guard, cancellation,
				// loader rebuild and list reset, with the roles of the two loaders swapped.
				boolean isChanged = false;
				if (mCurrType != ACTIVITY_TYPE_HOT) {
					if (mPullToRefreshView.isRefreshing() || mPullToRefreshView.isAutoRefresh()) {
						ToastUtils.show(PartySharesListFragment.this.getContext(), PetStringUtil.getString(R.string.click_too_quick));
						return isChanged;
					}
					cancelController(mLastDetailController);
					cancelController(mLastSharesController);
					mCurrType = ACTIVITY_TYPE_HOT;
					isChanged = true;

					mPullToRefreshView.setRefreshComplete();
					initHotSharePageDataLoader();
					if (mGetNewPartySharePageDataLoader != null) {
						mGetNewPartySharePageDataLoader.setLoadMoreEnabled(false);
					}
					mSharesListAdapter.replaceDatas(new ArrayList<ShareBean>());
					loadFirstShareData(true);
					StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12038));
				}
				return isChanged;
			}
		};

		mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
		mShareListView.setLayoutManager(new LinearLayoutManager(getContext()));
		mShareListView.addItemDecoration(new DividerDecoration(getActivity()));

		// The adapter starts with no data list; rows arrive only through the loaders' listeners
		// and the event handlers.
		mSharesListAdapter = new SharesListAdapter(null);
		// One decoration both draws the sticky header, whose view id comes from
		// getStickerHeaderViewId, and handles its touches, so it is added as a decoration and as a
		// touch listener. Index 1 places it after the divider.
		StickerItemDecoration mDecoration = new StickerItemDecoration(mSharesListAdapter);
		mShareListView.addItemDecoration(mDecoration, 1);
		mShareListView.addOnItemTouchListener(mDecoration);
		mShareListView.setAdapter(mSharesListAdapter);

		// Given the list so it can choose which visible ShareListItem plays video. It is driven by
		// idle() and scrolling() calls from mOnScrollListener and from the listeners' onComplete.
		mAutoPlayCalculator = new AutoPlayCalculator(mShareListView);

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		// A pull reloads detail without cache, and the shares reload that follows the detail
		// response uses the same flag.
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDetailData(false);
			}
		});

		// Time is the starting order, so only its loader exists until the user first picks the
		// like order.
		initNewSharePageDataLoader();
		// Added directly to the list, unlike mOnScrollListener, which is handed to each loader's
		// constructor.
		mShareListView.addOnScrollListener(mShareListViewOnScrollListener);
	}

	private void initHotSharePageDataLoader() {
		// First pages may come from cache when needCache is set; later pages never do. Each
		// request first cancels the previous shares request and is registered so the fragment can
		// cancel it. The last constructor argument is 5 on Wi-Fi and 2 otherwise.
		mGetHotPartySharePageDataLoader = new PageDataLoader<GetPartyShareListBean>(mShareListView, mOnScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
			@Override
			protected void onLoadFirstPageData(Listener<GetPartyShareListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastSharesController);
				registController(mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), needCache, mPartyId, ACTIVITY_TYPE_HOT, pageNextNo, pageNum, pageSize, listener));
			}

			@Override
			protected void onLoadNextPageData(Listener<GetPartyShareListBean> listener, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastSharesController);
				registController(mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), false, mPartyId, ACTIVITY_TYPE_HOT, pageNextNo, pageNum, pageSize, listener));
			}
		};
		// The loader drives the header's loading and fail views and the pull-to-refresh view, and
		// forwards each result to the hot listener.
		mGetHotPartySharePageDataLoader.setDepositLoadingViewHeadItem(mPartyDetailItem);
		mGetHotPartySharePageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
		mGetHotPartySharePageDataLoader.setDelegateLoadListener(getLoadHotShareListListener());
		mGetHotPartySharePageDataLoader.setLoadMoreEnabled(true);
	}

	private void initNewSharePageDataLoader() {
		// Same setup as initHotSharePageDataLoader, but every request asks for ACTIVITY_TYPE_NEW
		// and results go to the time listener.
		mGetNewPartySharePageDataLoader = new PageDataLoader<GetPartyShareListBean>(mShareListView, mOnScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
			@Override
			protected void onLoadFirstPageData(Listener<GetPartyShareListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastSharesController);
				registController(mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), needCache, mPartyId, ACTIVITY_TYPE_NEW, pageNextNo, pageNum, pageSize, listener));
			}

			@Override
			protected void onLoadNextPageData(Listener<GetPartyShareListBean> listener, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastSharesController);
				registController(mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), false, mPartyId, ACTIVITY_TYPE_NEW, pageNextNo, pageNum, pageSize, listener));
			}
		};
		mGetNewPartySharePageDataLoader.setDepositLoadingViewHeadItem(mPartyDetailItem);
		mGetNewPartySharePageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
		mGetNewPartySharePageDataLoader.setDelegateLoadListener(getLoadNewShareListListener());
		mGetNewPartySharePageDataLoader.setLoadMoreEnabled(true);
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Paired with unregister in onSafeRelease; the @Subscribe handlers below run on the main
		// thread.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
	}

	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		// Loads only when the list is empty and the current order's loader is idle, so returning
		// to a filled list does not refetch. The load starts from detail with cache allowed.
		if (mCurrType == ACTIVITY_TYPE_HOT) {
			if (mSharesListAdapter.isDataEmpty() && !mGetHotPartySharePageDataLoader.isLoadingData()) {
				loadDetailData(true);
			}
		} else if (mCurrType == ACTIVITY_TYPE_NEW) {
			if (mSharesListAdapter.isDataEmpty() && !mGetNewPartySharePageDataLoader.isLoadingData()) {
				loadDetailData(true);
			}
		}
	}

	@Override
	public void onSafeRelease() {
		super.onSafeRelease();
		// Teardown covers the scroll listener, the event bus, in-flight requests, the share panel
		// and both loaders. Nulling the loaders makes later loadFirstShareData calls do nothing.
		if (mShareListView != null) {
			mShareListView.removeOnScrollListener(mShareListViewOnScrollListener);
		}
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
		cancelController(mLastDetailController);
		cancelController(mLastSharesController);

		if (mThirdSharePannel != null) {
			mThirdSharePannel.release();
		}

		if (mGetHotPartySharePageDataLoader != null) {
			mGetHotPartySharePageDataLoader.release();
		}
		if (mGetNewPartySharePageDataLoader != null) {
			mGetNewPartySharePageDataLoader.release();
		}
		mGetNewPartySharePageDataLoader = null;
		mGetHotPartySharePageDataLoader = null;
	}

	@Override
	public void onSafeDestroy() {
		super.onSafeDestroy();
		// The header's WebView, when present, is destroyed before the adapter is released.
		if (mPartyDetailItem != null && mPartyDetailItem.getWebView() != null) {
			mPartyDetailItem.getWebView().onDestroy();
		}
		releaseCommonAdapter(mSharesListAdapter);
	}

	/**
	 * Fills every platform's parameters from the party and shows a new panel. Content falls back
	 * to the default community text when the party has none. Qzone gets a single space as title,
	 * and WeChat Moments gets the content as title and a space as content. Both callbacks log the
	 * same statistics event.
	 */
	private void share(PartyBean partyBean) {
		String imageUrl = partyBean.icon;
		String title = partyBean.title;
		String content;
		if (!TextUtils.isEmpty(partyBean.content)) {
			content = partyBean.content;
		} else {
			content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
		}
		if (mThirdShareBuilder == null) {
			mThirdShareBuilder = new ThirdSharePannel.Builder(this);
		}

		mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_INSIDE),
				PetLinkConfig.getPartyInfoLink(partyBean.id, 2)
		);

		mThirdShareBuilder.setWeiboParams(title,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl
		);

		mThirdShareBuilder.setQQParams(title, content, imageUrl,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_QQ)
		);
		mThirdShareBuilder.setQzoneParams(" ", content, imageUrl,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE)
		);

		mThirdShareBuilder.setWechatParams(title, content, imageUrl,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4
		);
		mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4
		);

		mThirdShareBuilder.setFacebookParams(title,
				WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl
		);

		mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
			@Override
			public void onShareComplete(int position) {
				addShareStatisticsEvent(position);
			}

			@Override
			public void onShareError(int position) {
				addShareStatisticsEvent(position);
			}
		});
		mThirdSharePannel = mThirdShareBuilder.build();
		mThirdSharePannel.show();
	}

	/**
	 * Maps the panel position to a statistics type: 0 to 8, 1 to 3, 2 to 1, 3 to 2, 4 to 4, 5 to
	 * 5. Any other position keeps 0 and sends nothing; for example, position 2 sends type 1 under
	 * event 12036.
	 */
	private void addShareStatisticsEvent(int position) {
		int shareType = 0;
		if (position == 1) {
			shareType = 3;
		} else if (position == 2) {
			shareType = 1;
		} else if (position == 3) {
			shareType = 2;
		} else if (position == 4) {
			shareType = 4;
		} else if (position == 5) {
			shareType = 5;
		} else if (position == 0) {
			shareType = 8;
		}
		if (shareType > 0) {
			Map<String, Object> statisticsParamsMap = new ArrayMap<String, Object>();
			statisticsParamsMap.put("type", shareType);
			StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12036, statisticsParamsMap));
		}
	}

	public RecyclerView getRecyclerView() {
		return mShareListView;
	}

	/**
	 * Starts the first page for the current order. After release the loaders are null, so this
	 * does nothing.
	 */
	private void loadFirstShareData(boolean isNeedCache) {
		if (mCurrType == ACTIVITY_TYPE_HOT) {
			if (mGetHotPartySharePageDataLoader != null) {
				mGetHotPartySharePageDataLoader.loadFirstPageData(isNeedCache);
			}
		} else if (mCurrType == ACTIVITY_TYPE_NEW) {
			if (mGetNewPartySharePageDataLoader != null) {
				mGetNewPartySharePageDataLoader.loadFirstPageData(isNeedCache);
			}
		}
	}

	/**
	 * Result handler for the time loader. Every callback returns at once when the fragment has no
	 * activity.
	 */
	private Listener<GetPartyShareListBean> getLoadNewShareListListener() {
		return new Listener<GetPartyShareListBean>() {
			@Override
			public void onCacheComplete(Controller controller,
										GetPartyShareListBean result) {
				if (getActivity() == null) {
					return;
				}
				// An empty cache result leaves the list as it is. On the first page the cached
				// rows replace the list; otherwise they are appended.
				if (result.shares != null && !result.shares.isEmpty()) {
					if (mGetNewPartySharePageDataLoader != null
							&& mGetNewPartySharePageDataLoader
							.isLoadFirstData()) {
						mSharesListAdapter.replaceDatas(result.shares);
					} else {
						mSharesListAdapter.addDatas(result.shares);
					}
				}
			}

			@Override
			public void onNext(Controller controller,
							   GetPartyShareListBean result) {
				if (getActivity() == null) {
					return;
				}
				if (result.shares != null && !result.shares.isEmpty()) {
					if (mGetNewPartySharePageDataLoader != null
							&& mGetNewPartySharePageDataLoader
							.isLoadFirstData()) {
						mSharesListAdapter.replaceDatas(result.shares);
					} else {
						mSharesListAdapter.addDatas(result.shares);
					}
				}
				// Paging stays on while the list holds fewer rows than result.count. Example: a
				// count of 45 with 20 rows after the first page keeps load-more on, while a later
				// page that brings the list to 45 falls to the else branch.
				if (result.shares != null
						&& !result.shares.isEmpty()
						&& mSharesListAdapter.getDataCount() < result.count) {
					if (mGetNewPartySharePageDataLoader != null && !mGetNewPartySharePageDataLoader.isLoadMoreEnabled()) {
						mGetNewPartySharePageDataLoader.setLoadMoreEnabled(true);
					}
					// A first page shorter than the page size triggers the next page at once. For
					// example, with a page size of 20 and 12 rows shown, page two is requested
					// right away.
					if (mGetNewPartySharePageDataLoader.isLoadFirstData() && mSharesListAdapter.getDataCount() < mGetNewPartySharePageDataLoader.getPageSize()) {
						mGetNewPartySharePageDataLoader.loadNextPageData();
					}
				} else {
					// An empty page or a complete list turns load-more off on both loaders.
					if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadMoreEnabled()) {
						mGetNewPartySharePageDataLoader.setLoadMoreEnabled(false);
					}
					if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadMoreEnabled()) {
						mGetHotPartySharePageDataLoader.setLoadMoreEnabled(false);
					}
				}
			}

			@Override
			public void onComplete(Controller controller) {
				if (getActivity() == null) {
					return;
				}
				// No rows at the end of a load shows the loader's no-data view.
				if (mSharesListAdapter.isDataEmpty()) {
					mGetNewPartySharePageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
				}
				// Autoplay picks a video 300 ms later, through the list's message queue.
				if (AutoPlayCalculator.canAutoPlay()) {
					mShareListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAutoPlayCalculator.idle();
						}
					}, 300);
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				if (getActivity() == null) {
					return;
				}
				// Failure shows the loader's fail view only when there is nothing to show.
				// Otherwise the rows stay and a toast carries the error detail.
				if (mSharesListAdapter.isDataEmpty()) {
					mGetNewPartySharePageDataLoader.setUILoadFail(error.getDetail());
				} else {
					ToastUtils.show(getContext(), error.getDetail());
				}
			}
		};
	}

	/**
	 * Result handler for the like loader. It is built like the time handler but reads and updates
	 * mGetHotPartySharePageDataLoader; when paging ends it also turns off load-more on both
	 * loaders.
	 */
	private Listener<GetPartyShareListBean> getLoadHotShareListListener() {
		return new Listener<GetPartyShareListBean>() {
			@Override
			public void onCacheComplete(Controller controller,
										GetPartyShareListBean result) {
				if (getActivity() == null) {
					return;
				}
				if (result.shares != null && !result.shares.isEmpty()) {
					if (mGetHotPartySharePageDataLoader != null
							&& mGetHotPartySharePageDataLoader
							.isLoadFirstData()) {
						mSharesListAdapter.replaceDatas(result.shares);
					} else {
						mSharesListAdapter.addDatas(result.shares);
					}
				}
			}

			@Override
			public void onNext(Controller controller,
							   GetPartyShareListBean result) {
				if (getActivity() == null) {
					return;
				}
				if (result.shares != null && !result.shares.isEmpty()) {
					if (mGetHotPartySharePageDataLoader != null
							&& mGetHotPartySharePageDataLoader
							.isLoadFirstData()) {
						mSharesListAdapter.replaceDatas(result.shares);
					} else {
						mSharesListAdapter.addDatas(result.shares);
					}
				}
				if (result.shares != null
						&& !result.shares.isEmpty()
						&& mSharesListAdapter.getDataCount() < result.count) {
					if (mGetHotPartySharePageDataLoader != null && !mGetHotPartySharePageDataLoader.isLoadMoreEnabled()) {
						mGetHotPartySharePageDataLoader.setLoadMoreEnabled(true);
					}
					if (mGetHotPartySharePageDataLoader.isLoadFirstData() && mSharesListAdapter.getDataCount() < mGetHotPartySharePageDataLoader.getPageSize()) {
						mGetHotPartySharePageDataLoader.loadNextPageData();
					}
				} else {
					if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadMoreEnabled()) {
						mGetHotPartySharePageDataLoader.setLoadMoreEnabled(false);
					}
					if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadMoreEnabled()) {
						mGetNewPartySharePageDataLoader.setLoadMoreEnabled(false);
					}
				}
			}

			@Override
			public void onComplete(Controller controller) {
				if (getActivity() == null) {
					return;
				}
				if (mSharesListAdapter.isDataEmpty()) {
					mGetHotPartySharePageDataLoader
							.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
				}
				if (AutoPlayCalculator.canAutoPlay()) {
					mShareListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAutoPlayCalculator.idle();
						}
					}, 300);
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				if (getActivity() == null) {
					return;
				}
				if (mSharesListAdapter.isDataEmpty()) {
					mGetHotPartySharePageDataLoader
							.setUILoadFail(error.getDetail());
				} else {
					ToastUtils.show(getContext(), error.getDetail());
				}
			}
		};
	}

	/**
	 * Fetches party detail and cancels the previous detail request. Cache results only refresh the
	 * header; the network result also informs the host and starts the first page of shares with
	 * the same cache flag.
	 */
	private void loadDetailData(boolean isNeedCache) {
		cancelController(mLastDetailController);
		registController(mLastDetailController = PartyController.getInstance().getPartyDetail(getLoginAccount(), isNeedCache, mPartyId,
				new Listener<PartyBean>() {
					@Override
					public void onCacheComplete(Controller controller, PartyBean result) {
						if (getActivity() == null) {
							return;
						}
						mPartyBean = result;
						mPartyDetailItem.onUpdateViews();
					}

					@Override
					public void onCacheFail(Controller controller) {
						if (getActivity() == null) {
							return;
						}
						// The header shows loading only when there is no party to display yet.
						if (mPartyBean == null) {
							mPartyDetailItem.setLoading(true);
						}
					}

					@Override
					public void onNext(Controller controller, PartyBean result) {
						if (getActivity() == null) {
							return;
						}
						// A detail response without shares keeps the shares of the previous bean,
						// so the header does not lose them.
						if ((result.shares == null || result.shares.isEmpty()) && mPartyBean != null) {
							result.shares = mPartyBean.shares;
						}
						mPartyBean = result;
						mPartyDetailItem.onUpdateViews();
						if (mOnPartyShareListFragmentListener != null) {
							mOnPartyShareListFragmentListener.onGetPartyBean(mPartyBean);
						}
						loadFirstShareData(isNeedCache);
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						if (getActivity() == null) {
							return;
						}
						// With no party yet, the header shows the failure, and its retry calls
						// loadDetailData(true). With a party already shown, the error is toasted
						// and shares still load, with cache allowed.
						if (mPartyBean == null) {
							mPartyDetailItem.setLoadedFailed(error.getDetail());
						} else {
							ToastUtils.show(getContext(), error.getDetail());
							loadFirstShareData(true);
						}
					}
				}
		));
	}

	/**
	 * Does nothing until a party bean exists.
	 */
	public void shareParty() {
		if (mPartyBean != null) {
			share(mPartyBean);
		}
	}

	/**
	 * Host callback. onScrolling and onScrollEnd come from ScrollerUtils.ScrollListener and are
	 * raised by mOnScrollListener.
	 */
	public interface OnPartyShareListFragmentListener extends ScrollerUtils.ScrollListener{

		/**
		 * Called after each network detail result, before the shares load starts.
		 */
		void onGetPartyBean(PartyBean partyBean);

	}

	/**
	 * Adapter with the party detail header, one ShareListItem per share and a load-more footer.
	 * The sticky header decoration asks it which view id to pin.
	 */
	private class SharesListAdapter extends CommonRcvAdapter<ShareBean> implements StickyRecyclerHeadersAdapter {

		protected SharesListAdapter(List<ShareBean> data) {
			super(data);
		}

		@Override
		public boolean hasHeadView() {
			return true;
		}

		@Override
		public AdapterHeadItem onCreateHeadItem() {
			return mPartyDetailItem;
		}

		@Override
		public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
			return new ShareListItem();
		}

		/**
		 * The footer appears only while the current order's loader has load-more on and is
		 * loading, and the list holds at least one row.
		 */
		@Override
		public boolean hasFootView() {
			boolean hasFootView = false;
			if (mCurrType == ACTIVITY_TYPE_NEW) {
				hasFootView = mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetNewPartySharePageDataLoader.isLoadingData();
			} else if (mCurrType == ACTIVITY_TYPE_HOT) {
				hasFootView = mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetHotPartySharePageDataLoader.isLoadingData();
			}
			return hasFootView;
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getActivity(), mShareListView);
		}

		/**
		 * Walks the attached children only. Adapter position is the first visible position plus
		 * the child index; for example, first visible 3 and child 2 give position 5.
		 * isDataPosition skips the header and footer before the row item is asked to redraw its
		 * likes.
		 */
		private void updateAllItemLikes() {
			int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mShareListView.getChildCount(); i++) {
				int position = firstPosition + i;
				if (isDataPosition(position)) {
					RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
					if (holder != null && holder instanceof RcvAdapterItem && ((RcvAdapterItem) holder).getItem() instanceof ShareItem) {
						((ShareListItem) (((RcvAdapterItem) holder).getItem())).updateLikeData();
					}
				}
			}
		}

		/**
		 * Same walk as updateAllItemLikes, asking each visible row to load its full share data.
		 */
		private void loadAllFullShareBean() {
			int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mShareListView.getChildCount(); i++) {
				int	position = firstPosition + i;
				if (isDataPosition(position)) {
					RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
					if (holder != null && holder instanceof RcvAdapterItem
							&& ((RcvAdapterItem) holder).getItem() instanceof ShareItem) {
						((ShareListItem) (((RcvAdapterItem) holder).getItem())).loadFullShareBean();
					}
				}
			}
		}

		/**
		 * Refreshes follow state only on visible rows whose share id matches, using the adapter's
		 * own bean and the logged-in uid.
		 */
		private void updateItemHeaderAttentionStatus(ShareBean sb) {
			int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mShareListView.getChildCount(); i++) {
				int position = firstPosition + i;
				if (isDataPosition(position)) {
					ShareBean oldSb = getItem(position);
					if (oldSb != null && sb.id == oldSb.id) {
						RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
						if (holder != null && holder instanceof RcvAdapterItem
								&& ((RcvAdapterItem) holder).getItem() instanceof ShareItem) {
							((ShareListItem) (((RcvAdapterItem) holder).getItem())).refreshShareAttentionData(oldSb, getLoginAccount().getUid());
						}
					}
				}
			}
		}

		/**
		 * Same id-matched walk over visible rows as updateItemHeaderAttentionStatus, redrawing
		 * likes.
		 */
		public void updateItemLikes(ShareBean sb) {
			int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mShareListView.getChildCount(); i++) {
				int position = firstPosition + i;
				if (isDataPosition(position)) {
					ShareBean oldSb = getItem(position);
					if (oldSb != null && sb.id == oldSb.id) {
						RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
						if (holder != null && holder instanceof RcvAdapterItem
								&& ((RcvAdapterItem) holder).getItem() instanceof ShareItem) {
							((ShareListItem) (((RcvAdapterItem) holder).getItem())).updateLikeData();
						}
					}
				}
			}
		}

		/**
		 * Same id-matched walk over visible rows, redrawing reviews.
		 */
		public void updateItemReviews(ShareBean sb) {
			int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
			for (int i = 0; i < mShareListView.getChildCount(); i++) {
				int position = firstPosition + i;
				if (isDataPosition(position)) {
					ShareBean oldSb = getItem(position);
					if (oldSb != null && sb.id == oldSb.id) {
						RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
						if (holder != null && holder instanceof RcvAdapterItem
								&& ((RcvAdapterItem) holder).getItem() instanceof ShareItem) {
							((ShareListItem) (((RcvAdapterItem) holder).getItem())).updateReviewData();
						}
					}
				}
			}
		}

		@Override
		public int getStickerHeaderViewId(int position) {
			return R.id.title_layout;
		}
	}

	/**
	 * Row item that also serves AutoPlayCalculator as a ListItem. Visibility, active state, play
	 * and stop all map onto the content view's video.
	 */
	private class ShareListItem extends ShareItem implements ListItem {

		private final Rect mCurrentViewRect = new Rect();
		private final Rect mCurrentGlobalRect = new Rect();

		/**
		 * Percent of the content view on screen, worked out from its local and global visible
		 * rects.
		 */
		@Override
		public int getVisibilityPercents() {
			int percents = 0;
			content.getLocalVisibleRect(mCurrentViewRect);
			content.getGlobalVisibleRect(mCurrentGlobalRect);
			int height = content.getHeight();
			// When the view is wholly inside its local bounds, it counts as 100 only if the global
			// top is above 0 and the global bottom exceeds the view height; otherwise it stays 0.
			if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
				if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
					percents = 100;
				}
			} else if (mCurrentViewRect.top > 0) {
				// Clipped at the top: with height 400 and local top 100, (400 - 100) * 100 =
				// 30000, and 30000 / 400 = 75.
				percents = Math.max(1, (height - mCurrentViewRect.top) * 100) / height;
			} else if (mCurrentViewRect.bottom < height) {
				// Clipped at the bottom: with local bottom 100 and height 400, 100 * 100 = 10000,
				// and 10000 / 400 = 25.
				percents = Math.max(1, mCurrentViewRect.bottom * 100) / height;
			}
			return percents;
		}

		@Override
		public boolean isActive() {
			return content.isVideoPlaying();
		}

		@Override
		public void setActive() {
			if (!isActive()) {
				content.playVideo();
			}
		}

		@Override
		public void deactivate() {
			if (isActive()) {
				content.stopPlayVideo();
			}
		}

		@Override
		public void onUpdateViews(ShareBean model, int position) {
			// Stops any video when the row is rebound, so a recycled view does not keep playing
			// the previous share.
			super.onUpdateViews(model, position);
			content.stopPlayVideo();
		}

		@Override
		public boolean isLoadFull() {
			// mBindFull is set by mOnScrollListener: true when scrolling stops and false in any
			// other scroll state.
			return mBindFull;
		}

		@Override
		public boolean isShowTime() {
			return true;
		}

		@Override
		public void onClickContent(ShareBean model) {
			ShareDetailActivity.launch(getActivity(), model.id, model);
			StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(12020));
		}

		@Override
		public void onClickLike(ShareBean model) {
			registController(ShareController.getInstance().likeShare(getLoginAccount(), model, null));
		}

		@Override
		public void onClickUnLike(ShareBean model) {
			registController(ShareController.getInstance().unlikeShare(getLoginAccount(), model, null));
		}

		@Override
		public void onShowShareView(ShareBean model) {
			if (model != null) {
				share(model);
			}
		}

		@Override
		public void onClickParty(ShareBean model, PartyBean party) {
			if (InterceptUtils.interceptVistor()) {
				return;
			}
			// Opens the party page unless the current activity is already the detail page of that
			// same party.
			if (!(getActivity() instanceof SharePartyDetailAcivity) || ((SharePartyDetailAcivity)getActivity()).getPartyId() != model.activity.id) {
				SharePartyDetailAcivity.launch(getActivity(), model.activity.id, model.activity);
			}
		}

		@Override
		public void onClickComment(ShareBean model) {
			if (InterceptUtils.interceptAvatar()) {
				return;
			}
			ShareDetailActivity.launchToComment(getActivity(), model.id, model, true);
			ShowStatisticEvent.sendStatisticEvent(12094, "type", 4);
		}

		@Override
		public void onClickMoreComment(ShareBean model) {
			ShareDetailActivity.launch(getActivity(), model.id, model);
		}

		@Override
		public void onClickItem(ShareBean model, int position) {
			// A tap on a playing video stops it; any other tap opens the detail page.
			if (model.isVideo() && content.isVideoPlaying()) {
				content.stopPlayVideo();
			} else {
				ShareDetailActivity.launch(getActivity(), model.id, model);
			}
		}

		@Override
		public Activity getActivity() {
			return PartySharesListFragment.this.getActivity();
		}

		@Override
		public void onClickShareTitle(View v) {
			if (model != null) {
				UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
			}
		}

		@Override
		public void onClickPet(View v) {
			if (model != null) {
				PetSpaceActivity.launch(getActivity(), model.pet.id, model.user.uid, model.user);
			}
		}

		@Override
		public void onClickAttention(View v) {
			if (InterceptUtils.interceptAvatar()) {
				return;
			}
			// A follow tap records the share id before sending the request, so the
			// UserAttentionEvent that follows can show the special-care prompt on that share. A
			// tap on an author already followed or specially followed unfollows. Only errors are
			// handled here; list updates arrive through events.
			if (!model.isSpecialAttention() && !model.isAttention()) {
				mShowSpecialShareList.add(model.id);
				registController(UserController.getInstance().addFriend(getLoginAccount(), model.user, model.pet, new Listener<Boolean>() {
					@Override
					public void onError(Controller controller, ClientException error) {
						ToastUtils.show(PartySharesListFragment.this.getContext(), error.getDetail());
					}
				}));
			} else {
				registController(UserController.getInstance().delFriend(getLoginAccount(), model.user, new Listener<Boolean>() {
					@Override
					public void onError(Controller controller, ClientException error) {
						ToastUtils.show(PartySharesListFragment.this.getContext(), error.getDetail());
					}
				}));
			}
		}

		@Override
		public void onClickSpecialAttention(View v) {
			// The first special follow shows a confirming dialog and saves that it was shown;
			// later ones send the request directly.
			if (MainUtils.getInstance().isFirstSpecialAttention(PartySharesListFragment.this.getContext())) {
				showSpecialAttentionDialog(model.user);
				MainUtils.getInstance().saveSpecialAttentionStatus(PartySharesListFragment.this.getContext());
			} else {
				specialAttentionRequest(model.user);
			}
		}
	}

	/**
	 * The positive callback sends the special follow request; the other button only dismisses the
	 * dialog.
	 */
	private void showSpecialAttentionDialog(final UserBean userBean) {
		getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223),
				PetStringUtil.getString(R.string.pet_text_ok),
				PetStringUtil.getString(R.string.pet_text_802),
				false,
				new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						specialAttentionRequest(userBean);
					}
				}, new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							getDialogModule().dismissDialog();
						}
					}
		);
	}

	/**
	 * Only failures are handled here, with a toast of the error detail.
	 */
	private void specialAttentionRequest(UserBean userBean) {
		registController(UserController.getInstance().specialAdd(getLoginAccount(), userBean, new Listener<Boolean>() {
			@Override
			public void onError(Controller controller, ClientException error) {
				super.onError(controller, error);
				ToastUtils.show(getContext(), error.getDetail());
			}
		}));
	}

	/**
	 * Handed to both loaders in their constructors.
	 */
	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// On idle, rows may bind full data, visible rows load their full beans and redraw
			// likes, and autoplay is reevaluated. Any other state sets mBindFull to false.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				mBindFull = true;
				mSharesListAdapter.loadAllFullShareBean();//全量拉取分享列表已经显示的item的数据
				mSharesListAdapter.updateAllItemLikes();
				if (AutoPlayCalculator.canAutoPlay()) {
					mAutoPlayCalculator.idle();
				}
			} else {
				mBindFull = false;
			}
			// The host gets onScrollEnd on idle and onScrolling on drag; the settling state sends
			// nothing.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				if (mOnPartyShareListFragmentListener != null) {
					mOnPartyShareListFragmentListener.onScrollEnd();
				}
			} else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
				if (mOnPartyShareListFragmentListener != null) {
					mOnPartyShareListFragmentListener.onScrolling();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (AutoPlayCalculator.canAutoPlay()) {
				mAutoPlayCalculator.scrolling();
			}
		}
	};

	/**
	 * Read by ShareListItem.isLoadFull. It starts true, so rows bound before any scroll get full
	 * data.
	 */
	private boolean mBindFull = true;
	private RecyclerView.OnScrollListener mShareListViewOnScrollListener = new RecyclerView.OnScrollListener() {

		// Distance scrolled since the last reset, summed from negated dy.
		private int scrollDY = 0;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			LogUtils.e("onScrollStateChanged");
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			LogUtils.e("onScrolled");
			// The scroll distance is reset while no prompt is pending and when pending prompts
			// are cleared, so only distance scrolled since a follow counts toward the 30 px.
			scrollDY -= dy;
			if (mShowSpecialShareList.isEmpty()) {
				scrollDY = 0;
			}
			// Example: with one pending prompt, steps of dy 10, 15 and 10 give -35. Since 35 > 30,
			// every share's prompt flag is cleared, the whole list rebinds and the pending ids are
			// dropped.
			if (!mShowSpecialShareList.isEmpty() && Math.abs(scrollDY) > 30) {
				for (ShareBean sb : mSharesListAdapter.getData()) {
					sb.isNeedShowSpecialCare = false;
				}
				mSharesListAdapter.notifyDataSetChanged();
				mShareListView.invalidate();
				scrollDY = 0;
				mShowSpecialShareList.clear();
				LogUtils.e("invalidate recyclerView");
			}
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareReviewEvent event) {// 发表评论
		updateAddShareReview(event, mSharesListAdapter.getData());
	}

	private void updateAddShareReview(ShareReviewEvent event,
									  List<ShareBean> list) {// 发表评论
		// Only the first share with the event's id is updated. Its count rises by one, the review
		// goes to the front of its list, and the visible row is redrawn.
		for (ShareBean sb : list) {
			if (sb.id == event.share.id) {
				sb.reviewNum++;
				if (sb.reviews == null) {
					sb.reviews = new LinkedList<ShareReviewBean>();
				}
				sb.reviews.add(0, event.review);
				mSharesListAdapter.updateItemReviews(sb);
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareDelReviewEvent event) {// 删除评论
		// Events missing the share or the review are ignored.
		if (event == null || event.share == null || event.review == null) {
			return;
		}
		updateDelShareReview(event, mSharesListAdapter.getData());
	}

	private void updateDelShareReview(ShareDelReviewEvent event,
									  List<ShareBean> list) {// 删除评论
		for (ShareBean sb : list) {
			if (sb.id == event.share.id) {
				// The count never drops below 0. The review with the event's id is removed.
				sb.reviewNum = Math.max(0, sb.reviewNum - 1);
				if (sb.reviews != null) {
					for (int i = 0; i < sb.reviews.size(); i++) {
						// Only the first review with the event's id is removed, and the row is
						// redrawn even when none matched.
						if (sb.reviews.get(i).id == event.review.id) {
							sb.reviews.remove(i);
							break;
						}
					}
				}
				mSharesListAdapter.updateItemReviews(sb);
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareLikeEvent event) {// 点赞
		Account account = getLoginAccount();
		updateLikeNum(event, account, mSharesListAdapter.getData());
	}

	private void updateLikeNum(ShareLikeEvent event, Account account,
							   List<ShareBean> list) {// 点赞
		// Sets the liked flag and raises the count. The user's bean goes to the front of likes
		// only if their uid is not there yet, and the row is redrawn only when a bean was added.
		for (ShareBean sb : list) {
			if (sb.id == event.share.id) {
				sb.isLike = 1;
				sb.likeNum++;
				if (sb.likes == null) {
					sb.likes = new LinkedList<UserBean>();
				}
				boolean isLike = false;
				for (UserBean userBean : sb.likes) {
					if (userBean.uid == getLoginAccount().getUid()) {
						isLike = true;
						break;
					}
				}
				if (!isLike) {
					sb.likes.addFirst(account.makeUserBean());
					mSharesListAdapter.updateItemLikes(sb);
				}
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareUnLikeEvent event) {// 取消点赞
		Account account = getLoginAccount();
		updateUnlikeView(event, account, mSharesListAdapter.getData());
	}

	private void updateUnlikeView(ShareUnLikeEvent event,
								  Account account, List<ShareBean> list) {// 取消点赞
		// Clears the flag and lowers the count, which stays at 0 when already 0. Every like entry
		// with the account's uid is removed, then the row is redrawn.
		for (ShareBean sb : list) {
			if (sb.id == event.share.id) {
				sb.isLike = 0;
				sb.likeNum = Math.max(sb.likeNum - 1, 0);
				if (sb.likes != null) {
					Iterator<UserBean> itor = sb.likes.iterator();
					while (itor.hasNext()) {
						UserBean userBean = itor.next();
						if (userBean.uid == account.getUid()) {
							itor.remove();
						}
					}
				}
				mSharesListAdapter.updateItemLikes(sb);
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserAttentionEvent event) {
		updateAttentionStatus(event.user, true, mSharesListAdapter.getData());
	}

	/**
	 * Unlike the single-share handlers, this walks every share by the author. The prompt flag is
	 * set only on a follow and only on shares whose follow button was tapped. For example, with
	 * two shares by one author and only the first tapped, only the first shows the prompt.
	 */
	private void updateAttentionStatus(UserBean user, boolean isAttention, List<ShareBean> list) {
		for (ShareBean sb : list) {
			if (sb.user.uid == user.uid) {
				sb.user.setAttention(isAttention);
				if (mShowSpecialShareList.contains(sb.id) && isAttention) {
					sb.isNeedShowSpecialCare = true;
				} else {
					sb.isNeedShowSpecialCare = false;
				}
				mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
				mShareListView.invalidate();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UnAttentionEvent event) {
		updateAttentionStatus(event.user, false, mSharesListAdapter.getData());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserNoteEvent event) {
		updateUserNote(event, mSharesListAdapter.getData());
	}

	/**
	 * Updates the note and nickname on each share author and review author whose uid matches the
	 * event, then setData rebinds the whole list.
	 */
	private void updateUserNote(UserNoteEvent event, List<ShareBean> list) {
		for (ShareBean sb : list) {
			checkUserNote(sb.user, event);
			if (sb.reviews != null && sb.reviews.size() > 0) {
				for (ShareReviewBean reviewBean : sb.reviews) {
					checkUserNote(reviewBean.user, event);
				}
			}
		}
		mSharesListAdapter.setData(list);
	}

	private void checkUserNote(UserBean user, UserNoteEvent event) {
		if (user.uid == event.user.uid) {
			user.note = event.user.note;
			user.nickName = event.user.nickName;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SharePublishEvent event) {
		// The list gets a clone of the published share. In the time order a refresh follows; in
		// the like order the header's new-shares button is clicked instead.
		insertShareInNew(event.share.cloneNewInstance());
		if (mCurrType == ACTIVITY_TYPE_NEW) {
			if (mGetNewPartySharePageDataLoader != null) {
				mPullToRefreshView.setRefreshing();
			}
		} else {
			mPartyDetailItem.clickNewSharesButton();
		}
	}

	/**
	 * Inserts before the first share that is not a recommendation, keeping recommended shares
	 * ahead. Example: rows [rec, rec, plain] give position 2, and an empty or all-recommended list
	 * appends.
	 */
	private void insertShareInNew(ShareBean share) {
		int insertPosition = -1;
		List<ShareBean> shareBeanList = mSharesListAdapter.getData();
		for (int i = 0, count = shareBeanList.size(); i < count; i++) {
			ShareBean shareBean = shareBeanList.get(i);
			if (!shareBean.isRecommend()) {
				insertPosition = i;
				break;
			}
		}
		if (insertPosition < 0) {
			mSharesListAdapter.addData(share);
		} else {
			mSharesListAdapter.insertData(insertPosition, share);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareDeleteEvent event) {
		// Removes only the first row whose id matches the deleted share.
		List<ShareBean> shareBeanList = mSharesListAdapter.getData();
		for (int i = 0, count = shareBeanList.size(); i < count; i++) {
			ShareBean sb = shareBeanList.get(i);
			if (sb.id == event.share.id) {
				mSharesListAdapter.removeData(i);
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SpecialAttentionEvent event) {
		if (getActivity() == null) {
			return;
		}
		// Marks every share by that author as specially followed and redraws each visible match.
		for (ShareBean sb : mSharesListAdapter.getData()) {
			if (sb.user.uid == event.user.uid) {
				sb.setSpecialAttention(true);
				mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
				mShareListView.invalidate();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AttentionUnSpecialEvent event) {
		if (getActivity() == null) {
			return;
		}
		// Besides clearing special follow, also clears the prompt flag on each share by the
		// author.
		for (ShareBean sb : mSharesListAdapter.getData()) {
			if (sb.user.uid == event.user.uid) {
				sb.setSpecialAttention(false);
				sb.isNeedShowSpecialCare = false;
				mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
				mShareListView.invalidate();
			}
		}
	}

	/**
	 * The title names the author and says video or photo. Content is prefixed with the party title
	 * between # signs when the share belongs to a titled party; for example, party Walk and
	 * content hi give #Walk#hi. Otherwise it falls back to the share's content or the default
	 * text.
	 */
	private void share(ShareBean shareBean) {
		String title;
		if (shareBean.isVideo()) {
			title = String
					.format(PetStringUtil.getString(R.string.third_share_share_user_video),
							shareBean.user.nickName);
		} else {
			title = String
					.format(PetStringUtil.getString(R.string.third_share_share_user_photo),
							shareBean.user.nickName);
		}
		String imageUrl = shareBean.getImageUrl();
		String content;
		if (shareBean.activity != null
				&& !TextUtils.isEmpty(shareBean.activity.title)) {
			if (!TextUtils.isEmpty(shareBean.content)) {
				content = "#" + shareBean.activity.title + "#" + shareBean.content;
			} else {
				content = "#" + shareBean.activity.title + "#";
			}
		} else {
			if (!TextUtils.isEmpty(shareBean.content)) {
				content = shareBean.content;
			} else {
				content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
			}
		}
		String s;
		// s is used for Weibo and Facebook. It replaces empty or default content with the photo or
		// video text, and any other content is used as it is.
		if (TextUtils.isEmpty(content) || content.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
			if (shareBean.isImage()) {
				s = PetStringUtil
						.getString(R.string.third_share_share_photo);
			} else {
				s = PetStringUtil
						.getString(R.string.third_share_share_video);
			}
		} else {
			s = content;
		}
		if (mThirdShareBuilder == null) {
			mThirdShareBuilder = new ThirdSharePannel.Builder(this);
		}

		mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_INSIDE),
				PetLinkConfig.getShareInfoLink(shareBean.id)
		);

		mThirdShareBuilder.setWeiboParams(s,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl
		);

		mThirdShareBuilder.setQQParams(title, content, imageUrl,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QQ)
		);
		mThirdShareBuilder.setQzoneParams(" ", content, imageUrl,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE)
		);

		mThirdShareBuilder.setWechatParams(title, content, imageUrl,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4
		);
		mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4
		);

		mThirdShareBuilder.setFacebookParams(s,
				WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl
		);

		// Unlike the party share, the results of this panel are not recorded.
		mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
			@Override
			public void onShareComplete(int position) {
			}

			@Override
			public void onShareError(int position) {
			}
		});
		mThirdSharePannel = mThirdShareBuilder.build();
		mThirdSharePannel.show();
	}

	/**
	 * May be null; every caller checks before use.
	 */
	public void setOnPartyShareListFragmentListener(OnPartyShareListFragmentListener listener) {
		mOnPartyShareListFragmentListener = listener;
	}

}
