package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One music track, the WAV resource "/music" + id, looped. Without audio the player stays null
 * and every call does nothing.
 */
public final class BgmPlayer {
	private Player player;

	public BgmPlayer(String id) {
		try {
			// If opening or creating the player fails, player stays null. Each later call then
			// throws inside its own try and does nothing.
			player = Manager.createPlayer(GameUtil.openResourceStream("/music" + id + ".wav"), "audio/x-wav");
		} catch (Exception e) {
		}
	}

	public final void start() {
		try {
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
		}
	}

	public final void halt() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public final void release() {
		try {
			player.close();
		} catch (Exception e) {
		}
		// After release, start and halt do nothing.
		player = null;
	}
}
