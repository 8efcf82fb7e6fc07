/*
 * Drives a web view from Compose state. Public methods emit events on the scope handed to init,
 * and the handle* coroutines collect those events and call the lambdas or listeners they were
 * given. init must run before almost every call, because the coroutineScope getter throws until
 * then; only loadUrl tolerates a missing scope. Navigation, bridge and title events travel through
 * MutableSharedFlows with no replay or buffer, so an event emitted while nothing is collecting is
 * dropped. Page-state events are queued in an unlimited Channel until they are collected.
 */
package com.talvilia.webview.javafx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.talvilia.logging.fsLogger
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * rememberSaveable keeps one navigator instance across recompositions.
 */
@Composable
fun rememberWebViewNavigator(): WebViewNavigator {
    return rememberSaveable {
        WebViewNavigator()
    }
}

@Stable
class WebViewNavigator {

    /**
     * With no replay and no buffer, emit completes at once and loses the event if no handle*
     * collector is active yet.
     */
    private val navigationEvents: MutableSharedFlow<NavigationEvent> = MutableSharedFlow()
    private val webTitleChangeEvents: MutableSharedFlow<String> = MutableSharedFlow()
    private val jsBridgeEvents: MutableSharedFlow<YueHuiParams> = MutableSharedFlow()
    /**
     * With UNLIMITED capacity, send never suspends and events wait until handlePageStateEvents
     * collects them. receiveAsFlow gives each event to only one collector.
     */
    private val _pageStateEvents: Channel<PageStateEvent> = Channel(Channel.UNLIMITED)
    private val pageStateEvents : Flow<PageStateEvent> = _pageStateEvents.receiveAsFlow()


    private var jsCallListener: WebViewJsBridgeListener? = null
    private var pageStateListener: WebViewPageStateListener? = null
    private var titleChangeListener: WebViewTitleChangeListener? = null
    private var _coroutineScope: CoroutineScope? = null

    /**
     * Throws IllegalArgumentException "call init first" on any access before init.
     */
    private val coroutineScope: CoroutineScope get() = _coroutineScope ?: throw IllegalArgumentException("call init first")

    /**
     * These three fields carry callH5's arguments to the ExecuteScript handler. They are read when
     * the event is collected, not when it is emitted.
     */
    private var executeScriptType by mutableStateOf<String?>(null)
    private var executeScriptParams by mutableStateOf<YueHuiParams.ParamBean?>(null)
    private var executeScriptCode by mutableStateOf(0)

    internal fun init(scope: CoroutineScope) {
        _coroutineScope = scope
    }

    internal fun isInit() = _coroutineScope != null

    var webTitle by mutableStateOf<String?>(null)
        internal set

     var lastLoadedUrl by mutableStateOf<String?>(null)
        internal set

    var progress by mutableFloatStateOf(0F)
        internal set

    internal var loadUrl by mutableStateOf<String?>(null)

    /**
     * Each handle* function launches its collector on the init scope and returns the Job, so the
     * caller can cancel it.
     */
    internal suspend fun handleNavigationEvents(
        onBack: () -> Unit = {},
        onForward: () -> Unit = {},
        reload: () -> Unit = {},
        executeScript: (YueHuiParams) -> Unit = {},
        loadUrl: () -> Unit = {},
    ) = coroutineScope.launch {
        // A single 350 ms debounce covers every navigation type. For example, goBack followed 100
        // ms later by reload runs only reload.
        navigationEvents.debounce(350).collect {
            when (it) {
                NavigationEvent.Back -> onBack()
                NavigationEvent.Forward -> onForward()
                NavigationEvent.Reload -> reload()
                NavigationEvent.ExecuteScript -> {

                    // Built at collection time, so it holds the values from the most recent
                    // callH5. Two calls 100 ms apart therefore run only the second one's type,
                    // params and code.
                    fsLogger.debug("ExecuteScript " + Gson().toJson(YueHuiParams(executeScriptType, executeScriptParams, executeScriptCode) ))
                    executeScript(YueHuiParams(executeScriptType,executeScriptParams,executeScriptCode))
                }
                NavigationEvent.LoadUrl -> loadUrl()
            }
        }
    }

    /**
     * After a burst of bridge calls, only the last one arriving within 350 ms of quiet reaches the
     * listener. The listener is read on each event, so setting it later still takes effect.
     */
    internal suspend fun handleJsBridgeEvents() = coroutineScope.launch {
        jsBridgeEvents.debounce(350)
            .onCompletion {
                if (it != null) {
                    fsLogger.debug("jsbridge catch onCompletion error = ${it.message}")
                }
            }
            .collect {
                fsLogger.debug("navigation get js event")
                fsLogger.debug(it.type.toString())
                jsCallListener?.onJsCallClient(it)
            }

    }

