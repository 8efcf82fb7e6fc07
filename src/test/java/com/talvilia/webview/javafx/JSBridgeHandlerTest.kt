/*
 * Checks that JSBridgeHandler parses the JSON a page passes to invokeNativeByH5 and forwards it to
 * its callback only when a type is present; received records each forwarded value in order.
 */
package com.talvilia.webview.javafx

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSBridgeHandlerTest {

    private val received = mutableListOf<YueHuiParams?>()
    private var goBacks = 0
    private val handler = JSBridgeHandler(object : JSBridgeCallback {
        override fun onJSFunctionCall(data: YueHuiParams?) {
            received += data
        }

        override fun onJSFunctionCallGoBack() {
            goBacks++
        }
    })

    @Test
    fun `a message reaches the callback only when it has a type`() {
        // This message has no type field, so it is expected to be dropped and leave received
        // empty.
        handler.invokeNativeByH5("""{"param":{"codeValue":"none"}}""")
        handler.invokeNativeByH5("""{"type":"scanCode","param":{"codeValue":"abc"},"code":2}""")

        assertEquals(1, received.size)
        val params = received.single()!!
        assertEquals(JsFuncName.FUN_NAME_SCAN_CODE, params.type)
        assertEquals("abc", params.param?.codeValue)
        assertEquals(2, params.code)
    }
}
