package com.mellario.free.payment;

/**
 * The order of the payment under way, as read from the developer's order object.
 */
public final class OrderParams {
	public String orderCode;
	/** Amount in fen. */
	public long payAmount;
	public String title;
	public String description;
	/** The developer's notify address; an order without one sends an empty one. */
	public String notifyUrl = "";
}
