/*
 * Extends an Epoxy adapter so that its rows form three tracked groups, headers, items and footers,
 * followed by two status rows: a loading row and a load-more row. The full model order is kept as
 * headers, items, footers, loading, load-more, and each add method picks a neighbour so new models
 * land inside their group. Three lists mirror which models belong to which group, and the
 * overridden removeModel keeps them in step with the adapter. The setup methods switch which
 * status row is shown and refresh it, while the deprecated overrides route callers away from raw
 * list edits.
 */
package callara.client.android.uilibrary.epoxy;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.BoundViewHolders;
import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.utils.java.collections.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class YCEpoxyAdapter extends EpoxyAdapter {
    /**
     * Shared status row for loading, empty and failure states; it is never put in any tracking
     * list, so it stays outside the three groups.
     */
    private LoadingModel loadingModel;
    private LoadMoreModel loadMoreModel;
    private ArrayList<EpoxyModel<?>> allHeaderModels = new ArrayList<>();
    /**
     * A LinkedList so that addItemModelToFirst can prepend with addFirst.
     */
    private LinkedList<EpoxyModel<?>> allItemModels = new LinkedList<>();
    private ArrayList<EpoxyModel<?>> allFooterModels = new ArrayList<>();

    /**
     * Both status rows are added first and hidden, so an empty adapter still holds them as its
     * tail and the add methods can always insert before or after them.
     */
    public YCEpoxyAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        this.loadingModel = loadingModel;
        this.loadMoreModel = loadMoreModel;
        super.addModel(loadingModel);
        hideModel(loadingModel);
        super.addModel(loadMoreModel);
        hideModel(loadMoreModel);
    }

    /**
     * Only LinearLayoutManager and its subclasses get child recycling on detach; any other layout
     * manager is left untouched.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // 分离时回收子视图
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setRecycleChildrenOnDetach(true);
        }
    }

    /**
     * Shows the loading row and hides the load-more row, so at most one of the two status rows is
     * visible after any setup call. The explicit notify makes an already-visible row rebind with
     * the new state.
     */
    public void setupLoading() {
        loadingModel.setupLoading();
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoading(String loadingText) {
        loadingModel.setupLoading(loadingText);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    /**
     * Same show, notify and hide order as setupLoading; only the loading row's content differs.
     */
    public void setupLoadEmpty(String loadEmptyTitle) {
        loadingModel.setupLoadEmpty(loadEmptyTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadEmpty(String loadEmptyTitle, String loadEmptyButtonTitle) {
        loadingModel.setupLoadEmpty(loadEmptyTitle, loadEmptyButtonTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadFailure(String loadFailTitle) {
        loadingModel.setupLoadFail(loadFailTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    public void setupLoadFailure(String loadFailTitle, String loadFailButtonTitle) {
        loadingModel.setupLoadFail(loadFailTitle, loadFailButtonTitle);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);
        hideModel(loadMoreModel);
    }

    /**
     * Mirror of the loading setups: shows the load-more row and hides the loading row.
     */
    public void setupLoadHasMore() {
        loadMoreModel.setupLoadMore();
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    public void setupLoadHasMore(String loadMoreTitle) {
        loadMoreModel.setupLoadMore(loadMoreTitle);
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    /**
     * Shows the load-more row in its no-more-data state, still hiding the loading row.
     */
    public void setupLoadEnd() {
        loadMoreModel.setupNotHasMore();
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    public void setupLoadEnd(String loadNotHasMoreTitle) {
        loadMoreModel.setupNotHasMore(loadNotHasMoreTitle);
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);
        hideModel(loadingModel);
    }

    public void clearAllModels() {
        clearAllHeaderModel();
        clearAllItemModel();
        clearAllFooterModel();
    }

    /**
     * Iterates over a copy because removeModel also deletes from allHeaderModels, and changing a
     * list while looping over it would throw ConcurrentModificationException.
     */
    public void clearAllHeaderModel() {
        if (!allHeaderModels.isEmpty()) {
            List<EpoxyModel<?>> newAllHeaderModels = new ArrayList<EpoxyModel<?>>(allHeaderModels);
            for (final EpoxyModel<?> model : newAllHeaderModels) {
                removeModel(model);
                allHeaderModels.remove(model);
            }
        }
    }

    public void clearAllItemModel() {
        if (!allItemModels.isEmpty()) {
            List<EpoxyModel<?>> newAllItemModels = new ArrayList<EpoxyModel<?>>(allItemModels);
            for (final EpoxyModel<?> model : newAllItemModels) {
                removeModel(model);
                allItemModels.remove(model);
            }
        }
    }

    public void clearAllFooterModel() {
        if (!allFooterModels.isEmpty()) {
            List<EpoxyModel<?>> newAllFooterModels = new ArrayList<EpoxyModel<?>>(allFooterModels);
            for (final EpoxyModel<?> model : newAllFooterModels) {
                removeModel(model);
                allFooterModels.remove(model);
            }
        }
    }

    /**
     * Models already in allHeaderModels are skipped, so duplicates in one call are added once.
     * Example: headers [H1], items [I1]: adding H2 inserts after H1; with no headers, items or
     * footers, the status rows are pulled off, H2 is appended and the two rows go back on the end.
     */
    public void addHeaderModel(EpoxyModel<?>... models) {
        if (models != null && models.length > 0) {
            List<EpoxyModel<?>> newModels = Lists.newArrayList(models);
            for (EpoxyModel<?> model : newModels) {
                if (allHeaderModels.isEmpty() || !allHeaderModels.contains(model)) {
                    if (!allHeaderModels.isEmpty()) {
                        insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
                    } else if (!allItemModels.isEmpty()) {
                        insertModelBefore(model, allItemModels.get(0));
                    } else if (!allFooterModels.isEmpty()) {
                        insertModelBefore(model, allFooterModels.get(0));
                    } else {
                        removeModel(loadingModel);
                        removeModel(loadMoreModel);
                        super.addModel(model);
                        super.addModel(loadingModel);
                        super.addModel(loadMoreModel);
                    }
                    allHeaderModels.add(model);
                }
            }
        }
    }

    /**
     * Placement runs from the last footer, to the last item, to the last header; when all three
     * groups are empty, the model is appended and the status rows are re-added behind it.
     */
    public void addFooterModel(EpoxyModel<?>... models) {
        if (models != null && models.length > 0) {
            List<EpoxyModel<?>> newModels = Lists.newArrayList(models);
            for (EpoxyModel<?> model : newModels) {
                if (allFooterModels.isEmpty() || !allFooterModels.contains(model)) {
                    if (!allFooterModels.isEmpty()) {
                        insertModelAfter(model, allFooterModels.get(allFooterModels.size() - 1));
                    } else if (!allItemModels.isEmpty()) {
                        insertModelAfter(model, allItemModels.get(allItemModels.size() - 1));
                    } else if (!allHeaderModels.isEmpty()) {
                        insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
                    } else {
                        removeModel(loadingModel);
                        removeModel(loadMoreModel);
                        super.addModel(model);
                        super.addModel(loadingModel);
                        super.addModel(loadMoreModel);
                    }
                    allFooterModels.add(model);
                }
            }
        }
    }

    /**
     * Footers are removed and re-added around the append, so the new item ends up after every
     * existing item but before the footers. Example: [H, I1, F, loading, more] becomes [H, I1, I2,
     * F, loading, more].
     */
    public void addItemModel(EpoxyModel<?> model) {
        if (allItemModels.isEmpty() || !allItemModels.contains(model)) {
            List<EpoxyModel<?>> footers = getFooterModels();
            clearAllFooterModel();
            removeModel(loadingModel);
            removeModel(loadMoreModel);
            super.addModel(model);
            allItemModels.add(model);
            // With allFooterModels now empty and at least one item present, addFooterModel places
            // the first footer after the last item and each following footer after the previous
            // one.
            addFooterModel(footers.toArray(new EpoxyModel[0]));
            super.addModel(loadingModel);
            super.addModel(loadMoreModel);
        }
    }

    /**
     * An empty or null varargs becomes null, which the List overload treats as a no-op.
     */
    public void addItemModels(EpoxyModel<?>... models) {
        List<EpoxyModel<?>> ycEpoxyModelWithHolders = null;
        if (models != null && models.length > 0) {
            ycEpoxyModelWithHolders = Lists.newArrayList(models);
        }
        addItemModels(ycEpoxyModelWithHolders);
    }

    /**
     * Same footer and status-row shuffle as addItemModel, but done once for the whole batch;
     * models already tracked as items are skipped.
     */
    public void addItemModels(List<? extends EpoxyModel<?>> models) {
        if (models != null && !models.isEmpty()) {
            List<EpoxyModel<?>> footers = getFooterModels();
            clearAllFooterModel();
            removeModel(loadingModel);
            removeModel(loadMoreModel);
            List<EpoxyModel<?>> newModels = Lists.newArrayList(models);
            for (EpoxyModel<?> model : newModels) {
                if (allItemModels.isEmpty() || !allItemModels.contains(model)) {
                    super.addModel(model);
                    allItemModels.add(model);
                }
            }
            addFooterModel(footers.toArray(new EpoxyModel[0]));
            super.addModel(loadingModel);
            super.addModel(loadMoreModel);
        }
    }

    /**
     * Inserts before the first item; with no items, after the last header; with no headers either,
     * before the first footer; otherwise just before the loading row. Null and already-tracked
     * models are ignored.
     */
    public void addItemModelToFirst(YCEpoxyModelWithHolder model) {
        if (model != null) {
            if (allItemModels.isEmpty() || !allItemModels.contains(model)) {
                if (!allItemModels.isEmpty()) {
                    EpoxyModel<?> firstItem = allItemModels.get(0);
                    insertModelBefore(model, firstItem);
                } else if (!allHeaderModels.isEmpty()) {
                    EpoxyModel<?> lastHeader = allHeaderModels.get(allHeaderModels.size() - 1);
                    insertModelAfter(model, lastHeader);
                } else if (!allFooterModels.isEmpty()) {
                    EpoxyModel<?> firstFoot = allFooterModels.get(0);
                    insertModelBefore(model, firstFoot);
                } else {
                    insertModelBefore(model, loadingModel);
                }
                allItemModels.addFirst(model);
            }
        }
    }

    /**
     * Any removal path, including the clear methods, drops the model from whichever tracking list
     * holds it, so the lists never refer to models the adapter no longer has.
     */
    @Override
    public void removeModel(EpoxyModel<?> model) {
        if (allHeaderModels.contains(model)) {
            allHeaderModels.remove(model);
        }
        if (allItemModels.contains(model)) {
            allItemModels.remove(model);
        }
        if (allFooterModels.contains(model)) {
            allFooterModels.remove(model);
        }
        super.removeModel(model);
    }

    public void notifyModel(EpoxyModel<?> model) {
        super.notifyModelChanged(model);
    }

    /**
     * Returns copies, so changing the returned list does not alter the tracking state.
     */
    public List<EpoxyModel<?>> getHeaderModels() {
        return new ArrayList<>(allHeaderModels);
    }

    public List<EpoxyModel<?>> getItemModels() {
        return new ArrayList<>(allItemModels);
    }

    public List<EpoxyModel<?>> getFooterModels() {
        return new ArrayList<>(allFooterModels);
    }

    public int getHeaderModelsCount() {
        return allHeaderModels.size();
    }

    public int getItemModelsCount() {
        return allItemModels.size();
    }

    public int getFooterModelsCount() {
        return allFooterModels.size();
    }

    public boolean hasHeaderModel() {
        return !allHeaderModels.isEmpty();
    }

    public boolean hasItemModel() {
        return !allItemModels.isEmpty();
    }

    public boolean hasFooterModel() {
        return !allFooterModels.isEmpty();
    }

    public boolean hasModels() {
        return hasHeaderModel() || hasItemModel() || hasFooterModel();
    }

    /**
     * Position in the full model list, counting every header, item and footer before it.
     */
    public int getLoadingModelPosition() {
        return getModelPosition(loadingModel);
    }

    public int getLoadMoreModelPosition() {
        return getModelPosition(loadMoreModel);
    }

    /**
     * 在不需要使用的时候，记得释放所有占用的资源
     */
    public void release() {
        // The tracking lists are cleared before removeAllModels, which also removes both status
        // rows from the adapter.
        allHeaderModels.clear();
        allItemModels.clear();
        allFooterModels.clear();
        removeAllModels();
    }

    /**
     * Calling this directly bypasses the tracking lists and appends after the status rows,
     * breaking the group order; use the header, item and footer methods instead.
     */
    @Override
    @Deprecated
    protected void addModel(EpoxyModel<?> modelToAdd) {
        super.addModel(modelToAdd);
    }

    @Override
    @Deprecated
    protected void addModels(EpoxyModel<?>... modelsToAdd) {
        super.addModels(modelsToAdd);
    }

    @Override
    @Deprecated
    protected void addModels(Collection<? extends EpoxyModel<?>> modelsToAdd) {
        super.addModels(modelsToAdd);
    }

    @Override
    @Deprecated
    protected void notifyModelChanged(EpoxyModel<?> model) {
        super.notifyModelChanged(model);
    }

    @Override
    @Deprecated
    protected void notifyModelChanged(EpoxyModel<?> model, @Nullable Object payload) {
        super.notifyModelChanged(model, payload);
    }

    @Override
    @Deprecated
    protected void notifyModelsChanged() {
        super.notifyModelsChanged();
    }

    @Override
    @Deprecated
    protected BoundViewHolders getBoundViewHolders() {
        return super.getBoundViewHolders();
    }

    @Override
    @Deprecated
    protected List<EpoxyModel<?>> getAllModelsAfter(EpoxyModel<?> model) {
        return super.getAllModelsAfter(model);
    }

    /**
     * The count includes both status rows, hidden or not; use the per-group counts for content
     * size.
     */
    @Override
    @Deprecated
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    @Deprecated
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    @Deprecated
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    @Deprecated
    public boolean isEmpty() {
        return super.isEmpty();
    }
}
