/*
 * Receives bridge calls that the navigator passes on from the page.
 */
package com.talvilia.webview.javafx

interface WebViewJsBridgeListener {
    fun onJsCallClient(yueHuiParams: YueHuiParams)
}
