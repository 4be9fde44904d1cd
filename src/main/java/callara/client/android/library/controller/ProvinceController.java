/*
 * Reads country, province, city and district records from the account's country DB store. It
 * either returns single models directly or builds nested bean trees that it delivers through
 * Controller callbacks. Each callback run begins with callStart and then ends with callNext and
 * callComplete, or with callError. The two list methods keep their first successful tree in a
 * static field, so later calls skip the queue and get a new list over the same beans. Tree
 * building descends from country to province to city to district, and each child's position is its
 * index in the order the store returned it.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;

import java.util.LinkedList;
import java.util.List;

public class ProvinceController extends BaseControllers {

    private ProvinceController() {
        super();
    }

    /**
     * The JVM creates INSTANCE once, the first time getInstance touches this holder class, so the
     * controller is built only when it is first needed.
     */
    private static class SingletonHolder {
        public static final ProvinceController INSTANCE = new ProvinceController();
    }

    public static ProvinceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stays null until getChinaProvinces first succeeds. Because the field is static, the tree
     * built from one account's store is served to every later caller, whatever account they pass.
     */
    public static LinkedList<ProvinceBean> sChinaProvinceBeanLinkedList;

    public Controller getChinaProvinces(final Account account, Listener<LinkedList<ProvinceBean>> listener) {
        final Controller controller = new Controller(account, listener);

        // callStart fires before either branch, so the listener sees a start even when the answer
        // comes from the cache.
        callStart(controller);

        // On a cache hit, every callback runs on the caller's thread before this method returns;
        // only a miss defers the work to the DB queue.
        if (sChinaProvinceBeanLinkedList != null) {
            // A new list is handed out so the caller can add or remove entries without changing
            // the cache. The ProvinceBean objects themselves are still the cached ones.
            callNext(controller, new LinkedList<ProvinceBean>(sChinaProvinceBeanLinkedList));
            callComplete(controller);
        } else {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    LinkedList<ProvinceBean> provinceBeanLinkedList = new LinkedList<>();

                    // country id 1 is China
                    List<ProvinceModel> provinceList = account.getDBStoreManager().getCountryDBStore().getProvincesByCountryId(1L);

                    // A null or empty result is reported as an error and leaves the cache null, so
                    // the next call queries the store again.
                    if (provinceList != null && !provinceList.isEmpty()) {
                        for (int i = 0; i < provinceList.size(); i++) {
                            ProvinceModel newProvinceModel = provinceList.get(i);
                            ProvinceBean newProvinceBean = new ProvinceBean(newProvinceModel);
                            // The position is the loop index, so the third province returned by
                            // the store gets position 2.
                            newProvinceBean.setProvincePosition(i);
                            // This fills each province's cities, and through them each city's
                            // districts, before the bean is added to the list.
                            fillCitiesToProvinceSync(account, newProvinceModel.getProvinceID(), newProvinceBean);
                            provinceBeanLinkedList.add(newProvinceBean);
                        }

                        // The cache is assigned only after every province is fully populated, so a
                        // cache hit never sees a half-built tree.
                        sChinaProvinceBeanLinkedList = provinceBeanLinkedList;

                        callNext(controller, new LinkedList<ProvinceBean>(sChinaProvinceBeanLinkedList));
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("fail"));
                    }
                }
            });
        }

        return controller;
    }



    /**
     * Works like sChinaProvinceBeanLinkedList, but holds every country with its full province,
     * city and district subtree.
     */
    public static LinkedList<CountryBean> sAllCountryBeanLinkedList;

    public Controller getAllCountry(final Account account, Listener<LinkedList<CountryBean>> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        if (sAllCountryBeanLinkedList != null) {
            callNext(controller, new LinkedList<CountryBean>(sAllCountryBeanLinkedList));
            callComplete(controller);
        } else {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    LinkedList<CountryBean> countryBeanLinkedList = new LinkedList<>();

                    List<CountryModel> modelList = account.getDBStoreManager().getCountryDBStore().getAllCountries();

                    if (modelList != null && !modelList.isEmpty()) {
                        for (CountryModel model : modelList) {
                            CountryBean bean = new CountryBean(model);
                            // Each country's whole subtree is loaded before the next country
                            // starts. A full load makes one store query for the country list, plus
                            // one per country, one per province and one per city.
                            fillProvincesToCountrySync(account, model.getCountryID(), bean);
                            countryBeanLinkedList.add(bean);
                        }
                        // As with provinces, the cache is set only when at least one country came
                        // back, and only after all of them are filled.
                        sAllCountryBeanLinkedList = countryBeanLinkedList;
                        callNext(controller, new LinkedList<CountryBean>(sAllCountryBeanLinkedList));
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("fail"));
                    }
                }
            });
        }

        return controller;
    }

    /**
     * A null or empty province list leaves the country with no provinces. This is not an error;
     * only the top-level country list being empty fails.
     */
    private void fillProvincesToCountrySync(final Account account, long countryId, CountryBean countryBean) {
        List<ProvinceModel> provinceList = account.getDBStoreManager().getCountryDBStore().getProvincesByCountryId(countryId);

        if (provinceList != null && !provinceList.isEmpty()) {
            for (int i = 0; i < provinceList.size(); i++) {
                ProvinceModel newProvinceModel = provinceList.get(i);
                ProvinceBean newProvinceBean = new ProvinceBean(newProvinceModel);
                newProvinceBean.setProvincePosition(i);
                fillCitiesToProvinceSync(account, newProvinceBean.getProvinceId(), newProvinceBean);
                countryBean.addProvince(newProvinceBean);
            }
        }
    }

    /**
     * Appends cities to the province in store order, with positions 0 to n-1, and fills each
     * city's districts before adding it.
     */
    private void fillCitiesToProvinceSync(final Account account, long provinceId, ProvinceBean provinceBean) {
        List<CityModel> districtList = account.getDBStoreManager().getCountryDBStore().getCitiesByProvinceId(provinceId);

        if (districtList != null && !districtList.isEmpty()) {
            for (int i = 0; i < districtList.size(); i++) {
                CityModel newCityModel = districtList.get(i);
                CityBean newCityBean = new CityBean(newCityModel);
                newCityBean.setCityPosition(i);
                fillDistrictsToCitySync(account, newCityBean.getCityId(), newCityBean);
                provinceBean.addCity(newCityBean);
            }
        }
    }

    /**
     * Receives a city id from fillCitiesToProvinceSync. This is the leaf level, so districts are
     * only wrapped, numbered and appended, with no further queries.
     */
    private void fillDistrictsToCitySync(final Account account, long districtId, CityBean districtBean) {
        List<DistrictModel> areaList = account.getDBStoreManager().getCountryDBStore().getDistrictsByCityId(districtId);

        if (areaList != null && !areaList.isEmpty()) {
            for (int i = 0; i < areaList.size(); i++) {
                DistrictModel newAreaModel = areaList.get(i);
                DistrictBean newAreaBean = new DistrictBean(newAreaModel);
                newAreaBean.setDistrictPosition(i);
                districtBean.addDistrict(newAreaBean);
            }
        }
    }

    /**
     * Only negative ids are rejected here; zero and any positive id go to the store, which decides
     * whether a match exists.
     */
    public CountryModel getCountryByCountryIdSync(Account account, int countryId) {
        if (countryId < 0) {
            return null;
        }

        CountryModel countryModel = account.getDBStoreManager().getCountryDBStore().getCountryByCountryId(countryId);

        return countryModel;
    }

    /**
     * TextUtils.isEmpty returns true for both null and "", so either one returns null without a
     * store query.
     */
    public CountryModel getCountryByNameSync(Account account, String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }

        CountryModel countryModel = account.getDBStoreManager().getCountryDBStore().getCountryByName(countryName);

        return countryModel;
    }

    public ProvinceModel getProvinceByIdSync(Account account, int provinceId) {
        if (provinceId < 0) {
            return null;
        }

        ProvinceModel provinceModel = account.getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(provinceId);

        return provinceModel;
    }

    public ProvinceModel getProvinceByNameSync(Account account, String provinceName) {
        if (TextUtils.isEmpty(provinceName)) {
            return null;
        }

        ProvinceModel provinceModel = account.getDBStoreManager().getCountryDBStore().getProvinceByName(provinceName);

        return provinceModel;
    }

    /**
     * Makes two lookups: first the city, then the province named by the city's province id. It
     * returns null if either lookup finds nothing.
     */
    public ProvinceModel getProvinceByCityIdSync(Account account, int cityId) {
        if (cityId < 0) {
            return null;
        }

        ProvinceModel provinceModel = null;
        CityModel cityModel = account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);

        if (cityModel != null) {
            provinceModel = account.getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(cityModel.getProvinceID());
        }

        return provinceModel;
    }

    /**
     * Resolves the city the same way as getProvinceByCityIdSync, then looks up the country through
     * the city's own country id rather than through its province.
     */
    public CountryModel getCountryByCityIdSync(Account account, int cityId) {
        if (cityId < 0) {
            return null;
        }

        CountryModel countryModel = null;
        CityModel cityModel = account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);

        if (cityModel != null) {
            countryModel = account.getDBStoreManager().getCountryDBStore().getCountryByCountryId(cityModel.getCountryID());
        }

        return countryModel;
    }

    /**
     * Unlike the list methods, this keeps no cache, so every call queues one store lookup. An
     * empty name still goes through the queue and comes back as callError, because
     * getCityByNameSync returns null for it.
     */
    public Controller getCityByName(final Account account, final String districtName, Listener<CityModel> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // Runs on the DB queue thread, so the listener's next, complete or error callback
                // arrives from there, not from the caller's thread.
                CityModel districtModel = getCityByNameSync(account, districtName);

                if (districtModel != null) {
                    callNext(controller, districtModel);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * A negative id is not rejected up front. getCityByIdSync returns null for it, so the listener
     * receives callError from the queue.
     */
    public Controller getCityById(final Account account, final int districtId, Listener<CityModel> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                CityModel districtModel = getCityByIdSync(account, districtId);

                if (districtModel != null) {
                    callNext(controller, districtModel);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });

        return controller;
    }

    /**
     * Shared by getCityById. A negative id returns null without querying the store.
     */
    public CityModel getCityByIdSync(Account account, int districtId) {
        if (districtId < 0) {
            return null;
        }

        CityModel districtModel = account.getDBStoreManager().getCountryDBStore().getCityByCityId(districtId);

        return districtModel;
    }

    public CityModel getCityByNameSync(Account account, String districtName) {
        if (TextUtils.isEmpty(districtName)) {
            return null;
        }

        CityModel districtModel = account.getDBStoreManager().getCountryDBStore().getCityByName(districtName);

        return districtModel;
    }

    /**
     * Only negative ids are rejected. Districts are looked up directly by their own id, with no
     * check of the city they belong to.
     */
    public DistrictModel getDistrictByIdSync(Account account, int areaId) {
        if (areaId < 0) {
            return null;
        }

        DistrictModel districtModel = account.getDBStoreManager().getCountryDBStore().getDistrictByDistrictId(areaId);

        return districtModel;
    }
}
