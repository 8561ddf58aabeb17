/*
 * Adapts a per-item key function to the index-based form; an index outside items throws.
 */
package com.dalverex.ivtoxy.ui.screens

/** Maps an item index to the key computed for the item at that index. */
fun itemKey(items: List<Any?>, keyFn: (Any?) -> Any?): (Int) -> Any? {
    return object : (Int) -> Any? {
        override fun invoke(index: Int): Any? = keyFn(items[index])
    }
}
