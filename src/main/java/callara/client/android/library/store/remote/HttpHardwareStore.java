/*
 * Declares the pet tracker requests bound to HardwareHttpProtocol: current positions, the fence
 * radius, starting a session, a pet's track, its sports history and the account's devices. Calls
 * covering several pets take a List<Long> of pet ids, the others a single petId, and each takes a
 * tag first and declares ClientException.
 */
package callara.client.android.library.store.remote;

import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.http.bean.DeviceListBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.http.protocol.HardwareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Pet tracker calls.
 */
public interface HttpHardwareStore {

    /**
     * type is sent as given alongside the list of pet ids; the positions of all listed pets come
     * back together in one PetLocationListBean.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    PetLocationListBean getDeviceLocation(
            @ProtocolTag String tag
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "petIds") List<Long> petIds
            ) throws ClientException;

    /**
     * Sends one pet's fence radius as an int; HardwarePreferencesStore keeps the same radius per
     * pet on the device, in metres.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    boolean setFence(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "radius") int radius
            ) throws ClientException;

    /**
     * Starts one session for all the listed pets at once and answers with a
     * HardwareWalkTimeIntervalBean.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    HardwareWalkTimeIntervalBean startSession(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petIds") List<Long> petIds
            ) throws ClientException;

    /**
     * time is sent as given with the petId; the track comes back as one LocationsBean.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    LocationsBean getPetLocationList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "time") long time
            ) throws ClientException;

    /**
     * times goes as a single String, not a list, and the answer is a plain List<Long>.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    List<Long> getSportsHistory(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "times") String times
            ) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    DeviceListBean getDevices(
            @ProtocolTag String tag
            ) throws ClientException;
}
