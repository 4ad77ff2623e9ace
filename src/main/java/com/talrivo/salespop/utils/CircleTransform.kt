/*
 * A Picasso transformation that returns a new round bitmap and itself frees both the source and
 * the intermediate square.
 */
package com.talrivo.salespop.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops a picture to a centred circle with a border of borderWidth pixels in borderColor.
 */
class CircleTransform(private val borderColor: Int, private val borderWidth: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap can hand back the source itself when the crop covers the whole bitmap, and
        // recycling it then would also free the square.
        if (squared != source) source.recycle()

        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = borderWidth.toFloat()
            }
            // A stroke straddles its path, so the radius shrinks by half the width: size 200 and
            // width 4 give 98, which keeps the ring inside the bitmap.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border)
        }
        squared.recycle()
        return result
    }

    /**
     * Picasso caches results by key, so the colour and width keep differently bordered copies
     * apart.
     */
    override fun key(): String = "circle($borderColor,$borderWidth)"
}
