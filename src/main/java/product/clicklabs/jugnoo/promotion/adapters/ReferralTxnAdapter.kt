/*
 * Shows referral earnings in a RecyclerView. Each entry of a mixed list is a ReferralTxn or a
 * ReferralUser and fills one row. A trailing show-more row appears while the server reports more
 * entries than are loaded. setItems stores both the list and that total, so each new list must
 * come with its current total. getItemCount and getItemViewType derive the footer from the two
 * values, and tapping the footer calls the Callback's onShowMore.
 */
package product.clicklabs.jugnoo.promotion.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import production.movex.customer.R
import product.clicklabs.jugnoo.promotion.models.ReferralTxn
import product.clicklabs.jugnoo.promotion.models.ReferralUser
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils

class ReferralTxnAdapter(context: Context, currency: String, callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    /**
     * Entries other than ReferralTxn or ReferralUser still get a row, but bind leaves its views as
     * they were.
     */
    private var items: List<Any>? = null
    /**
     * Used only against items.size to decide whether the footer slot exists.
     */
    private var totalCount = 0
    private val callback: Callback
    private val currency: String

    init {
        this.context = context
        this.currency = currency
        this.callback = callback
    }

    /**
     * The footer is one past the last entry. items must be non-null here, which holds once
     * getItemCount is nonzero.
     */
    private fun isFooterPosition(position: Int): Boolean {
        return position == items!!.size
    }


    /**
     * For example, 10 loaded with a total of 25 gives 11 slots, and position 10 is the footer. 25
     * loaded with a total of 25 gives 25 slots and no footer. A null or empty list shows nothing,
     * not even the footer.
     */
    override fun getItemCount(): Int {
        // A slot for the footer is added while the server holds more entries than are loaded.
        return if (items == null || items!!.size == 0) 0 else if (totalCount > items!!.size) items!!.size + 1 else items!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) FOOTER_VIEW_TYPE else ITEM_VIEW_TYPE
    }

    /**
     * The list replaces the current data, and count is how many entries the server holds in all;
     * then a full refresh.
     */
    fun setItems(items: List<Any>?, count: Int) {
        this.items = items
        totalCount = count
        notifyDataSetChanged()
    }

    /**
     * Dispatches on the holder class. An entry holder never sits at the footer position, so
     * items[position] stays in range.
     */
    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {
        if (viewholder is ViewHolder) {
            viewholder.bind(items!![position])
        } else if (viewholder is ViewFooterHolder) {
            viewholder.bind()
        }
    }


    /**
     * Every view type other than the footer's gets an entry row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FOOTER_VIEW_TYPE) {
            val itemView = LayoutInflater.from(parent.context).inflate(production.movex.customer.R.layout.list_item_show_more, parent, false)
            return ViewFooterHolder(itemView, context)
        }
        val itemView = LayoutInflater.from(parent.context).inflate(production.movex.customer.R.layout.item_view_referral_earnings, parent, false)
        return ViewHolder(itemView, context)
    }


    /**
     * Fonts are set once per created holder, so bind only has to set text.
     */
    inner class ViewHolder(convertView: View, context: Context) : RecyclerView.ViewHolder(convertView) {

        init {
            (itemView.findViewById<View>(R.id.tvTime) as AppCompatTextView).typeface = Fonts.regular(context)
            (itemView.findViewById<View>(R.id.tvAmount) as AppCompatTextView).setTypeface(Fonts.regular(context), Typeface.BOLD)
            (itemView.findViewById<View>(R.id.tvDate) as AppCompatTextView).typeface = Fonts.regular(context)
            (itemView.findViewById<View>(R.id.tvInfo) as AppCompatTextView).typeface = Fonts.regular(context)
        }

        /**
         * Both types turn the UTC date into local time before formatting. ReferralTxn puts its
         * text in tvTime, while ReferralUser puts its name there. A null amount throws at the !!
         * in either branch.
         */
        fun bind(obj: Any) {
            if (obj is ReferralTxn) {
                (itemView.findViewById<View>(R.id.tvTime) as AppCompatTextView).text = obj.text
                (itemView.findViewById<View>(R.id.tvInfo) as AppCompatTextView).text = DateOperations.formatTimeOfDay(DateOperations.utcToLocal(obj.date))
                (itemView.findViewById<View>(R.id.tvDate) as AppCompatTextView).text = DateOperations.formatDate(DateOperations.utcToLocal(obj.date))
                (itemView.findViewById<View>(R.id.tvAmount) as AppCompatTextView).text = Utils.formatCurrencyAmount(currency, obj.amount!!)
            } else if (obj is ReferralUser) {
                (itemView.findViewById<View>(R.id.tvTime) as AppCompatTextView).text = obj.name
                // Without a date, date and info are cleared, so a recycled row does not keep the
                // previous item's.
                if (obj.date != null) {
                    (itemView.findViewById<View>(R.id.tvDate) as AppCompatTextView).text = DateOperations.formatDate(DateOperations.utcToLocal(obj.date))
                    (itemView.findViewById<View>(R.id.tvInfo) as AppCompatTextView).text = DateOperations.formatTimeOfDay(DateOperations.utcToLocal(obj.date))
                } else {
                    (itemView.findViewById<View>(R.id.tvDate) as AppCompatTextView).text = ""
                    (itemView.findViewById<View>(R.id.tvInfo) as AppCompatTextView).text = ""
                }
                (itemView.findViewById<View>(R.id.tvAmount) as AppCompatTextView).text = Utils.formatCurrencyAmount(currency, obj.amount!!)
            }
        }
    }

    /**
     * The label and font are fixed at creation, and only the click listener is set in bind.
     */
    inner class ViewFooterHolder(convertView: View, context: Context) : RecyclerView.ViewHolder(convertView) {

        init {
            (itemView.findViewById<View>(R.id.textViewShowMore) as TextView).typeface = Fonts.light(context)
            (itemView.findViewById<View>(R.id.textViewShowMore) as TextView).text = context.resources.getString(production.movex.customer.R.string.show_more)
        }

        /**
         * The listener is set again on each bind and always reaches the callback given to the
         * adapter.
         */
        fun bind() {
            (itemView.findViewById<View>(R.id.relativeLayoutShowMore) as RelativeLayout).setOnClickListener { callback.onShowMore() }
        }
    }

    interface Callback {
        fun onShowMore()
    }

    companion object {
        /**
         * Only the footer value is checked in onCreateViewHolder, so the two values must differ
         * for entries to get their own layout.
         */
        private val ITEM_VIEW_TYPE = 1
        private val FOOTER_VIEW_TYPE = 2
    }
}
