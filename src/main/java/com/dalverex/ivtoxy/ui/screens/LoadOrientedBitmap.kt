/*
 * Decodes a local image file no larger than a given size on its longest side, then turns it
 * upright according to the rotation its EXIF data records. Returns null when the file cannot be
 * read or decoded.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Loads [path] downsampled so that its longest side is at most [maxSize] px. The sample size is
 * doubled until the image fits, so a 4000 px photo with a limit of 1200 gives a sample size of 4
 * (1000 px).
 */
internal fun loadOrientedBitmap(path: String, maxSize: Int): Bitmap? {
    return try {
        // Read only the image bounds first to choose a sample size
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val longest = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longest / sample > maxSize) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        // Cameras usually store the sensor image as taken and record the turn to apply in EXIF.
        val rotation = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (rotation == 0f) {
            bitmap
        } else {
            val matrix = Matrix().apply { postRotate(rotation) }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    } catch (e: Exception) {
        null
    }
}
