package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RecommondStarUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;

import java.util.List;

/** The sections of the recommend page; an empty or missing list shows no section. */
public class GetRecommendPetList {
    public List<RecommondStarUserBean> starPets;
    public List<ShareBean> latest;
    public List<UserBean> boysAndGirls;
    public List<UserBean> charmRanks;
    public List<ShareBean> hotLikes;
    public List<ShareBean> newPets;
    public List<ShareBean> friendsLikes;
    public List<ShareBean> nearPets;
}
