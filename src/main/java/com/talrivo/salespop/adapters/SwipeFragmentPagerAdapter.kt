package com.talrivo.salespop.adapters

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talrivo.salespop.fragments.BaseFragment

class SwipeFragmentPagerAdapter(fragmentManager: FragmentManager,
                                val fragments: Array<Class<*>>) : FragmentPagerAdapter(fragmentManager) {
    val registeredFragments = SparseArray<BaseFragment>()

    override fun getItem(position: Int): Fragment {
        // Each class needs a public no-arg constructor and must extend BaseFragment; every call
        // builds a new instance.
        return fragments[position].newInstance() as BaseFragment
    }

    // Registers whatever the pager hands back: a new fragment from getItem, or one restored from
    // the fragment manager without getItem. Overwrites any fragment already at this position.
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { registeredFragments.put(position, it as BaseFragment) }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
    }

    /**
     * The position must already have been created through instantiateItem, since
     * SparseArray has nothing stored for it otherwise.
     */
    fun getFragmentByPosition(position: Int): BaseFragment = registeredFragments[position]
}
