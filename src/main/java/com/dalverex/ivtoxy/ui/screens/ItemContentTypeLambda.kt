/*
 * Adapts a per-item content-type function to lookup by index in the given list.
 */
package com.dalverex.ivtoxy.ui.screens

fun itemContentType(items: List<Any?>, ctFn: (Any?) -> Any?): (Int) -> Any? {
    return object : (Int) -> Any? {
        override fun invoke(index: Int): Any? = ctFn(items[index])
    }
}
