/*
 * Collects the string names of bridge calls as compile-time constants in a companion object. They
 * can be read as JsFuncName.FUN_NAME_… without any instance, and the compiler inlines each value
 * at its use site. Each value is an exact, case-sensitive string. So a type string only equals a
 * constant when it matches character for character; for example "scancode" does not equal
 * FUN_NAME_SCAN_CODE.
 */
package com.talvilia.webview.javafx

interface JsFuncName {
    companion object {
        const val FUN_NAME_SCAN_CODE = "scanCode"
        const val FUN_NAME_LOGOUT = "doLogout"
        const val FUN_NAME_GO_APP_INDEX = "goAppIndex"
        const val FUN_NAME_GO_WX_MINI_PROGRAM = "goWXProgram"
        const val FUN_NAME_REQUEST_LOCATION_PERMISSION = "requestLocationPermission"
        const val FUN_NAME_REQUEST_WX_SHARE_TEXT = "wxShareText"
        const val FUN_NAME_REQUEST_WX_SHARE_PICTURE = "wxSharePicture"
        const val FUN_NAME_REQUEST_WX_SHARE_PROGRAM = "wxShareProgram"

        const val FUN_NAME_REQUEST_SAVE_PIC = "savePic"
        const val FUN_NAME_REQUEST_UPDATE_APP_INFO = "updateAppInfo"
        const val FUN_NAME_REQUEST_PREVIEW_FILE = "previewFile"
        const val FUN_NAME_REQUEST_SCAN_PAY = "scanPay"
        const val FUN_NAME_REQUEST_CLOSE_WEB = "closeWeb"
        const val FUN_NAME_GO_CALL_NUM_ORDER_DETAIL = "toOrderDetail"
        const val FUN_NAME_CALL_NUMBER = "callNumber"
        const val FUN_NAME_GO_CALL_SETTING = "toOrderSet"
        const val FUN_NAME_RELOAD = "reload"

        //添加挂单
        const val FUN_NAME_BOOK_TITLE_UPDATE = "addBookOrder"

        //去商品完整内容
        const val FUN_NAME_GO_FULL_MEAL = "goFullMeal"

        //打开订单详情
        const val FUN_NAME_GO_ORDER_DETAIL_BY_TYPE = "toOrderDetailByType"

        //扫码支付
        const val FUN_NAME_SCAN_CODE_FOR_PAY = "scanCodeForPay"
    }
}
