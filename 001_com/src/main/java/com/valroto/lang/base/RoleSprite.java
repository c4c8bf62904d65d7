/*
 * Animates a walking character from a 3-by-4 frame sheet, with a separate 2-by-4 sheet for idle
 * frames. A setLeft, setRight, setUp or setDown call picks the direction and walk sequence, and
 * setMove starts a step of a given pixel distance. Each nextFrame call then moves the sprite up to
 * 10 pixels and advances one frame. moveState is 1 while moving, 2 on the tick a move ends and 0
 * when idle, and paint1 draws the idle sheet only in state 0.
 */
package com.valroto.lang.base;

import com.valroto.common.CTool;

import org.loon.framework.android.game.action.sprite.j2me.Sprite;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.device.LGraphics;

public class RoleSprite extends Sprite implements IDic {
	public static final int[] FLeftMove=new int[]{7,6,8,6,8,7,};
	public static final int[] FRightMove=new int[]{10,9,11,9,11,10,};
	public static final int[] FUpMove=new int[]{4,3,5,3,5,4,};
	public static final int[] FDownMove=new int[]{1,0,2,0,2,1,};
	public static final int[] FStand=new int[]{1};
	private byte moveState=0;
	public int posx=0;
	public int posy=0;
	/**
	 * @see org.loon.framework.android.game.action.sprite.j2me.Sprite#setFrameSequence(int[])
	 */
	public void setFrameSequence(int[] framesIndex) {
		super.setFrameSequence(framesIndex);
	}
	private int moveDic=0;
	private LImage stangImg=null;
	public RoleSprite(LImage image,LImage stangimg) {

		// Cells are a third of the sheet width and a quarter of its height, matching frame indices
		// 0 to 11 used by the sequences.
		super(image, image.getWidth() / 3, image.getHeight() / 4);
		stangImg=stangimg;
		setStand();
	}

	public void setLeft() {
		
		setFrameSequence(FLeftMove);
		// Starting on the last frame makes nextFrame treat the sequence as finished, so the sprite
		// stays idle until setMove resets it to frame 0.
		this.setFrame(getFrameSequenceLength()-1);
		moveDic=DICLEFT;
	}

	public void setRight() {
		setFrameSequence(FRightMove);
		this.setFrame(getFrameSequenceLength()-1);
		moveDic=DICRIGHT;
	}

	public void setUp() {
		setFrameSequence(FUpMove);

		this.setFrame(getFrameSequenceLength()-1);
		moveDic=DICUP;
	}
	private int standFrameIndex=0;
	public void paint1(LGraphics g) {
		if(moveState==0)
		{
			int cellw=stangImg.getWidth()/2;
			int cellh=stangImg.getHeight()/4;
			int y=0;
			switch(moveDic)
			{
			case DICUP:
				y=1;
				break;
			case DICDOWN:
				y=0;
				break;
			case DICLEFT:
				y=2;
				break;
			case DICRIGHT:
				y=3;
				break;
			}
			// The column flips every two paints: index 0 and 1 give column 0, 2 and 3 give column
			// 1.
			int x=(standFrameIndex/2)%2;
			CTool.draw(g,stangImg,x*cellw,y*cellh,cellw,cellh,0,this.getX(), this.getY(), 0);
			standFrameIndex++;
			if(standFrameIndex>1000)
				standFrameIndex=0;
		}else{
			super.paint(g);
		}
		
	}

	public void setDown() {
		
		setFrameSequence(FDownMove);
		this.setFrame(getFrameSequenceLength()-1);
		moveDic=DICDOWN;
	}
	public void setStand()
	{
		setFrameSequence(FStand);
		moveDic=DICDOWN;
	}
	private int moveValue=0;
	public void nextFrame()
	{

		if (isMoving()) {
			if(moveValue>0)
			{

				int dis=0;
				// Caps each tick at 10 pixels, so a value of 25 moves 10, 10, then 5.
				if(moveValue>10)
					dis=10;
				else
					dis=moveValue;
				moveValue-=dis;
				switch(moveDic)
				{
				case DICUP:
					move(0,-dis);
					break;
				case DICDOWN:
					move(0,dis);
					break;
				case DICLEFT:
					move(-dis,0);
					break;
				case DICRIGHT:
					move(dis,0);
					break;
				}				
			}
			super.nextFrame();
		}
		if(this.getFrame()==getFrameSequenceLength()-1)
		{
			// On the last frame a moving sprite goes to state 2 for one tick, and the next tick
			// drops it to 0.
			moveState=(byte)(moveState==1?2:0);
		}else{
			moveState=1;
		}
		
	}
	public void setMove(int value)
	{
		moveState=1;
		moveValue=value;
		setFrame(0);
		switch(moveDic)
		{
		case DICUP:
			posx--;
			break;
		case DICDOWN:
			posx++;
			break;
		case DICLEFT:
			posy--;
			break;
		case DICRIGHT:
			posy++;
			break;
		}	
	}
	public boolean isMoving()
	{
		return moveState==1;
	}
	public boolean isOverTime()
	{
		return moveState==2;
	}
	public boolean isStand()
	{
		return moveState==0;
	}
}
