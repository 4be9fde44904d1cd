package callara.client.android.support;

import org.greenrobot.eventbus.EventBus;

/** The app's two event buses: the common one, and the one for pushed messages. */
public class EventBusUtil {

    private final EventBus mCommonEventBus = new EventBus();
    private final EventBus mMessageEventBus = new EventBus();

    public static EventBusUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final EventBusUtil INSTANCE = new EventBusUtil();
    }

    private EventBusUtil() {
    }

    public EventBus getCommonEventBus() {
        return mCommonEventBus;
    }

    public EventBus getMessageEventBus() {
        return mMessageEventBus;
    }
}
