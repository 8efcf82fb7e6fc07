/*
 * Runs a demo window whose WebView is watched by the navigator's listeners, which print what they
 * hear, and driven by commands read from standard input on a background thread. The listeners and
 * the first URL are set once per navigator in a LaunchedEffect. The input loop then hands each
 * line to runCommand.
 */
package com.talvilia.webview.javafx.example

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.google.gson.Gson
import com.talvilia.webview.javafx.WebView
import com.talvilia.webview.javafx.WebViewJsBridgeListener
import com.talvilia.webview.javafx.WebViewNavigator
import com.talvilia.webview.javafx.WebViewPageStateListener
import com.talvilia.webview.javafx.WebViewTitleChangeListener
import com.talvilia.webview.javafx.YueHuiParams
import com.talvilia.webview.javafx.rememberWebViewNavigator
import kotlin.concurrent.thread

/**
 * The example: a window on the URL given as the first argument, or on the bundled example page.
 * Prints what the listeners hear, and reads commands typed on standard input:
 * back, forward, reload, load URL, call TYPE [JSON of the param].
 */
fun main(args: Array<String>) = application {
    val navigator = rememberWebViewNavigator()
    LaunchedEffect(navigator) {
        navigator.setOnJsBridgeCallListener(object : WebViewJsBridgeListener {
            override fun onJsCallClient(yueHuiParams: YueHuiParams) = println("page called: $yueHuiParams")
        })
        navigator.setOnTitleChangeListener(object : WebViewTitleChangeListener {
            override fun onTitleChange(title: String) = println("title: $title")
        })
        navigator.setOnPageStateChangeListener(object : WebViewPageStateListener {
            override fun onPageStart() = println("page start")
            override fun onPageLoading(progress: Float) = println("page loading: $progress")
            override fun onPageFinished() = println("page finished: ${navigator.lastLoadedUrl}")
        })
        navigator.loadUrl(args.firstOrNull() ?: WebViewNavigator::class.java.getResource("/example.html")!!.toExternalForm())
        // A daemon thread, so a blocked readLine does not keep the process alive; the sequence
        // ends when readLine returns null at end of input.
        thread(isDaemon = true) {
            generateSequence(::readLine).forEach { line ->
                runCatching { runCommand(navigator, line.trim()) }.onFailure { println("not done: $it") }
            }
        }
    }
    Window(onCloseRequest = ::exitApplication, title = "WebView example") {
        WebView(navigator, Modifier.fillMaxSize())
    }
}

private fun runCommand(navigator: WebViewNavigator, line: String) {
    // limit = 3 keeps the JSON in one piece even when it contains spaces: call scanCode
    // {"codeValue": "a b"} splits into call, scanCode and the whole JSON.
    val words = line.split(Regex("\\s+"), limit = 3)
    // A blank line splits into a single empty word and is ignored; load or call without a second
    // word throws on words[1], which the caller's runCatching prints as not done.
    when (words[0]) {
        "back" -> navigator.goBack()
        "forward" -> navigator.goForward()
        "reload" -> navigator.reload()
        "load" -> navigator.loadUrl(words[1])
        "call" -> navigator.callH5(words[1], words.getOrNull(2)?.let { Gson().fromJson(it, YueHuiParams.ParamBean::class.java) })
        "" -> {}
        else -> println("commands: back, forward, reload, load URL, call TYPE [JSON of the param]")
    }
}
