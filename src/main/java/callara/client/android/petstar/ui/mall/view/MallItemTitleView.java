/*
 * A plain TextView for a mall row's title: the constructor fixes its padding and colour, and
 * bindData only sets the bean's title as the text.
 */
package callara.client.android.petstar.ui.mall.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

/**
 * The title line of a mall home row.
 */
public class MallItemTitleView extends TextView {

    public MallItemTitleView(Context context) {
        super(context);
        int padding = ScreenUtils.dp2px(context, 12);
        // The padding is 12dp on the left and right and half of that, 6dp, on the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextColor(getResources().getColor(R.color.services_text));
    }

    public void bindData(Activity activity, MallScenesBean bean) {
        setText(bean.title);
    }
}
