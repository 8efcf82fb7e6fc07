/*
 * Parses the JSON string the page sends into YueHuiParams with Gson and passes it to the
 * JSBridgeCallback given at construction. A call is forwarded only when its type is non-null.
 * goBack skips parsing and forwards directly.
 */
package com.talvilia.webview.javafx

import com.talvilia.logging.fsLogger
import com.google.gson.Gson

class JSBridgeHandler(jsBridgeCallback: JSBridgeCallback) {

    private var jsBridgeCallback: JSBridgeCallback? = jsBridgeCallback

    fun invokeNativeByH5(
        jsonStr: String
    ) {
        val yueHuiParams = Gson().fromJson(jsonStr, YueHuiParams::class.java)
        fsLogger.debug("H5 CALL content = $jsonStr")
        fsLogger.debug("H5 CALL type = ${yueHuiParams.type}")

        // A payload without a type field is logged but never reaches the callback.
        yueHuiParams.type?.apply {
            jsBridgeCallback?.onJSFunctionCall(yueHuiParams)
        }
    }

    /**
     * Logs and hands the page's go-back to onJSFunctionCallGoBack.
     */
    fun goBack() {
        fsLogger.debug("H5 CALL goBack")
        jsBridgeCallback?.onJSFunctionCallGoBack()
    }
}
