/*
 * Shows four contributor sections (top, senior, other, guest) in one scrolling screen, each
 * inflated from its own ViewStub and run by a handler that owns its adapter and page counter.
 * bindData first has the model load page 1 with no section type; on success every handler reloads
 * its own first page, and a handler's "show more" button appends the next page. Each handler's
 * completion calls the fragment's onLoadCompleted, which hides progress, stops swipe refresh,
 * shows the empty-screen image when no section has data and clears isLoading. Failures other than
 * the no-more-data case raise a retry snackbar and clear the contributor cache.
 */
package com.talrivo.salespop.fragments

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.talrivo.salespop.R
import com.talrivo.salespop.adapters.ContributorRecyclerViewAdapter
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.Contributors
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.getContributorCache

class ContributorsFragment : SearchFragment() {
    override val layoutId: Int = R.layout.fragment_contributors_vertical_lists

    override val model by lazy { Contributors() }

    /**
     * Insertion order (top, senior, other, guest) is the on-screen order, and the divider rule in
     * onLoadCompleted relies on it to find the last section with data.
     */
    private val recyclerViewMap = LinkedHashMap<SalesPopRestHandler.ContributorType, ContributorRecyclerLayoutHandler>()

    /**
     * Inflates its stub as soon as it is constructed. A ViewStub can be inflated only once, so
     * only one handler can exist per stub for a given fragment view.
     */
    inner class ContributorRecyclerLayoutHandler(val viewStub: ViewStub, val contributorType: SalesPopRestHandler.ContributorType) {
        var dataAvailable = false
        // Holds the last page requested. bind resets it to 1, while bindMore increments it before
        // the request and decrements it on failure. So a failed request for page 3 leaves it at 2,
        // and a retry asks for page 3 again.
        var page = 1
        val adapter = ContributorRecyclerViewAdapter()

        lateinit var view: View

        val recyclerView by lazy { view.findViewById<RecyclerView>(R.id.recyclerViewContributors) }

        val headerImage by lazy { view.findViewById<AppCompatImageView>(R.id.headerImage) }

        val headerText by lazy { view.findViewById<AppCompatTextView>(R.id.headerText) }

        val buttonShowMore by lazy { view.findViewById<AppCompatButton>(R.id.buttonShowMore) }

        val bottomDivider by lazy { view.findViewById<View?>(R.id.bottomDivider) }

        init {
            initialize()
        }

        private fun initialize() {
            view = viewStub.inflate()
            recyclerView.adapter = adapter
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.isFocusable = false
            // An imageResource of 0 means the section has no header image. The image is then
            // hidden, the header text gets 20dp of bottom padding and the decorView top margin is
            // set to 0.
            if (contributorType.imageResource != 0) {
                headerImage.setImageDrawable(ContextCompat.getDrawable(view.context, contributorType.imageResource))
            }
            else {
                headerImage.visibility = View.GONE
                headerText.setPadding(0,0, 0, CommonUtils.dpToPx(20).toInt())
                view.findViewById<View>(R.id.decorView).layoutParams.let {
                    if (it is ViewGroup.MarginLayoutParams) {
                        it.topMargin = 0
                    }
                }
            }
            buttonShowMore.setOnClickListener { bindMore() }
        }

        fun bind() {
            page = 1
            // A null swipe refresh also fails this comparison, so the progress indicator is shown
            // only while a swipe refresh exists and is not already spinning.
            if (getSwipeRefresh()?.isRefreshing == false) {
                setProgressVisibility(true)
            }
            isLoading = true
            headerText.text = contributorType.getName()
            model.loadData(page, contributorType, {
                // Only the first page decides whether the section is visible; an empty result
                // hides it in onLoadCompleted.
                adapter.items = it.toMutableList().also { dataAvailable = it.isNotEmpty() }
                adapter.notifyDataSetChanged()
                onLoadSuccess()
                onLoadCompleted()
            }, {
                onLoadCompleted()
                onLoadError(it)
            })
        }

        fun bindMore() {
            page++
            isLoading = true
            setProgressVisibility(true)
            // New items go right after the old last item. With 5 existing items, lastIndex is 4
            // and becomes 5, so 3 new items trigger notifyItemRangeInserted(5, 3).
            model.loadData(page, contributorType, { it.toMutableList().also {
                var lastIndex = adapter.items?.lastIndex ?: 0
                adapter.items?.addAll(it)
                lastIndex++
                adapter.notifyItemRangeInserted(lastIndex, it.size)
                onLoadSuccess()
                onLoadCompleted()
            } },{
                // Rolls back the increment so the failed page is requested again next time.
                page--
                onLoadError(it)
                onLoadCompleted()
            })
        }

        fun onLoadSuccess() {

        }

        fun onLoadCompleted() {
            this@ContributorsFragment.onLoadCompleted()
            view.apply {
                visibility = if (dataAvailable) {
                    View.VISIBLE
                }
                else {
                    View.GONE
                }
            }
            // First every section with data gets a divider. Then the last section with data loses
            // its divider. For example, if only top and other have data, top shows a divider and
            // other does not.
            recyclerViewMap.values.forEach { it.bottomDivider?.isVisible = it.dataAvailable }
            // The last list that has data shows no divider below it
            recyclerViewMap.values.lastOrNull { it.dataAvailable }?.also {
                it.bottomDivider?.isGone = true
            }
        }

        fun onLoadError(e: Exception) {
            this@ContributorsFragment.onLoadError(e)
        }
    }

