/*
 * Sends locally pending data to the server as JSON POST requests through a Volley queue: changed
 * assets, inventories with their details, and single shippings. Assets and inventory details are
 * split into pages of SynchronizationInfo.UPLOAD_PAGE_SIZE items. Each page URL the server accepts
 * is recorded in the inherited urlsCompleted set, so a later run skips pages already sent. Paged
 * uploads end when a Handler poll, run every 100 ms, sees progressCompleted reach progressMax, and
 * a set requestCancel flag turns the run into an error. Inventories go one after another: header,
 * then details page by page, then a finalize call, after which the local rows are deleted and the
 * next inventory starts.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.SynchronizationInfo;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress counters, the completed-URL set, the cancel flag, the queue and the repositories come
 * from BaseSyncManager and are shared by every upload started on the same instance.
 */
public class UploadManager extends BaseSyncManager {

	/**
	 * Outcome of a single POST; OnSuccess gets back the posted URL so the caller can store it in
	 * urlsCompleted as the key of a finished page.
	 */
	private interface OnPostResultListener {
		void OnSuccess(String url);
		void OnError();
	}

	/**
	 * Callbacks for a whole upload run; onSyncProgressMax receives the number of requests (pages)
	 * before any onSyncProgress value is sent.
	 */
	public interface OnSyncListener {
		void onSyncOk(String message);
		void onSyncError(String message);
		void onSyncProgressMax(int max);
		void onSyncProgress(int index);
	}

	/**
	 * Number of assets taken for the current asset upload, kept for the final message because the
	 * asset list is local to saveAssets; reset to 0 after success.
	 */
	private int assetCount = 0;

	public UploadManager(Context context) {
		super(context);
	}

