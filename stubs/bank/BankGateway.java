// Stand-in for the bank's payment service (the billing service CCBPay pays orders through).
// It always answers unpaid: no money moves here. Only a test may make it answer paid, by calling
// BankGateway.setAnswerPaid(true); nothing in the app's main code calls that.
package bank;

public class BankGateway {
	private static boolean answerPaid = false;

	/** For tests only. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** Asks the bank to pay the order; true when it answers paid. */
	public static boolean pay(String orderId, String amount) {
		return answerPaid;
	}
}
