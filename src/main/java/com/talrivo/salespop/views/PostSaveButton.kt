/*
 * Shows a toggleable star button from an inflated layout that holds a label and a picture. Tapping
 * the picture flips the checked state, restyles both views and passes the new state to one
 * registered listener. Each of the four constructors runs the same setup: inflate, hide the label,
 * apply the unchecked look, give the picture a borderless selectable background and wire the
 * click. setIsChecked changes state and look from code without calling the listener, while a tap
 * does both.
 */
package com.talrivo.salespop.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.CommonUtils
import kotlinx.android.synthetic.main.post_save_button.view.*

class PostSaveButton : LinearLayout {
    // Writing this field directly does not restyle the views. Only setIsChecked or a tap keeps the
    // look in step with the value.
    var checked : Boolean =false
    // Inflating with this as root attaches the layout and returns this layout itself, so the child
    // views resolve through it.
    var inflatedView: View

    // Holds a single callback, and a new registration replaces the old one.
    private var onCheckChange: ((Boolean) -> Unit)? = null

    constructor(context: Context?) : super(context) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.post_save_button, this)
        inflatedView.buttonText.visibility = View.GONE
        // Gives the views the unchecked look from the start, matching checked = false.
        setIsCheckedInner(false)
        CommonUtils.setSelectableItemBackGroundBorderless(this.context, inflatedView.buttonPicture)
        inflatedView.buttonPicture.setOnClickListener {
            // The state flips first, then the views, then the callback. For example, false becomes
            // true: the label is shown, the filled star is tinted colorPrimary, and the listener
            // receives true.
            checked = !checked
            setIsCheckedInner(checked)
            onCheckChange?.invoke(checked)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.post_save_button, this)
        inflatedView.buttonText.visibility = View.GONE
        setIsCheckedInner(false)
        CommonUtils.setSelectableItemBackGroundBorderless(this.context, inflatedView.buttonPicture)
        inflatedView.buttonPicture.setOnClickListener {
            checked = !checked
            setIsCheckedInner(checked)
            onCheckChange?.invoke(checked)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.post_save_button, this)
        inflatedView.buttonText.visibility = View.GONE
        setIsCheckedInner(false)
        CommonUtils.setSelectableItemBackGroundBorderless(this.context, inflatedView.buttonPicture)
        inflatedView.buttonPicture.setOnClickListener {
            checked = !checked
            setIsCheckedInner(checked)
            onCheckChange?.invoke(checked)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.post_save_button, this)
        inflatedView.buttonText.visibility = View.GONE
        setIsCheckedInner(false)
        CommonUtils.setSelectableItemBackGroundBorderless(this.context, inflatedView.buttonPicture)
        inflatedView.buttonPicture.setOnClickListener {
            checked = !checked
            setIsCheckedInner(checked)
            onCheckChange?.invoke(checked)
        }
    }

    fun setOnCheckChangeListener(onCheckChange: (Boolean) -> Unit) {
        this.onCheckChange = onCheckChange
    }


    // Does not call onCheckChange, so setting the state while binding data fires no callback.
    fun setIsChecked(isChecked: Boolean) {
        checked = isChecked
        setIsCheckedInner(isChecked)
    }

    private fun setIsCheckedInner(isChecked: Boolean) {
        if (isChecked) {
            buttonText.visibility = View.VISIBLE
            buttonPicture.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
            buttonPicture.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_star_gray_600_24dp))
        } else {
            buttonText.visibility = View.GONE
            // Removes the tint added in the checked branch; without this the outline star would
            // stay tinted after unchecking.
            buttonPicture.clearColorFilter()
            buttonPicture.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_star_border_gray_600_24dp))
        }
    }
}
