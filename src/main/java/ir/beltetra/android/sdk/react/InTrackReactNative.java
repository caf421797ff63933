/*
 * React Native native module that lets JavaScript drive the InTrack SDK. Each @ReactMethod
 * converts its bridge arguments, mostly through ReactConverter, and forwards them to a static
 * InTrack call. init fills the shared config object, registers in-app message callbacks and passes
 * that config to InTrack.init. Events reach JavaScript through the static sendEvent, which needs
 * the React context that the constructor stores. Lifecycle callbacks report a notification open
 * when the host resumes, and release the broadcast receiver that initNotificationService registers
 * once the host is destroyed.
 */
package ir.beltetra.android.sdk.react;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import inapp.InAppMessage;
import inapp.InAppTheme;
import ir.beltetra.android.sdk.InTrack;
import ir.beltetra.android.sdk.InTrackConfig;
import ir.beltetra.android.sdk.InTrackInAppListener;
import ir.beltetra.android.sdk.UserDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InTrackReactNative extends ReactContextBaseJavaModule implements LifecycleEventListener {
    public static final String TAG = "InTrackRNPlugin";
    /**
     * Intent extra used as a marker on the activity's intent, so each launching intent yields at
     * most one notification-open event.
     */
    private static final String OPEN_EVENT_SENT = "ir.beltetra.android.sdk.react.OPEN_EVENT_SENT";

    /**
     * Static so that static helpers such as sendEvent can reach it; each new module instance
     * overwrites it, so the most recently constructed one is used.
     */
    private static ReactApplicationContext _reactContext;
    /**
     * Read by log and reported by isLoggingEnabled, and changed only by setLoggingEnabled; init
     * passes its own local flag to the config and leaves this field unchanged.
     */
    protected static boolean loggingEnabled;

    /**
     * One config object per module: init fills it and hands it to InTrack.init, and setLatitude
     * and setLongitude write to the same object.
     */
    private final InTrackConfig config = new InTrackConfig();
    private boolean isOnResumeBeforeInit = false;
    /**
     * The receiver and the activity it was registered on are kept as a pair, so unregistering goes
     * through the same activity.
     */
    private BroadcastReceiver secureReceiver;
    private Activity secureReceiverActivity;
    private final Set<String> validConsentFeatureNames = new HashSet<>(Arrays.asList("sessions", "events", "push"));

    public InTrackReactNative(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
        // Registering makes the bridge call onHostResume, onHostPause and onHostDestroy on this
        // module.
        _reactContext.addLifecycleEventListener(this);
    }

    /**
     * Shared by recordLogin and updateProfile; ReactConverter.toUserMap turns the JavaScript map
     * into the map that UserDetails takes.
     */
    private UserDetails getUserDetails(ReadableMap map) {
        return new UserDetails(ReactConverter.toUserMap(map));
    }


    enum LogLevel {
        INFO,
        DEBUG,
        VERBOSE,
        WARNING,
        ERROR
    }

    static void log(String msg, LogLevel level) {
        log(msg, null, level);
    }

    static void log(String msg, Throwable t, LogLevel level) {
        // Messages are gated by the static flag set through setLoggingEnabled.
        if (!loggingEnabled) return;

        level.ordinal();
    }

    /**
     * Emits through the device event emitter, so JavaScript listeners receive it by name; it needs
     * a module to have been constructed, otherwise _reactContext is null and the call throws.
     */
    static void sendEvent(String eventName, ReadableMap params) {
        _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @Override
    public String getName() {
        // Name under which JavaScript finds this module among the native modules.
        return "InTrackReactNative";
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public void onHostResume() {
        final Activity activity = getActivity();
        // An intent whose open event was already sent is not reported again on later resumes.
        if (activity == null || activity.getIntent().getBooleanExtra(OPEN_EVENT_SENT, false)) return;

        // If parsing fails, the stack trace is printed and pushData stays null, so no event is
        // sent.
        JSONObject pushData = null;
        try {
            pushData = ReactPushHelper.getPushDataFromIntent(activity.getIntent());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only push data carrying an "id" counts as an opened notification. The marker is set
        // before sending, so the intent stays marked even if conversion fails.
        if (pushData != null && pushData.has("id")) {
            activity.getIntent().putExtra(OPEN_EVENT_SENT, true);
            try {
                sendEvent(ReactConverter.EVENT_NOTIFICATION_OPENED, ReactConverter.toPushMap(pushData));
            } catch (JSONException e) {
                // If conversion fails, JavaScript still gets the open event, but its map holds
                // only the error message.
                WritableMap map = new WritableNativeMap();
                map.putString("error", e.getMessage());
                sendEvent(ReactConverter.EVENT_NOTIFICATION_OPENED, map);
            }
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        unregisterSecureReceiver();
    }

    private void unregisterSecureReceiver() {
        // Returns without action when nothing is registered, so initNotificationService can call
        // this before every registration.
        if (secureReceiver == null) return;
        secureReceiverActivity.unregisterReceiver(secureReceiver);
        secureReceiver = null;
        secureReceiverActivity = null;
    }

    @ReactMethod
    public void event(ReadableArray args) {
        // Element 0 is the event name; the whole array goes to ReactConverter.toEventProperties,
        // which builds the properties.
        final String eventName = args.getString(0);
        InTrack.logEvent(eventName, ReactConverter.toEventProperties(args));
    }

    Activity getActivity() {
        // Falls back to the context's current activity; the result can still be null, and callers
        // check it.
        Activity activity = getCurrentActivity();
        if (activity == null && _reactContext != null) {
            activity = _reactContext.getCurrentActivity();
        }

        return activity;
    }

    @ReactMethod
    public void getDeviceId(Callback callback) {
        String deviceId = InTrack.getDeviceId();

        callback.invoke(deviceId);

    }

    @ReactMethod
    public void getUserId(Callback callback) {
        String userId = InTrack.getUserId();

        callback.invoke(userId);
    }

    @ReactMethod
    public void init(ReadableMap configMap, Promise promise) {
        // Missing keys take defaults: strings become "" and flags false, except
        // autoTrackingUseShortName, which defaults to true. For example, {appKey:"k"} gives
        // authKey "", logging off, crash reporting off, in-app messaging off and useShortName
        // true.
        final String appKey = (configMap.hasKey("appKey")) ? configMap.getString("appKey") : "";
        final String authKey = (configMap.hasKey("authKey")) ? configMap.getString("authKey") : "";
        final boolean loggingEnabled = configMap.hasKey("loggingEnabled") && configMap.getBoolean("loggingEnabled");
        final boolean crashReporting = configMap.hasKey("enableCrashReporting") && configMap.getBoolean("enableCrashReporting");
        final Boolean isNonStandardPhoneValidationRequired = configMap.hasKey("nonStandardPhoneValidation") &&
                configMap.getBoolean("nonStandardPhoneValidation");
        final boolean inAppMessaging = configMap.hasKey("enableInAppMessaging") && configMap.getBoolean("enableInAppMessaging");
        final boolean useShortName = !configMap.hasKey("autoTrackingUseShortName") || configMap.getBoolean("autoTrackingUseShortName");
        final boolean autoTracking = configMap.hasKey("inAppMessagingActivityAndFragmentAutoTracking")
                && configMap.getBoolean("inAppMessagingActivityAndFragmentAutoTracking");
        config.setAppKey(appKey);
        config.setAuthKey(authKey);
        config.setNonStandardPhoneValidation(isNonStandardPhoneValidationRequired);
        config.setLoggingEnabled(loggingEnabled);
        config.setSdkInfo("js-rnb-android", "2.1.0");

        if (crashReporting) {
            config.enableCrashReporting();
        }

        // The listener is installed only with in-app messaging enabled; each callback converts the
        // message and emits it under its own ReactConverter event name.
        if (inAppMessaging) {
            config.enableInAppMessaging(autoTracking, useShortName);
            final InTrackInAppListener inAppListener = new InTrackInAppListener() {
                @Override
                public void onMessageClick(InAppMessage message) {
                    ReadableMap map = ReactConverter.toMessageMap(message);
                    sendEvent(ReactConverter.EVENT_MESSAGE_CLICK, map);
                }

                @Override
                public void onMessageTrigger(InAppMessage message) {
                    ReadableMap map = ReactConverter.toMessageMap(message);
                    sendEvent(ReactConverter.EVENT_MESSAGE_TRIGGER, map);
                }

                @Override
                public void onMessageDismiss(InAppMessage message) {
                    ReadableMap map = ReactConverter.toMessageMap(message);
                    sendEvent(ReactConverter.EVENT_MESSAGE_DISMISS, map);
                }
            };
            config.setInAppListener(inAppListener);
            // A theme is built only when the map is given; each missing colour falls back to
            // "#000000" for title, description and action label text, and "#FFFFFF" for both
            // backgrounds.
            final ReadableMap inAppDefaultTheme = configMap.hasKey("inAppDefaultTheme") ? configMap.getMap("inAppDefaultTheme") : null;
            if (inAppDefaultTheme != null) {
                InAppTheme inappTheme = new InAppTheme(
                        (inAppDefaultTheme.hasKey("titleColor")) ? inAppDefaultTheme.getString("titleColor") : "#000000",
                        (inAppDefaultTheme.hasKey("descriptionColor")) ? inAppDefaultTheme.getString("descriptionColor") : "#000000",
                        (inAppDefaultTheme.hasKey("bgColor")) ? inAppDefaultTheme.getString("bgColor") : "#FFFFFF",
                        (inAppDefaultTheme.hasKey("actionLabelColor")) ? inAppDefaultTheme.getString("actionLabelColor") : "#000000",
                        (inAppDefaultTheme.hasKey("actionBgColor")) ? inAppDefaultTheme.getString("actionBgColor") : "#FFFFFF"
                );
                config.setInAppDefaultTheme(inappTheme);
            }
        }

        // The context is always set. The application is set only when an activity is available;
        // otherwise a warning is logged and init goes ahead anyway.
        config.setContext(_reactContext);
        final Activity activity = getActivity();
        if (activity != null) {
            config.setApplication(activity.getApplication());
        } else {
            log("init, Activity is null, some features will not work", LogLevel.WARNING);
        }
        InTrack.init(config);

        if (isOnResumeBeforeInit) {
            isOnResumeBeforeInit = false;
        }

        // Resolves with "Success" once InTrack.init returns, without checking
        // InTrack.isInitialized.
        promise.resolve("Success");
    }

    @ReactMethod
    public void initNotificationService() {
        final Activity activity = getActivity();
        // Does nothing without an activity. Otherwise the receiver of an earlier call is replaced
        // by one registered on that activity, until the host is destroyed.
        if (activity == null) return;

        InTrack.initNotificationService(activity.getApplication());

        final IntentFilter filter = new IntentFilter("ir.beltetra.android.sdk.InTrackPush.SECURE_NOTIFICATION_BROADCAST");
        // The earlier receiver is dropped first, so repeated calls leave only one registered
        // receiver.
        unregisterSecureReceiver();
        secureReceiver = new SecureNotificationReceiver();
        secureReceiverActivity = activity;
        activity.registerReceiver(secureReceiver, filter);
    }

    @ReactMethod
    public void isInitialized(Promise promise) {
        promise.resolve(InTrack.isInitialized());
    }

    @ReactMethod
    public void isLoggingEnabled(Promise promise) {
        promise.resolve(loggingEnabled);
    }

    @ReactMethod
    public void logException(ReadableArray args) {
        // Element 0 becomes the message of a plain Exception. Element 1 picks the path: true
        // reports it through logException, false through logFatalException.
        final String message = args.getString(0);
        final Exception e = new Exception(message);
        final boolean nonFatal = args.getBoolean(1);

        if (nonFatal) {
            InTrack.logException(e);
        } else {
            InTrack.logFatalException(e);
        }
    }

    @ReactMethod
    public void logJSException(String details, String uri, String line) {
        // The JavaScript error's details, URI and line arrive as strings and are always reported
        // as a non-fatal exception.
        final JsException ex = new JsException(details, uri, line);
        InTrack.logException(ex);
    }

    @ReactMethod
    public void onMessageReceived(ReadableMap bundle, String provider) {
        // Only string-valued entries are copied; numbers, booleans, maps, arrays and nulls are
        // dropped. For example, {title:"Hi", badge:3} becomes {title:"Hi"}.
        Map<String, String> pushData = new HashMap<>();

        ReadableMapKeySetIterator iterator = bundle.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            if (bundle.getType(key) == ReadableType.String) {
                pushData.put(key, bundle.getString(key));
            }
        }

        ReactPushHelper.onMessageReceived(pushData, provider, _reactContext);
    }

    @ReactMethod
    public void onTokenRefresh(ReadableArray args) {
        final String token = args.getString(0);
        final String provider = args.getString(1);
        // Only the exact, case-sensitive names "FCM" and "HMS" are accepted; any other name is
        // ignored without notice, and a null provider throws at equals.
        PushProvider pushProvider = null;
        if (provider.equals("FCM")) {
            pushProvider = PushProvider.FCM;
        } else if (provider.equals("HMS")) {
            pushProvider = PushProvider.HMS;
        }

        if (pushProvider != null) {
            ReactPushHelper.handleTokenRefresh(token, pushProvider);
        }
    }

    @ReactMethod
    public void recordAttributionID(ReadableArray args) {
        args.getString(0);
        log("recordAttributionID: Not implemented for Android", LogLevel.DEBUG);
    }

    @ReactMethod
    public void recordLogin(ReadableMap userDataMap) {
        InTrack.recordLogin(getUserDetails(userDataMap));
    }

    @ReactMethod
    public void recordLogout() {
        InTrack.recordLogout();
    }

    @ReactMethod
    public void recordNavigation(String name, ReadableMap propertyMap) {
        InTrack.recordNavigation(name, ReactConverter.toProperties(propertyMap));
    }

    @ReactMethod
    public void setLatitude(Double latitude) {
        // Stored on the shared config object, which is the same instance passed to InTrack.init.
        config.setLatitude(latitude);
    }

    @ReactMethod
    public void setLoggingEnabled(ReadableArray args) {
        // Element 0 sets the static flag read by log and isLoggingEnabled.
        loggingEnabled = args.getBoolean(0);
    }

    @ReactMethod
    public void setLongitude(Double longitude) {
        config.setLongitude(longitude);
    }

    @ReactMethod
    public void start() {
        Activity activity = getActivity();
        // A missing activity only logs a warning; InTrack.start is still called, with null.
        if (activity == null) {
            log("While calling 'start', Activity is null", LogLevel.WARNING);
        }
        InTrack.start(activity);
    }

    @ReactMethod
    public void stop() {
        InTrack.stop();
    }

    @ReactMethod
    public void updateProfile(ReadableMap userDataMap) {
        InTrack.updateProfile(getUserDetails(userDataMap));
    }
}
