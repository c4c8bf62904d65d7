package com.valroto.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.loon.framework.android.game.core.LInput;
import org.loon.framework.android.game.core.LSystem;
import org.loon.framework.android.game.core.graphics.LImage;
import org.loon.framework.android.game.core.graphics.Screen;
import org.loon.framework.android.game.core.graphics.device.LGraphics;
import org.loon.framework.android.game.core.timer.LTimerContext;
import org.loon.framework.android.game.media.AssetsSoundManager;

/**
 * A screen made of panels picked by a tag, with touch key areas. A key area is {key, keyExt, x, y,
 * w, h}; keyExt is the area's place among the areas of the same key, in the order added.
 */
public abstract class BaseCanvas extends Screen {
	public static AssetsSoundManager sound = AssetsSoundManager.getInstance();

	/** Set when the game went to the background; the next frame of a screen answers it. */
	private static boolean systemPause = false;

	private byte panelTag = 0;
	private List<int[]> keys = new ArrayList<int[]>();
	private boolean showKeyRect = false;

	public static void setSystemPause(boolean pause) {
		systemPause = pause;
	}

	/** Releases the current panel (still current while releaseTag runs), then enters tag. */
	public void setPanelTag(byte tag) {
		releaseTag(panelTag);
		panelTag = tag;
		initTag(tag);
	}

	public byte getPanelTag() {
		return panelTag;
	}

	public abstract void initTag(byte tag);

	public abstract void releaseTag(byte tag);

	public abstract boolean eventDownPointKey(int key, int keyExt);

	public abstract boolean eventUpPointKey(int key, int keyExt);

	/** Rebuilds the key areas of the current panel. */
	public abstract void updateTouchKey();

	/** Called on the first frame after the game came back from the background. */
	public abstract void systemShow();

	@Override
	public void runTimer(LTimerContext context) {
		if (systemPause) {
			systemPause = false;
			systemShow();
		}
		super.runTimer(context);
	}

	@Override
	public void createUI(LGraphics g) {
		super.createUI(g);
		if (showKeyRect) {
			g.setColor(0xff0000);
			for (int[] k : keys) {
				g.drawRoundRect(k[2], k[3], k[4], k[5], 0, 0);
			}
		}
	}

	public void addKey(int key, int x, int y, int w, int h) {
		int ext = 0;
		for (int[] k : keys) {
			if (k[0] == key) {
				ext++;
			}
		}
		keys.add(new int[] { key, ext, x, y, w, h });
	}

	public void removeKeyAll() {
		keys.clear();
	}

	public void setShowKeyRect(boolean show) {
		showKeyRect = show;
	}

	private int[] keyAt(Screen.LTouch e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		for (int[] k : keys) {
			if (x >= k[2] && y >= k[3] && x < k[2] + k[4] && y < k[3] + k[5]) {
				return k;
			}
		}
		return null;
	}

	@Override
	public void onTouchDown(Screen.LTouch e) {
		int[] k = keyAt(e);
		if (k != null) {
			eventDownPointKey(k[0], k[1]);
		}
	}

	@Override
	public void onTouchUp(Screen.LTouch e) {
		int[] k = keyAt(e);
		if (k != null) {
			eventUpPointKey(k[0], k[1]);
		}
	}

	public LImage getImage(String name) {
		return CTool.getImage(name);
	}

	/** A question: yes calls clicked(), no calls cancled(). */
	public void showAndroidConfim(final LInput.ClickListener listener, final String title, final String text) {
		showDialog(listener, title, text, true);
	}

	/** A message with one button, which calls clicked(). */
	public void showAndroidAlert(final LInput.ClickListener listener, final String title, final String text) {
		showDialog(listener, title, text, false);
	}

	private void showDialog(final LInput.ClickListener listener, final String title, final String text,
			final boolean ask) {
		LSystem.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(LSystem.getActivity()).setTitle(title)
						.setMessage(text)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								listener.clicked();
							}
						});
				if (ask) {
					b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							listener.cancled();
						}
					});
				}
				b.show();
			}
		});
	}
}
