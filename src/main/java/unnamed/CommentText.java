/*
 * An item entry whose text form is its name then its description, each followed by full-width
 * punctuation.
 */
package unnamed;

/**
 * 词条
 */
public final class CommentText extends ItemBase {
	public CommentText(int id, String name, String description, int kind) {
		super(id, name, description, kind);
	}

	/**
	 * An empty name or description is skipped, so a name "A" with an empty description gives "A，",
	 * and both empty give "".
	 */
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// Each non-empty part gets its own punctuation.
		if (this.name.length() != 0) {
			buffer.append(this.name + "，");
		}

		if (this.description.length() != 0) {
			buffer.append(this.description + "。");
		}

		return buffer.toString();
	}
}
