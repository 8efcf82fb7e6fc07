package com.talvilia.webview.javafx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
fun rememberWebViewNavigator(): WebViewNavigator {
    // Kept across recomposition and saved-state restore; restoring from a bundle requires
    // WebViewNavigator to be saveable.
    val shared = rememberSaveable {
        WebViewNavigator()
    }
    return shared
}
