/*
 * Downloads asset-control data from a REST server with Volley and replaces the local database with
 * it. A caller first gets a user token with getUserToken, then calls downloadInfo to learn the
 * page counts, then calls download (full) or downloadShipping (shipping subset), which enqueue one
 * GET per page. Each page is parsed into entities that build up in the shared synchronizationInfo.
 * checkDownloadStatus polls every 100 ms until every page is counted, then clears the tables and
 * saves the lists slice by slice on a background thread. Progress counters, the completed-URL
 * collection and a persisted sync status are shared across these steps, and two statistics queries
 * use the same queue.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.SynchronizationInfo;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.AssetState;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Brand;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.entities.CostCenter;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Responsible;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;
import com.fendatro.android.assetcontrol.entities.StockConfig;
import com.fendatro.android.assetcontrol.exceptions.SyncDownloadException;
import com.fendatro.android.assetcontrol.listitems.StatisticsItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works through members inherited from BaseSyncManager: context, preferences, accountManager,
 * unitOfWork, the request queue, the progressMax and progressCompleted counters, requestCancel and
 * urlsCompleted. Any request whose URL is already in urlsCompleted is skipped and treated as done,
 * so calling a step again after a partial failure repeats only the pages that did not succeed.
 */
public class DownloadManager extends BaseSyncManager {

    /**
     * Key under which the sync status int is stored in the inherited preferences, so the last
     * outcome survives an app restart.
     */
    private static final String PREF_SYNC_STATUS = "PREF_SYNC_STATUS";
    /**
     * This class never writes 0; it is only the default read back when nothing is stored. 1 is
     * written when a request chain starts, 2 after saving or after a statistics response, and 3
     * when a step fails.
     */
    public static final int SYNC_STATUS_ERROR = 0;
    public static final int SYNC_STATUS_MAIN_ERROR = 3;
    public static final int SYNC_STATUS_MAIN_ONGOING = 1;
    /**
     * Written only from inside this class, after the background save finishes or a statistics
     * response arrives.
     */
    private static final int SYNC_STATUS_MAIN_OK = 2;

    /**
     * Holds the page counts from downloadInfo and the entity lists built from every page; it stays
     * null until downloadInfo or a statistics call creates it. Volley response callbacks fill it,
     * and the save thread reads it afterwards; that thread starts only after the polling loop sees
     * every page counted.
     */
    private SynchronizationInfo synchronizationInfo;

    /**
     * Returns SYNC_STATUS_ERROR when no status was ever stored, so a fresh install reads as the
     * error status.
     */
    public int getSyncStatus() {
        return preferences.getInt(PREF_SYNC_STATUS, SYNC_STATUS_ERROR);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so
     * getSyncStatus sees the new value immediately, even when it is called from the save thread.
     */
    final void setSyncStatus(int status) {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putInt(PREF_SYNC_STATUS, status);
        prefEditor.apply();
    }


    public DownloadManager(Context context) {
        super(context);
    }

    /**
     * Logs in by POSTing to BASE_URL/login_service/username/password, with both parts URL-encoded;
     * a password "a b", for example, becomes "a+b". On success the token, and permissions if
     * present, go to accountManager, which every later URL in this class reads. The status is set
     * to ongoing first, and this method changes it again only on failure.
     */
    public void getUserToken(String username, String password, OnSyncListener syncListener) {
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
        String url = null;
        String usernameURLEncode = null;
        String passwordURLEncode = null;
        try {
            usernameURLEncode = URLEncoder.encode(username, "UTF-8");
            passwordURLEncode = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = Application.BASE_URL + "/" + context.getResources().getString(R.string.login_service) +
                "/" + usernameURLEncode +
                "/" + passwordURLEncode;
        // The same credentials produce the same URL, so a login that already succeeded reports OK
        // again without a request and without touching the stored token.
        if (this.urlsCompleted.contains(url)) {
            syncListener.onSyncOk();
        } else {
            String finalUrl = url;
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    (response) -> {
                        // The body is either a bare token or token$permissions. split takes a
                        // regex, so the dollar sign is escaped. For "abc$xyz" results is
                        // ["abc","xyz"], while "abc$" yields just ["abc"] because split drops
                        // trailing empty strings; that is why the length check is there.
                        if (response.contains("$")) {
                            String[] results = response.split("\\$");
                            this.accountManager.setUserToken(results[0]);
                            if (results.length > 1)
                                this.accountManager.setPermissions(results[1]);
                        } else {
                            this.accountManager.setUserToken(response);
                        }
                        // The URL is recorded only after the token is stored, so a failed or
                        // interrupted login is retried on the next call.
                        this.accountManager.setUserName(username);
                        this.urlsCompleted.add(finalUrl);
                        syncListener.onSyncOk();
                    },
                    (error) -> {
                        // An HTTP 401 gets its own unauthorized message. Timeouts and other
                        // failures, where networkResponse can be null, fall back to the generic
                        // user error.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            syncListener.onSyncError(context.getResources().getString(R.string.sync_user_unauthorized));
                        } else
                            syncListener.onSyncError(context.getResources().getString(R.string.sync_user_error));
                        setSyncStatus(SYNC_STATUS_MAIN_ERROR);
                    }
            );
            getQueue().add(prepareRequest(stringRequest));
        }
    }