    val top = SalesPopRestHandler.ContributorType.Top
    val senior = SalesPopRestHandler.ContributorType.Senior
    val other = SalesPopRestHandler.ContributorType.Other
    val guest = SalesPopRestHandler.ContributorType.Guest
    var isLoading = false

    override fun initialize() {
        // Requires the fragment view to exist, because each handler inflates its stub immediately.
        recyclerViewMap[top] = ContributorRecyclerLayoutHandler(view!!.findViewById<ViewStub>(R.id.topContributorsStub),top)
        recyclerViewMap[senior] = ContributorRecyclerLayoutHandler(view!!.findViewById<ViewStub>(R.id.seniorContributorsStub),senior)
        recyclerViewMap[other] = ContributorRecyclerLayoutHandler(view!!.findViewById<ViewStub>(R.id.otherContributorsStub),other)
        // Guest is the last section, so its divider starts hidden.
        recyclerViewMap[guest] = ContributorRecyclerLayoutHandler(view!!.findViewById<ViewStub>(R.id.guestContributorsStub),guest).apply { bottomDivider?.isGone=true }

        view?.findViewById<ImageView>(R.id.emptyScreenImage)?.apply {
            setImageDrawable(CommonUtils.getFilteredDrawable(requireContext(), R.drawable.salespop_icon_1024px,R.color.colorBlack000))
        }
    }

    /**
     * The snackbar is built on first use and anchored to the top section's list, so it needs
     * initialize to have run first. Its retry action reruns the whole bindData sequence.
     */
    val errorSnack by lazy {
        Snackbar.make(recyclerViewMap[top]?.recyclerView as View, R.string.lng_network_problem, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.lng_retry) {
                bindData()
            }
    }

    /**
     * The per-section loads start only after this general page-1 load succeeds. The scroll view
     * also returns to the top before the sections rebind.
     */
    override fun bindData() {
        isLoading = true
        model.loadData(1,{
            Log.d("xxx", "loadcompleted")
            view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.scrollTo(0,0)
            recyclerViewMap.values.forEach {
                it.bind()
            }
        },{
            onLoadError(it)
            onLoadCompleted()
        })
    }

    override fun networkUnavailable() {
       Log.d(javaClass.simpleName, "networkUnavailable")
       cancelLoad()
   }

   override fun networkAvailable() {
       // Waits 1000 ms before reloading. In reloadData, sections that already have data fetch
       // their next page and empty sections start again from page 1.
       view?.postDelayed({ reloadData() },1000)
       errorSnack.dismiss()
   }

    override fun isSearching(searching: Boolean) {
        super.isSearching(searching)
        recyclerViewMap.values.forEach {
            // Hides every section's "show more" button while a search is active and shows them
            // again when it ends.
            it.buttonShowMore?.setVisibility(if (searching) View.GONE else View.VISIBLE)
        }
    }

    protected fun reloadData() {
        recyclerViewMap.values.forEach {
            if (it.dataAvailable) {
                it.bindMore()
            }
            else {
                it.bind()
            }
        }
    }

    private fun cancelLoad() {
        model.cancelLoad()
    }

    protected fun checkIsNoData() {
        view?.findViewById<ImageView>(R.id.emptyScreenImage).apply {
            // The empty-screen image appears only when no section has data.
            this?.visibility = when(recyclerViewMap.values.none { it.dataAvailable }) {
                false -> View.GONE
                true -> View.VISIBLE
            }
        }
    }

    fun onLoadError(e: Exception) {
        // The button is made visible first. It is hidden again only for the no-more-data case; any
        // other error shows the snackbar and empties the contributor cache.
        view!!.findViewById<AppCompatButton>(R.id.btnShowMore).let {
            it.isVisible = true
            if (!CommonUtils.retrofitIsNoMoreDataException(e)) {
                errorSnack.show()
                getContributorCache().clear()
            } else {
                it.isGone = true
            }
        }
    }

    fun onLoadCompleted() {
        setProgressVisibility(false)
        getSwipeRefresh()?.apply {
            isRefreshing = false
        }
        checkIsNoData()
        isLoading = false
    }

    override fun onTabSelected(active: Boolean) {
        super.onTabSelected(active)
        // Brings the progress indicator back in line with isLoading when the tab's active state
        // changes.
        setProgressVisibility(isLoading)
    }
}
