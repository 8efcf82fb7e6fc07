/*
 * Tests WebViewNavigator without a WebView, under kotlinx-coroutines-test virtual time. start
 * follows the WebView composable's order: init, then handlers, then collectors. Its handlers only
 * append a marker or the script params to events. Because the collectors run in backgroundScope,
 * settle moves virtual time past the debounce window before assertions. The tests cover handler
 * routing, debouncing, behaviour before init, and delivery to the listeners that reportTo sets.
 */
package com.talvilia.webview.javafx

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

@OptIn(ExperimentalCoroutinesApi::class)
class WebViewNavigatorTest {

    private val navigator = WebViewNavigator()
    private val events = mutableListOf<Any>()

    private suspend fun TestScope.start() {
        navigator.init(backgroundScope)
        navigator.handleNavigationEvents(
            onBack = { events += "back" },
            onForward = { events += "forward" },
            reload = { events += "reload" },
            executeScript = { events += it },
            loadUrl = { events += "load ${navigator.loadUrl}" },
        )
        navigator.handleJsBridgeEvents()
        navigator.handleTitleChangeEvents()
        navigator.handlePageStateEvents()
        // Runs the collectors up to their first suspension, so events sent afterwards are
        // collected.
        runCurrent()
    }

    /** Past the 350 ms debounces; collectors in backgroundScope are not run by advanceUntilIdle. */
    private fun TestScope.settle() {
        advanceTimeBy(1_000)
        runCurrent()
    }

    @Test
    fun `each action reaches its handler, and callH5 its values`() = runTest {
        start()
        val param = YueHuiParams.ParamBean().apply { codeValue = "abc" }
        for (action in listOf(
            navigator::goBack, navigator::goForward, navigator::reload,
            { navigator.loadUrl("https://example.org/") },
            { navigator.callH5(JsFuncName.FUN_NAME_SCAN_CODE, param, 7) },
        )) {
            action()
            // Settling after every action keeps each one from being debounced away by the next.
            settle()
        }

        // The first four entries are the handler markers; the loadUrl handler reads the URL back
        // from the navigator.
        assertEquals(listOf("back", "forward", "reload", "load https://example.org/"), events.take(4))
        val script = events[4] as YueHuiParams
        assertEquals(JsFuncName.FUN_NAME_SCAN_CODE, script.type)
        // assertSame: callH5 is expected to pass the very ParamBean instance through to
        // executeScript.
        assertSame(param, script.param)
        assertEquals(7, script.code)
    }

    @Test
    fun `of navigation events within 350 ms only the last arrives`() = runTest {
        start()
        navigator.goBack()
        navigator.goForward()
        navigator.reload()
        // Three actions at the same virtual time: only reload, the last, survives the 350 ms
        // debounce.
        settle()

        assertEquals(listOf("reload"), events)
    }

    @Test
    fun `before init actions throw, while loadUrl only stores the URL`() = runTest {
        assertEquals("call init first", assertThrows<IllegalArgumentException> { navigator.goBack() }.message)
        assertThrows<IllegalArgumentException> { navigator.callH5(JsFuncName.FUN_NAME_RELOAD) }

        navigator.loadUrl("https://example.org/")
        // Unlike the WebView composable, start never calls the load handler itself, so a stored
        // URL produces no event here.
        start()
        settle()

        assertEquals("https://example.org/", navigator.loadUrl)
        assertEquals(emptyList<Any>(), events)
    }

    @Test
    fun `bridge, title and page state events reach their listeners`() = runTest {
        navigator.reportTo(events)
        navigator.init(backgroundScope)
        // Sent before handlePageStateEvents starts: the channel keeps them.
        navigator.adaptPageStateEvent(WebViewNavigator.PageStateEvent.OnPageStart)
        navigator.progress = 0.5F
        navigator.adaptPageStateEvent(WebViewNavigator.PageStateEvent.OnPageLoading)
        navigator.adaptPageStateEvent(WebViewNavigator.PageStateEvent.OnPageFinished)
        runCurrent()
        start()

        // The listener is expected to receive the YueHuiParams as sent; its null param prints as
        // null.
        navigator.adaptJsCallEvent(YueHuiParams(JsFuncName.FUN_NAME_LOGOUT, null, 0))
        settle()
        navigator.webTitle = "Current title"
        navigator.adaptTitleChangeEvent("Sent title")
        // The title listener reports webTitle, not the string passed to adaptTitleChangeEvent, as
        // the expected list shows.
        settle()

        // finished null: only the WebView sets lastLoadedUrl, so it stays null here.
        assertEquals(listOf("start", "loading 0.5", "finished null", "page doLogout null", "title Current title"), events)
    }
}

/** Sets the navigator's three listeners to add what each hears to the list. */
fun WebViewNavigator.reportTo(heard: MutableList<in String>) {
    setOnPageStateChangeListener(object : WebViewPageStateListener {
        override fun onPageStart() {
            heard += "start"
        }

        override fun onPageLoading(progress: Float) {
            heard += "loading $progress"
        }

        override fun onPageFinished() {
            // Reads lastLoadedUrl when the event arrives, so the text shows the URL of the page
            // that just finished.
            heard += "finished $lastLoadedUrl"
        }
    })
    setOnTitleChangeListener(object : WebViewTitleChangeListener {
        override fun onTitleChange(title: String) {
            heard += "title $title"
        }
    })
    setOnJsBridgeCallListener(object : WebViewJsBridgeListener {
        override fun onJsCallClient(yueHuiParams: YueHuiParams) {
            heard += "page ${yueHuiParams.type} ${yueHuiParams.param?.codeValue}"
        }
    })
}
