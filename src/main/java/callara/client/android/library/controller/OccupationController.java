/*
 * Looks up an occupation by id in a fixed list held in the class. The match, or an error, goes to
 * the listener through the inherited runCommandController, with no store or server call.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;

import java.util.Arrays;
import java.util.List;

/**
 * The occupations a user may give in the profile; the list ships with the app.
 */
public class OccupationController extends BaseControllers {

    /**
     * Ids run from 1 to 9 in order, each with a Chinese and an English name. Arrays.asList gives a
     * fixed-size list, so the list cannot grow at run time.
     */
    private static final List<OccupationBean> OCCUPATIONS = Arrays.asList(
            new OccupationBean(1, "学生", "Student"),
            new OccupationBean(2, "IT/互联网", "IT / Internet"),
            new OccupationBean(3, "教师", "Teacher"),
            new OccupationBean(4, "医生", "Doctor"),
            new OccupationBean(5, "兽医", "Veterinarian"),
            new OccupationBean(6, "设计师", "Designer"),
            new OccupationBean(7, "销售", "Sales"),
            new OccupationBean(8, "自由职业", "Freelancer"),
            new OccupationBean(9, "其他", "Other"));

    /**
     * One shared instance, created by the holder class on first use.
     */
    public static OccupationController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final OccupationController INSTANCE = new OccupationController();
    }

    private OccupationController() {
    }

    /** The occupation with the id; an error when there is none (0 is unset). */
    public Controller getOccupationById(Account account, final long id, Listener<OccupationBean> listener) {
        // Run as a command, so no cache params are involved.
        return runCommandController(account, listener, new ControllerRunnable<OccupationBean>() {
            @Override
            public OccupationBean run(Controller controller) throws ClientException {
                // A linear search over nine entries. For example, id 5 returns the Veterinarian
                // entry, while 10 falls through to the exception.
                for (OccupationBean occupation : OCCUPATIONS) {
                    if (occupation.id == id) {
                        return occupation;
                    }
                }
                throw new ClientException("No such occupation");
            }
        });
    }
}
