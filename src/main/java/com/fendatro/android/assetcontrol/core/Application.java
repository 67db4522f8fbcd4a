/*
 * Android runs attachBaseContext before onCreate, so ACRA is set up before any of the shared state
 * exists. onCreate then builds EpcInfo, Permissions, ConfigInfo and DeviceHandler into static
 * fields, puts the handler in the UNKNOWN model and stores the application as the context returned
 * by getContext. The remaining static fields act as shared connection, RFID, radio and battery
 * state that any caller can read or write directly. isClient checks the current client id, and the
 * two shipping-location methods return fixed answers.
 */
package com.fendatro.android.assetcontrol.core;

import android.content.Context;
import android.os.Handler;

import com.fendatro.android.assetcontrol.BuildConfig;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;
import com.fendatro.android.assetcontrol.devices.Device;
import com.fendatro.android.assetcontrol.devices.DeviceHandler;
import com.fendatro.android.assetcontrol.managers.BluetoothManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.annotation.AcraNotification;
import org.acra.sender.HttpSender;

/**
 * Holds process-wide state in static fields. Crash reports are sent by ACRA as an HTTPS POST.
 */
@AcraCore(buildConfigClass = BuildConfig.class)
@AcraNotification(resChannelName = R.string.acra_notification_channel, resTitle = R.string.acra_notification_title, resText = R.string.acra_notification_text)
@AcraHttpSender(httpMethod = HttpSender.Method.POST, uri = "https://crash-reports.example/AcraLog/api/AssetControl")
public class Application extends android.app.Application {

    /**
     * These four stay null until onCreate has run.
     */
    public static EpcInfo EPC_INFO;
    public static Permissions PERMISSIONS;
    public static ConfigInfo CONFIG_INFO;
    /**
     * Until they are set, an empty URL, an empty user name and a client id of -1 stand for "not
     * set".
     */
    public static String BASE_URL = "";
    public static int CLIENT_ID = -1;
    public static String USER_NAME = "";
    public static String ADM_OR_BT_PASSWORD;
    public static DeviceHandler DEVICE_HANDLER;
    public static ArrayList<ConnectableDevice> AVAILABLE_DEVICES = new ArrayList<>();
    /**
     * Volatile, so a write made on one thread is visible to reads on other threads without
     * locking; the same holds for the other volatile fields below.
     */
    public static volatile ConnectableDevice CONNECTED_DEVICE;
    public static boolean IS_CONNECTION_REQUESTED;
    public static boolean IS_DISCONNECTION_REQUESTED = false;
    public static boolean updateDisconnectedStatus = true;
    public static boolean IS_STANDALONE;
    public static String CONNECTED_PORT;
    public static boolean IS_LOCATING_TAG;
    public static Handler HANDLER;
    public static volatile int INTENT_ID = 100;
    public static volatile String ANTENNA_POWER_LEVEL = "";
    public static volatile String TARI = "";
    public static volatile int ANTENNA_LINK_PROFILE_INDEX = -1;
    public static volatile int TAG_POPULATION = 0;

    /**
     * Assigned at the end of onCreate, so getContext returns null before that.
     */
    private static Context mContext;
    public static ArrayList<String> LINKED_PROFILES = new ArrayList<>();
    /**
     * LinkedHashMap keeps profiles in insertion order, so iterating it follows the order in which
     * they were added.
     */
    public static LinkedHashMap<Integer, String> LINKED_PROFILES_WITH_INDEX = new LinkedHashMap<>();

    public static ArrayList<String> SUPPORTED_REGIONS  = new ArrayList<>();
    public static ArrayList<String> SUPPORTED_CHANNELS = new ArrayList<>();

    public static String DEVICE_INFO_DEBUG;
    public static boolean HOPPING_CONFIGURABLE;
    public static boolean USE_FILTER = false;
    public static String ENABLED_CHANNELS;
    public static String REGION;
    public static String REGION_CODE;

    public static volatile boolean IS_RFID_STARTED = false;
    public static volatile boolean IS_AUDIO_STARTED = false;
    public static int BATTERY_LEVEL;
    public static boolean BATTERY_CHARGING;
    public static String BATTERY_CAUSE;
    public static volatile boolean READ_TID = false;
    /**
     * Raw Hashtable with an initial capacity of 3; its keys and values are not type-checked.
     */
    public static Hashtable VERSION_INFO = new Hashtable<>(3);
    public static Hashtable<String, String> CAPABILITIES = new Hashtable<>();
    public static boolean isAccessCriteriaRead = false;
    public static BluetoothManager BLUETOOTH_MANAGER;

    @Override
    public void onCreate() {

        super.onCreate();

        EPC_INFO       = new EpcInfo(this);
        PERMISSIONS    = new Permissions(this);
        CONFIG_INFO    = new ConfigInfo(this);
        DEVICE_HANDLER = new DeviceHandler(this);

        // The handler starts in the UNKNOWN model, so nothing reads a null model before a real one
        // is set.
        DEVICE_HANDLER.setModel(Device.MODEL.UNKNOWN);

        mContext = this;
    }

    public static void setAppExceptionHandler(Thread.UncaughtExceptionHandler appExceptionHandler) {

        Thread.setDefaultUncaughtExceptionHandler(appExceptionHandler);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        // Starting ACRA here, before onCreate, means a crash inside onCreate can still be
        // reported.
        ACRA.init(this);
    }

    /**
     * Returns true if CLIENT_ID equals any of the given ids and false when none are given. For
     * example, with CLIENT_ID 7, isClient(3, 7) is true and isClient(3) is false. The loop does
     * not stop early, which does not change the result.
     */
    public static boolean isClient(int... clientId) {

        boolean isClient = false;

        for (int id : clientId) {

            if (CLIENT_ID == id) {

                isClient = true;
            }
        }

        return isClient;
    }

    public static Context getContext() {

        return mContext;
    }

    /**
     * Always returns false, whatever the client or configuration.
     */
    public static boolean canSendInternalShippingLocation() {

        return false;
    }

    /**
     * Always returns true, whatever the client or configuration.
     */
    public static boolean mustSelectShippingLocation() {

        return true;
    }
}
