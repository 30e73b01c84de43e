package product.clicklabs.jugnoo.home.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import product.clicklabs.jugnoo.utils.Fonts

import production.movex.customer.R

/**
 * The safety measures of a ride, opened from the safety banner on the home screen. The rider
 * ticks that they will follow them to go on; the host activity hears it through [Callback].
 */
class SafetyInfoDialog : DialogFragment() {

    /**
     * This is set in onCreateView before any listener can use it.
     */
    private lateinit var rootView: View

    companion object {
        @JvmStatic
        fun newInstance(): SafetyInfoDialog {
            return SafetyInfoDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_safety_info, container, false)
        rootView.findViewById<AppCompatTextView>(R.id.tvSafetyTitle).typeface =
            Fonts.emphasisTypeface(rootView.context)
        rootView.findViewById<AppCompatTextView>(R.id.tvSafetyPoints).typeface =
            Fonts.regular(rootView.context)
        val cbAgree = rootView.findViewById<AppCompatCheckBox>(R.id.cbSafetyAgree)
        cbAgree.typeface = Fonts.regular(rootView.context)
        val btnContinue = rootView.findViewById<AppCompatButton>(R.id.btnContinue)
        btnContinue.typeface = Fonts.emphasisTypeface(rootView.context)

        // The rider goes on only once the measures are accepted.
        btnContinue.isEnabled = cbAgree.isChecked
        // This keeps the button in step with the box, so a tap on Continue always passes true.
        cbAgree.setOnCheckedChangeListener { _, isChecked -> btnContinue.isEnabled = isChecked }

        // The hosting context must implement Callback; otherwise the cast throws on the tap.
        btnContinue.setOnClickListener {
            // The dialog closes before the host hears the state.
            dismiss()
            (context as Callback).onStateChanged(cbAgree.isChecked)
        }
        // Close only dismisses the dialog, and the host hears nothing.
        rootView.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog gets its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // There is no dialog when the fragment is not shown as one, and then the window is left
        // alone.
        dialog?.let {
            // Full screen, so the translucent background dims the whole screen behind the card.
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.window?.setBackgroundDrawableResource(R.color.black_translucent)
        }
    }

    interface Callback {
        fun onStateChanged(safetyState: Boolean)
    }
}
