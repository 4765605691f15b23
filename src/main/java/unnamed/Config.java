package unnamed;

/**
 * Game settings: debug output, frame timing, resource names.
 */
public final class Config {
	public static boolean debug = false;

	/** Milliseconds per frame; cutscenes change it through GameData.setFrameRate. */
	public static int frameDelay = 50;

	/** Images are plain PNG files when true; otherwise PngImageBuilder rebuilds them. */
	public static boolean pngMode = false;

	public static boolean showEventBounds = false;

	/** The script that starts a new game. */
	public static String startScriptName = "start";

	public static String startScreenPath = "town.map";

	public static String itemFile;
	public static String sceneFile;
	public static String textFile;
	public static String regionFile;
	public static String mapFile;
	public static String treasureFile;

	/** Sets the data file names that GameData's loaders open as "/" + name + ".bin". */
	public static void init() {
		// init must run before any loader reads these names; until then they are null.
		itemFile = "item";
		sceneFile = "scene";
		textFile = "text";
		regionFile = "region";
		mapFile = "stage";
		treasureFile = "box";
	}
}
