package com.mellario.free;

/**
 * An order to pay.
 */
public class PayOrder {
	public String orderCode;
	public String title;
	/** Amount in fen. */
	public long payAmount;
	public String description;
	/** Set by the plugin when the order is paid. */
	public String tradeCode;
}
