/*
 * Drives the real composable in a ComposeWindow and checks, through the listeners that reportTo
 * installs, that loads, history moves and both directions of the bridge work end to end. All tests
 * share one navigator, one window and one heard list in the companion. Each test waits with hear
 * for the reports its action should cause instead of asserting at once. Because state carries over
 * between tests, each loads the page it needs.
 */
package com.talvilia.webview.javafx

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Paths
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities

/** Through the real WebView in a Compose window; needs a display (the README runs it under xvfb-run). */
class WebViewTest {

    companion object {
        private val navigator = WebViewNavigator()
        /**
         * The listeners append to this list while the test thread reads it in hear, hence a
         * copy-on-write list.
         */
        private val heard = CopyOnWriteArrayList<String>()
        private lateinit var window: ComposeWindow

        /**
         * Turns a classpath resource into a file URI string; the same string is later compared
         * with the URL in finished reports.
         */
        private fun page(name: String) = Paths.get(WebViewTest::class.java.getResource("/$name")!!.toURI()).toUri().toString()

        private val example = page("example.html")
        private val secondPage = "$example?page=2"
        private val bridge = page("bridge.html")

        @JvmStatic
        @BeforeAll
        fun open() {
            navigator.reportTo(heard)
            // Stored before the WebView exists: loaded once its engine is ready.
            navigator.loadUrl(example)
            hear("finished $example") {
                SwingUtilities.invokeAndWait {
                    window = ComposeWindow()
                    window.setContent { WebView(navigator, Modifier.fillMaxSize()) }
                    window.setSize(800, 600)
                    window.isVisible = true
                }
            }
        }

        /** Runs the action, then waits until the listeners have reported all that is expected since. */
        private fun hear(vararg expected: String, action: () -> Unit = {}) {
            // Only reports after this index count, so older reports of the same text cannot end
            // the wait; expected texts may arrive in any order and among others.
            val from = heard.size
            action()
            // Polls every 50 ms for up to 30 s; on timeout check fails with both the expected list
            // and the heard list.
            val deadline = System.currentTimeMillis() + 30_000
            while (!heard.drop(from).containsAll(expected.toList())) {
                check(System.currentTimeMillis() < deadline) { "waited for ${expected.toList()}, heard ${heard.drop(from)}" }
                Thread.sleep(50)
            }
        }

        private fun load(url: String) = hear("finished $url") { navigator.loadUrl(url) }

        @JvmStatic
        @AfterAll
        fun close() {
            SwingUtilities.invokeAndWait { window.dispose() }
        }
    }

    @Test
    fun `a loaded page reaches the page-state and title listeners`() {
        // Loading the page that is already loaded still reports a full cycle, with progress
        // reaching 1.0.
        hear("start", "loading 1.0", "finished $example", "title Example page") { navigator.loadUrl(example) }
    }

    @Test
    fun `callH5 reaches the page's invokeH5ByNative`() {
        load(bridge)

        hear("title scanCode abc") {
            navigator.callH5(JsFuncName.FUN_NAME_SCAN_CODE, YueHuiParams.ParamBean().apply { codeValue = "abc" })
        }
    }

    @Test
    fun `the page's invokeNativeByH5 reaches the WebViewJsBridgeListener`() {
        load(bridge)

        hear("page echo xyz") { navigator.callH5("echo", YueHuiParams.ParamBean().apply { codeValue = "xyz" }) }
    }

    @Test
    fun `goBack, goForward and reload move through the history`() {
        load(example)
        load(secondPage)

        hear("finished $example", "title Example page") { navigator.goBack() }
        hear("finished $secondPage", "title Second page") { navigator.goForward() }
        hear("start", "finished $secondPage") { navigator.reload() }
    }

    @Test
    fun `the page's jsBridge goBack goes back`() {
        load(example)
        load(bridge)

        hear("finished $example") { navigator.callH5("back") }
    }
}
