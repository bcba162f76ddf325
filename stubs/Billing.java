/**
 * Stand-in for the operator's billing service, which lives outside the game and cannot be had
 * here. Every purchase answers unpaid, so the shop grants nothing.
 */
public class Billing {
	/** Asks for price to be charged for item; true only once the player has paid. */
	static boolean pay(String item, int price) {
		return false;
	}
}
