package callara.client.android.petstar.ui.moments.publish;

import callara.client.android.library.bean.TopicBean;

/**
 * A topic placed in a TopicEditText: its id, the text shown between the two '#', and the topic
 * bean it stands for.
 */
public class TopicModel {

    private final long mId;
    private final String mTopicText;
    private TopicBean mTopicLinkBean;

    public TopicModel(long id, String topicText) {
        mId = id;
        mTopicText = topicText;
    }

    public long getId() {
        return mId;
    }

    public String getTopicText() {
        return mTopicText;
    }

    public TopicBean getTopicLinkBean() {
        return mTopicLinkBean;
    }

    public void setTopicLinkBean(TopicBean topicLinkBean) {
        mTopicLinkBean = topicLinkBean;
    }

    /** The text the topic takes in the edit text, e.g. "#Cats#". */
    String getLabel() {
        return "#" + mTopicText + "#";
    }
}
