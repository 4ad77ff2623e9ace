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
        val fragment = fragments[position].newInstance() as BaseFragment
        // Overwrites any fragment already registered at this position.
        registeredFragments.put(position, fragment)

        return fragment
    }

    // A restored pager hands back its fragments without getItem, so they are registered here too.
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
     * The position must already have been created through getItem or instantiateItem, since
     * SparseArray has nothing stored for it otherwise.
     */
    fun getFragmentByPosition(position: Int): BaseFragment = registeredFragments[position]
}
