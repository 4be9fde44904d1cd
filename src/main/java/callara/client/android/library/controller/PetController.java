package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.store.remote.HttpPetStore;
import callara.client.android.support.EventBusUtil;

import java.util.List;

/**
 * Entry point for a pet's space: its detail, its record timeline, the events its owner can add as
 * records, its food and its reminders; the breeds, and adding and editing one's own pet. Reads go through runDataController with a cache key of a
 * name plus the query; writes through runCommandController, and each write posts the event the
 * screens wait for once the server has taken it.
 */
public class PetController extends BaseControllers {

    public static PetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PetController INSTANCE = new PetController();
    }

    private PetController() {
    }

    private static HttpPetStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpPetStore.class);
    }

    /**
     * A pet's detail: the pet, its likes and shares, its opened reminders and its food.
     */
    public Controller getPetDetail(final Account account, boolean needCache, final long petId, Listener<GetPetDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "PetDetail", petId), account, listener,
                new ControllerRunnable<GetPetDetailBean>() {
                    @Override
                    public GetPetDetailBean run(Controller controller) throws ClientException {
                        return store(account).getPetDetail(controller.getTag(), petId);
                    }
                });
    }

    /**
     * One page of the pet's records, newest first: those older than pageNextNo (a record's
     * createTime; 0 for the first page).
     */
    public Controller getUserRecordList(final Account account, boolean needCache, final long petId, final int pageSize,
                                        final long pageNextNo, Listener<GetUserRecordListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, true, "PetRecordList", petId, pageSize, pageNextNo), account,
                listener, new ControllerRunnable<GetUserRecordListBean>() {
                    @Override
                    public GetUserRecordListBean run(Controller controller) throws ClientException {
                        return store(account).getPetRecordList(controller.getTag(), petId, pageSize, pageNextNo);
                    }
                });
    }

    /**
     * The events the owner can add to the pet's records.
     */
    public Controller petRecordEventList(final Account account, final long petId, Listener<PetEventListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "PetEventList", petId), account, listener,
                new ControllerRunnable<PetEventListBean>() {
                    @Override
                    public PetEventListBean run(Controller controller) throws ClientException {
                        return store(account).getPetEventList(controller.getTag(), petId);
                    }
                });
    }

    /**
     * Adds the event as a record of the pet on the date; posts PetRecordAddEvent with the new
     * record.
     */
    public Controller petRecordAddEvent(final Account account, final long petId, final PetEventBean event, final long date,
                                        Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {
            @Override
            public PetRecordBean run(Controller controller) throws ClientException {
                return store(account).addPetEventRecord(controller.getTag(), petId, event.id, date);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    /**
     * Adds a text record to the pet's records; posts PetRecordAddEvent with the new record.
     */
    public Controller petRecordAddText(final Account account, final long petId, final String content,
                                       Listener<PetRecordBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetRecordBean>() {
            @Override
            public PetRecordBean run(Controller controller) throws ClientException {
                return store(account).addPetTextRecord(controller.getTag(), petId, content);
            }

            @Override
            public void onPostRun(Controller controller, PetRecordBean result) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordAddEvent(petId, result));
            }
        });
    }

    /**
     * Deletes the pet's record; type is the record's type (PetRecordBean.getType()). Posts
     * PetRecordDelEvent with the record.
     */
    public Controller petEventRecordDel(final Account account, final PetBean pet, final int type, final long recordId,
                                        Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).deletePetRecord(controller.getTag(), pet.id, recordId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                PetRecordBean record = new PetRecordBean();
                record.type = type - PetRecordBean.POST_BASE;
                record.recordId = recordId;
                EventBusUtil.getInstance().getCommonEventBus().post(new PetRecordDelEvent(pet.id, record));
            }
        });
    }

    /**
     * Sets the pet's food to food; oldFood is what the detail showed (null when none).
     */
    public Controller updatePetFood(final Account account, final long petId, final PetFoodBean oldFood, final PetFoodBean food,
                                    Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return store(account).updatePetFood(controller.getTag(), petId, food.id);
            }
        });
    }

    /**
     * The pet's opened reminders.
     */
    public Controller getPetNoticeList(final Account account, final long petId, Listener<List<PetNoticeBean>> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<List<PetNoticeBean>>() {
            @Override
            public List<PetNoticeBean> run(Controller controller) throws ClientException {
                return store(account).getPetNoticeList(controller.getTag(), petId);
            }
        });
    }

    /**
     * Opens the reminder of the type, first due at nextTime; posts PetNoticeChangeEvent (open).
     */
    public Controller openPetNotice(final Account account, final long petId, final int type, final long nextTime,
                                    Listener<PetNoticeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetNoticeBean>() {
            @Override
            public PetNoticeBean run(Controller controller) throws ClientException {
                return store(account).openPetNotice(controller.getTag(), petId, type, nextTime);
            }

            @Override
            public void onPostRun(Controller controller, PetNoticeBean result) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(petId,
                        PetNoticeChangeEvent.MODE_OPEN, type, result.nextTime));
            }
        });
    }

    /**
     * Closes the reminder of the type; posts PetNoticeChangeEvent (close), and PetNoticeDeleteEvent
     * when the pet has no opened reminder left.
     */
    public Controller deletePetNotice(final Account account, final long petId, final int type, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                List<PetNoticeBean> left = store(account).deletePetNotice(controller.getTag(), petId, type);
                EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeChangeEvent(petId,
                        PetNoticeChangeEvent.MODE_CLOSE, type, 0));
                if (left == null || left.isEmpty()) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new PetNoticeDeleteEvent(petId));
                }
                return true;
            }
        });
    }

    /** The breeds a pet can have. */
    public Controller getPetBreeds(final Account account, Listener<List<PetBreedBean>> listener) {
        return runDataController(new ControllerCacheParams(true, true, "PetBreeds"), account, listener,
                new ControllerRunnable<List<PetBreedBean>>() {
                    @Override
                    public List<PetBreedBean> run(Controller controller) throws ClientException {
                        return store(account).getPetBreeds(controller.getTag());
                    }
                });
    }

    /** Adds a pet of the breed to the account's pets; posts AccountPetInfoChangeEvent. */
    public Controller addPet(final Account account, final String name, final long breedId, Listener<PetBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetBean>() {
            @Override
            public PetBean run(Controller controller) throws ClientException {
                return store(account).addPet(controller.getTag(), name, breedId);
            }

            @Override
            public void onPostRun(Controller controller, PetBean result) {
                AccountManager.getInstance().updatePet(account, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
            }
        });
    }

    /** Changes the name and breed of the account's pet; posts AccountPetInfoChangeEvent. */
    public Controller updatePet(final Account account, final long petId, final String name, final long breedId,
                                Listener<PetBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PetBean>() {
            @Override
            public PetBean run(Controller controller) throws ClientException {
                return store(account).updatePet(controller.getTag(), petId, name, breedId);
            }

            @Override
            public void onPostRun(Controller controller, PetBean result) {
                AccountManager.getInstance().updatePet(account, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountPetInfoChangeEvent());
            }
        });
    }
}
