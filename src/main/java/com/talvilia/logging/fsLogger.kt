package com.talvilia.logging

/**
 * The library's logger: writes each message as a line to standard output.
 */
object fsLogger {
    /**
     * Every message is printed, with no level filtering, and println runs on the caller's thread.
     */
    fun debug(message: String) {
        println(message)
    }
}
