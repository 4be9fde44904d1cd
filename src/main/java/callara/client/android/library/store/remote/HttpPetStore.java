/*
 * Declares the pet requests bound to PetHttpProtocol: the breed list, adding and updating a pet, a
 * pet's detail, its paged records with event and text entries and their deletion, its food and its
 * reminders. Each takes a tag first and declares ClientException for a failed call. Most calls are
 * keyed by petId; a record is picked by petId together with recordId, and a reminder by petId
 * together with type.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.protocol.PetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * The pet calls: a pet's detail, its records and record events, its food and its reminders; the
 * breeds, and adding and editing one's own pet.
 */
public interface HttpPetStore {

    /**
     * Takes nothing but the tag; addPet and updatePet each need a breedId.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    List<PetBreedBean> getPetBreeds(
            @ProtocolTag String tag
    ) throws ClientException;

    /**
     * Only a name and a breedId are sent; the created pet comes back as a PetBean, the same type
     * updatePet returns.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetBean addPet(
            @ProtocolTag String tag
            , @ProtocolParam(name = "name") String name
            , @ProtocolParam(name = "breedId") long breedId
    ) throws ClientException;

    /**
     * name and breedId are both sent on every call, so changing one still means passing the
     * current value of the other.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetBean updatePet(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "name") String name
            , @ProtocolParam(name = "breedId") long breedId
    ) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    GetPetDetailBean getPetDetail(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
    ) throws ClientException;

    /**
     * The order here is pageSize then pageNextNo, the reverse of HttpNewsStore.getNewsList, so
     * arguments must not be copied across by position.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetUserRecordListBean getPetRecordList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "pageSize") int pageSize
            , @ProtocolParam(name = "pageNextNo") long pageNextNo
    ) throws ClientException;

    /**
     * Answers with a PetEventListBean for the pet; addPetEventRecord records an event for the pet
     * by eventId.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetEventListBean getPetEventList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
    ) throws ClientException;

    /**
     * date is a long sent as given; this call and addPetTextRecord both return the new record as a
     * PetRecordBean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean addPetEventRecord(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "eventId") long eventId
            , @ProtocolParam(name = "date") long date
    ) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean addPetTextRecord(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "content") String content
    ) throws ClientException;

    /**
     * Needs both the petId and the recordId; the answer is a plain boolean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean deletePetRecord(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "recordId") long recordId
    ) throws ClientException;

    /**
     * Sets the pet's food by foodId and answers with a boolean, not the updated pet.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean updatePetFood(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "foodId") long foodId
    ) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    List<PetNoticeBean> getPetNoticeList(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
    ) throws ClientException;

    /**
     * A reminder is picked by type within the pet; nextTime is a long sent as given, and the
     * answer is that one PetNoticeBean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetNoticeBean openPetNotice(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "nextTime") long nextTime
    ) throws ClientException;

    /**
     * Deleting by petId and type answers with a List<PetNoticeBean>, the same type
     * getPetNoticeList returns.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    List<PetNoticeBean> deletePetNotice(
            @ProtocolTag String tag
            , @ProtocolParam(name = "petId") long petId
            , @ProtocolParam(name = "type") int type
    ) throws ClientException;
}
