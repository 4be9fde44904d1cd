/*
 * Holds the models of a user's space list: a header model, one UserPostModel per PosterBean with
 * the given click listener attached, and pet models, appended in call order. Most overrides only
 * delegate to EpoxyAdapter and are declared public so outside code can call them.
 */
package callara.client.android.petstar.ui.person;

import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.PosterBean;
import callara.client.android.petstar.ui.person.model.UserPetModel;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.person.model.UserSpaceHeaderModel;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceEpoxyAdapter extends EpoxyAdapter {

    public void addHeaderModel(UserSpaceHeaderModel headerModel) {
        addModels(headerModel);
    }

    /**
     * A null list adds no posts; every created model shares the same listener, and all are added
     * in a single addModels call.
     */
    public void addRecordModel(List<PosterBean> recordModelList, UserPostModel.OnPostClickListener listner) {
        List<UserPostModel> models = new ArrayList<>();
        if (recordModelList != null) {
            for (PosterBean model : recordModelList) {
                UserPostModel postModel = new UserPostModel(model);
                postModel.setOnPostClickListener(listner);
                models.add(postModel);
            }
        }
        super.addModels(models);
    }

    @Override
    public void addModel(EpoxyModel<?> modelToAdd) {
        super.addModel(modelToAdd);
    }

    @Override
    public void removeAllModels() {
        super.removeAllModels();
    }

    @Override
    protected void removeModel(EpoxyModel<?> model) {
        super.removeModel(model);
    }

    @Override
    public void notifyModelChanged(EpoxyModel<?> modelToNotifyChanged) {
        super.notifyModelChanged(modelToNotifyChanged);
    }

    @Override
    public List<EpoxyModel<?>> getAllModelsAfter(EpoxyModel model) {
        return super.getAllModelsAfter(model);
    }

    /**
     * Built on getAllModelsAfter, so it creates the list of following models just to test whether
     * it is empty.
     */
    public boolean hasModelAfter(EpoxyModel model) {
        return super.getAllModelsAfter(model).size() > 0;
    }

    @Override
    public void removeAllAfterModel(EpoxyModel model) {
        super.removeAllAfterModel(model);
    }

    @Override
    public void insertModelAfter(EpoxyModel modelInsert, EpoxyModel modelAfter) {
        super.insertModelAfter(modelInsert, modelAfter);
    }

    public void addPetRecord(UserPetModel userPetModel) {
        addModels(userPetModel);
    }

    /**
     * Both notify methods rebind only the given model's row rather than the whole list.
     */
    public void notifyHeadInfoChange(UserSpaceHeaderModel model) {
        notifyModelChanged(model);
    }

    public void notifyPetListChange(UserPetModel model) {
        notifyModelChanged(model);
    }
}
