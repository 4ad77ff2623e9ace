/*
 * Extends the material text input layout with a required flag and a hint colour setter. The setter
 * writes the parent class's private hint colour fields and then asks the parent to refresh its
 * label.
 */
package com.talrivo.salespop.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout

class TextInputLayoutEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextInputLayout(context, attrs, defStyleAttr) {
    var required : Boolean = false


    /**
     * Resolves the colour resource to an ARGB int and hands it to the setter below.
     */
    fun setHintTextColorRes(@ColorRes color : Int) {
        setHintTextColor(ContextCompat.getColor(context, color))
    }

    fun setHintTextColor(@ColorInt color: Int) {
        // The hint colours are private in TextInputLayout, so they are set through reflection
        try {
            // The direct superclass is TextInputLayout only while the runtime class is exactly
            // TextInputLayoutEx.
            val clazz = javaClass.superclass!!
            val focusedTextColorField = clazz.getDeclaredField("mFocusedTextColor")
            focusedTextColorField.isAccessible = true

            // A single entry with an empty state set matches every state, so the hint uses this
            // colour both focused and unfocused.
            val colorStateList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(color))
            focusedTextColorField.set(this, colorStateList)

            val defaultTextColorField = TextInputLayout::class.java.getDeclaredField("mDefaultTextColor")
            defaultTextColorField.isAccessible = true
            defaultTextColorField.set(this, colorStateList)
            val updateLabelStateMethod = clazz.getDeclaredMethod("updateLabelState",
                    Boolean::class.javaPrimitiveType)
            updateLabelStateMethod.isAccessible = true
            // Runs after both fields are written so the label is redrawn with the new colours.
            updateLabelStateMethod.invoke(this, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
