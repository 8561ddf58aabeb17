/*
 * Turns a list index into that item's key via the key function.
 */
package com.dalverex.ivtoxy.ui.screens

class PackageItemKeyLambda(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
