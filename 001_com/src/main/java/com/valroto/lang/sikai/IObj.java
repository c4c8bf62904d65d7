package com.valroto.lang.sikai;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/**
 * Implemented by objects that update state and paint at a given offset.
 */
public interface IObj {
	public void updata();
	
	/**
	 * paint
	 * @param g
	 * @param xAddv 横坐标偏移值
	 * @param yAddv 纵轴偏移值
	 */
	public void paint(LGraphics g, int xAddv, int yAddv);
}
