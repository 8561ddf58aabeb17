/*
 * A content-type function that returns null for every item, whatever it receives.
 */
package com.dalverex.ivtoxy.ui.screens

object NullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return null;
    }
}
