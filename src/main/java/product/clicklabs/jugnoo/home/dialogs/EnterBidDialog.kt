/*
 * Builds a bid dialog through one private show used by both entry points. showLowBidDialog fills
 * in the minimum formatted as money and uses that minimum as a floor. showHighBidDialog starts
 * empty with a hint and a prefix, and sets no floor. When the button is pressed it parses either
 * the typed text (if editable) or the filled-in value and rejects text that cannot be parsed or a
 * bid below the floor. Otherwise it hides the keyboard, closes the dialog and passes the bid,
 * formatted again, to the listener.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import product.clicklabs.jugnoo.utils.ASSL
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils

import production.movex.customer.R

/**
 * Asks the rider for another bid when the one entered is out of the region's bid window: below
 * the minimum (the button raises it to the minimum) or above the maximum (a new bid is typed).
 */
class EnterBidDialog {

    /** Hears the bid the rider settles on, as text Double.parseDouble reads ("120.5"). */
    fun interface BidListener {
        fun onBidEntered(value: String)
    }

    companion object {

        /**
         * The bid is below [minBidValue]: the button gives the minimum, or, when [editable], the
         * bid typed, which may not be below the minimum either.
         */
        @JvmStatic
        fun showLowBidDialog(activity: Activity, message: String, buttonText: String, minBidValue: Double,
                             editable: Boolean, listener: BidListener): Dialog? {
            // The title passed is null and the prefix is empty, so both the title view and the
            // prefix view end up hidden.
            return show(activity, null, message, Utils.getMoneyDecimalFormat().format(minBidValue), null, "",
                buttonText, editable, minBidValue, listener)
        }

        /** The bid is above the maximum: when [editable], a new bid is typed after [prefix]. */
        @JvmStatic
        fun showHighBidDialog(activity: Activity, title: String?, message: String, hint: String, prefix: String,
                              buttonText: String, editable: Boolean, listener: BidListener): Dialog? {
            // The floor is null, so any number that parses is accepted.
            return show(activity, title, message, "", hint, prefix, buttonText, editable, null, listener)
        }

        private fun show(activity: Activity, title: String?, message: String, value: String, hint: String?,
                         prefix: String, buttonText: String, editable: Boolean, minBidValue: Double?,
                         listener: BidListener): Dialog? {
            try {
                val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.dialog_enter_bid)

                val relative = dialog.findViewById<RelativeLayout>(R.id.relative)
                // Scales the layout under relative from the same design size as the other dialogs.
                ASSL(activity, relative, 1134, 720, false)
                dialog.window!!.attributes.dimAmount = 0.6f
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Back and a tap outside close the dialog without calling the listener.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)

                val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)
                textViewTitle.typeface = Fonts.medium(activity)
                textViewTitle.text = title
                // A null or empty title hides the title view, so the message is shown on its own.
                textViewTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
                val textViewMessage = dialog.findViewById<TextView>(R.id.textViewMessage)
                textViewMessage.typeface = Fonts.regular(activity)
                textViewMessage.text = message

                // When not editable, the entry row is hidden and the button uses the filled-in
                // value instead of the typed one.
                dialog.findViewById<LinearLayout>(R.id.linearLayoutBid).visibility =
                    if (editable) View.VISIBLE else View.GONE
                val textViewPrefix = dialog.findViewById<TextView>(R.id.textViewPrefix)
                textViewPrefix.typeface = Fonts.medium(activity)
                textViewPrefix.text = prefix
                textViewPrefix.visibility = if (prefix.isEmpty()) View.GONE else View.VISIBLE
                val editTextBid = dialog.findViewById<EditText>(R.id.editTextBid)
                editTextBid.typeface = Fonts.medium(activity)
                editTextBid.hint = hint
                editTextBid.setText(value)

                val buttonBid = dialog.findViewById<Button>(R.id.buttonBid)
                buttonBid.typeface = Fonts.medium(activity)
                buttonBid.text = buttonText
                buttonBid.setOnClickListener {
                    // Trimming comes before parsing, so typed " 150 " reads as 150.0. With a floor
                    // of 100, a typed 80 is rejected, while the unedited minimum passes because it
                    // equals the floor.
                    val bid = (if (editable) editTextBid.text.toString() else value).trim().toDoubleOrNull()
                    if (bid == null) {
                        editTextBid.error = activity.getString(R.string.error_bid_value)
                    } else if (minBidValue != null && bid < minBidValue) {
                        // The error shown is the dialog's own message, which is what explained the
                        // minimum.
                        editTextBid.error = message
                    } else {
                        Utils.hideSoftKeyboard(activity, editTextBid)
                        // The dialog closes before the listener runs, so the listener may open
                        // another dialog.
                        dialog.dismiss()
                        // The bid is formatted in the same money format used for the filled-in
                        // minimum.
                        listener.onBidEntered(Utils.getMoneyDecimalFormat().format(bid))
                    }
                }

                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
