/*
 * Shows a list of Region entries as selectable vehicle rows in a RecyclerView for scheduling a
 * ride, with one row type built from a single layout. Each bind reads the HomeActivity's
 * selectedRegionId to decide whether the row shows the check mark and fare lines. It then fills
 * the fare text either from a rental or outstation package or from the region's fare structure.
 * Tapping a row writes the chosen region, its id and its service type back into the activity,
 * tells the callback, and redraws the whole list so only the new selection is expanded.
 */
package product.clicklabs.jugnoo.home.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.Package
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils

import production.movex.customer.R

/**
 * vehicleList is read by position on every bind and click, so it must not change without the
 * adapter being notified.
 */
class ScheduleRideVehicleListAdapter(val activity: HomeActivity, val vehicleList: ArrayList<Region>, val selectedCallback: OnSelectedCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return vehicleList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is ViewHolderVehicle -> {
                holder.bindVehicle(position)
            }
        }
    }

    /**
     * Every row uses the same layout and holder, whatever the viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.list_item_schedule_ride_vehicles, parent, false)
        return ViewHolderVehicle(view)
    }

    inner class ViewHolderVehicle(view: View): RecyclerView.ViewHolder(view) {

        /**
         * Typefaces are set once per holder, and recycled holders keep them across binds.
         */
        init {
            itemView.findViewById<TextView>(R.id.tvVehicleName).setTypeface(Fonts.emphasisTypeface(activity), Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.tvBaseFare).typeface = Fonts.regular(activity)
            itemView.findViewById<TextView>(R.id.tvFarePerMinute).typeface = Fonts.regular(activity)
            itemView.findViewById<TextView>(R.id.tvFarePerMile).typeface = Fonts.regular(activity)
        }


        fun bindVehicle(position: Int){
            // Fare details are only shown for the currently selected vehicle
            for(i in vehicleList.indices){
                // Compares the activity's selectedRegionId with this row's regionId; rows are
                // recycled, so both branches must set visibility explicitly.
                if(activity.selectedRegionId == vehicleList[position].regionId){
                    itemView.findViewById<ImageView>(R.id.ivSelected)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvBaseFare)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvFarePerMile)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.ivSelected)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvBaseFare)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvFarePerMile)?.visibility = View.GONE
                }
            }

            itemView.findViewById<TextView>(R.id.tvVehicleName)?.text = vehicleList[position].regionName

            val serviceType = vehicleList[position].serviceType
            // Only rental or outstation regions with a non-empty package list take the package
            // branch; others, including those with null packages, fall back to the fare structure.
            val isRentalOrOutstation = (serviceType == ServiceTypeValue.RENTAL.type || serviceType == ServiceTypeValue.OUTSTATION.type)
            val packagesList = vehicleList[position].packages
            if(isRentalOrOutstation && packagesList != null && packagesList.size > 0) {
                // The callback's default package is used only if a package with the same packageId
                // is in this region's list; otherwise the first package is shown. Example: default
                // id 7 with packages of ids 3 and 5 shows package 3.
                var defaultPackage : Package = selectedCallback.getDefaultPackage() ?: packagesList[0]
                var isDefaultPackageAvailable = false
                for(iPackage: Package in packagesList) {
                    if(defaultPackage.packageId == iPackage.packageId){
                        isDefaultPackageAvailable = true
                        break
                    }
                }
                if(!isDefaultPackageAvailable){
                    defaultPackage = packagesList[0]
                }

                // fare, farePerMin and farePerKm must be non-null here, or binding throws.
                itemView.findViewById<TextView>(R.id.tvBaseFare)?.text = activity.getString(R.string.package_rate_format, " ${Utils.formatCurrencyAmount(Data.autoData.currency, defaultPackage.fare!!)}")
                itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.text = "${activity.getString(R.string.additional_per_min)}: ${Utils.formatCurrencyAmount(Data.autoData.currency, defaultPackage.farePerMin!!)}"
                itemView.findViewById<TextView>(R.id.tvFarePerMile)?.text =  "${activity.getString(R.string.additional_per_km_fare, Utils.getDistanceUnitLabel(Data.autoData.distanceUnit))}: ${Utils.formatCurrencyAmount(Data.autoData.currency, defaultPackage.farePerKm!!)}"

            } else {
                // Non-package fares take their currency from the region's own fare structure,
                // while the package branch uses the global Data.autoData currency.
                itemView.findViewById<TextView>(R.id.tvBaseFare)?.text = activity.getString(R.string.base_fare_format, " ${Utils.formatCurrencyAmount(vehicleList[position].fareStructure.currency, vehicleList[position].fareStructure.fixedFare)}")
                itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.text = "${activity.getString(R.string.nl_per_min)}: ${Utils.formatCurrencyAmount(vehicleList[position].fareStructure.currency, vehicleList[position].fareStructure.farePerMin)}"
                itemView.findViewById<TextView>(R.id.tvFarePerMile)?.text =  "${activity.getString(R.string.per_format, Utils.getDistanceUnitLabel(Data.autoData.distanceUnit))}: ${Utils.formatCurrencyAmount(vehicleList[position].fareStructure.currency, vehicleList[position].fareStructure.farePerKm)}"
            }

            // Picasso loads the tabNormal image asynchronously into the row's image view.
            Picasso.with(activity).load(vehicleList[position].images.tabNormal)
                .into(itemView.findViewById<ImageView>(R.id.ivVehicleImage))

            // The position is stored in the tag, so the click listener reads the row index as it
            // was at bind time.
            itemView.findViewById<ConstraintLayout>(R.id.clRoot).tag = position
            itemView.findViewById<ConstraintLayout>(R.id.clRoot).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    val position = view.tag as Int

                    // regionId and serviceType are asserted non-null, so a null on the tapped
                    // region throws here.
                    activity.selectedRegionId = vehicleList[position].regionId!!
                    activity.selectedServiceType = vehicleList[position].serviceType!!
                    val region = vehicleList[position]

                    activity.activeRegion = region
                    selectedCallback.onRegionSelected(region)
                    // A full redraw is needed because the previously selected row must also
                    // collapse its fare details.
                    notifyDataSetChanged()
                }

            })
        }
    }

    /**
     * Implemented by the owner of the list; when getDefaultPackage returns null, the first package
     * of each region is used.
     */
    interface OnSelectedCallback {
        fun onRegionSelected(region: Region)
        fun getDefaultPackage(): Package?
    }
}
