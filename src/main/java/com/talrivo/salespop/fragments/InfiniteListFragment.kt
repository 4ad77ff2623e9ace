/*
 * Shows a list that loads itself page by page from the model. bindData loads page 1 and
 * onFirstLoadSuccess replaces the adapter items. Scrolling near the end calls loadDataOnScroll,
 * which asks for the next page, and onScrollLoadSuccess appends it. Failures go to onLoadError,
 * whose retry snackbar and the network callbacks call reloadData. The flags pageIndex, isLoading
 * and dataAvailable are shared by all these paths and decide whether the next load starts over or
 * continues.
 */
package com.talrivo.salespop.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.talrivo.salespop.R
import com.talrivo.salespop.adapters.BaseRecyclerViewAdapter
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.log
import kotlin.math.ceil

abstract class InfiniteListFragment: SearchFragment() {
	override val layoutId = R.layout.fragment_list
	abstract val adapter: BaseRecyclerViewAdapter

	/**
	 * Null turns off the one-screen check in the scroll listener.
	 */
	protected open val viewHolderHeight: Float?
		get() = null
	open var clickedItem: SalesPopBindingBase? = null

	/**
	 * The lookup runs once; if it is first read before the view exists, the cached value stays
	 * null.
	 */
	val recyclerView by lazy { view?.findViewById<RecyclerView>(R.id.recyclerView) }

	var pageIndex: Int = 1
	var isLoading = false
	var dataAvailable = false
	var loadSuccess = false

	/**
	 * Needs a non-null recyclerView when first shown, since the cast to View would fail otherwise.
	 */
	val loadingSnack by lazy {
		Snackbar.make(recyclerView as View, R.string.lng_loading, Snackbar.LENGTH_INDEFINITE)
				.setAction(android.R.string.cancel) {
					cancelLoad()
				}
	}
	val errorSnack: Snackbar by lazy {
		Snackbar.make(recyclerView as View, R.string.lng_network_problem, Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.lng_retry) {
					reloadData()
				}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		view.findViewById<ImageView>(R.id.emptyScreenImage)?.let {
			with(requireContext()) {
				it.setImageDrawable(CommonUtils.getFilteredDrawable(this, R.drawable.salespop_icon_1024px, R.color.colorBlack000))
			}
		}
	}

	override fun initialize() {
		adapter.items = mutableListOf()

		recyclerView?.adapter = adapter
		recyclerView?.takeIf {
			enableLoadDataOnBottomScroll()
		}?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				// It becomes false after an empty page or a no-more-data error, which stops
				// further paging.
				if(!dataAvailable) return

				val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
				if(layoutManager != null) {

					// skip paging while all items fit on one screen
					viewHolderHeight?.let{ viewHolderHeight ->
						if(layoutManager.itemCount <= ceil((recyclerView.height / viewHolderHeight).toDouble())) return
					}

					// Prefetches while 25 items remain: with 100 items, a last visible position of
					// 75 triggers a load. loadDataOnScroll ignores repeats while isLoading is set.
					if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 25) {
						loadDataOnScroll()
					}

					if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
						// The loading hint is kept out of the way of a visible retry snackbar.
						if(!errorSnack.isShown) {
							loadingSnack.show()
						}
					}
				}
			}
		})
	}

	override fun bindData() {
		loadingSnack.dismiss()
		checkIsNoData()
		pageIndex = 1
		// Paging waits for this first page, so a retry after its failure asks for page 1 again.
		dataAvailable = false
		isLoading = true
		loadSuccess = false
		// The progress view is skipped during a pull-to-refresh, so only one indicator shows.
		if(getSwipeRefresh()?.isRefreshing == false) {
			setProgressVisibility(true)
		}
		model.loadData(pageIndex, { items -> onFirstLoadSuccess(items) }, {ex -> onLoadError(ex)})
	}

	open fun refreshClickedItem() {
		// Falls back to position 0 only when the item list is null.
		adapter.notifyItemChanged(adapter.items?.indexOf(clickedItem) ?: 0)
	}

	open fun refreshData() {
		adapter.notifyDataSetChanged()
	}

	override fun networkAvailable() {
		Log.d(javaClass.simpleName, "networkAvailable")
		if(!isLoading) {
			// Waits one second and does not start a second load while one is running.
			view?.postDelayed({ reloadData() }, 1000L)
		}
		errorSnack.dismiss()
	}

	override fun networkUnavailable() {
		Log.d(javaClass.simpleName, "networkUnavailable")
		cancelLoad()
	}

	protected fun reloadData() {
		// Continues paging after a first page with items, and otherwise starts again from page 1.
		if (dataAvailable) {
			loadDataOnScroll()
		} else {
			bindData()
		}
	}

	open protected fun onFirstLoadSuccess(list: Iterable<SalesPopBindingBase>) {
		dataAvailable = list.count() > 0

		adapter.items = mutableListOf()

		if(dataAvailable) {
			adapter.items = list.toMutableList()
		}
		isLoading = false
		loadSuccess = true

		adapter.notifyDataSetChanged()
		setProgressVisibility(false)
		getSwipeRefresh()?.isRefreshing = false
		errorSnack.dismiss()
		checkIsNoData()
	}

	protected open fun enableLoadDataOnBottomScroll(): Boolean = true

	protected fun loadDataOnScroll() {
		if(isLoading) return
		isLoading = true
		loadSuccess = false
		// The page is advanced before the request and stepped back on failure, so a retry asks for
		// the same page: 3 becomes 4, an error returns it to 3, and the retry asks for 4 again.
		model.loadData(++pageIndex, { items -> onScrollLoadSuccess(items)}, {ex -> pageIndex--; onLoadError(ex)})
	}

	protected open fun onScrollLoadSuccess(list: Iterable<SalesPopBindingBase>) {
		dataAvailable = list.count() > 0

		if(dataAvailable) {
			// The old size is taken before addAll, so 20 items plus 10 new ones gives
			// notifyItemRangeInserted(20, 10).
			val firstPosition = adapter.items?.size ?: 0

			adapter.items?.addAll(list)
			adapter.notifyItemRangeInserted(firstPosition, list.count())
		} else {
			adapter.notifyDataSetChanged()
		}

		isLoading = false
		loadSuccess = true
		errorSnack.dismiss()
		loadingSnack.dismiss()
		getSwipeRefresh()?.isRefreshing = false
		checkIsNoData()
	}

	protected open fun onLoadError(exception: Exception) {
		getSwipeRefresh()?.isRefreshing = false
		setProgressVisibility(false)
		cancelLoad()
		// Running out of pages only ends paging, with no error shown.
		if(CommonUtils.retrofitIsNoMoreDataException(exception)) {
			dataAvailable = false
		} else {
			log(TAG, exception)
			checkIsNoData()
			errorSnack.show()
			// Shows the snackbar again if it is no longer visible a second later.
			view?.postDelayed({
				if (!errorSnack.isShown) {
					errorSnack.show()
				}
			}, 1000L)
		}
	}

	internal fun cancelLoad() {
		// Clearing the flag lets the next scroll, retry or network callback start a new load.
		isLoading = false
		model.cancelLoad()
		loadingSnack.dismiss()
	}

	protected fun checkIsNoData() {
		view?.findViewById<ImageView>(R.id.emptyScreenImage)?.let { imageView ->
			imageView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
		}
	}

	override fun onDestroy() {
		cancelLoad()
		super.onDestroy()
	}

	override fun onTabSelected(active: Boolean) {
		super.onTabSelected(active)
		// After a tab switch, the progress view matches whether a load is still running.
		setProgressVisibility(isLoading)
	}
}
