/**
 * Stands in for the outside payment service that the payment step (CupoonBuyActivity) hands an
 * order to. No payment can be made here: every order is answered unpaid. Only a test's own call
 * to setPaid(true) makes it answer paid.
 */
package billing;

public class PaymentService {

	private static boolean paid = false;

	/** For a test's own use only; the app never calls it. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/**
	 * Asks the service to pay order orderNo (subject, total in yuan). Returns true when the order
	 * was paid.
	 */
	public static boolean pay(String orderNo, String subject, String total) {
		return paid;
	}
}
