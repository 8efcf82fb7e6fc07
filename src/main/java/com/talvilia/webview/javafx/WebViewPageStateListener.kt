/*
 * Receives page start, loading progress and finish from the navigator.
 */
package com.talvilia.webview.javafx

interface WebViewPageStateListener {
    fun onPageStart()

    fun onPageLoading(progress: Float)

    fun onPageFinished()
}
