/*
 * Feeds a pager one MediaInfoFragment per MediaInfo entry, built on demand from the list given at
 * construction. A null list yields zero pages.
 */
package product.clicklabs.jugnoo.promotion.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import product.clicklabs.jugnoo.promotion.fragments.MediaInfoFragment
import product.clicklabs.jugnoo.retrofit.model.MediaInfo

class MediaInfoFragmentAdapter : FragmentStatePagerAdapter {

    private var mediaInfoList: List<MediaInfo>? = null

    constructor(fm: FragmentManager, mediaInfoList: List<MediaInfo>?) : super(fm) {
        this.mediaInfoList = mediaInfoList
    }

    override fun getItem(i: Int): Fragment {
        // The pager asks only for positions below getCount, so a null list is never indexed here.
        return MediaInfoFragment.newInstance(mediaInfoList!![i])
    }

    override fun getCount(): Int {
        return if (mediaInfoList == null) 0 else mediaInfoList!!.size
    }
}
