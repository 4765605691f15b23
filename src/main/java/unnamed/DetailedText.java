/*
 * An item entry like CommentText that also keeps a value, with the same name-then-description text
 * form.
 */
package unnamed;

/**
 * 有详说的词条
 */
public final class DetailedText extends ItemBase {
	public DetailedText(int id, String name, String description, int kind,
			int reserved, int value) {
		super(id, name, description, kind);
		// value is not declared here, so it is an inherited field, set after the superclass
		// constructor has filled the others.
		this.value = value;
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// The same as CommentText.
		if (this.name.length() != 0) {
			buffer.append(this.name + "，");
		}

		if (this.description.length() != 0) {
			buffer.append(this.description + "。");
		}

		return buffer.toString();
	}
}
