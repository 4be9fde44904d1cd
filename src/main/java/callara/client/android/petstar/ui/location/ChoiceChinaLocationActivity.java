package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

/**
 * The choice of a city in China, in its plainest form: its title and the city it was opened on.
 * A chosen city would come back as the result extra "clientLocation".
 */
public class ChoiceChinaLocationActivity extends PetstarActivity {

    public static void launch(Activity activity, int cityId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChoiceChinaLocationActivity.class).putExtra("cityId", cityId), requestCode);
    }

    public static void launch(Activity activity, int requestCode) {
        launch(activity, 0, requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_china_location);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.choice_city_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int cityId = getIntent().getIntExtra("cityId", 0);
        ((TextView) findViewById(R.id.content)).setText(cityId > 0 ? getString(R.string.choice_city_current, cityId) : "");
    }
}
