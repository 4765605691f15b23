/*
 * Maps the five element names to indices 0 to 4, tests which element overcomes another, and finds
 * a PetInfo by its summary in the shared elements array.
 */
package unnamed;

public final class ElementUtil {
	public static PetInfo[] elements;

	public static int[] elementValues;

	/**
	 * elements must be set before the first call, because a null array throws here; the search
	 * returns the first match or null.
	 */
	public static PetInfo findElement(String name) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].summary.equals(name)) return elements[i];
		}
		return null;
	}

	public static int elementIndex(String element) {
		if (element.equals("金")) return 0;
		if (element.equals("木")) return 1;
		if (element.equals("水")) return 2;
		if (element.equals("火")) return 3;
		if (element.equals("土")) return 4;
		
		// Any other name is printed and gives -1, so callers must check the result before indexing
		// with it.
		System.out.println("属性="+element);
		
		return -1;
	}

	/**
	 * 判断前者克制后者
	 */
	public static boolean isOvercomes(String a, String b) {
		// The five pairs form a cycle, and any other pair, equal elements included, gives false.
		if (a.equals("金") && b.equals("木")) return true;
		if (a.equals("木") && b.equals("土")) return true;
		if (a.equals("水") && b.equals("火")) return true;
		if (a.equals("火") && b.equals("金")) return true;
		if (a.equals("土") && b.equals("水")) return true;

		return false;
	}
}
