/*
 * Receives parsed bridge calls from the page, plus page go-back requests.
 */
package com.talvilia.webview.javafx

/**
 * js的callback
 *
 */
interface JSBridgeCallback {
    fun onJSFunctionCall(data: YueHuiParams?)

    fun onJSFunctionCallGoBack()
}
