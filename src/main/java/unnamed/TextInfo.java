package unnamed;

/**
 * A speaker of the dialogue text; entry 0 is the hero. Only the portrait is kept.
 */
public final class TextInfo {
	/** Name of the portrait animation, "" for none. */
	public String portrait;

	public TextInfo(String name, String title, String portrait) {
		// name and title are accepted but not kept.
		this.portrait = portrait;
	}
}
