package product.clicklabs.jugnoo.retrofit.model;

/**
 * One line of a history entry's "bill_summary". No caller reads into it yet.
 */
public class BillSummaryModel {
}
