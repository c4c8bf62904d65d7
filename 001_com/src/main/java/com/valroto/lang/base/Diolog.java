/*
 * Shows a dialogue box that steps through a string array read as pairs: a frame index for the
 * portrait sprite, then the text shown beside it. The constructor loads the first pair, draw
 * paints the box, portrait and text at a given spot, and next pages within the current text before
 * moving on to the next pair. next returns false once every pair has been shown.
 */
package com.valroto.lang.base;

import com.valroto.common.CTool;
import com.valroto.common.Config;
import com.valroto.common.StringLayout;

import org.loon.framework.android.game.action.sprite.j2me.Sprite;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class Diolog
{
	private int dologindex=0;
	private int[] option=new int[4];
	StringLayout layout;
	//option0 bcolor
	//option1 dologbkcolor
	//option2 dologcolor
	//option3 xlen
	Sprite role=null;
	private String[]	content;
	public Diolog(String[]	str)
	{
		option[0]=0xFEF2C0;
		option[1]=0xFEF2C0;
		option[2]=0x0;
		option[3]=176;
		role=new Sprite(CTool.getImage("/drw.png"),35,48);
		content=str;
		// Even-position entries must parse as integers, or parseInt throws.
		String rol=content[dologindex++].trim();
		int r=Integer.parseInt(rol);
		role.setFrame(r);
		layout=new StringLayout();
		layout.setFontColor(option[2]);
		layout.init(content[dologindex++],Config.getConfig().getDefaultFont(),0,0,125,40,0);
	}
	public void draw(LGraphics g,int x,int y)
	{
		g.setColor(option[0]);
		// The width is option[3] minus x on both sides, so with x=10 the box spans 156 of the 176
		// pixels and stays centred.
		g.fillRoundRect(x, y ,option[3]-x-x,60,5,5);
		g.drawRoundRect(x, y ,option[3]-x-x-1,59,5,5);
		role.setPosition(x+4, y+10);
		role.paint(g);
		layout.changePos(x+50, y+10);
		layout.draw(g);
	}
	public boolean next()
	{
		boolean ret=false;
		if(layout.hasNext())
		{
			layout.next();
			ret=true;
		}else{
			if(dologindex!=content.length)
			{
				String rol=content[dologindex++].trim();
				int r=Integer.parseInt(rol);
				role.setFrame(r);
				layout.init(content[dologindex++],Config.getConfig().getDefaultFont(),0,0,125,40,0);
				ret=true;
			}
		}
		return ret;
	}
	public void clear()
	{
		role=null;
	}
}
