/*
 * Keeps one MQTT client in step with SDK state and hands received in-app messages to the in-app
 * module. User id, device id, connection params and an enabled flag live in state flows. The user
 * and device ids are combined into a debounced topic, and the params and flag into a connect
 * decision. init must run before anything else: it fills the lateinit client and service, calls
 * b() once with initial options, then starts three collectors in this object's scope. Topic and
 * connection-state changes both end in topicAndConnectionStateChanged, which subscribes only while
 * the state is CONNECTED.
 */
package ir.beltetra.android.sdk

import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import cg.d2_2
import cg.t0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import model.InAppMessage
import mqtt.ConnectionParams
import mqtt.InAppMessageService
import mqtt.createConnectOptions
import mqtt.parseAppKey
import state.ValueFlow
import state.asValueFlow

object MqttController : DefaultLifecycleObserver, CoroutineScope by CoroutineScope(t0_2.c() + d2_2.b()) {

    private lateinit var application: Application
    private lateinit var mqttClient: s7.e_2
    private lateinit var courierService: InAppMessageService

    private val paramsState = ValueFlow(ConnectionParams())
    private val enabledState = MutableStateFlow(false)
    private val userIdState = MutableStateFlow<String?>(null)
    private val deviceIdState = MutableStateFlow<String?>(null)
    /**
     * The 100 ms debounce folds back-to-back id updates, as in init, into one topic. The value
     * starts as null, and eager sharing keeps it current even with no collector.
     */
    private val topicState: ValueFlow<String?> =
        combine(userIdState, deviceIdState) { userId, deviceId -> resolveTopic(userId, deviceId) }
            .debounce(100)
            .stateIn(this, SharingStarted.Eagerly, null)
            .asValueFlow(this)
    /**
     * Every change to either the params or the flag emits a new pair, which the first collector in
     * init acts on.
     */
    private val shouldConnectFlow = combine(paramsState, enabledState) { config, enabled -> config to enabled }

    /**
     * The listener below overwrites this with the client's current state on every event, which
     * drives the third collector in init.
     */
    private val connectionStateFlow = MutableStateFlow(b8.a_2.INITIALISED)
    private val mqttEventListener: h8.b_2 = object : h8.b_2 {
        override fun a(mqttEvent: h8.c_2) {
            SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: Received event: $mqttEvent")
            connectionStateFlow.value = mqttClient.getCurrentState()
            if (mqttEvent is h8.c_2.g_2) {
                (mqttEvent).c().printStackTrace()
            }
        }
    }

    private fun createClient() {
        val logger = u7.a_2
        val client = y7.d_2.a(
            application, u7.b_2(
                keepAliveConfig = t7.a_2(
                    reconnectConfig = n8.a_2(
                        cleaned = 1,
                        reconnectDelay = 9,
                        reconnectFactor = 2,
                        reconnectMaxDelay = 10,
                        store = i9.g_2.a(application, i9.f_2())
                    ),
                    activityCheckIntervalSeconds = 30,
                    inactivityTimeoutSeconds = 45,
                    policyResetTimeSeconds = 60L,
                    messageTtlSeconds = 10L
                ),
                // Refreshes the connect options with the current params on every connect
                connectOptionsModifier = object : r7.a_2 {
                    override fun a(connectOptions: n8.c_2, setup: Boolean): n8.c_2 {
                        // Reads paramsState at call time, so an authToken changed after init
                        // reaches later connects without building a new client.
                        return connectOptions.p().s(paramsState.value.authToken()).a()
                    }
                },
                logger = logger,
                extensions = emptyList(),
                messageBufferConfig = t7.c_2.a_2(100, false),
                eventHandler = mqttEventListener,
                executor = i9.g_2.b(application, i9.f_2()),
            )
        ).also {
            this.mqttClient = it
        }

        // The service is built on the client stored just above, so both fields are set together
        // here.
        this.courierService = z6.a_2(z6.a_2.a_3(client, listOf(i7.c_2()), listOf(h7.b_2()), logger))
            .a(InAppMessageService::class.java)
    }

    // Topic format: IN_APP/<app key id>/U<userId>, or A<deviceId> when there is no user id
    private fun resolveTopic(currentUserId: String? = userIdState.value, currentDeviceId: String? = deviceIdState.value): String? {
        // User id wins. User "42" with device "d1" gives "U42", and a null user with device "d1"
        // gives "Ad1".
        val id = if (currentUserId != null) {
            "U$currentUserId"
        } else if (currentDeviceId != null) {
            "A$currentDeviceId"
        } else null

        val appKeyId = SdkCore.sharedInstance()?.config()?.appKey?.let { parseAppKey(it) }

        SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: TOPIC: IN_APP/$appKeyId/$id")
        // With a parsed key "abc" and user "42", this returns "IN_APP/abc/U42". A null key or null
        // id returns null, even though the line above still logs.
        return if (appKeyId != null && id != null) "IN_APP/$appKeyId/$id" else null
    }

