/*
 * Adds a search action to the toolbar of a fragment whose data comes from a DataLoadModel, and
 * passes the typed query to that model after a pause. Each text change reschedules the lazy search
 * Runnable on the handler. That Runnable copies searchString into the model and calls bindData
 * only when the value differs. Focus changes on the search field play a circular reveal on the
 * toolbar, expand or collapse the app bar, retint the progress bar and report the state through
 * isSearching.
 */
package com.talrivo.salespop.fragments

import android.os.Build
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.talrivo.salespop.R
import com.talrivo.salespop.model.DataLoadModel
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils.Companion.dpToPx
import com.talrivo.salespop.utils.CommonUtils.Companion.tintProgressBar

abstract class SearchFragment : BaseFragment() {
    /**
     * Hook for subclasses: the focus listener calls it with true when the search field gains focus
     * and with false when it loses focus.
     */
    protected open fun isSearching(value: Boolean) {
        // do nothing
    }

    abstract val model: DataLoadModel
    /**
     * Holds the latest query until the delayed Runnable copies it to the model; a null query is
     * stored as an empty string.
     */
    var searchString: String = ""
    /**
     * Lazy, so the same Runnable instance is posted and removed each time; removeCallbacks only
     * cancels the exact instance it is given.
     */
    val search by lazy {
        Runnable {
            // Skips the reload when the query ends where it started, such as typing "a" and
            // deleting it within the delay.
            if (model.searchString != searchString) {
                model.searchString = searchString
                bindData()
            }
        }
    }

    private fun addMenuSearchButton(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.search_menu_toolbar, menu)

        val searchItem = menu?.findItem(R.id.action_search)
        // The cast requires the inflated menu to contain action_search with a SearchView action
        // view.
        val searchView = searchItem?.actionView as androidx.appcompat.widget.SearchView
        val searchEditText = searchView.findViewById<View>(R.id.search_src_text) as EditText
        val closeButton = searchView.findViewById<View>(R.id.search_close_btn) as ImageView
        // These colors are set only on Lollipop and later; older versions go through
        // changeBackSearchToolbarColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closeButton.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorBlack600
                ), android.graphics.PorterDuff.Mode.SRC_ATOP
            )
            searchEditText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorBlack600
                )
            )
            searchEditText.setHintTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorBlack400
                )
            )
        }
        searchView.setOnQueryTextFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // Losing focus plays the reveal as an implosion; only when it ends are the primary
                // toolbar color restored and the app bar expanded.
                animateRevealShow(
                    requireActivity().findViewById(R.id.toolbar),
                    android.R.color.white,
                    true, {}, {
                        activity?.findViewById<Toolbar>(R.id.toolbar)
                            ?.setBackgroundColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.colorPrimary
                                )
                            )
                        activity?.findViewById<AppBarLayout>(R.id.app_bar_layout)
                            ?.setExpanded(true)
                    })
                searchItem.collapseActionView()
                mainProgressBar?.let { tintProgressBar(it, android.R.color.white) }
                isSearching(false)
            } else {
                // Gaining focus switches the progress bar to a dark tint for the white toolbar,
                // then plays the reveal outward and collapses the app bar at its end.
                changeBackSearchToolbarColor()
                mainProgressBar?.let { tintProgressBar(it, R.color.colorBlack600) }
                animateRevealShow(
                    requireActivity().findViewById(R.id.toolbar),
                    android.R.color.white,
                    false, {}, {
                        activity?.findViewById<AppBarLayout>(R.id.app_bar_layout)
                            ?.setExpanded(false)
                    })
                isSearching(true)
            }
        }
        searchView.setOnQueryTextListener(object :
            androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to the SearchView's default; the query already
                // reaches the model through text changes.
                return false
            }

            // Debounces the search: the model is updated one second after the last change
            override fun onQueryTextChange(newText: String?): Boolean {
                // Removing before posting keeps only the last of quick changes: edits at 0 ms and
                // 400 ms give one run at about 1400 ms, which reads searchString as set then.
                handler.removeCallbacks(search)
                handler.postDelayed(search, 1000)
                searchString = newText ?: ""
                return true
            }
        })
    }

    // Tints the toolbar's image buttons white on devices below Lollipop
    internal fun changeBackSearchToolbarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        for (i in 0 until toolbar.childCount) {
            val btn = toolbar.getChildAt(i)
            if (btn is ImageButton) {
                // The drawable is filtered in place and then set back on the button.
                val d = btn.drawable
                d.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    ), android.graphics.PorterDuff.Mode.SRC_ATOP
                )
                btn.setImageDrawable(d)
            }
        }
    }

    internal fun animateRevealShow(
        viewRoot: View,
        color: Int,
        implosion: Boolean = false,
        onAnimStart: () -> Unit = {},
        onAnimEnd: () -> Unit = {}
    ) {
        // Reveal x is 32 dp left of the view's right edge; if dpToPx(32) gives 96 px, a right edge
        // at 1080 gives 984.
        val revealX = (viewRoot.right - dpToPx(32)).toInt()
        val tv = TypedValue()
        val paddingActionBarSize =
            if (requireActivity().theme.resolveAttribute(
                    android.R.attr.actionBarSize,
                    tv,
                    true
                )
            ) {
                TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    resources.displayMetrics
                )
            } else {
                0
            }

        // Reveal y is half the theme's action bar height, or 0 if the attribute does not resolve;
        // 168 px gives 84.
        val revealY = paddingActionBarSize / 2

        AnimationHelper.animateRevealShow(
            viewRoot,
            color,
            onAnimStart,
            onAnimEnd,
            300L,
            revealX,
            revealY,
            implosion
        )
    }

    /**
     * Installs the search button when the base class inflates the menu.
     */
    override fun inflateMenu(menu: Menu?, inflater: MenuInflater?) {
        addMenuSearchButton(menu, inflater)
    }
}
