/*
 * Maps an index to the content type that contentType computes for the item at that index.
 */
package com.dalverex.ivtoxy.ui.screens

class PackageItemContentTypeLambda(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
