/*
 * Shows a floating action button with two text labels that switches between a checked and an
 * unchecked look. The checked flag is kept in isCheckedButton. checkButton applies the look from
 * checkedColor, defaultColor and the text styles. Clicks are handled on the inner faButton, so
 * setOnClickListener and setOnCheckChangedListener each replace what the other installed there,
 * and the last call wins.
 */
package com.talrivo.salespop.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talrivo.salespop.R
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.StringUtils

class FAButtonWithTextCheckable : FAButtonWithText, Checkable {

    /**
     * Raw checked flag read by isChecked and written by setChecked; changing it alone does not
     * repaint the button.
     */
    var isCheckedButton = false
    var defaultColor = Color.WHITE
    var checkedColor = Color.GRAY

    constructor(context: Context) : this(context, null, 0)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * When the layout gives a tint, its default color goes through setButtonBackGroundTintList,
     * becoming checkedColor while the button starts in the black400 unchecked look.
     */
    override fun init() {
        super.init()
        buttonBackgroundTintList?.let {
            setButtonBackGroundTintList(it.defaultColor)
        }
    }

    override fun initViews() {
        mainView = LayoutInflater.from(context).inflate(R.layout.fa_button_with_text_checkable, this)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        faButton?.setOnClickListener {
            l?.onClick(this@FAButtonWithTextCheckable)
        }
        super.setOnClickListener(l)
    }

    /**
     * Each click flips the state through checkButton, then reports the new value, passing null
     * where a CompoundButton is expected.
     */
    fun setOnCheckChangedListener(l: CompoundButton.OnCheckedChangeListener) {
        faButton?.setOnClickListener {
            checkButton(!isChecked)
            l.onCheckedChanged(null, isChecked)
        }
    }

    /**
     * For example, checkButton(true) tints faButton with checkedColor and applies
     * text_white_12_medium and text_white_10_medium.
     */
    fun checkButton(isChecked: Boolean) {
        this@FAButtonWithTextCheckable.isChecked = isChecked
        faButton?.backgroundTintList = ColorStateList.valueOf(if (this@FAButtonWithTextCheckable.isChecked) checkedColor else defaultColor)
        setTextAppearance(if (this@FAButtonWithTextCheckable.isChecked) R.style.text_white_12_medium else R.style.text_white_12)
        setText2Appearance(if (this@FAButtonWithTextCheckable.isChecked) R.style.text_white_10_medium else R.style.text_white_10)
    }

    // The given color is kept for the checked state; the unchecked state always uses black400.
    override fun setButtonBackGroundTintList(color: Int) {
        checkedColor = color
        defaultColor = ContextCompat.getColor(context, R.color.colorBlack400)
        super.setButtonBackGroundTintList(defaultColor)
    }

    fun setText2Appearance(style: Int) {
        CommonUtils.setTextAppearance(findViewById<TextView>(R.id.fabText2), style)
    }

    override fun isChecked(): Boolean {
        return isCheckedButton
    }

    override fun toggle() {}

    override fun setChecked(checked: Boolean) {
        isCheckedButton = checked
    }

    fun getButtonText2(): CharSequence? {
        return findViewById<TextView>(R.id.fabText2)?.text
    }

    fun setButtonText2(text: CharSequence?) {
        findViewById<TextView>(R.id.fabText2).text = StringUtils.capitalizeFirstLetter(text)
    }
}
