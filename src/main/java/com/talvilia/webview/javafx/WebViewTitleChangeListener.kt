/*
 * Receives the web page title whenever the navigator reports a change.
 */
package com.talvilia.webview.javafx

interface WebViewTitleChangeListener {
    fun onTitleChange(title: String)
}
