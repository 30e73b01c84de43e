/*
 * Fetches tutorial pages for a map position and shows them as a paged, dismissible dialog.
 * showTutorials runs on the main thread: it shows a loading dialog, awaits getTutorialsApiAsync on
 * the IO dispatcher, dismisses the loader, then builds the dialog from the returned PagerInfo
 * list. The fetch sends latitude, longitude and a section value plus the default params, reads the
 * raw response bytes as a string and parses them with Gson into TutorialDataResponse. Both
 * coroutines run in GlobalScope, so neither is tied to the activity's lifecycle; the activity
 * state is therefore checked before the dialog is built.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.util.HashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.adapters.InfoPagerAdapter
import product.clicklabs.jugnoo.datastructure.PagerInfo
import product.clicklabs.jugnoo.datastructure.TutorialDataResponse
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import production.movex.customer.R
import retrofit.mime.TypedByteArray

object TutorialInfoDialog {

    /**
     * The work starts at once on the IO dispatcher; callers get the list only through await.
     */
    private fun getTutorialsApiAsync(latLng: LatLng): Deferred<List<PagerInfo>?> = GlobalScope.async(Dispatchers.IO) {
        try {
            val params: HashMap<String, String> = HashMap()
            params.put("latitude", latLng.latitude.toString())
            params.put("longitude", latLng.longitude.toString())
            params.put("section", 10.toString())
            HomeUtil.addDefaultParams(params)
            val response = RestClient.getApiService().getTutorials(params)
            val data = response.body as TypedByteArray
            val bytes = data.bytes
            // String(bytes) decodes with the platform default charset.
            val s = String(bytes)
            val tutorialDataResponse = Gson().fromJson(s, TutorialDataResponse::class.java)
            // As the try block's last expression, this list becomes the Deferred's value.
            tutorialDataResponse.getPagerInfos()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun showTutorials(activity: Activity, latLng: LatLng) {
        GlobalScope.launch(Dispatchers.Main) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
            val deferredPagerInfoList = getTutorialsApiAsync(latLng)
            // await suspends this main-thread coroutine without blocking the UI thread.
            val pagerInfos = deferredPagerInfoList.await()
            DialogPopup.dismissLoadingDialog()
            // A null result (any exception while fetching or parsing), an empty list or a screen
            // closed meanwhile shows nothing; the loading dialog has already been dismissed either
            // way.
            if (pagerInfos?.isNotEmpty() == true && !activity.isFinishing && !activity.isDestroyed) {
                val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)

                // The non-null assertion relies on a Dialog having a window once created.
                dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
                dialog.setContentView(R.layout.dialog_info_pager)
                dialog.window!!.attributes.dimAmount = 0.6f
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Back press or a tap outside the content also closes the dialog.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val imageViewClose = dialog.findViewById<ImageView>(R.id.imageViewClose)
                val ivNext = dialog.findViewById<ImageView>(R.id.ivNext)
                val viewPagerInfo = dialog.findViewById<ViewPager>(R.id.viewPagerInfo)
                val tabDots = dialog.findViewById<TabLayout>(R.id.tabDots)

                viewPagerInfo.adapter = InfoPagerAdapter(activity, pagerInfos)
                // With autoRefresh true, the dots follow changes to the adapter's page count.
                tabDots.setupWithViewPager(viewPagerInfo, true)
                // Space out the tab dots
                for (i in 0 until tabDots.tabCount) {
                    // The TabLayout's first child is cast to a ViewGroup holding one view per tab,
                    // so child i is the dot for page i.
                    val vgTab = tabDots.getChildAt(0) as ViewGroup
                    val tabViewChild = vgTab.getChildAt(i)
                    val layoutParams = tabViewChild.layoutParams as ViewGroup.MarginLayoutParams
                    // Every dot, the first included, gets a 20 px start margin.
                    layoutParams.setMargins(20, 0, 0, 0)
                    layoutParams.marginStart = 20
                    layoutParams.marginEnd = 0
                    tabViewChild.requestLayout()
                }

                ivNext.setOnClickListener {
                    // Next moves forward until the last page, then closes: with 3 pages, index 0
                    // goes to 1, 1 goes to 2, and at 2 (count - 1) the dialog is dismissed.
                    if(viewPagerInfo.currentItem < viewPagerInfo.adapter!!.count - 1) {
                        viewPagerInfo.currentItem = viewPagerInfo.currentItem + 1
                    } else {
                        dialog.dismiss()
                    }
                }

                imageViewClose.setOnClickListener { dialog.dismiss() }

                dialog.show()
            }
        }
    }

}
