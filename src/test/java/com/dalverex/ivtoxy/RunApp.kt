/*
 * Starts the app outside the test suite: RunApp.main runs LaunchApp, which hosts MainActivity
 * under Robolectric as Android would start it, prints the texts the screen shows and saves a PNG
 * of the window. `mvn -q test-compile exec:exec@run-app` runs it and passes
 * target/screenshots/app.png as the picture's path. LaunchApp is not named *Test, so the test
 * suite does not pick it up.
 */
package com.dalverex.ivtoxy

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

object RunApp {
    /** args[0]: where to write the PNG of the window. Exits 0 when the app ran, 1 when it failed. */
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        args.firstOrNull()?.let { System.setProperty("app.png", it) }
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "app ran OK" else "app run FAILED")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {

    @Test
    fun launch() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Lets composition, effects and posted task listeners settle.
        repeat(10) { mainLooper.idleFor(Duration.ofMillis(100)) }

        val decor = activity.window.decorView
        println("MainActivity is ${activity.lifecycle.currentState}, window ${decor.width}x${decor.height}")
        val root = findComposeRoot(decor) ?: error("no Compose view in the window")
        println("The screen shows:")
        printTexts(root.semanticsOwner.unmergedRootSemanticsNode, 1)

        val path = System.getProperty("app.png")
            ?: ((System.getProperty("screenshot.dir") ?: "target/screenshots") + "/app.png")
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        var copyResult: Int? = null
        PixelCopy.request(activity.window, Rect(0, 0, decor.width, decor.height), bitmap, { copyResult = it }, Handler(Looper.getMainLooper()))
        mainLooper.idle() // delivers PixelCopy's callback
        check(copyResult == PixelCopy.SUCCESS) { "PixelCopy failed: $copyResult" }
        val file = File(path)
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun findComposeRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findComposeRoot(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    /** Prints each node's text and typed text, indented by depth, in the tree's order. */
    private fun printTexts(node: SemanticsNode, depth: Int) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
        texts.forEach { println("  ".repeat(depth) + it) }
        node.children.forEach { printTexts(it, if (texts.isEmpty()) depth else depth + 1) }
    }
}
