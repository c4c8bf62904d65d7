// Stand-in for the LGame engine: the sound manager. It plays nothing; it keeps what would play
// (name and whether it loops) and whether sound is muted.
package org.loon.framework.android.game.media;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssetsSoundManager {
	private static AssetsSoundManager instance = new AssetsSoundManager();

	private final Map<String, Boolean> playing = new LinkedHashMap<String, Boolean>();
	private boolean paused;

	public static AssetsSoundManager getInstance() {
		return instance;
	}

	/** true mutes: nothing starts until pause(false). */
	public void pause(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void playSound(String name, boolean loop) {
		if (!paused) {
			playing.put(name, loop);
		}
	}

	public void stopSoundAll() {
		playing.clear();
	}

	public boolean isPlaying(String name) {
		return playing.containsKey(name);
	}
}
