/*
 * Shows a full-screen, non-cancelable dialog with the pickup, drop, vehicle and fare of a
 * RequestRideConfirm, plus a field where the user can add an extra amount. newInstance puts the
 * request into the fragment arguments. onCreateView inflates the layout, sets fonts and calls
 * bindViews, which fills the views and wires the input and buttons. Local variables inside
 * bindViews hold the request and the current extra amount; the text watcher, both buttons and
 * updateTotalFare share them. The host context must implement RideRequestConfirmListener, because
 * both buttons cast context to it.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.widgets.PrefixedEditText

import production.movex.customer.R

class DriverNotFoundDialog : DialogFragment() {

    private lateinit var rootView: View
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        @JvmStatic
        fun newInstance(requestRide: RequestRideConfirm): DriverNotFoundDialog {
            val dialog = DriverNotFoundDialog()
            val args = Bundle()
            args.putParcelable("requestRide", requestRide)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is lateinit, so it must be assigned here before applyFonts and bindViews look
        // up views through it.
        rootView = inflater.inflate(R.layout.dialog_no_rides_found, container, false)
        applyFonts()
        bindViews()

        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar is removed while the dialog is created, before its content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // The dialog window exists by onStart, so sizing happens here. MATCH_PARENT on both axes
        // covers the screen with the translucent background. Turning off cancel leaves the two
        // buttons as the only way to close the dialog.
        dialog?.let {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            it.window?.setLayout(width, height)
            it.setCancelable(false)
            it.window?.setBackgroundDrawableResource(R.color.black_translucent)
        }
    }

    /**
     * Empties viewCache if it exists; while it is still null this does nothing.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Fares, labels and buttons get the emphasis typeface; addresses, the tip label and the input
     * get the regular one. The no-rides text gets regular in bold.
     */
    private fun applyFonts() {
        rootView.findViewById<AppCompatTextView>(R.id.tvFare).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvLabel).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvVehicleName).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvTotalFareLabel).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvTotalFare).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvPickup).typeface =
            Fonts.regular(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvDrop).typeface =
            Fonts.regular(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvTipLabel).typeface =
            Fonts.regular(rootView.context)
        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).typeface =
            Fonts.regular(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvNoRidesFound).setTypeface(
            Fonts.regular(rootView.context),
            Typeface.BOLD
        )
        rootView.findViewById<AppCompatButton>(R.id.btnOk).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatButton>(R.id.btnCancel).typeface =
            Fonts.emphasisTypeface(rootView.context)
    }

    private fun bindViews() {
        var requestRide: RequestRideConfirm? = null
        // Starts from the globally stored extra amount, so reopening the dialog restores the last
        // confirmed value (see the prefill below).
        var additionalFare = Data.autoData.additionalFare
        var isRangeFare = false
        rootView.findViewById<AppCompatTextView>(R.id.tvLabel).visibility = View.GONE
        arguments?.let {
            requestRide = it.getParcelable<RequestRideConfirm>("requestRide")!!
            requestRide?.let { requestRide ->
                rootView.findViewById<AppCompatTextView>(R.id.tvPickup).text = requestRide.pickupAddress
                rootView.findViewById<AppCompatTextView>(R.id.tvDrop).text = requestRide.dropAddress
                rootView.findViewById<AppCompatTextView>(R.id.tvVehicleName).text = requestRide.vehicleName

                // Picks how the fare is shown. For example, fare 150 shows one amount. Fare 0 with
                // min 100 and max 180 shows "100 - 180" in the request's currency. Fare 0 with
                // either bound at 0 hides tvFare and leaves isRangeFare false, so the total is
                // computed as 0 plus the extra amount.
                if (requestRide.fare != 0.0) {
                    isRangeFare = false
                    rootView.findViewById<AppCompatTextView>(R.id.tvFare).text =
                        Utils.formatCurrencyAmount(
                            requestRide.currency,
                            requestRide.fare
                        )
                } else if (requestRide.fare == 0.0 && requestRide.minFare != 0.0 && requestRide.maxFare != 0.0) {
                    isRangeFare = true
                    rootView.findViewById<AppCompatTextView>(R.id.tvFare).text =
                        Utils.formatCurrencyAmount(
                            requestRide.currency,
                            requestRide.minFare
                        ) + " - " + Utils.formatCurrencyAmount(
                            requestRide.currency,
                            requestRide.maxFare
                        )
                } else {
                    isRangeFare = false
                    rootView.findViewById<AppCompatTextView>(R.id.tvFare).visibility = View.GONE
                }
                // The total is drawn once before any typing, so it already includes the stored
                // extra amount.
                updateTotalFare(requestRide, additionalFare, isRangeFare)

                if(!requestRide.vehicleImage.isNullOrEmpty()){
                    // The image URL has "http:" rewritten to "https:" before Glide loads it into
                    // ivVehicle.
                    Glide.with(rootView.context)
                        .load(requestRide.vehicleImage?.replace("http:", "https:"))
                        .into(rootView.findViewById<AppCompatImageView>(R.id.ivVehicle))
                }

                // With no drop address, the whole drop group is hidden.
                if (requestRide.dropAddress.isNullOrEmpty()) {
                    rootView.findViewById<Group>(R.id.groupDrop).visibility = View.GONE
                }
            }
        }

        // Records the text length before each edit, so onTextChanged can tell when the field goes
        // from empty to non-empty.
        var previousLength: Int? = 0
        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare)
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(editable: Editable?) {
                    if (editable.toString().isNotEmpty() && editable.toString() != ".") {
                        additionalFare = editable.toString().toDouble()
                        updateTotalFare(requestRide, additionalFare, isRangeFare)
                    } else {
                        additionalFare = 0.0
                        updateTotalFare(requestRide, 0.0, isRangeFare)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    previousLength = s.toString().length
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // On the first character typed, the hint is dropped and a currency prefix is
                    // shown. It comes from the field's own prefix when no text drawable exists
                    // yet; otherwise the existing drawable is reattached on the left.
                    if (s.toString().isNotEmpty() &&
                        previousLength != null &&
                        previousLength == 0
                    ) {
                        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).hint =
                            null
                        if (rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).textDrawable == null) {
                            rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare)
                                .prefix = Utils.getCurrencyPrefix(requestRide?.currency)
                        } else {
                            rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare)
                                .setCompoundDrawables(
                                    rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).textDrawable,
                                    null,
                                    null,
                                    null
                                )
                        }
                    } else if (s.toString().isEmpty()) {
                        // Clearing the field restores the hint and removes the prefix drawable.
                        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare)
                            .setHint(R.string.hint_tip_amount)
                        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare)
                            .setCompoundDrawables(null, null, null, null)
                    }
                }

            })


        // The cast throws ClassCastException if the host context does not implement the listener.
        // onCancel runs before the dialog is dismissed.
        rootView.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            (context as RideRequestConfirmListener).onCancel()
            dismiss()
        }

        rootView.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
            // Only a positive amount is accepted; with 0 the click does nothing and the dialog
            // stays open. The amount is written to Data.autoData before onFareConfirmed, so the
            // listener can read it there.
            if(additionalFare > 0){
                Data.autoData.additionalFare = additionalFare
                (context as RideRequestConfirmListener).onFareConfirmed()
                dismiss()
            }
        }
        // Prefills the input when an amount is stored. setText fires the watcher added above,
        // which resets additionalFare from the truncated text. For example, a stored 12.7 becomes
        // "12" and then 12.0.
        if (additionalFare > 0) {
            rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).setText(
                additionalFare.toInt().toString()
            )
            rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).prefix =
                Utils.getCurrencyPrefix(requestRide?.currency)
        }

    }

    /**
     * For a range, the extra amount is added to both bounds: min 100, max 180 and tip 20 show "120
     * - 200". Otherwise it is added to the single fare. The !! throws when requestRide is null.
     */
    private fun updateTotalFare(requestRide: RequestRideConfirm?, finalTip: Double, isRangeFare: Boolean) {
        if (isRangeFare) {
            rootView.findViewById<AppCompatTextView>(R.id.tvTotalFare).text = Utils.formatCurrencyAmount(
                requestRide?.currency,
                requestRide?.minFare!! + finalTip
            ) + " - " + Utils.formatCurrencyAmount(
                requestRide.currency,
                requestRide.maxFare + finalTip
            )
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tvTotalFare).text = Utils.formatCurrencyAmount(
                requestRide?.currency,
                requestRide?.fare!! + finalTip
            )
        }
    }

    /**
     * Implemented by the host context: onFareConfirmed follows a positive amount being saved, and
     * onCancel follows the cancel button.
     */
    interface RideRequestConfirmListener {
        fun onFareConfirmed()
        fun onCancel()
    }
}
