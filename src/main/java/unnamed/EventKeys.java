/*
 * Holds three fixed event key strings, built once when the class loads.
 */
package unnamed;

public final class EventKeys {
	public static final String[] keys = initKeys();

	static String[] initKeys() {
		String[] strs = { "输入", "战斗结果", "选项"};
		return new String[] { "input", "fightResult", "choice" };
	}
}