    /**
     * Polls every 100 ms until the download phase ends, then switches the same progress counters
     * to the saving phase. There are three outcomes. While pages are still downloading, it
     * re-posts itself and reports progress. On cancellation it reports the error once. When
     * finished it starts saving; this case also covers a progressMax of 0, meaning nothing to
     * download.
     */
    private void checkDownloadStatus(OnSyncListenerWithProgress onSyncListener, DownloadMode mode) {
        // The no-argument Handler binds to the current thread's Looper, so this must be called
        // from a thread that has one, such as the main thread; every re-post runs on that thread
        // too.
        new Handler().postDelayed(() -> {
            // Because the first branch requires !requestCancel, a set cancel flag always leads to
            // the error branch, whatever the counters say.
            if (progressMax > 0 && progressCompleted < progressMax && !requestCancel) {
                checkDownloadStatus(onSyncListener, mode);
                onSyncListener.onSyncProgress(getProgress()); //Refresca la barra de progreso
            } else if (requestCancel) {
                // Clearing the flag before reporting lets a later call to download poll normally.
                requestCancel = false;
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
            } else {
                onSyncListener.onSyncProgress(progressMax); //Termina el cálculo de la barra y la coloca en el máximo
                progressMax = synchronizationInfo.getTotalPages(); //El total de items será el total de páginas a recibir
                // Each save helper advances progressCompleted once per page slice, so starting
                // from zero again makes the saving bar count pages against the same total the
                // download used.
                progressCompleted = 0;
                onSyncListener.onSyncProgressMax(progressMax, STEP.SAVING);
                // Saving runs off the main thread, so the onSyncProgress calls inside the save
                // helpers and the final onSyncOk reach the listener on this background thread; a
                // listener that touches views has to post back to the UI itself. The status
                // becomes OK only after every save call has returned.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // MAIN comes from download and SHIPPING from downloadShipping. The two
                        // routines read different lists and page counts, which downloadInfo parses
                        // according to its own mode argument.
                        if (mode == DownloadMode.MAIN)
                            saveMainData(onSyncListener);
                        else
                            saveShippingData(onSyncListener);
                        setSyncStatus(SYNC_STATUS_MAIN_OK);
                        onSyncListener.onSyncOk();
                    }
                };
                thread.start(); //Arranca un nuevo thread para que se libere la interfaz
            }
        }, 100);
    }

    /**
     * Wraps one page URL in a JsonArrayRequest. A page counts toward progress and goes into
     * urlsCompleted only after the listener has parsed it without a JSONException; a parse failure
     * or a network error cancels the whole queue instead.
     */
    private JsonArrayRequest getDownloadRequest(String url, OnDownloadListenerWithErrors onDownloadListener) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, (response) -> {
            try {
                onDownloadListener.OnDownload(response);
                progressCompleted++; //aumenta el progreso
                this.urlsCompleted.add(url); //Agrega la url completada a la lista
            } catch (JSONException e) {
                // A page that does not convert fails the download as a page that did not arrive
                cancelQueue(getQueue());
                e.printStackTrace();
            }
        }, (error) -> {
            try {
                // The error listener built in downloadPaged always throws, carrying the queue in
                // SyncDownloadException. Catching the exception here is how the failing page hands
                // that queue to cancelQueue.
                onDownloadListener.OnDownloadError();
            } catch (SyncDownloadException e) {
                cancelQueue(e.getQueue());
                e.printStackTrace();
            }
        }
        );
        // The cast requires prepareRequest to return a JsonArrayRequest here; any other type
        // throws ClassCastException.
        return (JsonArrayRequest) prepareRequest(jsonArrayRequest);
    }

    /**
     * Fetches the page counts for the coming download from BASE_URL/get_sync_info_service/token
     * and stores them in a fresh synchronizationInfo; MAIN and SHIPPING parse the same response
     * differently. It must complete before download or downloadShipping, which read those counts.
     */
    public void downloadInfo(OnSyncListener onSyncListener, DownloadMode mode) {
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
        String service = context.getResources().getString(R.string.get_sync_info_service) + "/" + accountManager.getUserToken();
        String url = Application.BASE_URL + "/" + service;
        // If this token's info was already fetched, the existing synchronizationInfo is kept,
        // along with any lists filled by earlier pages, and OK is reported at once. That way pages
        // later skipped as completed still have their data in memory.
        if (urlsCompleted.contains(url)) {
            onSyncListener.onSyncOk();
        } else {
            // A new object is created only when the info request is actually sent, replacing any
            // lists from an earlier run.
            synchronizationInfo = new SynchronizationInfo();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET
                    , url, null
                    , response -> {
                if (mode == DownloadMode.MAIN)
                    synchronizationInfo.set(response);
                else
                    synchronizationInfo.setForShipping(response);
                urlsCompleted.add(url);
                onSyncListener.onSyncOk();
            }
                    , error -> {
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
            });
            getQueue().add(prepareRequest(jsonObjectRequest));
        }
    }

    /**
     * Full download: enqueues every page of every entity type at once, then starts polling,
     * without waiting here for any response. Each page adds one to progressCompleted, whether it
     * was fetched or skipped as already completed, and polling ends when that count reaches the
     * page total from synchronizationInfo.
     */
    public void download(OnSyncListenerWithProgress requestReadListener) {
        RequestQueue queue = getQueue(); //Inicializa la cola de las conexiones
        try {
            progressMax = synchronizationInfo.getTotalPages(); //El total de items será el total de páginas a recibir
            progressCompleted = 0;
            // Announces the download phase and its maximum before any request is queued, so the
            // bar's scale is set before the first progress tick.
            requestReadListener.onSyncProgressMax(progressMax, STEP.DOWNLOADING);
            downloadAssetTypes(queue);
            downloadAssetStates(queue);
            downloadLocations(queue);
            downloadAssets(queue);
            downloadAssetMetas(queue);
            downloadInventories(queue);
            downloadBrands(queue);
            downloadCategories(queue);
            downloadConditions(queue);
            downloadCostCenters(queue);
            downloadResponsibles(queue);
            downloadStockConfig(queue);
            downloadShippings(queue);
            checkDownloadStatus(requestReadListener, DownloadMode.MAIN);
        } catch (Exception e) {
            requestReadListener.onSyncError(e.getMessage());
        }
    }

    /**
     * Shipping-only download: fetches shippings with their details and embedded assets, plus asset
     * types, asset states, locations, brands, categories, conditions, cost centers and
     * responsibles. It skips assets, asset metas, inventories and stock config; otherwise it works
     * like download.
     */
    public void downloadShipping(OnSyncListenerWithProgress requestReadListener) {
        RequestQueue queue = getQueue(); //Inicializa la cola de las conexiones
        try {
            progressMax = synchronizationInfo.getTotalPages(); //El total de items será el total de páginas a recibir
            progressCompleted = 0;
            requestReadListener.onSyncProgressMax(progressMax, STEP.DOWNLOADING);
            downloadShippings(queue);
            downloadAssetTypes(queue);
            downloadAssetStates(queue);
            downloadLocations(queue);
            downloadBrands(queue);
            downloadCategories(queue);
            downloadConditions(queue);
            downloadCostCenters(queue);
            downloadResponsibles(queue);
            checkDownloadStatus(requestReadListener, DownloadMode.SHIPPING);
        } catch (Exception e) {
            requestReadListener.onSyncError(e.getMessage());
        }
    }

    /**
     * Uses the shared SynchronizationInfo.DOWNLOAD_PAGE_SIZE; only shippings pass their own size.
     */
    private void downloadPaged(RequestQueue queue, int totalPages, int serviceID, OnDownloadListener onDownloadListener) {
        downloadPaged(queue, totalPages, serviceID, SynchronizationInfo.DOWNLOAD_PAGE_SIZE, onDownloadListener);
    }

    /**
     * Builds one URL per page as BASE_URL/service/token/page/pageSize, with pages numbered from 1;
     * page 2 with size 50, for example, gives .../token/2/50. A totalPages of 0 queues nothing.
     * Because the token is part of the URL, a new login makes every page new again.
     */
    private void downloadPaged(RequestQueue queue, int totalPages, int serviceID, int pageSize, OnDownloadListener onDownloadListener) {
        for (int page = 1; page <= totalPages; page++) {
            String url = Application.BASE_URL + "/" + context.getResources().getString(serviceID) +
                    "/" + accountManager.getUserToken() +
                    "/" + page +
                    "/" + pageSize;
            // A page fetched in an earlier run still counts once toward progress; otherwise the
            // polling loop would never see progressCompleted reach the total.
            if (urlsCompleted.contains(url)) {
                progressCompleted++;
            } else {
                JsonArrayRequest request = getDownloadRequest(url, new OnDownloadListenerWithErrors() {
                    @Override
                    public void OnDownload(JSONArray jsonArray) throws JSONException {
                        onDownloadListener.OnDownload(jsonArray);
                    }

                    @Override
                    public void OnDownloadError() throws SyncDownloadException {
                        // Throwing instead of cancelling here keeps getDownloadRequest generic,
                        // since it cancels whatever queue the exception carries. The URL in the
                        // message names the failed page.
                        throw new SyncDownloadException(queue, "Error en la sincronización: " + url);
                    }
                });
                queue.add(request);
            }
        }
    }

    /**
     * Every downloadX method below builds its page handler the same way. Each array element is
     * cast to a JSON object, and any JSONException thrown while reading it propagates to
     * getDownloadRequest, which cancels the queue and leaves the page uncounted. Lists are
     * appended, so synchronizationInfo grows one page at a time as responses arrive.
     */
    private void downloadAssets(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getAssetTotalPages(), R.string.get_assets_service, (array) -> {
            ArrayList<Asset> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Asset(object));
            }
            // Appends to the asset list, which also receives the assets embedded in shipping
            // details.
            synchronizationInfo.addAssets(entities);
        });
    }

    private void downloadAssetMetas(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getAssetMetaTotalPages(), R.string.get_asset_metas_service, (array) -> {
            ArrayList<AssetMeta> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new AssetMeta(object));
            }
            synchronizationInfo.addAssetMetas(entities);
        });
    }

    private void downloadAssetStates(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getAssetStateTotalPages(), R.string.get_asset_states_service, (array) -> {
            ArrayList<AssetState> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new AssetState(object));
            }
            synchronizationInfo.addAssetStates(entities);
        });
    }

    private void downloadAssetTypes(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getAssetTypeTotalPages(), R.string.get_asset_types_service, (array) -> {
            ArrayList<AssetType> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new AssetType(object));
            }
            synchronizationInfo.addAssetTypes(entities);
        });
    }

    private void downloadBrands(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getBrandTotalPages(), R.string.get_brands_service, (array) -> {
            ArrayList<Brand> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Brand(object));
            }
            synchronizationInfo.addBrands(entities);
        });
    }

    private void downloadCategories(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getCategoryTotalPages(), R.string.get_categories_service, (array) -> {
            ArrayList<Category> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Category(object));
            }
            synchronizationInfo.addCategories(entities);
        });
    }

    private void downloadConditions(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getConditionTotalPages(), R.string.get_conditions_service, (array) -> {
            ArrayList<Condition> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Condition(object));
            }
            synchronizationInfo.addConditions(entities);
        });
    }

    private void downloadCostCenters(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getCostCenterTotalPages(), R.string.get_cost_centers_service, (array) -> {
            ArrayList<CostCenter> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new CostCenter(object));
            }
            synchronizationInfo.addCostCenters(entities);
        });
    }

    private void downloadInventories(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getInventoryTotalPages(), R.string.get_inventories_service, (array) -> {
            ArrayList<Inventory> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Inventory(object));
            }
            synchronizationInfo.addInventories(entities);
        });
    }

    private void downloadLocations(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getLocationTotalPages(), R.string.get_locations_service, (array) -> {
            ArrayList<Location> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Location(object));
            }
            synchronizationInfo.addLocations(entities);
        });
    }

    private void downloadResponsibles(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getResponsibleTotalPages(), R.string.get_responsibles_service, (array) -> {
            ArrayList<Responsible> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new Responsible(object));
            }
            synchronizationInfo.addResponsibles(entities);
        });
    }

    private void downloadStockConfig(RequestQueue queue) {
        downloadPaged(queue, synchronizationInfo.getStockConfigTotalPages(), R.string.get_stock_config_service, (array) -> {
            ArrayList<StockConfig> entities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                entities.add(new StockConfig(object));
            }
            synchronizationInfo.addStockConfigs(entities);
        });
    }

    /**
     * Shippings use their own page size from synchronizationInfo, and saveShippings checks that
     * size to choose between one-item slices and the default slicing.
     */
    private void downloadShippings(RequestQueue queue) {
        downloadPaged(queue,
                synchronizationInfo.getShippingTotalPages(),
                R.string.get_shipping_service,
                synchronizationInfo.getShippingPageSize(),
                (array) -> {
                    ArrayList<Shipping> shippings = new ArrayList<>();
                    ArrayList<ShippingDetail> shippingDetails = new ArrayList<>();
                    ArrayList<Asset> assetsFromShippingDetails = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject object = (JSONObject) array.get(i);
                        Shipping shipping = new Shipping(object);
                        shippings.add(shipping);
                        // Every shipping object needs a Details array. getJSONArray throws
                        // JSONException if it is missing, which fails the whole page.
                        JSONArray shippingDetailsObject = object.getJSONArray("Details");
                        for (int j = 0; j < shippingDetailsObject.length(); j++) {
                            final JSONObject shippingDetailObject = (JSONObject) shippingDetailsObject.get(j);
                            // A detail may embed its asset. Those assets go into the same asset
                            // list that downloadAssets fills, and saveAssetsFromShipping writes
                            // them in shipping mode.
                            if (shippingDetailObject.has("Asset")) {
                                final JSONObject assetObject = shippingDetailObject.getJSONObject("Asset");
                                assetsFromShippingDetails.add(new Asset(assetObject));
                            }
                            // Each detail is tied to its parent by the id parsed from the shipping
                            // object, whether or not it carries an asset.
                            shippingDetails.add(new ShippingDetail(shippingDetailObject, shipping.getId()));
                        }
                    }
                    // All three lists are added only after the whole page has parsed, so a page
                    // that fails part-way adds nothing.
                    synchronizationInfo.addShippings(shippings);
                    synchronizationInfo.addShippingDetails(shippingDetails);
                    synchronizationInfo.addAssets(assetsFromShippingDetails);
                });
    }

    /**
     * Replaces the local data with the downloaded lists. Every table is cleared first, with
     * children before parents: inventory details before inventories, asset metas before assets,
     * shipping details before shippings. Tables are then refilled parents first, so types, states
     * and locations exist before assets, and shippings before their details. Inventory details are
     * cleared but not refilled from the download.
     */
    final void saveMainData(OnSyncListenerWithProgress onSyncListener) {
        unitOfWork.getInventoryDetailRepository().deleteAll();
        unitOfWork.getInventoryRepository().deleteAll();
        unitOfWork.getInventoryStateRepository().deleteAll();
        unitOfWork.getAssetMetaRepository().deleteAll();
        unitOfWork.getAssetRepository().deleteAll();
        unitOfWork.getLocationRepository().deleteAll();
        unitOfWork.getAssetStateRepository().deleteAll();
        unitOfWork.getAssetTypeRepository().deleteAll();
        unitOfWork.getResponsibleRepository().deleteAll();
        unitOfWork.getCostCenterRepository().deleteAll();
        unitOfWork.getConditionRepository().deleteAll();
        unitOfWork.getCategoryRepository().deleteAll();
        unitOfWork.getBrandRepository().deleteAll();
        unitOfWork.getStockConfigRepository().deleteAll();
        unitOfWork.getShippingDetailRepository().deleteAll();
        unitOfWork.getShippingRepository().deleteAll();

        // These two calls rebuild the state tables through initializeData instead of from
        // downloaded data, and they do not advance progress.
        saveInventoryStates();
        saveInventoryDetailStates();
        saveAssetTypes(onSyncListener);
        saveAssetStates(onSyncListener);
        saveLocations(onSyncListener);
        saveAssets(onSyncListener);
        saveAssetMetas(onSyncListener);
        saveInventories(onSyncListener);
        saveBrands(onSyncListener);
        saveCategories(onSyncListener);
        saveConditions(onSyncListener);
        saveCostCenters(onSyncListener);
        saveResponsibles(onSyncListener);
        saveStockConfig(onSyncListener);
        saveShippings(onSyncListener);
        saveShippingDetails(onSyncListener);
    }

    /**
     * Shipping-mode refresh: clears and refills only the shipping tables and the eight other
     * tables that downloadShipping fetched. The asset table is not cleared; the assets embedded in
     * shipping details are saved into it last, after the shippings and details.
     */
    final void saveShippingData(OnSyncListenerWithProgress onSyncListener) {
        unitOfWork.getShippingDetailRepository().deleteAll();
        unitOfWork.getShippingRepository().deleteAll();
        unitOfWork.getAssetTypeRepository().deleteAll();
        unitOfWork.getAssetStateRepository().deleteAll();
        unitOfWork.getLocationRepository().deleteAll();
        unitOfWork.getBrandRepository().deleteAll();
        unitOfWork.getCategoryRepository().deleteAll();
        unitOfWork.getConditionRepository().deleteAll();
        unitOfWork.getCostCenterRepository().deleteAll();
        unitOfWork.getResponsibleRepository().deleteAll();

        saveAssetTypes(onSyncListener);
        saveAssetStates(onSyncListener);
        saveLocations(onSyncListener);
        saveBrands(onSyncListener);
        saveCategories(onSyncListener);
        saveConditions(onSyncListener);
        saveCostCenters(onSyncListener);
        saveResponsibles(onSyncListener);
        saveShippings(onSyncListener);
        saveShippingDetails(onSyncListener);
        saveAssetsFromShipping(onSyncListener);
    }

    private void saveInventoryStates() {
        unitOfWork.getInventoryStateRepository().initializeData();
    }

    private void saveInventoryDetailStates() {
        unitOfWork.getInventoryDetailStateRepository().initializeData();
    }

    /**
     * Writes an in-memory list to its table in slices of DOWNLOAD_PAGE_SIZE, one slice per
     * download page, with from inclusive and to exclusive as subList expects. With a page size of
     * 100, 250 items and 3 pages, the slices are [0,100), [100,200) and [200,250). A page whose
     * slice is empty is skipped but still counted, so progress always advances by totalPages.
     */
    private void savePaged(int totalPages, int totalItems, OnSyncListenerWithProgress onSyncListenerWithProgress, PagedSaver pagedSaver) {
        int pageSize = SynchronizationInfo.DOWNLOAD_PAGE_SIZE;
        for (int page = 0; page < totalPages; page++) {
            int from = page * pageSize;
            int to = Math.min(from + pageSize, totalItems);
            if (to > from) {
                pagedSaver.save(from, to);
            }
            progressCompleted++;
            onSyncListenerWithProgress.onSyncProgress(getProgress()); //Refresca la barra de progreso
        }
    }

    /**
     * Same loop as savePaged with slices of one item, so page n saves only item n. It is used when
     * shippings were downloaded one per page, so each saved shipping matches one counted download
     * page.
     */
    private void saveSinglePaged(int totalPages, int totalItems, OnSyncListenerWithProgress onSyncListenerWithProgress, PagedSaver pagedSaver) {
        int pageSize = 1;
        for (int page = 0; page < totalPages; page++) {
            int from = page * pageSize;
            int to = Math.min(from + pageSize, totalItems);
            if (to > from) {
                pagedSaver.save(from, to);
            }
            progressCompleted++;
            onSyncListenerWithProgress.onSyncProgress(getProgress()); //Refresca la barra de progreso
        }
    }

    /**
     * Saves the asset list using the shipping detail page count and the default page size to set
     * the slices. With a page size of 100, 2 detail pages and 150 assets, it saves [0,100) and
     * then [100,150).
     */
    private void saveAssetsFromShipping(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getShippingDetailTotalPages();
        int totalItems = synchronizationInfo.getAssets().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getAssetRepository().saveAll(
                        synchronizationInfo.getAssets().subList(from, to)));
    }

    private void saveAssets(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getAssetTotalPages();
        int totalItems = synchronizationInfo.getAssets().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getAssetRepository().saveAll(
                        synchronizationInfo.getAssets().subList(from, to)));
    }

    private void saveAssetMetas(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getAssetMetaTotalPages();
        int totalItems = synchronizationInfo.getAssetMetas().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getAssetMetaRepository().saveAll(
                        synchronizationInfo.getAssetMetas().subList(from, to)));
    }

    private void saveAssetStates(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getAssetStateTotalPages();
        int totalItems = synchronizationInfo.getAssetStates().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getAssetStateRepository().saveAll(
                        synchronizationInfo.getAssetStates().subList(from, to)));
    }

    private void saveAssetTypes(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getAssetTypeTotalPages();
        int totalItems = synchronizationInfo.getAssetTypes().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getAssetTypeRepository().saveAll(
                        synchronizationInfo.getAssetTypes().subList(from, to)));
    }

    private void saveBrands(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getBrandTotalPages();
        int totalItems = synchronizationInfo.getBrands().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getBrandRepository().saveAll(
                        synchronizationInfo.getBrands().subList(from, to)));
    }

    private void saveCategories(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getCategoryTotalPages();
        int totalItems = synchronizationInfo.getCategories().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getCategoryRepository().saveAll(
                        synchronizationInfo.getCategories().subList(from, to)));
    }

    private void saveConditions(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getConditionTotalPages();
        int totalItems = synchronizationInfo.getConditions().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getConditionRepository().saveAll(
                        synchronizationInfo.getConditions().subList(from, to)));
    }

    private void saveCostCenters(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getCostCenterTotalPages();
        int totalItems = synchronizationInfo.getCostCenters().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getCostCenterRepository().saveAll(
                        synchronizationInfo.getCostCenters().subList(from, to)));
    }

    private void saveInventories(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getInventoryTotalPages();
        int totalItems = synchronizationInfo.getInventories().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getInventoryRepository().saveAll(
                        synchronizationInfo.getInventories().subList(from, to)));
    }

    private void saveLocations(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getLocationTotalPages();
        int totalItems = synchronizationInfo.getLocations().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getLocationRepository().saveAll(
                        synchronizationInfo.getLocations().subList(from, to)));
    }

    private void saveResponsibles(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getResponsibleTotalPages();
        int totalItems = synchronizationInfo.getResponsibles().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getResponsibleRepository().saveAll(
                        synchronizationInfo.getResponsibles().subList(from, to)));
    }

    private void saveStockConfig(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getStockConfigTotalPages();
        int totalItems = synchronizationInfo.getStockConfigs().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getStockConfigRepository().saveAll(
                        synchronizationInfo.getStockConfigs().subList(from, to)));
    }

    /**
     * With one shipping per download page, totalPages counts one page per shipping. Default
     * slicing would then start page n at n times DOWNLOAD_PAGE_SIZE, so the single-item slicer is
     * used to keep each page on its own shipping.
     */
    private void saveShippings(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getShippingTotalPages();
        int totalItems = synchronizationInfo.getShippings().size();
        if (synchronizationInfo.getShippingPageSize() == 1)
            saveSinglePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                    unitOfWork.getShippingRepository().saveAll(
                            synchronizationInfo.getShippings().subList(from, to)));
        else
            savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                    unitOfWork.getShippingRepository().saveAll(
                            synchronizationInfo.getShippings().subList(from, to)));
    }

    private void saveShippingDetails(OnSyncListenerWithProgress onSyncListenerWithProgress) {
        int totalPages = synchronizationInfo.getShippingDetailTotalPages();
        int totalItems = synchronizationInfo.getShippingDetails().size();
        savePaged(totalPages, totalItems, onSyncListenerWithProgress, (from, to) ->
                unitOfWork.getShippingDetailRepository().saveAll(
                        synchronizationInfo.getShippingDetails().subList(from, to)));
    }

    /**
     * Receives the parsed statistics rows, or an empty list when the server returns none.
     */
    public interface OnSyncStatisticsListener {
        void onSyncOk(List<StatisticsItem> items);

        void onSyncError(String message);
    }

    /**
     * Fetches sent-statistics for a client from
     * BASE_URL/get_statistics_sent/token/clientID/0/userToken; the 0 fills the slot where
     * downloadStatisticsReceived puts an inventory id. Clearing urlsCompleted first forces a fresh
     * request, and it also means the next login or download requests every URL again.
     */
    public void downloadStatisticsSent(OnSyncStatisticsListener onSyncListener, long clientID, String userToken) {
        urlsCompleted.clear();
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
        String service = context.getResources().getString(R.string.get_statistics_sent) + "/" + accountManager.getUserToken();
        String url = null;
        try {
            // Slashes in userToken become "|" before encoding, so the server sees no slash even
            // after decoding the segment; "ab/cd", for example, becomes "ab|cd" and then
            // "ab%7Ccd". StandardCharsets.UTF_8.toString() yields the charset name "UTF-8".
            url = Application.BASE_URL + "/" + service
                    + "/" + clientID
                    + "/0"
                    + "/" + URLEncoder.encode(userToken.replace("/", "|"), StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (urlsCompleted.contains(url)) {
            onSyncListener.onSyncOk(null);
        } else {
            // Replaces synchronizationInfo with an empty one, dropping any lists from an earlier
            // download that are still held in memory.
            synchronizationInfo = new SynchronizationInfo();
            String finalUrl = url;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET
                    , url, null
                    , response -> {
                // The URL is recorded and the status set to OK as soon as any response arrives,
                // before its rows are parsed.
                urlsCompleted.add(finalUrl);
                setSyncStatus(SYNC_STATUS_MAIN_OK);
                // A null or empty array is a valid result and yields an empty list rather than an
                // error.
                if (response == null || response.length() == 0) {
                    onSyncListener.onSyncOk(new ArrayList<>());
                } else {
                    try {
                        List<StatisticsItem> statisticsItems = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            final JSONObject object = (JSONObject) response.get(i);
                            StatisticsItem item = new StatisticsItem(object);
                            statisticsItems.add(item);
                        }
                        onSyncListener.onSyncOk(statisticsItems);
                    } catch (JSONException e) {
                        onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                        e.printStackTrace();
                    }
                }
            }
                    , error -> {
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
            });
            getQueue().add(prepareRequest(jsonArrayRequest));
        }
    }

    /**
     * Same flow as downloadStatisticsSent, but against get_statistics_receive, with inventoryID in
     * the slot that method fills with 0.
     */
    public void downloadStatisticsReceived(OnSyncStatisticsListener onSyncListener, long clientID, int inventoryID, String userToken) {
        urlsCompleted.clear();
        setSyncStatus(SYNC_STATUS_MAIN_ONGOING);
        String service = context.getResources().getString(R.string.get_statistics_receive) + "/" + accountManager.getUserToken();
        String url = null;
        try {
            url = Application.BASE_URL + "/" + service
                    + "/" + clientID
                    + "/" + inventoryID
                    + "/" + URLEncoder.encode(userToken.replace("/", "|"), StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (urlsCompleted.contains(url)) {
            onSyncListener.onSyncOk(null);
        } else {
            synchronizationInfo = new SynchronizationInfo();
            String finalUrl = url;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET
                    , url, null
                    , response -> {
                urlsCompleted.add(finalUrl);
                setSyncStatus(SYNC_STATUS_MAIN_OK);
                if (response == null || response.length() == 0) {
                    onSyncListener.onSyncOk(new ArrayList<>());
                } else {
                    try {
                        List<StatisticsItem> statisticsItems = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            final JSONObject object = (JSONObject) response.get(i);
                            StatisticsItem item = new StatisticsItem(object);
                            statisticsItems.add(item);
                        }
                        onSyncListener.onSyncOk(statisticsItems);
                    } catch (JSONException e) {
                        onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                        e.printStackTrace();
                    }
                }
            }
                    , error -> {
                onSyncListener.onSyncError(context.getResources().getString(R.string.sync_error));
                setSyncStatus(SYNC_STATUS_MAIN_ERROR);
            });
            getQueue().add(prepareRequest(jsonArrayRequest));
        }
    }

    //region Interfaces
    private interface PagedSaver {
        /**
         * Receives a half-open range [from, to) into the list being saved; the callers invoke it
         * only when to is greater than from.
         */
        void save(int from, int to);
    }

    /**
     * Completion callback for single-request steps. For download and downloadShipping, onSyncOk
     * arrives on the background save thread.
     */
    public interface OnSyncListener {
        void onSyncOk();

        void onSyncError(String errorMessage);
    }

    /**
     * Adds progress reporting. onSyncProgressMax opens a phase with its page total, and
     * onSyncProgress reports the current position, first while downloading and then while saving.
     */
    public interface OnSyncListenerWithProgress extends OnSyncListener {
        void onSyncProgress(int position);

        void onSyncProgressMax(int max, STEP step);
    }

    /**
     * Turns one page's JSON array into entities; a JSONException thrown here makes
     * getDownloadRequest cancel the queue.
     */
    private interface OnDownloadListener {
        void OnDownload(JSONArray response) throws JSONException;
    }

    /**
     * A network error is signalled by throwing SyncDownloadException, which carries the queue to
     * cancel.
     */
    private interface OnDownloadListenerWithErrors extends OnDownloadListener {
        void OnDownloadError() throws SyncDownloadException;
    }
    //endregion

    //region Tipos de datos
    public enum STEP {DOWNLOADING, SAVING}

    /**
     * Chooses how downloadInfo reads the page counts and which save routine checkDownloadStatus
     * runs.
     */
    public enum DownloadMode {MAIN, SHIPPING}
    //endregion
}
