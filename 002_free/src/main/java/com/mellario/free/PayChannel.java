package com.mellario.free;

/**
 * A pay channel: id 0 SMS, 1 Alipay, else a card channel.
 */
public class PayChannel {
	public int id;
	public String icon;
	public String name;
}
