/*
 * Drives a pet space list through an Epoxy adapter: a header model, an optional add-record model,
 * then one UserPostModel per record. Every record operation works relative to getRecordFrontModel,
 * which is the add model once one has been added and the header otherwise. Either model must
 * therefore be added before records are set, inserted or cleared. Single new records are inserted
 * right after that front model, while batches are appended at the end of the list.
 */
package callara.client.android.petstar.ui.pet;

import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.pet.model.PetRecordAddModel;
import callara.client.android.petstar.ui.pet.model.PetSpaceHeaderModel;

import java.util.ArrayList;
import java.util.List;

public class PetEPoxyInfoAdapter extends EpoxyAdapter {
    PetSpaceHeaderModel mHeaderModel;
    PetRecordAddModel mAddModel;

    /**
     * Anchor for the records: mAddModel if addPetAddModel was called, otherwise mHeaderModel, and
     * null if neither was added.
     */
    public EpoxyModel<?> getRecordFrontModel(){
        return mAddModel != null ? mAddModel : mHeaderModel;
    }

    public void addHeaderModel(PetSpaceHeaderModel model){
        super.addModel(model);
        mHeaderModel = model;
    }

    public void addPetAddModel(PetRecordAddModel model){
        super.addModel(model);
        mAddModel = model;
    }

    @Override
    public void addModel(EpoxyModel<?> modelToAdd) {
        super.addModel(modelToAdd);
    }

    @Override
    public void notifyModelChanged(EpoxyModel<?> modelToAdd) {
        super.notifyModelChanged(modelToAdd);
    }

    @Override
    public void removeAllAfterModel(EpoxyModel<?> model) {
        super.removeAllAfterModel(model);
    }

    /**
     * Drops every model after the anchor, which clears all records while keeping the header and
     * add models.
     */
    public void removeAllRecord(){
        super.removeAllAfterModel(getRecordFrontModel());
    }

    @Override
    public void removeModel(EpoxyModel<?> model) {
        // A null model is ignored instead of being passed to the base adapter.
        if (model != null) {
            super.removeModel(model);
        }
    }

    /**
     * Replaces the record list by clearing everything after the anchor and then appending the new
     * beans.
     */
    public void setRecordBeans(List<PetRecordBean> beans, UserPostModel.OnPostClickListener listener) {
        removeAllRecord();
        addRecordBeans(beans, listener);
    }

    /**
     * Only refreshes the header model; the petDetail argument is neither stored nor used here.
     */
    public void setPetDetail(GetPetDetailBean petDetail){
        notifyModelChanged(mHeaderModel);
    }

    public void addRecord(PetRecordBean bean, UserPostModel.OnPostClickListener listener){
        UserPostModel model = new UserPostModel(bean);
        model.setOnPostClickListener(listener);
        // Inserted directly after the anchor, so the latest single record appears first.
        insertModelAfter(model,getRecordFrontModel());
    }

    /**
     * Removes the first record model whose poster id equals the bean's id, then stops. Models
     * after the anchor that are not UserPostModel are skipped.
     */
    public void deleteRecord(PetRecordBean bean){
        List<EpoxyModel<?>> allModel = getAllRecordModel();
        for (EpoxyModel model : allModel) {
            if (!(model instanceof UserPostModel)) {
                continue;
            }
            UserPostModel postModel = (UserPostModel)model;
            if(postModel.getPoster().getId() == bean.getId()){
                removeModel(model);
                break;
            }
        }
    }

    @Override
    public List<EpoxyModel<?>> getAllModelsAfter(EpoxyModel<?> model) {
        return super.getAllModelsAfter(model);
    }

    /**
     * True when at least one model follows the anchor.
     */
    public boolean hasRecord(){
        return getAllRecordModel().size() > 0;
    }

    public List<EpoxyModel<?>> getAllRecordModel(){
        return super.getAllModelsAfter(getRecordFrontModel());
    }

    /**
     * Builds every model first, then adds them all with one addModels call at the end of the list.
     * An empty list adds nothing.
     */
    public void addRecordBeans(List<PetRecordBean> beans, UserPostModel.OnPostClickListener listener) {
        List<UserPostModel> allModels = new ArrayList<>();
        for (PetRecordBean bean : beans) {
            UserPostModel model = new UserPostModel(bean);
            model.setOnPostClickListener(listener);
            allModels.add(model);
        }
        addModels(allModels);
    }
}
