/*
 * Imports a comma-separated asset file into the local database, replacing all stored inventory,
 * asset, location and type data, and exports one inventory's results as a CSV, a copied signature
 * file and an encrypted hash file. importFile runs its steps on a worker thread in a fixed order:
 * parse, duplicate-EPC check, then a transaction that wipes the tables and inserts and validates
 * locations, then state seeding, inventory creation or re-save, and paged saving of assets and
 * metas. The steps share the standAloneImports list, the summaries dictionary and syncListener,
 * and they report progress and errors through that listener. exportFile runs on the caller's
 * thread and writes the CSV before the signature and hash, because the hash reads both files.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.devices.GeneralConfiguration;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.helpers.DatabaseHelper;
import com.fendatro.android.assetcontrol.helpers.SecurityHelper;
import com.fendatro.android.assetcontrol.listitems.StandAloneError;
import com.fendatro.android.assetcontrol.listitems.StandAloneExport;
import com.fendatro.android.assetcontrol.listitems.StandAloneImport;
import com.fendatro.android.assetcontrol.repositories.AssetMetaRepository;
import com.fendatro.android.assetcontrol.repositories.AssetRepository;
import com.fendatro.android.assetcontrol.repositories.AssetTypeRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryDetailRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryDetailStateRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryRepository;
import com.fendatro.android.assetcontrol.repositories.InventoryStateRepository;
import com.fendatro.android.assetcontrol.repositories.LocationRepository;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every repository comes from one UnitOfWork created in the constructor. All files are kept under
 * the external storage root.
 */
public class StandAloneManager {

    /**
     * Gives the layout <external storage>/ASSETCONTROL/IN for files to import and <external
     * storage>/ASSETCONTROL/OUT for exported results.
     */
    private static final String ASSET_TRACKING_DIRECTORY = "ASSETCONTROL";
    private static final String ASSET_TRACKING_IN_DIRECTORY = "IN";
    private static final String ASSET_TRACKING_OUT_DIRECTORY = "OUT";
    /**
     * Separates the columns both when parsing imports and when writing exports. Values are not
     * quoted, so a comma inside a name or description would shift the columns that follow it.
     */
    private static final String SPLIT_CHARACTER = ",";
    /**
     * Separates key from value in the additional fields past the sixth column. It is rejected
     * inside the first six columns, so those can never be mistaken for additional fields.
     */
    private static final String ASSET_META_SPLIT_CHAR = ":";
    /**
     * Steps report progress once every 100 items, so a step with fewer than 100 items sends only
     * its maximum and no intermediate progress.
     */
    private static final int PROGRESS_SIZE = 100;
    /**
     * Assets and metas are saved in batches of this size, and the save steps count progress in
     * pages rather than rows.
     */
    private static final int PAGE_SIZE = 1000;
    /**
     * Holds one entry per parsed line, including rejected lines that carry an error. It is
     * replaced at the start of each import.
     */
    private List<StandAloneImport> standAloneImports = new ArrayList<>();
    /**
     * Rebuilt by importShowErrors, it holds at most one summary per error kind.
     */
    private Dictionary<StandAloneError.Error, StandAloneError.Summary> summaries =
            new Hashtable<>();
    private LocationRepository locationRepository;
    private AssetRepository assetRepository;
    private AssetTypeRepository assetTypeRepository;
    private AssetMetaRepository assetMetaRepository;
    private InventoryStateRepository inventoryStateRepository;
    private InventoryDetailStateRepository inventoryDetailStateRepository;
    private InventoryRepository inventoryRepository;
    private InventoryDetailRepository inventoryDetailRepository;
    /**
     * Assigned inside the import worker thread before any step runs, because every private import
     * step reports through it.
     */
    private SyncListener syncListener;
    private Context context;
    /**
     * Receives a half-open index range [from, to) into the list being saved.
     */
    private interface PagedSaver {
        void save(int from, int to);
    }

    public StandAloneManager(Context context) {
        UnitOfWork unitOfWork = new UnitOfWork(context);

        locationRepository = unitOfWork.getLocationRepository();
        assetRepository = unitOfWork.getAssetRepository();
        assetTypeRepository = unitOfWork.getAssetTypeRepository();
        assetMetaRepository = unitOfWork.getAssetMetaRepository();
        inventoryStateRepository = unitOfWork.getInventoryStateRepository();
        inventoryDetailStateRepository = unitOfWork.getInventoryDetailStateRepository();
        inventoryRepository = unitOfWork.getInventoryRepository();
        inventoryDetailRepository = unitOfWork.getInventoryDetailRepository();
        this.context = context;
    }

    /**
     * The IN and OUT subdirectories are created only on the branch where ASSETCONTROL itself did
     * not yet exist.
     */
    public void checkAndCreateIfNotExists() {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File directory = new File(sdCardRoot, ASSET_TRACKING_DIRECTORY);

        if (!directory.isDirectory()) {
            directory.mkdir();

            File directoryIn = new File(sdCardRoot, ASSET_TRACKING_DIRECTORY + File.separator +
                    ASSET_TRACKING_IN_DIRECTORY);
            File directoryOut = new File(sdCardRoot, ASSET_TRACKING_DIRECTORY + File.separator +
                    ASSET_TRACKING_OUT_DIRECTORY);

            if (!directoryIn.isDirectory()) {
                directoryIn.mkdir();
            }
            if (!directoryOut.isDirectory()) {
                directoryOut.mkdir();
            }
        }
    }

