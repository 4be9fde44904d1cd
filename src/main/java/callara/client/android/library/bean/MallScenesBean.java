package callara.client.android.library.bean;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the mall home: its type (1 and 2 have a title), title, the gap above it (speNum dp, in
 * speColor), its pictures and their layout.
 */
public class MallScenesBean implements Serializable {
    private static final long serialVersionUID = 1306284212402573526L;

    public int type;
    public String title;
    public int speNum;
    public String speColor;
    public List<MallScenes> scenes;
    public SceneShowDetailBean showDetail;

    /** The gap above the row in pixels. */
    public int getSpeNumPx() {
        return ScreenUtils.dp2px(BaseApplication.app, speNum);
    }
}
