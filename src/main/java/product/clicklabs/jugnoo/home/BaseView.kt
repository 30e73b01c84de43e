package product.clicklabs.jugnoo.home

/**
 * Base interface for a view that is handed a value of type [T].
 */
interface BaseView<T> {
    /**
     * Called with each value meant for the view.
     */
    fun deliver(value: T)
}
