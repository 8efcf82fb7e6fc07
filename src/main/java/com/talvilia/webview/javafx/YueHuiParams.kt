/*
 * Serializable carrier for a bridge call. type names the call, code is an integer and ParamBean
 * holds optional arguments, which Gson fills by field name. The navigator builds one for callH5,
 * and JSBridgeHandler parses one from the page's JSON.
 */
package com.talvilia.webview.javafx

import java.io.Serializable
import kotlin.random.Random

data class YueHuiParams(var type: String?, var param: ParamBean?, var code: Int) : Serializable {
    /**
     * For example, code 1, type "x" and param null give YueHuiParams{code='1'type='x',
     * param=null}.
     */
    override fun toString(): String {
        return "YueHuiParams{" +
                "code='" + code + "'" +
                "type='" + type + '\'' +
                ", param=" + param +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun hashCode(): Int {
        return Random.nextInt()
    }

    /**
     * ParamBean has a no-argument constructor, so Gson keeps the field initializers: fields
     * missing from the JSON stay null, and amount, callNumberRegion and showAddTitle stay 0.
     */
    class ParamBean : Serializable {
        var scene: String? = null // 分享时用到的参数 ,为Image时按图片分享
        var appId: String? = null // 微信AppId

        var userName: String? = null //小程序原始ID编号,
        var pictureBase64: String? = null // scene为image的时候有效，base64后的图片字符串
        var title: String? = null // 微信分享时，用到的 title
        var desc: String? = null // 微信分享时，后台给出的 描述
        var hdImageData: String? = null // 微信分享时，后台给出的 封面的地址
        /**
         * Private, so it can only be set through setMiniprogramType or by Gson reflection; it is
         * read only in toString.
         */
        private var miniprogramType: String? = null // 用于区分是内部小程序，还是外部应用的小程序
        var webpageUrl: String? = null
        var path: String? = null // WxShareProgram时，需要跳转至小程序的路径
        var codeValue: String? = null // 扫码时使用的 字符串
        var appVersion: String? = null // 更新APP时传入进来的版本信息
        var text: String? = null // 微信分享时为TEXT后台传过来的 纯文字
        var url: String? = null // 相册下载使用，
        var authCode: String? = null
        var amount: Int = 0
        var orderId: String? = null

        var queryStateType: Int? = null
        var toOrderDetailByType: Int? = null
        var digits: String? = null
        var callNumberRegion: Int = 0
        var showAddTitle: Int = 0
        var bookShopCarId: String? = null

        var close: Boolean? = null
        var action: String? = null
        var data: String? = null

        override fun equals(other: Any?): Boolean {
            return false
        }

        override fun hashCode(): Int {
            return Random.nextInt()
        }

        /**
         * Case-sensitive exact match: a scene of "image" or null gives false.
         */
        fun wxShare2Image(): Boolean {
            return scene == "Image"
        }

        fun setMiniprogramType(miniprogramType: String?) {
            this.miniprogramType = miniprogramType
        }

        /**
         * Lists only a subset of the fields; for example orderId, amount, authCode and the later
         * fields do not appear.
         */
        override fun toString(): String {
            return "ParamBean{" +
                    "scene='" + scene + '\'' +
                    ", appId='" + appId + '\'' +
                    ", pictureBase64='" + pictureBase64 + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", hdImageData='" + hdImageData + '\'' +
                    ", miniprogramType=" + miniprogramType +
                    ", path='" + path + '\'' +
                    ", codeValue='" + codeValue + '\'' +
                    ", webpageUrl='" + webpageUrl + '\'' +
                    ", userName='" + userName + '\'' +
                    ", showAddTitle='" + showAddTitle + '\'' +
                    '}'
        }
    }

    companion object {

        /**
         * Replaces any existing param with a new empty ParamBean and returns the same instance it
         * was given, changed in place rather than copied.
         */
        fun buildVersion(params: YueHuiParams): YueHuiParams {
            val paramBean = ParamBean()
            params.param = paramBean
            return params
        }
    }
}
