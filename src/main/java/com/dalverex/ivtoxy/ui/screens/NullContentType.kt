/*
 * A content-type function that returns null for every item, whatever it receives.
 */
package com.dalverex.ivtoxy.ui.screens

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
