/*
 * Holds fixed layout and level data, namely menu positions, story lines, level marker positions,
 * and per-level time and score values. It also provides a helper that fills the screen with a
 * tiled background image.
 */
package com.valroto.lang.sikai;

import com.valroto.common.CTool;
import com.valroto.common.Config;

import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class Const {
	public final static int[][]	MenuPos=new int[][]{{25,152},{25,186},{25,219},{50,50}};
	public final static String[] StoryStr=new String[]{"秋天是丰收的季节，水果们都迫不及待的露出了红红的笑脸。","农夫们辛勤的劳作着，幸福的体会着丰收的喜悦。。","然而如何才能在最短的时间内收获更多的水果，那就是门技术活了，你也来试试吧。。。"};
	public final static int[][]	GatePos=new int[][]{{72,-142},{133,-118},{186,-97},{253,-87},{303,-55},{240,-35},{167,-17},{116,10},{35,20},
		{69,80},{145,100},{230,116},{270,165},{180,185},{91,220}};
	public final static int[]	GateTimes=new int[]{60,80,100,110,140,160,180,200,220,240,260};
	public final static int[]	GateScore=new int[]{1000,1100,1200,1300,1400,1500,1600,1700,1800,2000};

	public static void drawTransparentBg(LGraphics g) {
		LImage bg=CTool.getImage("/tmbg.png");
		// Tiles the image downward from y=0 in steps of its height until it passes the screen
		// height, always at x=0.
		for (int y = 0; y < Config.getConfig().getHeight(); y += bg.getHeight()) 
			CTool.draw(g, bg,0,y,0);
	}
}