    private fun <T> collectFlow(flow: Flow<T>, action: suspend (T) -> Unit) {
        launch {
            // collectLatest cancels an action still running when a newer value arrives.
            flow.collectLatest(action)
        }
    }

    /**
     * Wraps each message in a one-element list. The !! throws NullPointerException if there is no
     * shared SdkCore instance.
     */
    private val messageReceiver = { message: InAppMessage ->
        SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: received: $message")
        SdkCore.sharedInstance()!!.inAppModule.onMessagesReceived(listOf(message))
    }
    private val disposables = zd.a_2()
    /**
     * Does nothing unless CONNECTED. Passing true (on a topic change) first calls a() and b()
     * before resubscribing. Passing false (on a state change) only resubscribes.
     */
    private fun topicAndConnectionStateChanged(isAssuredDisconnect: Boolean) {
        SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: topicAndConnectionStateChanged....")
        if (connectionStateFlow.value == b8.a_2.CONNECTED) {
            if (isAssuredDisconnect) {
                try {
                    SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: Calling Disconnect")
                    mqttClient.a()
                    // resolveTopic() here reads the raw id flows, not the debounced topicState, so
                    // the client id can be newer than the topic.
                    if (topicState.value != null) {
                        mqttClient.b(createConnectOptions(
                            paramsState.value,
                            resolveTopic()?.replace("/", "_") ?: "clientId"
                        ))
                    }
                } catch (e: Exception) {
                    // The exception is printed and dropped, and the subscribe attempt below still
                    // runs.
                    e.printStackTrace()
                }
            }
            try {
                val topic = topicState.value
                if (topic != null) {
                    // e() is called before each new subscription, and the binding of
                    // messageReceiver is then added with c().
                    disposables.e()
                    val messageAdapter = courierService.subscribe(topic)
                    disposables.c(
                        messageAdapter.L(messageReceiver)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun init(context: Context) {
        SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: init connection ")
        // Throws ClassCastException if the application context is not an Application.
        this.application = context.applicationContext as Application
        // The ids are set before resolveTopic below, which reads them directly and so need not
        // wait for the debounce.
        setUserId(SdkCore.sharedInstance()?.userId())
        setDeviceId(SdkCore.sharedInstance()?.deviceId())
        createClient()

        val topic = resolveTopic()
        mqttClient.b(createConnectOptions(
            paramsState.value,
            topic?.replace("/", "_") ?: "clientId"
        ))

        // Because enabledState starts false, the first pair only runs the CONNECTING/CONNECTED
        // check, and b() is called only after enable().
        collectFlow(shouldConnectFlow) { (config, shouldConnect) ->
            SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: shouldConnectAndConfig $shouldConnect")
            val states = listOf(b8.a_2.CONNECTING, b8.a_2.CONNECTED)
            if (states.contains(mqttClient.getCurrentState())) {
                SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: Calling Disconnect")
                mqttClient.a()
            }
            if (shouldConnect) {
                SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: Calling Connect")
                mqttClient.b(createConnectOptions(
                    config,
                    resolveTopic()?.replace("/", "_") ?: "clientId"
                ))
            }
        }

        // A StateFlow replays its current value, so this runs once at start even while the topic
        // is null.
        collectFlow(topicState) {
            topicAndConnectionStateChanged(true)
        }

        // Fires on each distinct state. Only CONNECTED leads to a subscription.
        collectFlow(connectionStateFlow) {
            topicAndConnectionStateChanged(false)
        }
    }

    fun disable() {
        // Setting an equal value is not re-emitted, so repeated calls have no further effect.
        enabledState.value = false
    }

    fun enable() {
        enabledState.value = true
    }

    fun setDeviceId(deviceId: String?) {
        SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: updatedDeviceId: $deviceId")
        // A new value reaches topicState only after the 100 ms debounce, and an equal value is
        // ignored.
        deviceIdState.value = deviceId
    }

    fun setUserId(userId: String?) {
        SdkCore.sharedInstance()?.logger?.log("[ModuleIAM] Connection: updatedUserId: $userId")
        userIdState.value = userId
    }
}
