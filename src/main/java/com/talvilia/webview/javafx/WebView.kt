/*
 * Composes a JavaFX WebView inside a Compose Desktop window and joins it to a WebViewNavigator in
 * both directions. For each navigator, a LaunchedEffect builds the WebView on the JavaFX thread.
 * It adds listeners that push title, progress and load-state changes into the navigator, and it
 * exposes jsBridge to the page after each successful load. It then gives the navigator handlers
 * that post back, forward, reload, script and load actions to the JavaFX thread. Last, it starts
 * the navigator's event collectors and loads any URL stored earlier.
 */
package com.talvilia.webview.javafx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import com.google.gson.Gson
import javafx.application.Platform
import javafx.concurrent.Worker
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import kotlinx.coroutines.suspendCancellableCoroutine
import netscape.javascript.JSObject
import java.awt.BorderLayout
import java.awt.Panel
import kotlin.coroutines.resume

/**
 * Shows the page in a JavaFX WebView and joins it to the navigator: its actions drive the engine,
 * and the engine's title, load state and the page's `jsBridge` calls come back through it.
 */
@Composable
fun WebView(navigator: WebViewNavigator, modifier: Modifier = Modifier) {
    // remember keeps one JFXPanel across recompositions; creating it also starts the JavaFX
    // runtime that Platform.runLater below relies on.
    val jfxPanel = remember { JFXPanel() }
    // Hosted in a heavyweight AWT panel: lightweight Swing components inside SwingPanel may paint white.
    SwingPanel(factory = { Panel(BorderLayout()).apply { add(jfxPanel) } }, modifier = modifier)

    // Keyed on navigator: a different navigator reruns the whole setup, while recompositions with
    // the same one do not.
    LaunchedEffect(navigator) {
        // init receives this effect's scope first; the navigator tests show its actions throw
        // until init has run.
        navigator.init(this)
        // The object the page reaches as window.jsBridge: non-null YueHuiParams are forwarded to
        // the navigator, null ones are dropped, and goBack requests become navigator.goBack.
        val jsBridge = JSBridgeHandler(object : JSBridgeCallback {
            override fun onJSFunctionCall(data: YueHuiParams?) {
                data?.let(navigator::adaptJsCallEvent)
            }

            override fun onJSFunctionCallGoBack() {
                navigator.goBack()
            }
        })
        // Suspends until the block has run on the JavaFX thread, so engine exists before any
        // handler below can use it.
        val engine = onFxThread {
            val webView = javafx.scene.web.WebView()
            jfxPanel.scene = Scene(webView)
            webView.engine.apply {
                titleProperty().addListener { _, _, title ->
                    navigator.webTitle = title
                    // The title can change to null; webTitle takes it as is, but only a non-null
                    // title is sent as an event.
                    title?.let(navigator::adaptTitleChangeEvent)
                }
                // Every progress change reports OnPageLoading, with navigator.progress set first
                // so the event can carry the value.
                loadWorker.progressProperty().addListener { _, _, progress ->
                    navigator.progress = progress.toFloat()
                    navigator.adaptPageStateEvent(WebViewNavigator.PageStateEvent.OnPageLoading)
                }
                loadWorker.stateProperty().addListener { _, _, state ->
                    when (state) {
                        // RUNNING marks the start of a load; of the other states only SUCCEEDED is
                        // reported, so failed or cancelled loads send no finished event.
                        Worker.State.RUNNING -> navigator.adaptPageStateEvent(WebViewNavigator.PageStateEvent.OnPageStart)
                        Worker.State.SUCCEEDED -> {
                            // JavaFX holds bridged objects weakly; this listener keeps jsBridge alive.
                            (executeScript("window") as JSObject).setMember("jsBridge", jsBridge)
                            // lastLoadedUrl is set before OnPageFinished, so a listener that reads
                            // it sees the page just loaded.
                            navigator.lastLoadedUrl = location
                            navigator.adaptPageStateEvent(WebViewNavigator.PageStateEvent.OnPageFinished)
                        }
                        else -> {}
                    }
                }
            }
        }
        // Reads navigator.loadUrl when called, not when defined, so the same lambda serves as the
        // loadUrl handler and as the initial load; it does nothing while no URL is stored.
        val load: () -> Unit = { navigator.loadUrl?.let { url -> Platform.runLater { engine.load(url) } } }
        // History moves stay within the engine's history: with 3 entries at index 2, forward does
        // nothing, and at index 0 back does nothing. Script calls turn the params into JSON with
        // Gson and pass that string to the page's window.invokeH5ByNative.
        navigator.handleNavigationEvents(
            onBack = { Platform.runLater { engine.history.run { if (currentIndex > 0) go(-1) } } },
            onForward = { Platform.runLater { engine.history.run { if (currentIndex < entries.size - 1) go(1) } } },
            reload = { Platform.runLater(engine::reload) },
            executeScript = { params ->
                val json = Gson().toJson(params)
                Platform.runLater { (engine.executeScript("window") as JSObject).call("invokeH5ByNative", json) }
            },
            loadUrl = load,
        )
        navigator.handleJsBridgeEvents()
        navigator.handleTitleChangeEvents()
        navigator.handlePageStateEvents()
        // A URL stored before the WebView existed.
        load()
    }
}

private suspend fun <T> onFxThread(block: () -> T): T = suspendCancellableCoroutine { continuation ->
    Platform.runLater { continuation.resume(block()) }
}