    internal suspend fun handleTitleChangeEvents() = coroutineScope.launch {
        webTitleChangeEvents
            .onCompletion {
                if (it != null) {
                    fsLogger.debug("webTitleChangeEvents catch onCompletion error = ${it.message}")
                } else {
                    fsLogger.debug("webTitleChangeEvents  onCompletion normal")
                }
            }
            .collect {
                // The emitted title is not passed on; the listener receives the current webTitle
                // property, and nothing is sent while that is null.
                webTitle?.let {
                    titleChangeListener?.onTitleChange(it)
                }
            }
    }

    internal suspend fun handlePageStateEvents(): Job = coroutineScope.launch {
        pageStateEvents
            .onCompletion {
                if (it != null) {
                    fsLogger.debug("pageStateEvent catch onCompletion error = ${it.message}")
                } else {
                    fsLogger.debug("pageStateEvent  onCompletion normal")
                }
            }
            .collect {
                fsLogger.debug("pageStateEvent collect")
                when (it) {
                    PageStateEvent.OnPageStart -> pageStateListener?.onPageStart()
                   // Reports the progress property as it stands when the event is collected, not
                   // when it was sent.
                   PageStateEvent.OnPageLoading -> pageStateListener?.onPageLoading(progress)
                    PageStateEvent.OnPageFinished -> pageStateListener?.onPageFinished()
                    else -> {
                        fsLogger.debug("page state collect error")
                    }
                }
            }

    }

    /**
     * Emits in a new coroutine so the caller never suspends; without an active collector the title
     * is lost.
     */
    internal fun adaptTitleChangeEvent(title: String) {
        coroutineScope.launch {
            webTitleChangeEvents.emit(title)
        }
    }

    internal fun adaptJsCallEvent(params: YueHuiParams) {
        coroutineScope.launch {
            jsBridgeEvents.emit(params)
        }
    }

    /**
     * Because the channel is unlimited, send does not suspend and the event is kept until it is
     * collected.
     */
    internal fun adaptPageStateEvent(pageState: PageStateEvent) {
        coroutineScope.launch {
            fsLogger.debug("pagestateevent sended")
            _pageStateEvents.send(pageState)
        }
    }

    fun goBack() {
        coroutineScope.launch {
            navigationEvents.emit(NavigationEvent.Back)
        }
    }

    fun goForward() {
        coroutineScope.launch {
            navigationEvents.emit(NavigationEvent.Forward)
        }
    }

    fun reload() {
        coroutineScope.launch {
            navigationEvents.emit(NavigationEvent.Reload)
        }
    }

    /**
     * Stores the URL before emitting, so the LoadUrl handler can read it. Before init the URL is
     * still stored, but no event is emitted.
     */
    fun loadUrl(url: String) {
        loadUrl = url
        _coroutineScope?.launch {
            navigationEvents.emit(NavigationEvent.LoadUrl)
        }
    }

    /**
     * Private, so only this class's methods can produce navigation events.
     */
    private sealed interface NavigationEvent {
        data object Back : NavigationEvent
        data object Forward : NavigationEvent
        data object Reload : NavigationEvent
        data object ExecuteScript: NavigationEvent
        data object LoadUrl: NavigationEvent
    }

    /**
     * Public, so the web view side can report start, loading and finish through
     * adaptPageStateEvent.
     */
    sealed interface PageStateEvent {
        data object OnPageStart : PageStateEvent
        data object OnPageFinished : PageStateEvent
        data object OnPageLoading : PageStateEvent
    }

    /**
     * web向客户端发送消息
     */
    fun setOnJsBridgeCallListener(webViewJsBridgeListener: WebViewJsBridgeListener?) {
        // Passing null removes the listener, and later bridge calls are then ignored.
        jsCallListener = webViewJsBridgeListener
    }

    /**
     * 监听页面状态
     */
    fun setOnPageStateChangeListener(webViewPageStateListener: WebViewPageStateListener?) {
        pageStateListener = webViewPageStateListener
    }

    /**
     * 监听标题更改
     */
    fun setOnTitleChangeListener(titleChangeListener: WebViewTitleChangeListener?) {
        this.titleChangeListener = titleChangeListener
    }

    /**
     * 调用js方法
     */
    fun callH5(type: String, params: YueHuiParams.ParamBean? = null, code: Int = 0) {
        fsLogger.debug("[callH5]")
        coroutineScope.launch {
            fsLogger.debug("[callH5] emit")
            // The fields are assigned inside the coroutine right before emit, so a quicker
            // following callH5 overwrites them before collection.
            executeScriptType = type
            executeScriptParams = params
            executeScriptCode = code
            navigationEvents.emit(NavigationEvent.ExecuteScript)
        }
    }

}
