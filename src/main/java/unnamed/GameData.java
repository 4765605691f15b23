/*
 * Holds the game's shared state as static fields, and its static initializer loads every data
 * table from bundled binary resources and probes the save slots, so the first use of the class
 * does all loading. Each table loader opens "/<name>.bin", reads and discards a header string,
 * reads a count and then that many records in a fixed field order. Any exception is swallowed,
 * leaving that table null or partly filled. The key helpers test the current pressedKey, accepting
 * both a game-action code and its numeric-keypad digit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameData {
	/**
	 * The arguments are MIDP's FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL; largeFont below uses
	 * SIZE_LARGE (16).
	 */
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static int smallFontHeight = smallFont.getHeight();
	public static Font largeFont;
	public static int largeFontHeight;
	public static int frameCounter = 0;
	public static long startTime;
	public static String[] textLines;
	public static int[] textColors;
	public static int[] colorOffsets;
	public static boolean textShowing;
	public static boolean promptShowing;
	public static String[] choices;
	public static String promptLeftLabel;
	public static String promptRightLabel;
	public static boolean creditsShowing;
	public static int creditsX;
	public static int creditsY;
	public static boolean loaded;
	public static int phase;
	public static boolean scriptsIdle;
	/** A queued message is showing (GameController.showNextMessage). */
	public static boolean messageShowing;
	/** The choice list is showing. */
	public static boolean choiceShowing;
	public static int pressedKey;
	/**
	 * Default screen size; MapScene.paint sizes its viewport and clip from these.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static Vector pendingTexts = new Vector();
	public static Vector eventQueue = new Vector();
	public static TextView currentMessage;
	public static int messageDelay;
	public static boolean debugMode;
	private static SceneInfo[] sceneList;
	private static Region[] regions;
	public static TextInfo[] speakers;
	public static int cursorIndex;
	public static int selection;
	public static int scrollOffset;
	public static boolean musicEnabled;
	public static int money;
	public static Hashtable variables;
	public static MapData[] stages;
	public static Item[] items;
	public static AreaData[] areaData;
	public static CommentText[] charInfos;
	public static DetailedText[] itemInfos;
	public static TreasureBox[] treasureBoxes;
	/**
	 * Save stores are named by this prefix plus the slot index, so the two slots are "rpg_0" and
	 * "rpg_1".
	 */
	public static String recordPrefix;
	private static int saveSlotCount;
	public static boolean[] saveSlotExists;
	public static String[] saveSlotTitles;
	public static String[] saveSlotDetails;

	static {
		smallFont.charWidth('\u554a');
		largeFont = Font.getFont(0, 0, 16);
		Font.getFont(0, 0, 0);
		messageDelay = 2000;
		musicEnabled = false;
		variables = new Hashtable();
		recordPrefix = "rpg_";
		saveSlotCount = 2;
		saveSlotExists = new boolean[saveSlotCount];
		saveSlotTitles = new String[saveSlotCount];
		saveSlotDetails = new String[saveSlotCount];        
        
		// Config.init must run before the loaders, because every loader builds its filename from a
		// Config field.
		Config.init();
        
		loadSceneList();
		loadItemTables();
		loadRegions();
		loadStages();
		loadTextTable();
		loadTreasureBoxes();
		// Each slot's existence flag comes from loadSaveSlot, which also fills that slot's title
		// and detail strings.
		int index = 0;
		for(; index < saveSlotCount; index++)
		{
			saveSlotExists[index] = loadSaveSlot(index, recordPrefix + index);
		}

		MonsterData.loadData();
	}

	/**
	 * Reads four tables in sequence from one resource: items, area data parsed by
	 * AreaData.readFrom, character infos and item infos. Because they share one stream, a failure
	 * in an early table leaves every later table null.
	 */
	private static void loadItemTables() {
		try {
			String filename = "/" + Config.itemFile + ".bin";
			DataInputStream dis = GameUtil.openResourceStream(filename);
			dis.readUTF();

			int i = 0;
			int length = dis.readInt();
			items = new Item[length];
			for (; i < length; i++) {
				// Java evaluates arguments left to right, so the order of the constructor's
				// parameters is the record's byte order in the file: two strings, then six ints,
				// with the array index passed as the id.
				items[i] = new Item(
					i, dis.readUTF(), 
					dis.readUTF(), 
					dis.readInt(), 
					dis.readInt(), 
					dis.readInt(), 
					dis.readInt(), 
					dis.readInt(), 
					dis.readInt());
			}
			i = 0;
			length = dis.readInt();
			areaData = new AreaData[length];
			for (; i < length; i++) {
				areaData[i] = new AreaData(i);
				areaData[i].readFrom(dis);
			}
			i = 0;
			length = dis.readInt();
			charInfos = new CommentText[length];
			for (; i < length; i++) {
				charInfos[i] = new CommentText(i, dis.readUTF(), dis.readUTF(), dis.readInt());
			}
			i = 0;
			length = dis.readInt();
			itemInfos = new DetailedText[length];
			for (; i < length; i++)
			{
				itemInfos[i] = new DetailedText(
					i, dis.readUTF(), 
					dis.readUTF(), 
					dis.readInt(), 
					dis.readInt(), 
					dis.readInt());
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Each scene record has 23 fields read in this order: two ints, two strings, six ints, two
	 * booleans, nine ints and two strings.
	 */
	private static void loadSceneList() {
		try {
			String filename = "/" + Config.sceneFile + ".bin";
			DataInputStream dis = GameUtil.openResourceStream(filename);
			dis.readUTF();
			int count;
			sceneList = new SceneInfo[count = dis.readInt()];
			for (int i = 0; i < count; i++) {
				sceneList[i] = new SceneInfo(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readBoolean(), dis.readBoolean(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Each entry is three strings. On error speakers keeps whatever was read so far.
	 */
	private static void loadTextTable() {
		try {
			String filename = "/" + Config.textFile + ".bin";
			DataInputStream dis = GameUtil.openResourceStream(filename);
	        
			dis.readUTF();
			int count;
			speakers = new TextInfo[count = dis.readInt()];
			for (int i = 0; i < count; i++) {
				speakers[i] = new TextInfo(dis.readUTF(), dis.readUTF(), dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Each region record holds two strings, four pairs of ints, one int and one string; the array
	 * index is passed as the first argument rather than read.
	 */
	private static void loadRegions() {
		try {
			String filename = "/" + Config.regionFile + ".bin";
			DataInputStream dis = GameUtil.openResourceStream(filename);
	        
			dis.readUTF();
			int count;
			regions = new Region[count = dis.readInt()];
			for (int i = 0; i < count; i++) {
				regions[i] = new Region(i, dis.readUTF(), dis.readUTF(), new int[] {
						dis.readInt(), dis.readInt()
					}, new int[] {
						dis.readInt(), dis.readInt()
					}, new int[] {
						dis.readInt(), dis.readInt()
					}, new int[] {
						dis.readInt(), dis.readInt()
					}, dis.readInt(), dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The constructor reads two ints and two strings, then MapData.readFrom consumes the rest of
	 * that stage's bytes from the same stream, so readFrom must stop exactly where the next record
	 * begins.
	 */
	private static void loadStages() {
		try {
			String filename = "/" + Config.mapFile + ".bin";
			DataInputStream dis = GameUtil.openResourceStream(filename);
			dis.readUTF();
			int count;
			stages = new MapData[count = dis.readInt()];
			for (int i = 0; i < count; i++) {
				stages[i] = new MapData(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
				stages[i].readFrom(dis);
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other loaders, each record is parsed entirely by TreasureBox.readFrom; the count
	 * is printed only when Config.debug is set.
	 */
	private static void loadTreasureBoxes() {
		try {
			String filename = "/" + Config.treasureFile + ".bin";
			DataInputStream dis = GameUtil.openResourceStream(filename);
			dis.readUTF();
			int count;
			treasureBoxes = new TreasureBox[count = dis.readInt()];
			if (Config.debug) {
				System.out.println("load box sum " + treasureBoxes.length);
			}
			for (int i = 0; i < treasureBoxes.length; i++) {
				treasureBoxes[i] = new TreasureBox();
				treasureBoxes[i].readFrom(dis);
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the title and detail strings from record 1 of the named store and returns true only if
	 * both reads succeed. On any failure the slot gets a fixed placeholder title and an empty
	 * detail string, and the result stays false.
	 */
	private static boolean loadSaveSlot(int slotIndex, String recordStoreName) {
		RecordStore rs = null;
		boolean result = false;
		try {
			// Opening with create set to false throws if the store is absent, which jumps to the
			// catch without creating an empty store.
			rs = RecordStore.openRecordStore(recordStoreName, false);
			byte[] rec = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
			saveSlotTitles[slotIndex] = dis.readUTF();
			saveSlotDetails[slotIndex] = dis.readUTF();
			if (Config.debug) {
				System.out.println(recordStoreName + " exists:" + saveSlotTitles[slotIndex]);
			}
			rs.closeRecordStore();
			result = true;
		} catch (Exception e) {
			saveSlotTitles[slotIndex] = "\u65e0\u8bb0\u5f55";
			saveSlotDetails[slotIndex] = "";
		}
		return result;
	}

	/**
	 * Stores 1000 divided by fps using integer division, e.g. 30 fps gives 33 and 60 gives 16; fps
	 * 0 throws ArithmeticException.
	 */
	public static void setFrameRate(int fps) {
		Config.frameDelay = 1000 / fps;
	}

	/**
	 * Passes through only the recognised key codes: -1 to -7, which the tests below use, and the
	 * keypad codes for '#', '*' and '0' to '9'. Every other code becomes 0.
	 */
	public static int validateCode(int code) {
		int result = 0;
		switch (code) {
		default:
			break;
		case -1:
		case -2:
		case -3:
		case -4:
		case -5:
		case -6:
		case -7:
		case 35: // '#'
		case 42: // '*'
		case 48: // '0'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			result = code;
			break;
		}
		return result;
	}
    
	/**
	 * Each direction test accepts a game-action code or its keypad digit: up is -1 or '2' (50),
	 * down -2 or '8', left -3 or '4', right -4 or '6', and fire -5 or '5'.
	 */
	public static final boolean isUpKey() {
		return pressedKey == -1 || pressedKey == 50;
	}
    
	public static final boolean isDownKey() {
		return pressedKey == -2 || pressedKey == 56;
	}
    
	public static final boolean isLeftKey() {
		return pressedKey == -3 || pressedKey == 52;
	}
    
	public static final boolean isRightKey() {
		return pressedKey == -4 || pressedKey == 54;
	}
    
	public static final boolean isFireKey() {
		return pressedKey == -5 || pressedKey == 53;
	}
    
	/**
	 * Fire, or -6, the left soft key.
	 */
	public static final boolean isFireOrLeftSoftKey() {
		return pressedKey == -5 || pressedKey == 53 || pressedKey == -6;
	}
    
	public static final boolean isLeftSoftKey() {
		return pressedKey == -6;
	}
    
	public static final boolean isRightSoftKey() {
		return pressedKey == -7;
	}

	public static final boolean isKey9() {
		return pressedKey == 57;
	}
}
