package unnamed;

/**
 * 有详说的词条
 */
public final class DetailedText extends ItemBase {
	public DetailedText(int id, String name, String description, int kind,
			int reserved, int value) {
		super(id, name, description, kind);
		this.value = value;
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// Compares by reference, the same as CommentText.
		if (this.name != "") {
			buffer.append(this.name + "，");
		}

		if (this.description != "") {
			buffer.append(this.description + "。");
		}

		return buffer.toString();
	}
}
