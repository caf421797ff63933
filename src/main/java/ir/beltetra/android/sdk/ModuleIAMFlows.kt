/*
 * Tracks activities, fragments and named custom screens in a shared screen-state map, and turns
 * each parsed in-app message into a flow that decides when that message may be shown. Lifecycle
 * callbacks move map entries through CREATED, STARTED and RESUMED. A tick observer adds time to
 * resumed screens and to an app-wide foreground clock. Events from onMessageReceived are shared to
 * trigger checks. processMessages cancels the previous collectors, then builds and collects one
 * flow per parsed message on a new main-thread scope, displaying whatever each flow emits.
 */
package ir.beltetra.android.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import model.AttributeMatcher
import model.CountMatcher
import model.DisplayRule
import model.IamEvent
import model.IamMessage
import model.ScreenMatcher
import model.TriggerMatcher
import model.TriggerRule
import presenter.Presenter
import tracking.ScreenState
import tracking.ScreenType
import utils.ScreenStateMap
import utils.TimeUtils
import utils.observeScreenStates
import java.util.HashMap

class ModuleIAMFlows(
    private val iamModule: IamModule,
    private val context: Context
) : Application.ActivityLifecycleCallbacks, EventRecorder.InAppListener {

    /**
     * Every parsed message is passed to prepare whenever a tracked screen resumes.
     * DisplayableScreensFlow reads a message's shown count from it.
     */
    private val presenter = Presenter(context)
    /**
     * Stays null until the first processMessages call, which replaces it with a new scope on every
     * call.
     */
    private var collectScope: CoroutineScope? = null

    /**
     * Shared by the lifecycle callbacks, the clock observer and every message flow; put replaces
     * any existing entry for the same screen.
     */
    private val screenStates =
        ScreenStateMap<Screen?, ScreenState>(
            HashMap()
        )

    /**
     * Written only by onMessageReceived and read only through sharedMessages.
     */
    private val messageEvents = Channel<IamEvent>(Channel.UNLIMITED)

    /**
     * Eager sharing starts collecting the channel on the app scope as soon as this object is
     * built. With replay 0, a trigger flow sees only events sent after it subscribes, so events
     * from before a processMessages rebuild never fire a trigger.
     */
    private val sharedMessages =
        messageEvents.receiveAsFlow()
            .shareIn(
                IamUtils.appScope(),
                SharingStarted.Eagerly,
                0
            )

    /**
     * Foreground time gathered from ticks since construction, starting at 0, in the units
     * TimeUtils.now returns; DisplayableScreensFlow compares it with rule.minClock.
     */
    private val clockFlow =
        MutableStateFlow(0L)
    /**
     * Set at construction, so the first tick adds the time since construction if the app is in the
     * foreground.
     */
    private var lastClockTick =
        TimeUtils.now()

    // On every tick, adds the passed time to each resumed screen and, while the app is in the foreground, to the app clock.
    @Keep
    private val clockObserver = IamUtils.run {
        // Runs on the main thread, where Android also delivers the activity and fragment callbacks
        // that change the same map.
        IamUtils.appScope().launch(
            Dispatchers.Main
        ) {
            tickFlow().collectLatest { tickTime ->
                screenStates.forEach { (_, state) ->
                    if (state.state.isAtLeast(Lifecycle.State.RESUMED)) {
                        // Example: lastTime 1000 and tick 1500 add 500 to elapsed. A screen that
                        // is only STARTED gains nothing.
                        state.elapsed += tickTime - state.lastTime
                    }
                    // Moved forward for screens that are not resumed as well, so time spent paused
                    // is never counted after they resume.
                    state.lastTime = tickTime
                }
                // The process lifecycle is RESUMED while any activity of the app is resumed.
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
                        Lifecycle.State.RESUMED
                    )
                ) {
                    clockFlow.value += tickTime - lastClockTick
                }
                // Moves forward in the background too, so returning to the foreground does not add
                // the time spent away.
                lastClockTick = tickTime
            }
        }
    }

    /**
     * Without a rule, the message is wrapped in a MutableStateFlow, which emits it once to its
     * collector, and only DelayedMessageFlow gates it.
     */
    private fun buildMessageFlow(
        message: IamMessage
    ): Flow<IamMessage> {
        // With a rule, the chain runs: screen map on each tick, then resumed screens that match,
        // then screens that also pass the count, elapsed and clock limits, then non-empty results
        // only, then deduplication, then the message itself.
        val messageFlow = message.rule?.let { rule ->
            NonEmptyListFlow(
                DisplayableScreensFlow(
                    MatchingScreensFlow(
                        screenStates.observeScreenStates(
                            IamUtils.tickFlow()
                        ),
                        rule
                    ),
                    rule,
                    message
                )
            )
                // Emits again only when the set of displayable screens changes.
                .distinctUntilChangedBy { entry ->
                    entry + message.id
                }
                .map { message }
                .let { screenFlow ->
                    val trigger = rule.trigger
                    // A trigger takes part only when it has conditions. combine waits until both a
                    // matching event and a screen result have arrived. After that, a new matching
                    // event emits the latest screen message again, and so does a new screen
                    // result.
                    if (trigger?.conditions.isNullOrEmpty().not()) {
                        combine(
                            TriggerMatchFlow(
                                sharedMessages,
                                trigger!!
                            ),
                            screenFlow
                        ) { _, screenMessage -> screenMessage }
                    } else screenFlow
                }
        } ?: MutableStateFlow(message)

        // Both branches pass through the date and remaining-shows gate.
        return DelayedMessageFlow(messageFlow)
    }

    /**
     * The new entry starts at CREATED, so the clock ignores it until it is resumed.
     */
    private fun addScreen(screen: Screen) =
        screenStates.put(
            screen,
            ScreenState(state = Lifecycle.State.CREATED)
        )

    private fun removeScreen(screen: Screen) =
        screenStates.remove(screen)

    /**
     * Going down to STARTED stops elapsed from growing and removes the screen from
     * MatchingScreensFlow.
     */
    private fun pauseScreen(screen: Screen) =
        screenStates[screen]?.let {
            it.state = Lifecycle.State.STARTED
        }

    /**
     * Resetting lastTime makes the next tick measure only from the moment of resuming. A screen
     * missing from the map is ignored and nothing is prepared.
     */
    private fun resumeScreen(screen: Screen) = screenStates[screen]?.let { state ->
        state.lastTime = TimeUtils.now()
        // RESUMED is the state both the clock and MatchingScreensFlow check for.
        state.state =
            Lifecycle.State.RESUMED
        iamModule.parsedMessages.values.forEach {
            presenter.prepare(it)
        }
        Unit
    } ?: Unit

    private fun startScreen(screen: Screen) =
        screenStates[screen]?.let {
            it.state =
                Lifecycle.State.STARTED
        }

    private fun stopScreen(screen: Screen) =
        screenStates[screen]?.let {
            it.state =
                Lifecycle.State.CREATED
        }

    /**
     * One callback object per activity. onActivityCreated and onActivityStarted can both register,
     * and this map keeps the second call from registering a duplicate.
     */
    private val fragmentCallbacks =
        HashMap<FragmentActivity, FragmentCallbacks>()

    private fun registerFragmentCallbacks(
        activity: FragmentActivity
    ) {
        if (fragmentCallbacks.containsKey(activity).not()) {
            val callbacks = FragmentCallbacks()
            fragmentCallbacks[activity] = callbacks
            // Passing true also reports fragments nested inside other fragments.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                callbacks,
                true
            )
        }
    }

    private fun unregisterFragmentCallbacks(
        activity: FragmentActivity
    ) {
        // remove returns null for an activity that was never registered, and then nothing is
        // unregistered.
        val value = fragmentCallbacks.remove(activity)

        if (value != null) {
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(value)
        }
    }

    private fun updateScreenParams(
        screen: Screen,
        params: Map<String, Any?>?
    ) = screenStates[screen]?.let {
        it.params = params
        Unit
    } ?: Unit

    override fun onMessageReceived(
        key: String,
        properties: Map<String, Any?>?,
        user: UserDetails?,
        instant: EventTime.DeliveryInstant,
        isReplay: Boolean,
        silent: Boolean
    ) {
        try {
            // A null properties map becomes an empty HashMap, so trigger matching always gets a
            // map.
            val ev =
                IamEvent(
                    key,
                    properties ?: HashMap(),
                    user
                )

            // trySend never suspends. The channel is unbounded, so an event that arrives while the
            // sharing coroutine is busy waits for it instead of being dropped.
            messageEvents.trySend(ev)
        } catch (e: Exception) {
            // A failure while building or sending the event is printed and dropped, and the caller
            // never sees it.
            e.printStackTrace()
        }
    }

    /**
     * Makes the named screen the one resumed custom screen and sets its params. Every tracked
     * NamedScreen is removed first. toList copies the keys, so the map can be changed during the
     * loop.
     */
    fun navigateToCustomScreen(
        customScreen: String,
        properties: Map<String, Any?>?
    ) {
        val sc = IamUtils.screenOf(customScreen)
        Intrack.get()?.logger?.debug(
            "[ModuleIAMFlows] custom navigation to $sc",
        )
        screenStates
            .keys
            .toList()
            .filter { it?.type == ScreenType.NamedScreen }
            .forEach { screen ->
                pauseScreen(screen!!)
                stopScreen(screen)
                removeScreen(screen)
            }
        // If the target was a NamedScreen, it was just removed, so it comes back with fresh state
        // and zero elapsed. Otherwise an existing entry keeps its time.
        if (screenStates[sc] == null)
            addScreen(sc)
        // Each step runs only if the screen has not yet reached that state. Example: a screen
        // already RESUMED skips both steps and only gets new params.
        if (screenStates[sc]?.state?.isAtLeast(Lifecycle.State.STARTED) == false)
            startScreen(sc)
        if (screenStates[sc]?.state?.isAtLeast(Lifecycle.State.RESUMED) == false)
            resumeScreen(sc)
        // The params are replaced, not merged, so null clears any earlier params.
        updateScreenParams(sc, properties)
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        // While disabled, no callback changes the map, so screens created during that time stay
        // untracked.
        if (IamUtils.isEnabled().not()) return
        addScreen(IamUtils.screenOf(activity))
        if (activity is FragmentActivity) {
            // Fragment screens are tracked only for FragmentActivity hosts.
            registerFragmentCallbacks(activity)
        }
    }

    override fun onActivityDestroyed(
        activity: Activity
    ) {
        if (IamUtils.isEnabled().not()) return
        removeScreen(IamUtils.screenOf(activity))
        if (activity is FragmentActivity) {
            unregisterFragmentCallbacks(activity)
        }
    }

    override fun onActivityPaused(
        activity: Activity
    ) {
        if (IamUtils.isEnabled().not()) return
        pauseScreen(IamUtils.screenOf(activity))
    }

    override fun onActivityResumed(
        activity: Activity
    ) {
        if (IamUtils.isEnabled().not()) return
        resumeScreen(IamUtils.screenOf(activity))
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        // Saved state plays no part in screen tracking.
        if (IamUtils.isEnabled().not()) return
    }

    override fun onActivityStarted(
        activity: Activity
    ) {
        if (IamUtils.isEnabled().not()) return
        startScreen(IamUtils.screenOf(activity))
        if (activity is FragmentActivity) {
            // Registers again in case an activity reached onStart without being registered. The
            // map check makes a repeat call do nothing.
            registerFragmentCallbacks(activity)
        }
    }

    override fun onActivityStopped(
        activity: Activity
    ) {
        if (IamUtils.isEnabled().not()) return
        stopScreen(IamUtils.screenOf(activity))
    }

    /**
     * Keeps named, resumed screens. A null screen or attribute filter lets every screen through.
     */
    private inner class MatchingScreensFlow(
        private val source: Flow<Map<Screen?, ScreenState>>,
        private val rule: DisplayRule
    ) : Flow<Map<Screen?, ScreenState>> {

        override suspend fun collect(
            collector: FlowCollector<Map<Screen?, ScreenState>>
        ) {
            source.collect { screens ->
                collector.emit(
                    screens
                        .filter { (screen, state) ->
                            screen?.name != null &&
                                state.state.isAtLeast(Lifecycle.State.RESUMED) &&
                                (rule.screenFilter?.let {
                                    ScreenMatcher.matches(
                                        it,
                                        screen
                                    )
                                } ?: true) &&
                                (rule.attributeFilter?.let {
                                    AttributeMatcher.matches(
                                        it,
                                        state.params
                                    )
                                } ?: true)
                        }
                )
            }
        }
    }

    /**
     * Keeps screens that pass the count limit, whose own elapsed time has reached rule.minElapsed,
     * and that are seen while the app clock has reached rule.minClock.
     */
    private inner class DisplayableScreensFlow(
        private val source: Flow<Map<Screen?, ScreenState>>,
        private val rule: DisplayRule,
        private val message: IamMessage
    ) : Flow<List<Map.Entry<Screen?, ScreenState>>> {

        override suspend fun collect(
            collector: FlowCollector<List<Map.Entry<Screen?, ScreenState>>>
        ) {
            source.collect { screens ->
                collector.emit(
                    screens.entries.filter { (screen, state) ->
                        CountMatcher.matches(
                            rule.countFilter,
                            screen?.let {
                                // The count comes from the message, so it is the same for every
                                // non-null screen. A null screen counts as 0 shows.
                                presenter.shownCount(
                                    message
                                )
                            } ?: 0
                        ) &&
                            state.elapsed >= rule.minElapsed &&
                            clockFlow.value >= rule.minClock
                    }
                )
            }
        }
    }

    private class NonEmptyListFlow<T>(
        private val source: Flow<List<T>>
    ) : Flow<List<T>> {

        override suspend fun collect(
            collector: FlowCollector<List<T>>
        ) {
            source.collect {
                // Empty lists are dropped before deduplication. So [A], then nothing, then [A]
                // again counts as unchanged, and the message is not emitted a second time.
                if (it.isNotEmpty()) {
                    collector.emit(it)
                }
            }
        }
    }

    private class TriggerMatchFlow(
        private val source: Flow<IamEvent>,
        private val trigger: TriggerRule
    ) : Flow<IamEvent> {

        override suspend fun collect(
            collector: FlowCollector<IamEvent>
        ) {
            // Only events that match the trigger reach combine.
            source.collect { event ->
                if (TriggerMatcher.matches(trigger, event)) {
                    collector.emit(event)
                }
            }
        }
    }

    // Passes only messages with shows left whose date, if set, is still in the future.
    private class DelayedMessageFlow(
        private val source: Flow<IamMessage>
    ) : Flow<IamMessage> {

        override suspend fun collect(
            collector: FlowCollector<IamMessage>
        ) {
            // && binds tighter than ||. A message is hidden if its date is set and not after now,
            // or if it has no shows left; a dateless message with 2 shows left passes.
            source.collect { message ->
                val hide =
                    message.date != null &&
                        message.date!!.time <= TimeUtils.now() ||
                        message.remainingShows <= 0

                if (hide.not()) {
                    collector.emit(
                        message
                    )
                }
            }
        }
    }

    /**
     * Fragment screens are added when the view is created and removed when it is destroyed, so a
     * fragment is tracked only while it has a view.
     */
    private inner class FragmentCallbacks
        : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentPaused(
            fm: FragmentManager,
            f: Fragment
        ) {
            if (IamUtils.isEnabled().not()) return
            pauseScreen(IamUtils.screenOf(f))
        }

        override fun onFragmentResumed(
            fm: FragmentManager,
            f: Fragment
        ) {
            if (IamUtils.isEnabled().not()) return
            resumeScreen(IamUtils.screenOf(f))
        }

        override fun onFragmentStarted(
            fm: FragmentManager,
            f: Fragment
        ) {
            if (IamUtils.isEnabled().not()) return
            startScreen(IamUtils.screenOf(f))
        }

        override fun onFragmentStopped(
            fm: FragmentManager,
            f: Fragment
        ) {
            if (IamUtils.isEnabled().not()) return
            stopScreen(IamUtils.screenOf(f))
        }

        override fun onFragmentViewDestroyed(
            fm: FragmentManager,
            f: Fragment
        ) {
            if (IamUtils.isEnabled().not()) return
            removeScreen(IamUtils.screenOf(f))
        }

        override fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View,
            savedInstanceState: Bundle?
        ) {
            if (IamUtils.isEnabled().not()) return
            addScreen(IamUtils.screenOf(f))
        }
    }

    /**
     * Replaced as a whole by each processMessages call.
     */
    private var activeFlows: List<Flow<IamMessage>> = listOf()
    /**
     * Cancelled at the start of the next processMessages call.
     */
    private var activeJobs: List<Job?> = listOf()

    fun processMessages() {
        Intrack.get()?.logger?.debug(
            "[ModuleIAMFlows] start processing messages ${iamModule.parsedMessages}",
        )
        // Message visibility is switched before the rebuild, depending on whether any parsed
        // messages are left.
        if (iamModule.parsedMessages.isEmpty()) {
            IamUtils.hideMessages()
        } else {
            IamUtils.showMessages()
        }
        // Old jobs and their scope are cancelled first, so removed or changed messages stop being
        // collected before new flows start.
        activeJobs.forEach { it?.cancel() }
        collectScope?.cancel()
        // SupervisorJob keeps one failing collector from cancelling the others.
        collectScope =
            CoroutineScope(
                SupervisorJob() +
                    Dispatchers.Main
            )
        // The flows are built from the parsed messages as they are when this runs.
        activeFlows =
            iamModule.parsedMessages.values
                .map(::buildMessageFlow)
        activeJobs =
            activeFlows.map {
                collectScope!!.launch(
                    Dispatchers.Main
                ) {
                    // collectLatest cancels a display of a message that is still suspended when
                    // that message emits again.
                    it.collectLatest { message ->
                        if (message != null) {
                            Intrack.get()?.logger?.info(
                                "[ModuleIAMFlows] GoingToShow $message"
                            )
                            try {
                                iamModule.display(
                                    iamModule.createView(
                                        message
                                    )
                                )
                            } catch (e: Exception) {
                                // On a failed display, the failure is tracked with the message id
                                // and the error text, each replaced by an empty string if null.
                                // The message is then dropped from parsedMessages and the module
                                // is refreshed.
                                val prop = HashMap<String, Any?>()
                                prop["id"] = message.id ?: ""
                                prop["reason"] = e.message ?: ""
                                Intrack.get().analytics.track("IN_APP_VIEW_FAILED", prop)
                                e.printStackTrace()
                                iamModule.parsedMessages.remove(message.id)
                                iamModule.refresh()
                            }
                        }
                    }
                }
            }
    }
}
