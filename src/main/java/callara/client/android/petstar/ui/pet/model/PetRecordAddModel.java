/*
 * An Epoxy model that shows the fixed add-record layout; it binds no data and sets no click
 * handling, deferring everything to its base classes.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class PetRecordAddModel extends YCEpoxyModelWithHolder<PetRecordAddModel.AddHolder> {
    @Override
    public void bind(AddHolder holder) {
        super.bind(holder);
    }

    @Override
    protected AddHolder createNewHolder() {
        return new AddHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_record_add_layout;
    }

    static class AddHolder extends YCEpoxyHolder {
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
        }
    }
}
