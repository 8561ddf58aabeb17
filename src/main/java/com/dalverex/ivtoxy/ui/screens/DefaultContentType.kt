/*
 * Content-type function that returns null for every item, so all items share one type.
 */
package com.dalverex.ivtoxy.ui.screens

object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
