package unnamed;

/**
 * 词条
 */
public final class CommentText extends ItemBase {
	public CommentText(int id, String name, String description, int kind) {
		super(id, name, description, kind);
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// Compares by reference, so only the same "" instance counts as empty. Each non-empty part
		// gets its own punctuation.
		if (this.name != "") {
			buffer.append(this.name + "，");
		}

		if (this.description != "") {
			buffer.append(this.description + "。");
		}

		return buffer.toString();
	}
}
