package webservice;

/**
 * The seller's answer on a payment. Empty stands for no answer at all.
 */
public enum PaymentStatus
{
	Empty, Pending, Completed
}