	/**
	 * The reply counts as success only when it has a Success field that is true; any other reply
	 * or a network error goes to OnError. The JSON content type header is set on every request.
	 */
	private JsonObjectRequest getPostRequest(String url, JSONObject data, final OnPostResultListener listener) {
		return new JsonObjectRequest(Request.Method.POST, url, data,
			response -> {
				try {
					if (response.has("Success") && response.getBoolean("Success")) {
						listener.OnSuccess(url);
					} else {
						listener.OnError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			},
			error -> {
				error.printStackTrace();
				listener.OnError();
			}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
	}

	/**
	 * Public entry for the asset upload; each callback of saveAssets is passed straight through to
	 * the caller's listener.
	 */
	public void uploadData(final OnSyncListener listener) {
		saveAssets(new OnSyncListener() {
			@Override
			public void onSyncOk(String message) {
				listener.onSyncOk(message);
			}

			@Override
			public void onSyncError(String message) {
				listener.onSyncError(message);
			}

			@Override
			public void onSyncProgressMax(int max) {
				listener.onSyncProgressMax(max);
			}

			@Override
			public void onSyncProgress(int index) {
				listener.onSyncProgress(index);
			}
		});
	}

	private void saveAssets(final OnSyncListener listener) {
		// The user token is part of the path; a page number is appended per request below, so each
		// page has its own URL key.
		String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.update_assets_service) + "/" + accountManager.getUserToken();
		List<Asset> assetList = unitOfWork.getAssetRepository().getAllPendingSynchronization();
		int size = assetList.size();
		assetCount = size;
		int syncQueueLength = SynchronizationInfo.UPLOAD_PAGE_SIZE;
		// Rounds up so a partial last page still gets a request: with a page size of 20, 45 assets
		// give ceil(2.25) = 3 pages covering items 0-19, 20-39 and 40-44. No pending assets give 0
		// pages, and the status poll then reports success at once.
		int numRequest = (int) Math.ceil((double) size / (double) syncQueueLength);
		progressMax = numRequest;
		progressCompleted = 0;
		listener.onSyncProgressMax(progressMax);
		// All asset pages are queued inside this loop, so none waits for the previous one, unlike
		// inventory details.
		RequestQueue requestQueue = getQueue();
		for(int i = 0; i < numRequest; i++) {
			int index = i;
			String requestUrl = url + "?page=" + index;
			// A page accepted in an earlier, failed run is counted as done without resending it;
			// page numbers are positions in the current pending list.
			if (urlsCompleted.contains(requestUrl)) {
				progressCompleted++;
				continue;
			}

			int init = index * syncQueueLength;
			// Clamps the last page to the list size so subList never runs past the end.
			int end = Math.min(init + syncQueueLength, size);
			List<Asset> subList = assetList.subList(init, end);
			requestQueue.add(prepareRequest(getPostRequest(requestUrl, getAssets(subList), new OnPostResultListener() {
				@Override
				public void OnSuccess(String url) {
					urlsCompleted.add(url);
					progressCompleted++;
				}

				@Override
				public void OnError() {
					// One failed page cancels the queue; pages already accepted stay in
					// urlsCompleted for the next attempt.
					cancelQueue(requestQueue);
				}
			})));
		}
		// Polling starts right after queuing; the run's result is reported from the poll, not from
		// the request callbacks.
		checkAssetUploadStatus(listener);
	}

	private void checkAssetUploadStatus(final OnSyncListener listener) {
		// new Handler() uses the Looper of the calling thread, so the poll runs on that thread
		// every 100 ms until the run ends.
		Handler handler = new Handler();
		handler.postDelayed(() -> {
            // Keeps polling while pages remain and no cancel is flagged; the next check is posted
            // before the progress is reported.
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkAssetUploadStatus(listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    // The flag is cleared before reporting so the next upload does not end as an
                    // error at once.
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    String message = String.format(context.getString(R.string.total_assets_uploaded), assetCount);
                    assetCount = 0;
                    // urlsCompleted is cleared only after a full asset success; since inventory
                    // and shipping uploads use the same set, their entries are dropped here too.
                    urlsCompleted.clear();
                    // Pending marks are removed only once every page has been accepted, so a
                    // failed run leaves the assets to be sent again.
                    unitOfWork.getAssetRepository().clearAssetsPendingSynchronization();
                    listener.onSyncOk(message);
                }
            }
        }, 100);
	}

	/**
	 * Each completed inventory is deleted locally with its details and the method calls itself for
	 * the next, until findNextToUpload returns null and the operations-completed message is
	 * reported.
	 */
	public void uploadInventory(final OnSyncListener listener) {
		final Inventory inventory = unitOfWork.getInventoryRepository().findNextToUpload();
		if (inventory == null ) {
			listener.onSyncOk(context.getString(R.string.operations_sync_completed));
			return;
		}
		saveInventory(inventory.getId(), new OnSyncListener() {
			@Override
			public void onSyncOk(String message) {
				// Local rows are deleted only after finalize succeeded, so an inventory that fails
				// at any step is found again on the next run.
				unitOfWork.getInventoryRepository().delete(inventory);
				unitOfWork.getInventoryDetailRepository().deleteByInventory(inventory.getId());
				uploadInventory(listener);
			}

			@Override
			public void onSyncError(String message) {
				listener.onSyncError(message);
			}

			@Override
			public void onSyncProgressMax(int max) {
				listener.onSyncProgressMax(max);
			}

			@Override
			public void onSyncProgress(int index) {
				listener.onSyncProgress(index);
			}
		});
	}

	private void saveInventory(final long inventoryId, final OnSyncListener listener) {
		// The inventory id goes into the page parameter, making this URL the key that marks this
		// inventory's header as already sent.
		String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.save_inventory_service) + "/" + accountManager.getUserToken() + "?page=" + inventoryId;
		// When the header was sent in an earlier run, only the details are uploaded.
		if (urlsCompleted.contains(url)) {
			sendInventoryDetails(inventoryId, listener);
		} else {
			JSONObject data = getInventory(inventoryId);
			getQueue().add(getPostRequest(url, data, new OnPostResultListener() {
				@Override
				public void OnSuccess(String url) {
					urlsCompleted.add(url);
					sendInventoryDetails(inventoryId, listener);
				}

				@Override
				public void OnError() {
					listener.onSyncError(context.getResources().getString(R.string.sync_audit_upload_error));
				}
			}));
		}
	}

	/**
	 * Details are split into pages like the assets; progress now counts detail pages of this
	 * inventory only.
	 */
	private void sendInventoryDetails(final long inventoryId, final OnSyncListener listener) {
		List<InventoryDetail> inventoryDetailList = unitOfWork.getInventoryDetailRepository().findForExportByInventoryId(inventoryId);
		int size = inventoryDetailList.size();
		int syncQueueLength = SynchronizationInfo.UPLOAD_PAGE_SIZE;
		int numRequest = (int) Math.ceil((double) size / (double) syncQueueLength);
		progressMax = numRequest;
		progressCompleted = 0;
		listener.onSyncProgressMax(progressMax);
		// With no details numRequest is 0, sendNextDetail returns at once and the poll goes
		// straight to finalizeInventory.
		sendNextDetail(inventoryId, inventoryDetailList, size, getQueue(), numRequest, 0);
		checkInventoryUploadStatus(inventoryId, listener);
	}