    public String getInputTrackingDirectoryPath() {
        return Environment.getExternalStorageDirectory() + File.separator + ASSET_TRACKING_DIRECTORY +
                File.separator + ASSET_TRACKING_IN_DIRECTORY;
    }

    /**
     * listFiles returns null when the directory is missing or cannot be read, and that case counts
     * as no input. Subdirectories are ignored, so a single regular file is enough to return true.
     */
    public boolean inputFilesExist() {
        String path = getInputTrackingDirectoryPath();
        File directory = new File(path);
        File[] files = directory.listFiles();

        if (files == null) {
            return false;
        }

        for (File file : files) {
            if (file.isFile()) {
                return true;
            }
        }

        return false;
    }

    public String getInputFileFullPath(String fileName) {
        return getInputTrackingDirectoryPath() + File.separator + fileName;
    }

    public Inventory importFindInventory(String name) {
        return inventoryRepository.findByName(name);
    }

    /**
     * Returns as soon as the worker thread starts. Every result then arrives through syncListener
     * on that worker thread, not on the caller's thread.
     */
    public void importFile(SyncListener syncListener, Uri uri, boolean isInventoryUpdate,
                           Inventory pendingInventory, String inventoryName) {
        try {
            // The surrounding try only covers creating and starting the thread. An exception
            // thrown inside the lambda is not caught there, and it ends the thread without calling
            // either listener method.
            Thread thread = new Thread(() -> {
                // Cleared so that rows and errors from an earlier run on this instance do not
                // appear in this run's checks or summaries.
                standAloneImports = new ArrayList<>();
                this.syncListener = syncListener;

                if (!this.importParseFile(uri)) {
                    this.syncListener.onSyncError(this.importShowErrors());
                    return;
                }

                if (!this.importDuplicatedTags()) {
                    this.syncListener.onSyncError(this.importShowErrors());
                    return;
                }

                // Every stored inventory, detail, asset, meta, location and type is deleted only
                // once the file has passed the parse and duplicate checks, in one transaction with
                // the location check: a file rejected there leaves the stored data as it was.
                // The location check runs after the duplicate check because it inserts location
                // rows. A file with parse or duplicate errors never touches the tables.
                SQLiteDatabase db = OpenHelperManager.getHelper(context, DatabaseHelper.class)
                        .getWritableDatabase();
                // Stays false if the block throws. endTransaction then rolls back the wipe as well
                // as any inserted locations.
                boolean locationsValid = false;
                db.beginTransaction();
                try {
                    this.deletePreviousInventoryInfo();
                    locationsValid = this.importCheckLocationLevels();
                    if (locationsValid) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    db.endTransaction();
                }

                if (!locationsValid) {
                    this.syncListener.onSyncError(this.importShowErrors());
                    return;
                }

                // The state tables were emptied by the wipe, so they must be seeded again before
                // the inventory is saved with state id 1.
                this.importInitializeData();

                // The inventory must be saved before importAssets runs, because saveAssets
                // attaches pending details to whatever getLastInventory returns. All inventories
                // were deleted earlier in this run, so that is the one just created or re-saved
                // here.
                if (isInventoryUpdate) {
                    this.importUpdateInventory(pendingInventory);
                } else {
                    this.importCreateInventory(inventoryName);
                }

                // Each row's asset takes the location id stored on it by
                // importCheckLocationLevels, so this step must come after the location check.
                this.importAssets();
                this.syncListener.onSyncFinished();
            });

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes dependent rows before the rows they refer to: detail states, details, inventories,
     * inventory states, metas, assets, locations, then types.
     */
    private void deletePreviousInventoryInfo() {
        inventoryDetailStateRepository.deleteAll();
        inventoryDetailRepository.deleteAll();
        inventoryRepository.deleteAll();
        inventoryStateRepository.deleteAll();
        assetMetaRepository.deleteAll();
        assetRepository.deleteAll();
        locationRepository.deleteAll();
        assetTypeRepository.deleteAll();
    }

    /**
     * Runs three passes over the rows. The first inserts each row's location levels and records
     * the returned location id on the row. Children counts are then recomputed in one pass. The
     * last pass flags every row whose location has children and is not at level 3, and returns
     * false when any row was flagged.
     */
    private boolean importCheckLocationLevels() {
        Log.d("OptimizeImport", "Agregando ubicaciones");

        // Locations with an id above this baseline are treated as inserted by this run. When the
        // table was just wiped, there is no last location and the baseline stays 0.
        Location lastLocation = locationRepository.getLastLocation();
        long lastLocationId = 0;

        if (lastLocation != null) {
            lastLocationId = lastLocation.getId();
        }

        boolean result = true;
        int index = 0;
        syncListener.onSyncProgressMax(this.standAloneImports.size(),
                R.string.standalone_import_step_localization_insert);

        for (StandAloneImport standAloneImport : standAloneImports) {
            ++index;

            if (index % PROGRESS_SIZE == 0) {
                syncListener.onSyncProgress(index);
            }

            Location location = locationRepository.insertAndGetLocations(
                    standAloneImport.getLocationOne(), standAloneImport.getLocationTwo(),
                    standAloneImport.getLocationThree());

            // The stored id is read again by the validation pass below and by importAssets, which
            // sets it as the asset's location.
            standAloneImport.setCreatedLocationId(location.getId());
        }

        Log.d("OptimizeImport", "Validando ubicaciones");

        // Must run after all rows are inserted and before the validation pass, which reads
        // getChildrenCount.
        locationRepository.updateChildrenCount();

        index = 0;
        syncListener.onSyncProgressMax(this.standAloneImports.size(),
                R.string.standalone_import_step_localization_validation);

        int errorCount = 0;

        for (StandAloneImport standAloneImport : standAloneImports) {
            ++index;

            if (index % PROGRESS_SIZE == 0) {
                syncListener.onSyncProgress(index);
            }

            Location location = locationRepository.findById(
                    standAloneImport.getCreatedLocationId(), true);

            if (location.getChildrenCount() > 0 && location.getLevel() != 3) {
                standAloneImport.addError(new StandAloneError(
                        StandAloneError.Error.LocationChildrenCount));
                errorCount++;
            }
        }

        // On any error, every location above the baseline is deleted and the children counts are
        // recomputed before the method returns false.
        if (errorCount > 0) {
            Log.d("OptimizeImport", "Hay errores con las ubicaciones");
            result = false;
            List<Location> locationList = locationRepository
                    .findLocationsGreaterThan(lastLocationId);
            index = 0;
            syncListener.onSyncProgressMax(locationList.size(),
                    R.string.standalone_import_step_localization_rollback);

            for (Location location : locationList) {
                ++index;

                if (index % PROGRESS_SIZE == 0) {
                    syncListener.onSyncProgress(index);
                }

                locationRepository.delete(location);
            }

            locationRepository.updateChildrenCount();
        }

        Log.d("OptimizeImport", "Fin de agregación de ubicaciones");

        return result;
    }

    /**
     * Rows with an empty EPC are exempt from the check. The first row with a given EPC stays
     * unflagged and each later repeat is flagged. For example, EPCs A, B, A, A flag the third and
     * fourth rows, giving two errors. Only rows that passed parsing get here, because a parse
     * failure ends the import first. The EPCs compared are the trimmed, case-sensitive strings.
     */
    private boolean importDuplicatedTags() {
        Log.d("OptimizeImport", "Buscando tags duplicados");

        int size = standAloneImports.size();
        Set<String> epcSet = new HashSet<>();
        int index = 0;
        int epcDuplicatedCount = 0;
        boolean result = true;
        syncListener.onSyncProgressMax(size, R.string.standalone_import_step_duplicate_tags);

        for (StandAloneImport standAloneImport : standAloneImports) {
            ++index;

            if (index % PROGRESS_SIZE == 0) {
                syncListener.onSyncProgress(index);
            }

            if (!standAloneImport.getEPC().isEmpty()) {
                if (!epcSet.add(standAloneImport.getEPC())) {
                    epcDuplicatedCount++;
                    standAloneImport.addError(new StandAloneError(
                            StandAloneError.Error.EPCDuplicated));

                    result = false;
                }
            }
        }

        Log.d("OptimizeImport", "Fin de la búsqueda de tags duplicados");

        return result;
    }

    /**
     * Checks each line in this order: it contains a comma, it has at least six fields, none of the
     * first six fields contains a colon, field 1 is not empty, and fields 4 and 5 are not both
     * empty. A line failing a check is still added, with its error, so that summaries can quote
     * its number and raw text. Parsing continues after a bad line, so all errors in the file are
     * collected in one pass.
     */
    private boolean importParseFile(Uri fileUri) {
        Log.d("OptimizeImport", "Iniciando parseo del archivo");

        boolean result = true;
        FileInputStream fis = null;
        BufferedReader reader = null;
        int rowsCount = 0;
        int rowIndex = 0;
        int allowedFields = 6;

        try {
            if (fileUri.getPath() == null) {
                return false;
            }

            try (LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(
                    fileUri.getPath()))) {
                // getLineNumber counts line terminators. A last line without a terminator is not
                // counted, so the progress maximum can be one less than the number of lines read.
                lineNumberReader.skip(Long.MAX_VALUE);
                rowsCount = lineNumberReader.getLineNumber();
            }
            syncListener.onSyncProgressMax(rowsCount, R.string.standalone_import_step_parse);

            fis = new FileInputStream(fileUri.getPath());
            reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));

            String line;

            while ((line = reader.readLine()) != null) {
                ++rowIndex;

                if (rowIndex % PROGRESS_SIZE == 0) {
                    syncListener.onSyncProgress(rowIndex);
                }

                if (!line.contains(SPLIT_CHARACTER)) {
                    result = false;
                    standAloneImports.add(new StandAloneImport(rowIndex,
                            new StandAloneError(StandAloneError.Error.SplitCharacter), line));
                } else {
                    // The limit of -1 keeps trailing empty fields. For example, "a,b,c,d,e,"
                    // yields six values with an empty last one instead of five values, so it
                    // passes the field-count check.
                    String[] values = line.split(SPLIT_CHARACTER, -1);

                    // For example, "A,B,C" yields three values and is rejected with
                    // MinimumFieldsRequired.
                    if (values.length < allowedFields) {
                        result = false;
                        standAloneImports.add(new StandAloneImport(rowIndex,
                                new StandAloneError(StandAloneError.Error.MinimumFieldsRequired),
                                line));
                    } else {
                        boolean hasSplitCharConcat = false;

                        // Only the fixed columns are checked, because later columns are expected
                        // to contain the colon.
                        for (int i = 0; i < allowedFields; i++) {
                            if (values[i].contains(StandAloneManager.ASSET_META_SPLIT_CHAR)) {
                                hasSplitCharConcat = true;
                                break;
                            }
                        }

                        if (hasSplitCharConcat) {
                            result = false;
                            standAloneImports.add(new StandAloneImport(rowIndex,
                                    new StandAloneError(StandAloneError.Error.InvalidCharacterInFormerFields),
                                    line));
                        } else {
                            if (values[1].isEmpty()) {
                                result = false;
                                standAloneImports.add(new StandAloneImport(rowIndex,
                                        new StandAloneError(StandAloneError.Error.Location1FieldRequired),
                                        line));
                            } else if (values[4].isEmpty() && values[5].isEmpty()) {
                                result = false;
                                standAloneImports.add(new StandAloneImport(rowIndex,
                                        new StandAloneError(StandAloneError.Error.FieldsRequired),
                                        line));
                            } else {
                                // The six fixed fields are trimmed, and the untrimmed line is kept
                                // for error reporting.
                                StandAloneImport standAloneImport = new StandAloneImport(rowIndex,
                                        new StandAloneError(StandAloneError.Error.None),
                                        values[0].trim(), values[1].trim(), values[2].trim(),
                                        values[3].trim(), values[4].trim(), values[5].trim(), line);

                                // Fields past the fixed columns are "key:value" pairs
                                for (int index = allowedFields; index < values.length; index++) {
                                    // The default split drops trailing empty strings. "color:red"
                                    // gives two parts and is kept. "color:" gives one part and
                                    // "a:b:c" gives three, and both are silently ignored. ":red"
                                    // gives an empty key and is kept. Keys and values are not
                                    // trimmed.
                                    String[] keyValue = values[index].split(StandAloneManager.ASSET_META_SPLIT_CHAR);

                                    if (keyValue.length == 2) {
                                        standAloneImport.setAdditionalField(keyValue[0], keyValue[1]);
                                    }
                                }

                                standAloneImports.add(standAloneImport);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A file that cannot be opened or read to its end is not imported.
            result = false;
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the stream it wraps. The stream is closed directly
            // only when the reader was never created.
            try {
                if (reader != null) {
                    reader.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d("OptimizeImport", "Finalizando parseo del archivo");

        return result;
    }

    /**
     * Keeps at most three sample lines per error kind, and qty counts those samples rather than
     * all occurrences. For example, five duplicated-EPC rows give one summary with qty 3 and the
     * first three of those lines, each formatted as the error_line text, the line id, " | " and
     * the raw line.
     */
    private void importAddSummaryError(StandAloneImport standAloneImport,
                                       StandAloneError.Error error) {

        try {
            StandAloneError.Summary summary = summaries.get(error);

            if (summary == null) {
                summary = new StandAloneError.Summary();
                summary.setError(error);

                summary.addLine(Application.getContext().getString(R.string.error_line) +
                        standAloneImport.getLineId() + " | " + standAloneImport.getRawLine());

                summary.setQty(1);
                summaries.put(error, summary);
            } else if (summary.getQty() < 3) {
                summary.addLine(Application.getContext().getString(R.string.error_line) +
                        standAloneImport.getLineId() + " | " + standAloneImport.getRawLine());
                summary.setQty(summary.getQty() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row starts with an Error.None entry from the parser, so those are skipped and only
     * real errors are summarised. The returned order follows Hashtable enumeration, not file
     * order.
     */
    private List<StandAloneError.Summary> importShowErrors() {
        summaries = new Hashtable<>();

        for (StandAloneImport standAloneImport : standAloneImports) {
            for (StandAloneError standAloneError : standAloneImport.getErrors()) {
                StandAloneError.Error error = standAloneError.getError();

                if (error == StandAloneError.Error.None) {
                    continue;
                }

                importAddSummaryError(standAloneImport, error);
            }
        }

        return Collections.list(summaries.elements());
    }

    /**
     * For example, a total of 2500 gives pageCount 3 and the ranges [0,1000), [1000,2000) and
     * [2000,2500). Progress then reports 1, 2 and 3, matching the maximum set by the caller. With
     * a total of 0 the page count is 0 and nothing is saved.
     */
    private void savePaged(int pageCount, int total, PagedSaver saver) {
        int currentPage = 0;

        for (int page = 0; page < pageCount; page++) {
            int fromIndex = page * PAGE_SIZE;
            int toIndex = Math.min(fromIndex + PAGE_SIZE, total);
            saver.save(fromIndex, toIndex);
            currentPage++;
            syncListener.onSyncProgress(currentPage);
        }
    }

    private void saveAssets(List<Asset> assetList) {
        Log.d("OptimizeImport", "Guardando activos");

        int pageCount = (int) Math.ceil((double) assetList.size() / PAGE_SIZE);
        int assetListSize = assetList.size();
        syncListener.onSyncProgressMax(pageCount, R.string.standalone_import_step_save_assets);

        Inventory inv = inventoryRepository.getLastInventory();
        // Read once, so every page attaches its pending details to the same inventory id.
        long inventoryId = inv.getId();

        savePaged(pageCount, assetListSize, (from, to) -> {
            // A view of assetList, not a copy. It stays valid because the list is not changed
            // while the pages are saved.
            List<Asset> page = assetList.subList(from, to);
            assetRepository.saveAll(page);
            inventoryDetailRepository.createPendingInventoryDetail(inventoryId, page);
        });

        Log.d("OptimizeImport", "Fin de guardando activos");
    }

    private void saveAssetMetas(List<AssetMeta> assetMetaList) {
        Log.d("OptimizeImport", "Guardando campos adicionales");

        int pageCount = (int) Math.ceil((double) assetMetaList.size() / PAGE_SIZE);
        int assetMetaListSize = assetMetaList.size();
        syncListener.onSyncProgressMax(pageCount, R.string.standalone_import_step_save_asset_metass);

        savePaged(pageCount, assetMetaListSize, (from, to) ->
                assetMetaRepository.saveAll(assetMetaList.subList(from, to)));

        Log.d("OptimizeImport", "Fin de guardando campos adicionales");
    }

    /**
     * Builds a name-to-id cache of asset types and an EPC-to-asset cache from the stored rows,
     * keeping the first entry for each key. Asset and meta ids are handed out locally from the
     * next free ids, so metas can refer to their asset's id before anything is saved. All assets
     * and metas are then saved in pages at the end.
     */
    private void importAssets() {

        Log.d("OptimizeImport", "Importando activos");
        HashMap<String, Long> typeCache = new HashMap<>();

        List<AssetType> existingTypes = assetTypeRepository.getAll();

        for (AssetType assetType : existingTypes) {
            String name = assetType.getName();

            if (!typeCache.containsKey(name)) {
                typeCache.put(name, assetType.getId());
            }
        }

        HashMap<String, Asset> assetCache = new HashMap<>();
        List<Asset> existingAssets = assetRepository.getAll();

        for (Asset asset : existingAssets) {
            String epc = asset.getEpc1();

            if (!assetCache.containsKey(epc)) {
                assetCache.put(epc, asset);
            }
        }

        int index = 0;
        syncListener.onSyncProgressMax(this.standAloneImports.size(), R.string.standalone_import_step_assets);
        long nextAssetId = assetRepository.getNextAssetId();
        long nextAssetMetaId = assetMetaRepository.getNextAssetMetaId();
        List<Asset> assetList = new ArrayList<>();
        List<AssetMeta> assetMetaList = new ArrayList<>();

        for (StandAloneImport standAloneImport : standAloneImports) {

            ++index;

            if (index % PROGRESS_SIZE == 0) {
                syncListener.onSyncProgress(index);
            }

            // Zero means the row names no type, and the asset's type id is then left unset.
            long assetTypeId = 0;
            String assetType = standAloneImport.getAssetType();

            if (!assetType.isEmpty()) {
                if (typeCache.containsKey(assetType)) {
                    Long id = typeCache.get(assetType);

                    if (id != null) {
                        assetTypeId = id;
                    }
                } else {
                    // A type missing from the cache is looked up in the database or created and
                    // saved at once rather than batched. Its id is then cached, so later rows with
                    // the same name reuse it without another query.
                    AssetType existingType = assetTypeRepository.findByName(assetType);

                    if (existingType == null) {
                        AssetType newType = new AssetType();
                        newType.setId(assetTypeRepository.getNextAssetTypeId());
                        newType.setName(assetType);

                        assetTypeRepository.save(newType);
                        assetTypeId = newType.getId();
                        typeCache.put(assetType, assetTypeId);
                    } else {
                        assetTypeId = existingType.getId();
                        typeCache.put(assetType, assetTypeId);
                    }
                }
            }

            Asset asset = null;

            // A row without an EPC always produces a new asset, so three such rows with the same
            // description give three separate assets.
            if (standAloneImport.getEPC().isEmpty()) {
                asset = new Asset();
                asset.setId(nextAssetId++);

                if (assetTypeId != 0) {
                    asset.setAssetTypeId(assetTypeId);
                }

                asset.setDescription(standAloneImport.getAssetDescription());
                asset.setLocationId(standAloneImport.getCreatedLocationId());
                assetList.add(asset);

                Map<String, String> additionalFields = standAloneImport.getAdditionalFields();

                for (String key : additionalFields.keySet()) {
                    String value = additionalFields.get(key);
                    AssetMeta assetMeta = new AssetMeta(
                            nextAssetMetaId++, asset.getId(), key, value);
                    assetMetaList.add(assetMeta);
                }
            } else {
                // A stored asset with this EPC is updated in place and its stored metas are
                // deleted, so the row's additional fields replace them instead of adding to them.
                if (assetCache.containsKey(standAloneImport.getEPC())) {
                    asset = assetCache.get(standAloneImport.getEPC());

                    if (asset != null) {
                        if (assetTypeId != 0) {
                            asset.setAssetTypeId(assetTypeId);
                        }

                        asset.setDescription(standAloneImport.getAssetDescription());
                        asset.setLocationId(standAloneImport.getCreatedLocationId());
                        assetList.add(asset);

                        assetMetaRepository.deleteByAssetId(asset.getId());
                    }
                } else {
                    // New assets are not added to assetCache. This step relies on the earlier
                    // duplicate check so that one EPC cannot produce two assets in the same run.
                    asset = new Asset();
                    asset.setId(nextAssetId++);

                    if (assetTypeId != 0) {
                        asset.setAssetTypeId(assetTypeId);
                    }

                    asset.setDescription(standAloneImport.getAssetDescription());
                    asset.setLocationId(standAloneImport.getCreatedLocationId());
                    asset.setEpc1(standAloneImport.getEPC());

                    assetList.add(asset);
                }

                if (asset != null) {
                    Map<String, String> additionalFields = standAloneImport.getAdditionalFields();

                    for (String key : additionalFields.keySet()) {
                        String value = additionalFields.get(key);
                        AssetMeta assetMeta = new AssetMeta(nextAssetMetaId++, asset.getId(), key, value);
                        assetMetaList.add(assetMeta);
                    }
                }
            }
        }

        // Assets are saved before metas, because metas refer to asset ids. saveAssets also creates
        // the pending inventory details.
        saveAssets(assetList);
        saveAssetMetas(assetMetaList);

        Log.d("OptimizeImport", "Fin de importación de activos");
    }

    /**
     * Re-seeds the inventory-state and detail-state tables emptied by deletePreviousInventoryInfo.
     */
    private void importInitializeData() {
        Log.d("OptimizeImport", "Inicializar data");
        inventoryStateRepository.initializeData();
        inventoryDetailStateRepository.initializeData();
        Log.d("OptimizeImport", "Fin de inicializar data");
    }

    /**
     * The new inventory takes the next free id, state id 1 and location 0, and is marked as
     * planned.
     */
    private void importCreateInventory(String name) {
        Log.d("OptimizeImport", "Creando inventario");
        Inventory inventory = new Inventory();
        inventory.setId(inventoryRepository.getNextInventoryId());
        inventory.setName(name);
        inventory.setInventoryStateId(1L);
        inventory.setLocationId(0L);
        inventory.setPlanned(true);
        inventoryRepository.save(inventory);
        Log.d("OptimizeImport", "Fin de creando inventario");
    }

    /**
     * Removes the inventory's details, then resets its state id to 1 and its location to 0. Its
     * name and other fields are kept from the object passed in.
     */
    private void importUpdateInventory(Inventory inventory) {
        inventoryDetailRepository.deleteByInventory(inventory.getId());
        inventory.setInventoryStateId(1L);
        inventory.setLocationId(0L);
        inventoryRepository.save(inventory);
    }

    /**
     * Looks for OUT/<inventory name>.csv. An unknown inventory id returns false.
     */
    public boolean outputFileExists(long inventoryId) {
        Inventory inventory = inventoryRepository.findById(inventoryId);

        if (inventory != null) {
            File file = getAuditResultFile(inventory.getName());

            return file.exists();
        }

        return false;
    }

    /**
     * Runs on the caller's thread. It filters the inventory's details, builds one CSV line per
     * remaining detail, then writes the CSV, the signature and the hash file.
     */
    public void exportFile(SyncListener syncListener, long inventoryId) {
        Inventory inventory = inventoryRepository.findById(inventoryId);
        List<InventoryDetail> inventoryDetailList = inventoryDetailRepository
                .findByInventory(inventoryId);
        List<String> csv = new ArrayList<>();
        int index = 0;
        syncListener.onSyncProgressMax(inventoryDetailList.size(), R.string.standalone_export);

        List<InventoryDetail> inventoryDetailsRepeated = new ArrayList<>();

        // Drop details superseded by a later detail of the same asset
        for (InventoryDetail inventoryDetail: inventoryDetailList) {
            // Compares every pair, so the work grows with the square of the detail count. A detail
            // is dropped when another detail of the same asset has a strictly later date and is
            // not pending-with-error. For example, if an asset has d1 at 10:00 and d2 at 11:00, d1
            // is dropped. If d2 were pending-with-error, both would remain, and equal dates keep
            // both.
            for (InventoryDetail item : inventoryDetailList) {
                if (item.getId() != inventoryDetail.getId() &&
                        item.getAssetId() == inventoryDetail.getAssetId() &&
                        item.getDate().compareTo(inventoryDetail.getDate()) > 0 &&
                        item.getInventoryDetailStateId() != InventoryDetailState.VALUE_PENDING_WITH_ERROR) {

                    inventoryDetailsRepeated.add(inventoryDetail);
                }
            }
        }

        for (InventoryDetail inventoryDetail : inventoryDetailsRepeated) {
            // A detail superseded by several later ones appears in the list more than once.
            // Removing an entry that is already gone just returns false.
            inventoryDetailList.remove(inventoryDetail);
        }

        for (InventoryDetail inventoryDetail : inventoryDetailList) {
            ++index;

            if (index % PROGRESS_SIZE == 0) {
                syncListener.onSyncProgress(index);
            }

            StandAloneExport standAloneExport = new StandAloneExport();
            Asset asset = assetRepository.findById(inventoryDetail.getAssetId());
            AssetType assetType = assetTypeRepository.findById(asset.getAssetTypeId());
            long inventoryDetailStateId = inventoryDetail.getInventoryDetailStateId();

            // Pending-with-error details produce no line at all, although their asset and type
            // were already loaded above.
            if (inventoryDetailStateId == InventoryDetailState.VALUE_PENDING_WITH_ERROR) {
                continue;
            }

            // Only these four states fill the three columns for where the asset was found. Every
            // other state leaves those columns empty.
            boolean isInventory =
                    inventoryDetailStateId == InventoryDetailState.VALUE_WELL_LOCATED ||
                            inventoryDetailStateId == InventoryDetailState.VALUE_WRONG_LOCATED ||
                            inventoryDetailStateId == InventoryDetailState.VALUE_NEW ||
                            inventoryDetailStateId == InventoryDetailState.VALUE_IGNORED;

            InventoryDetailState state =
                    inventoryDetailStateRepository.findById(inventoryDetailStateId);

            if (asset.getEpc1() != null && (!asset.getEpc1().isEmpty())) {
                standAloneExport.setEpc(asset.getEpc1());
            } else {
                standAloneExport.setEpc("");
            }

            // These are the asset's registered location levels. The detail's own location, where
            // the asset was found, is resolved separately below.
            SparseArray<String> locations = exportGetLocations(asset.getLocationId());

            if (locations.get(1) != null) {
                standAloneExport.setLocationOne(locations.get(1));
            } else {
                standAloneExport.setLocationOne("");
            }

            if (locations.get(2) != null) {
                standAloneExport.setLocationTwo(locations.get(2));
            } else {
                standAloneExport.setLocationTwo("");
            }

            if (locations.get(3) != null) {
                standAloneExport.setLocationThree(locations.get(3));
            } else {
                standAloneExport.setLocationThree("");
            }

            if (asset.getDescription() != null && (!asset.getDescription().isEmpty())) {
                standAloneExport.setDescription(asset.getDescription());
            } else {
                standAloneExport.setDescription("");
            }

            if (assetType == null) {
                standAloneExport.setAssetType("");
            } else {
                standAloneExport.setAssetType(assetType.getName());
            }

            if (state != null && (!state.getName().isEmpty())) {
                standAloneExport.setResult(state.getName());
            } else {
                standAloneExport.setResult("");
            }

            SparseArray<String> inventoryDetailLocations = exportGetLocations(
                    inventoryDetail.getLocationId());

            if (inventoryDetailLocations.get(1) != null && isInventory) {
                standAloneExport.setInventoryLocationOne(inventoryDetailLocations.get(1));
            } else {
                standAloneExport.setInventoryLocationOne("");
            }

            if (inventoryDetailLocations.get(2) != null && isInventory) {
                standAloneExport.setInventoryLocationTwo(inventoryDetailLocations.get(2));
            } else {
                standAloneExport.setInventoryLocationTwo("");
            }

            if (inventoryDetailLocations.get(3) != null && isInventory) {
                standAloneExport.setInventoryLocationThree(inventoryDetailLocations.get(3));
            } else {
                standAloneExport.setInventoryLocationThree("");
            }

            // Writes eleven fixed columns in this order: EPC, three registered location levels,
            // description, type, result state name, and three found-location levels.
            StringBuilder line = new StringBuilder();
            line.append(standAloneExport.getEpc());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getLocationOne());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getLocationTwo());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getLocationThree());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getDescription());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getAssetType());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getResult());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getInventoryLocationOne());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getInventoryLocationTwo());
            line.append(SPLIT_CHARACTER);
            line.append(standAloneExport.getInventoryLocationThree());

            // When the setting is enabled, metas are appended as key:value columns, in the same
            // form the importer reads past the sixth column.
            if (GeneralConfiguration.getExportAssetMetas(context)) {
                List<AssetMeta> assetMetaList = assetMetaRepository
                        .getByAssetId(inventoryDetail.getAssetId());

                for (AssetMeta assetMeta : assetMetaList) {
                    line.append(SPLIT_CHARACTER);
                    line.append(assetMeta.getKey());
                    line.append(ASSET_META_SPLIT_CHAR);
                    line.append(assetMeta.getValue());
                }
            }

            line.append(System.lineSeparator());
            csv.add(line.toString());
        }

        // The CSV must be written before exportHashFile runs, because the hash is computed from
        // the CSV on disk.
        exportFile(csv, inventory.getName());
        exportSignature(inventory.getSignatureFileName());
        exportHashFile(inventory);
        syncListener.onSyncFinished();
    }

    /**
     * Overwrites any earlier file for this inventory name. A write error is only printed, so a
     * partial file can remain and the export still continues.
     */
    private void exportFile(List<String> csv, String inventoryName) {
        File file = getAuditResultFile(inventoryName);

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);

            for (String line : csv) {
                bufferedWriter.write(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }

                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the signature from the app's private files directory to OUT under the same name, 1 KB
     * at a time. When the source is missing, nothing is copied.
     */
    private void exportSignature(String signatureFileName) {
        File srcSignatureFile = new File(this.context.getFilesDir() + "/" + signatureFileName);
        File destSignatureFile = getSignatureFile(signatureFileName);

        try {
            if (srcSignatureFile.exists()) {
                try (InputStream in = new FileInputStream(srcSignatureFile);
                     OutputStream out = new FileOutputStream(destSignatureFile)) {
                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = in.read(buffer)) > 0){
                        out.write(buffer, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the MD5 of the CSV and appends the MD5 of the signature when that file exists, giving
     * 16 or 32 bytes. These bytes are encrypted through SecurityHelper and written to
     * OUT/<name>.hash. No CSV, or a null result from encryption, means no hash file is written.
     */
    private void exportHashFile(Inventory inventory) {
        byte[] fileHash = null;
        byte[] signatureHash = null;
        File file = getAuditResultFile(inventory.getName());

        if (file.exists()) {
            fileHash = SecurityHelper.getMd5(file);
        }

        File signatureFile = getSignatureFile(inventory.getSignatureFileName());

        if (signatureFile.exists()) {
            signatureHash = SecurityHelper.getMd5(signatureFile);
        }

        if (fileHash == null) {
            return;
        }

        byte[] toEncrypt = fileHash;

        if (signatureHash != null) {
            toEncrypt = new byte[fileHash.length + signatureHash.length];
            System.arraycopy(fileHash, 0, toEncrypt, 0, fileHash.length);
            System.arraycopy(signatureHash, 0, toEncrypt, fileHash.length, signatureHash.length);
        }

        byte[] hashEncrypted = SecurityHelper.encrypt(this.context, toEncrypt);

        if (hashEncrypted == null) {
            return;
        }

        String filePath = ASSET_TRACKING_DIRECTORY + File.separator +
                ASSET_TRACKING_OUT_DIRECTORY + "/" + inventory.getName() + ".hash";

        File sdCardRoot = Environment.getExternalStorageDirectory();
        File outputFile = new File(sdCardRoot, filePath);

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            bos.write(hashEncrypted);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds OUT/<inventory name>.csv, the path that outputFileExists, exportFile and
     * exportHashFile all rely on.
     */
    private File getAuditResultFile(String inventoryName) {
        File sdCardRoot = Environment.getExternalStorageDirectory();

        return new File(sdCardRoot, ASSET_TRACKING_DIRECTORY +
                File.separator + ASSET_TRACKING_OUT_DIRECTORY + "/" +
                inventoryName + ".csv");
    }

    private File getSignatureFile(String signatureFileName) {
        String filePath = ASSET_TRACKING_DIRECTORY + File.separator +
                ASSET_TRACKING_OUT_DIRECTORY + "/" + signatureFileName;

        File sdCardRoot = Environment.getExternalStorageDirectory();

        return new File(sdCardRoot, filePath);
    }

    /**
     * Walks up the parent chain to fill keys 1 up to the location's level. For example, level-3
     * "Shelf" under "Room" under "Building" gives {1: Building, 2: Room, 3: Shelf}. Any other
     * level leaves the array empty, so the export writes blank location columns.
     */
    private SparseArray<String> exportGetLocations(Long locationId) {
        SparseArray<String> locations = new SparseArray<>();
        Location location = locationRepository.findById(locationId);

        switch (location.getLevel()) {
            case 1:
                locations.put(1, location.getName());
                break;
            case 2:
                locations.put(2, location.getName());

                Location second = locationRepository.findById(location.getParentId());

                locations.put(1, second.getName());
                break;
            case 3:
                locations.put(3, location.getName());

                Location locationTwo = locationRepository.findById(location.getParentId());

                locations.put(2, locationTwo.getName());

                Location locationOne = locationRepository.findById(locationTwo.getParentId());

                locations.put(1, locationOne.getName());
                break;
        }

        return locations;
    }

    /**
     * onSyncProgressMax starts each step with its item or page count and a string resource naming
     * the step. onSyncProgress then reports counts within that step. During an import these calls
     * come from the worker thread.
     */
    public interface SyncListener {
        void onSyncProgress(int progress);
        void onSyncProgressMax(int max, int stringId);
        void onSyncError(List<StandAloneError.Summary> summaries);
        void onSyncFinished();
    }
}
