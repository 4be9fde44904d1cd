package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;

import java.io.Serializable;
import java.util.List;

/**
 * A pet's detail: the pet, how many likes its shares got and how many shares it has, its opened
 * reminders and its food.
 */
public class GetPetDetailBean implements Serializable {
    private static final long serialVersionUID = 7617270532910361451L;

    public PetBean pet;
    public long likeNum;
    public int shareCount;
    public List<PetNoticeBean> notices;
    public PetFoodBean food;
}