	/**
	 * Sends detail pages strictly in order: page index+1 is queued only from the success callback
	 * of page index, and the chain stops when index reaches numRequest.
	 */
	private void sendNextDetail(final long inventoryId, final List<InventoryDetail> inventoryDetailList, final int size, final RequestQueue requestQueue, int numRequest, int index) {
		if (index == numRequest) {
			return;
		}
		int syncQueueLength = SynchronizationInfo.UPLOAD_PAGE_SIZE;
		String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.save_inventory_details_service) + "/" + accountManager.getUserToken();
		// The key holds both the inventory id and the page, so pages of different inventories
		// never collide in urlsCompleted.
		String requestUrl = url + "?audit=" + inventoryId + "&page=" + index;
		if (urlsCompleted.contains(requestUrl)) {
			progressCompleted++;
			// Page already uploaded earlier: continue with the next one
			sendNextDetail(inventoryId, inventoryDetailList, size, requestQueue, numRequest, index + 1);
			return;
		}
		int init = index * syncQueueLength;
		int end = Math.min(init + syncQueueLength, size);
		List<InventoryDetail> subList = inventoryDetailList.subList(init, end);
		final int nextIndex = index + 1;
		requestQueue.add(prepareRequest(getPostRequest(requestUrl, getInventoryDetails(inventoryId, subList), new OnPostResultListener() {
			@Override
			public void OnSuccess(String url) {
				urlsCompleted.add(url);
				progressCompleted++;
				sendNextDetail(inventoryId, inventoryDetailList, size, requestQueue, numRequest, nextIndex);
			}

			@Override
			public void OnError() {
				// No next page is queued after a failure, so the chain ends here as well as the
				// queue being cancelled.
				cancelQueue(requestQueue);
			}
		})));
	}

	/**
	 * Same polling rule as the asset upload, but success moves on to finalizeInventory instead of
	 * reporting directly, and urlsCompleted is not cleared.
	 */
	private void checkInventoryUploadStatus(final long inventoryId, final OnSyncListener listener) {
		Handler handler = new Handler();
		handler.postDelayed(() -> {
            if (progressMax > 0 && progressMax > progressCompleted && !requestCancel) {
                checkInventoryUploadStatus(inventoryId, listener);
                listener.onSyncProgress(getProgress());
            } else {
                if (requestCancel) {
                    requestCancel = false;
                    listener.onSyncError(context.getResources().getString(R.string.sync_error));
                } else {
                    listener.onSyncProgress(progressMax);
                    finalizeInventory(inventoryId, listener);
                }
            }
        }, 100);
	}

	private void finalizeInventory(final long inventoryId, final OnSyncListener listener) {
		String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.finalize_inventory_service) + "/" + accountManager.getUserToken();
		// The finalize call sends the same header JSON as saveInventory.
		JSONObject data = getInventory(inventoryId);
		getQueue().add(getPostRequest(url, data, new OnPostResultListener() {
			@Override
			public void OnSuccess(String url) {
				// Success carries no message; the wrapper in uploadInventory ignores it and
				// continues with the next inventory.
				listener.onSyncOk(null);
			}

			@Override
			public void OnError() {
				listener.onSyncError(context.getResources().getString(R.string.sync_audit_upload_error));
			}
		}));
	}
	/**
	 * The date is written as 14 digits, year to second, in Locale.US so the digits do not depend
	 * on the device locale. A JSONException is only printed and the partly filled object is
	 * returned.
	 */
	private JSONObject getInventory(long id) {
		JSONObject jsonObject = new JSONObject();
		try {
			Inventory inventory = unitOfWork.getInventoryRepository().findById(id);
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			jsonObject.put("Id", inventory.getId());
			jsonObject.put("Name", inventory.getName());
			jsonObject.put("InventoryUserId", inventory.getInventoryUserId());
			jsonObject.put("InventoryDate", formatDate.format(inventory.getInventoryDate()));
			jsonObject.put("Planned", inventory.isPlanned());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Each detail takes its EPC from the asset record, and assets created during the inventory are
	 * reported with VALUE_NEW instead of their stored state. The inventory's date and flags are
	 * repeated in every page.
	 */
	private JSONObject getInventoryDetails(long inventoryId, List<InventoryDetail> list) {
		JSONObject jsonObject = new JSONObject();
		try {
			Inventory inventory = unitOfWork.getInventoryRepository().findById(inventoryId);
			JSONArray details = new JSONArray();
			for (InventoryDetail inventoryDetail : list) {
				JSONObject det = new JSONObject();
				det.put("AssetId", inventoryDetail.getAssetId());
				det.put("Epc", unitOfWork.getAssetRepository().findById(inventoryDetail.getAssetId()).getEpc1());
				if (unitOfWork.getAssetRepository().findById(inventoryDetail.getAssetId()).isCreatedInInventory()) {
					det.put("ResultId", InventoryDetailState.VALUE_NEW);
				} else {
					det.put("ResultId", inventoryDetail.getInventoryDetailStateId());
				}
				det.put("Remarks", inventoryDetail.getRemarks());
				det.put("LocationId", inventoryDetail.getLocationId());
				details.put(det);
			}
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			jsonObject.put("InventoryId", inventoryId);
			jsonObject.put("InventoryDate", formatDate.format(inventory.getInventoryDate()));
			jsonObject.put("Planned", inventory.isPlanned());
			jsonObject.put("StockControl", inventory.isStockControl());
			jsonObject.put("Details", details);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Serializes a page of assets as an Assets array, one object per asset in list order, carrying
	 * its ids and text fields.
	 */
	private JSONObject getAssets(List<Asset> list) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray assets = new JSONArray();
			for (Asset asset : list) {
				JSONObject a = new JSONObject();
				a.put("Id", asset.getId());
				a.put("Code", asset.getCode());
				a.put("Description", asset.getDescription());
				a.put("Epc1", asset.getEpc1());
				a.put("Epc2", asset.getEpc2());
				a.put("Remarks", asset.getRemarks());
				a.put("AssetStateId", asset.getAssetStateId());
				a.put("AssetTypeId", asset.getAssetTypeId());
				a.put("ResponsibleId", asset.getResponsibleId());
				a.put("LocationId", asset.getLocationId());
				a.put("CategoryId", asset.getCategoryId());
				a.put("BrandId", asset.getBrandId());
				a.put("ConditionId", asset.getConditionId());
				a.put("CostCenterId", asset.getCostCenterId());
				assets.put(a);
			}
			jsonObject.put("Assets", assets);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Sends one shipping as a single request without paging; a shipping that no longer exists
	 * locally is reported as success so the caller can carry on.
	 */
	void saveShipping(long shippingId, final OnSyncListener listener) {
		String url = Application.BASE_URL + "/" + context.getResources().getString(R.string.save_shipping_service) + "/" + accountManager.getUserToken();
		// This URL carries no shipping id, so the shipping id is kept with it in urlsCompleted: a
		// shipping already sent reports success without sending anything, another one is sent.
		if (urlsCompleted.contains(url + "#" + shippingId)) {
			listener.onSyncOk(null);
		} else {
			Shipping shipping = unitOfWork.getShippingRepository().findById(shippingId);
			if (shipping == null) {
				listener.onSyncOk(null);
				return;
			}
			JSONObject data = getShippingJSON(shippingId, shipping);
			getQueue().add(prepareRequest(getPostRequest(url, data, new OnPostResultListener() {
				@Override
				public void OnSuccess(String url) {
					urlsCompleted.add(url + "#" + shippingId);
					listener.onSyncOk(null);
				}

				@Override
				public void OnError() {
					listener.onSyncError(context.getResources().getString(R.string.sync_shipping_upload_error));
				}
			})));
		}
	}

	/**
	 * Only details returned by getReadByShipping are included, each as an object holding just the
	 * AssetId; the created date uses the same 14-digit format as inventories.
	 */
	private JSONObject getShippingJSON(long shippingId, Shipping shipping) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArrayDetails = new JSONArray();
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		List<ShippingDetail> shippingDetailList = unitOfWork.getShippingDetailRepository().getReadByShipping(shippingId);
		try {
			jsonObject.put("Id", shipping.getId());
			jsonObject.put("Name", shipping.getName());
			jsonObject.put("OriginLocationId", shipping.getOriginLocationId());
			jsonObject.put("DestinationLocationId", shipping.getDestinationLocationId());
			jsonObject.put("Date", formatDate.format(shipping.getCreatedDate()));

			for (ShippingDetail shippingDetail : shippingDetailList) {
				JSONObject jo = new JSONObject();
				jo.put("AssetId", shippingDetail.getAssetId());
				jsonArrayDetails.put(jo);
			}
			jsonObject.put("Details", jsonArrayDetails);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
