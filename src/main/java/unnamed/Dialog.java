/*
 * Runs the store screen and also holds static script helpers that work on the shared GameData
 * tables. update reads keys and moves through three states: browsing items (0), picking a quantity
 * (1), and a prompt reached when money runs short (2). paint draws the world scene and then the
 * layers for the current state. load must run before either, because it opens the /U02 animation
 * and icon strip and lays out the ColorSet rectangles around the screen centre. The helpers look
 * up names, expand [name] markers into dialog text tables, play sounds, restore saves, read .scene
 * files and forward state changes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Store screen controller -- manages item shopping.
 */
public class Dialog implements GameScreen {

    /**
     * Owning controller: update exits through it or opens dialog 9, and paint draws its worldState
     * behind the store.
     */
    private GameController game;
    /**
     * 0 browsing, 1 quantity, 2 short-of-money prompt; update and paint switch on it, and any
     * other value makes paint draw only the world.
     */
    public int state;

    /**
     * Bound to GameData.items by the main constructor, so purchases change the same entries
     * that loadGame restores.
     */
    public ItemBase[] items;
    /**
     * Index into items of the highlighted entry.
     */
    private int selectedIndex;
    /**
     * Row of the selection inside the visible window, from 0 to visibleRows - 1; the first visible
     * item is selectedIndex - scrollOffset, and drawStore draws highlight frame 15 + scrollOffset.
     */
    private int scrollOffset;
    private int visibleRows;
    /**
     * Kept between 0 and 99 by the key handling in state 1.
     */
    private int quantity;

    private Animation resources;
    private Image iconImage;

    private ColorSet[] titleButtons; // 0=title, 1=money label, 2=money value
    private ColorSet[] rowButtons;
    /**
     * Used as a rectangle: red x, green y, blue width, alpha height, as the setClip call in
     * drawStore shows.
     */
    private ColorSet descriptionBox;
    /**
     * Not laid out like the others: red and green are offsets from the screen centre, and alpha is
     * the travel length of the scroll thumb.
     */
    private ColorSet scrollBar;
    /**
     * Vertical pixel offset of the description text; negative values push the text below the top
     * of the box.
     */
    private int textScroll;
    /**
     * Rectangles of the quantity panel (frame 12); paint reads entries 0 to 9.
     */
    private ColorSet[] mainButtons;
    /**
     * Rectangles of the prompt panel (frame 29): the question and its two answers.
     */
    private ColorSet[] confirmButtons;

    public Dialog(GameController g) {
        // The wrap to the last item in update sets scrollOffset to 3, which matches these 4 rows.
        visibleRows = 4;
        game = g;
        items = GameData.items;
    }

    /**
     * Each branch ends at GameController.consumeKey(), whatever the state.
     */
    public final void update() {
        switch (state) {
            case 0: // browsing items
                if (GameData.isUpKey()) {
                    // Moves up within the list; the highlight moves up a row until it reaches the
                    // top row, and after that the window scrolls.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                    } else {
                        // Up on the first item wraps to the last one and shows it in the bottom
                        // row. With 10 items, rows show items 6 to 9.
                        selectedIndex = items.length - 1;
                        scrollOffset = 3;
                    }
                    // Unary minus binds before the shift, so this is (-alpha) >> 1. A box 40 high
                    // gives -20, so the new description starts half a box below the top.
                    textScroll = -descriptionBox.alpha >> 1;
                } else if (GameData.isDownKey()) {
                    if (selectedIndex < items.length - 1) {
                        selectedIndex++;
                        if (scrollOffset < visibleRows - 1) {
                            scrollOffset++;
                        }
                    } else {
                        // Down on the last item wraps back to the first item in the top row.
                        selectedIndex = 0;
                        scrollOffset = 0;
                    }
                    textScroll = -descriptionBox.alpha >> 1;
                } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
                    if (GameData.isFireOrLeftSoftKey()) {
                        // Every quantity choice starts at 1.
                        quantity = 1;
                        state = 1;
                    } else if (GameData.isRightSoftKey()) {
                        // When isRightSoftKey reports true, the store exits through
                        // game.restoreState(-1).
                        game.restoreState(-1);
                    }
                }
                break;

            case 1: // quantity selection
                if (GameData.isUpKey()) {
                    // Up and down step by 10 and left and right by 1, all kept within 0 to 99. At
                    // 95, down is refused (95 is not below 90) but right gives 96. At 5, up is
                    // refused.
                    if (quantity >= 10) {
                        quantity -= 10;
                    }
                } else if (GameData.isDownKey()) {
                    if (quantity < 90) {
                        quantity += 10;
                    }
                } else if (GameData.isLeftKey()) {
                    if (quantity > 0) {
                        quantity--;
                    }
                } else if (GameData.isRightKey()) {
                    if (quantity < 99) {
                        quantity++;
                    }
                } else if (GameData.isFireOrLeftSoftKey()) {
                    // Price 25 at quantity 4 charges 100.
                    int total = items[selectedIndex].price * quantity;
                    // A quantity of 0 costs 0 and always passes. It adds nothing but still queues
                    // the success message. After a purchase the state stays at 1, so the same item
                    // can be bought again.
                    if (total <= GameData.money) {
                        GameData.money -= total;
                        items[selectedIndex].addCount(quantity);
                        GameData.eventQueue.addElement(new Message("购买成功！", true));
                    } else {
                        // When money is short, the message is queued and the prompt state opens.
                        GameData.eventQueue.addElement(new Message("金钱不足无法购买！", true));
                        state = 2;
                    }
                } else if (GameData.isRightSoftKey()) {
                    // Goes back to browsing and keeps the selection and the window position.
                    state = 0;
                }
                break;

            case 2: // confirmation dialog
                if (GameData.isFireOrLeftSoftKey()) {
                    // Accepting the prompt opens dialog 9. Declining it goes back to the quantity
                    // panel.
                    game.startDialog(9);
                } else if (GameData.isRightSoftKey()) {
                    state = 1;
                }
                break;
        }
        GameController.consumeKey();
    }

    public final void paint(Graphics g) {
        // The world is painted first so that the store panels overlay it.
        game.worldState.paint(g);
        switch (state) {
            case 0:
                drawStore(g);
                break;

            case 1:
                drawStore(g);
                // The quantity panel is drawn at the screen centre, where load laid out
                // mainButtons.
                resources.getFrame(12).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // Icons sit side by side in one strip of squares as wide as the image is high.
                // With height 16, iconIndex 3 reads from source x 48.
                int iconSize = iconImage.getHeight();
                Draw.drawRegion(g, iconImage,
                        mainButtons[0].red, mainButtons[0].green,
                        iconSize * items[selectedIndex].iconIndex, 0, iconSize, iconSize);
                TextRenderer.drawMoney(g, items[selectedIndex].name,
                        mainButtons[1].red, mainButtons[1].green, 4, 16);
                TextRenderer.drawMoney(g, "单价",
                        mainButtons[2].red, mainButtons[2].green, 4, 16);
                TextRenderer.drawNumber01(g, "" + items[selectedIndex].price,
                        mainButtons[3].red, mainButtons[3].green, 4, 16);
                TextRenderer.drawMoney(g, "数量",
                        mainButtons[4].red, mainButtons[4].green, 4, 16);
                TextRenderer.drawNumber01(g, "" + quantity,
                        mainButtons[5].red, mainButtons[5].green, 4, 16);
                TextRenderer.drawMoney(g, "总价",
                        mainButtons[6].red, mainButtons[6].green, 4, 16);
                // The total is recomputed every frame with the same product that update charges.
                TextRenderer.drawNumber01(g, "" + items[selectedIndex].price * quantity,
                        mainButtons[7].red, mainButtons[7].green, 4, 16);
                TextRenderer.drawMoney(g, "确定",
                        mainButtons[8].red, mainButtons[8].green, 4, 16);
                TextRenderer.drawMoney(g, "取消",
                        mainButtons[9].red, mainButtons[9].green, 4, 16);
                break;

            case 2:
                // Only the world and frame 29 are drawn here, without the item list. Each text
                // sits at the centre of its rectangle (red + blue/2, green + alpha/2).
                resources.getFrame(29).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                TextRenderer.drawMoney(g, "是否购买金钱？",
                        confirmButtons[0].red + confirmButtons[0].blue / 2,
                        confirmButtons[0].green + confirmButtons[0].alpha / 2, 1, 2);
                TextRenderer.drawMoney(g, "是",
                        confirmButtons[1].red + confirmButtons[1].blue / 2,
                        confirmButtons[1].green + confirmButtons[1].alpha / 2, 1, 2);
                TextRenderer.drawMoney(g, "否",
                        confirmButtons[2].red + confirmButtons[2].blue / 2,
                        confirmButtons[2].green + confirmButtons[2].alpha / 2, 1, 2);
                break;
        }
    }

    /**
     * Draws, in order: the store background (frame 13), the highlight for the current row, the
     * scroll thumb, the header with money, the visible rows and the scrolling description.
     */
    private void drawStore(Graphics g) {
        resources.getFrame(13).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        resources.getFrame(15 + scrollOffset).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // The thumb moves in proportion to the selection. With alpha 60 and 7 items, index 3 gives
        // 60*3/6 = 30 pixels.
        int scrollPos = scrollBar.alpha * selectedIndex / (items.length - 1);
        // scrollBar was not laid out, so the screen centre is added here.
        resources.getFrame(19).draw(g, (GameData.screenWidth >> 1) + scrollBar.red,
                (GameData.screenHeight >> 1) + scrollBar.green + scrollPos);

        TextRenderer.drawMoney(g, "杂货店",
                titleButtons[0].red + titleButtons[0].blue / 2, titleButtons[0].green, 1, 16);
        TextRenderer.drawMoney(g, "贝币",
                titleButtons[1].red, titleButtons[1].green, 4, 16);
        TextRenderer.drawHurtNum2(g, "" + GameData.money,
                titleButtons[2].red + titleButtons[2].blue / 2, titleButtons[2].green, 1, 16);

        // The first visible item. With selectedIndex 6 and scrollOffset 2, the rows show items 4
        // to 7.
        int startIdx = selectedIndex - scrollOffset;
        g.setColor(16776960);
        // The loop stops at the end of items or after visibleRows rows, whichever comes first;
        // rowButtons is indexed by the row inside the window.
        for (int i = startIdx; i < items.length && i < startIdx + visibleRows; i++) {
            ColorSet row = rowButtons[i - startIdx];
            // Centres the font in the row. The subtraction runs before the shift, so a row 30 high
            // with a 14-pixel font gives green + 8.
            int textY = row.green + (row.alpha - g.getFont().getHeight() >> 1);
            int iconSize = iconImage.getHeight();
            Draw.drawRegion(g, iconImage,
                    row.red + 10, textY,
                    iconSize * items[i].iconIndex, 0, iconSize, iconSize);
            // The icon sits 10 pixels inside the row and the name 10 pixels past the icon.
            TextRenderer.drawMoney(g, items[i].name,
                    row.red + iconSize + 20, textY, 4, 16);
            // The price is anchored at the row's bottom-right corner.
            TextRenderer.drawMagicNum(g, items[i].price + "",
                    row.red + row.blue, row.green + row.alpha, 8, 32);
        }

        // scrolling description text
        g.setClip(descriptionBox.red, descriptionBox.green, descriptionBox.blue, descriptionBox.alpha);
        // The description is re-wrapped on every paint to the box width.
        String[] wrappedLines = GameUtil.wrapText(g.getFont(), items[selectedIndex].description, descriptionBox.blue);
        int totalHeight = wrappedLines.length * g.getFont().getHeight();
        // The text rises 1 pixel per paint until it has passed the top, then restarts at -height
        // so it enters again from the bottom edge. With a box 40 high and 3 lines of 14 pixels (42
        // in all), textScroll counts up from -20 to 42 and then restarts at -40.
        if (textScroll < totalHeight) {
            textScroll++;
        } else {
            textScroll = -descriptionBox.alpha;
        }
        for (int i = 0; i < wrappedLines.length; i++) {
            // Line i is drawn at green - textScroll + i*fontHeight, so at textScroll -40 the first
            // line starts at the box's bottom edge.
            g.drawString(wrappedLines[i], descriptionBox.red,
                    descriptionBox.green - textScroll + g.getFont().getHeight() * i, 20);
        }
        // Restores the full-screen clip so later drawing is not cut to the description box.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Every layout except scrollBar is placed relative to the screen centre. The frames read here
     * are 12 (quantity panel), 13 (store) and 29 (prompt).
     */
    public final void load() {
        resources = new Animation("/U02");
        iconImage = GameUtil.loadImage("/m_icon.png");
        titleButtons = Frame.layout(resources.getFrame(13).slice(0, 2),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        rowButtons = Frame.layout(resources.getFrame(13).slice(3, 6),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        descriptionBox = Frame.layout(resources.getFrame(13).rect(7),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Starts the description half a box below the top, the same as a change of selection does.
        textScroll = -descriptionBox.alpha >> 1;
        scrollBar = resources.getFrame(13).rect(8);
        mainButtons = Frame.layout(resources.getFrame(12).rects(),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        confirmButtons = Frame.layout(resources.getFrame(29).rects(),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * After this call, update and paint fail until load runs again, because resources,
     * descriptionBox and the row and panel layouts are null.
     */
    public final void unload() {
        if (resources != null) {
            resources.release();
            resources = null;
        }
        rowButtons = null;
        descriptionBox = null;
        scrollBar = null;
        mainButtons = null;
    }

    /**
     * The store reads no data from a save and writes none.
     */
    public final void readState(DataInputStream dataInputStream) {
    }

    public final void writeState(RecordWriter r) {
    }

    /**
     * Leaves game and items unset, so update and paint need the other constructor.
     */
    public Dialog() {
    }

    /**
     * Searches the item tables by name.
     * Checks in order: areaData, items, itemInfos, charInfos.
     * Returns the first match or null if not found.
     */
    public static ItemBase findItemByName(String name) {
        int i;
        for (i = 0; i < GameData.areaData.length; i++) {
            if (GameData.areaData[i] != null && GameData.areaData[i].name.equals(name)) {
                return GameData.areaData[i];
            }
        }
        for (i = 0; i < GameData.items.length; i++) {
            if (GameData.items[i] != null && GameData.items[i].name.equals(name)) {
                return GameData.items[i];
            }
        }
        for (i = 0; i < GameData.itemInfos.length; i++) {
            if (GameData.itemInfos[i] != null && GameData.itemInfos[i].name.equals(name)) {
                return GameData.itemInfos[i];
            }
        }
        for (i = 0; i < GameData.charInfos.length; i++) {
            if (GameData.charInfos[i] != null && GameData.charInfos[i].name.equals(name)) {
                return GameData.charInfos[i];
            }
        }
        return null;
    }

    /**
     * Returns the first stage whose name matches. Unlike findItemByName it does not skip null
     * slots, so every stages entry must be filled.
     */
    public static MapData findEntryByName(String name) {
        for (int i = 0; i < GameData.stages.length; i++) {
            if (GameData.stages[i].name.equals(name)) {
                return GameData.stages[i];
            }
        }
        return null;
    }

    /**
     * Returns the entry at the given index, or null if the index is past the end.
     */
    public static MapData getEntry(int index) {
        // Only the upper bound is checked, so the index must not be negative.
        if (index < GameData.stages.length) {
            return GameData.stages[index];
        }
        return null;
    }

    /**
     * Casts whatever GameData.variables holds under this name to MusicPlayer.
     */
    public static MusicPlayer getVariable(String name) {
        return (MusicPlayer) GameData.variables.get(name);
    }

    /**
     * Global variables shadow the action's own. GameData.variables is checked first, then
     * context.variables, then context.extraVariables (none without a context); null is returned
     * if none match.
     */
    public static MusicPlayer findVariable(Action context, String variableName) {
        MusicPlayer result = getVariable(variableName);
        if (result == null && context != null) {
            String searchName = variableName;
            Action senderAction = context;
            MusicPlayer v;
            int i;
            for (i = 0; i < senderAction.variables.size(); i++) {
                v = (MusicPlayer) senderAction.variables.elementAt(i);
                if (v.name.equals(searchName)) {
                    return (MusicPlayer) senderAction.variables.elementAt(i);
                }
            }
            for (i = 0; i < senderAction.extraVariables.size(); i++) {
                v = (MusicPlayer) senderAction.extraVariables.elementAt(i);
                if (v.name.equals(searchName)) {
                    return (MusicPlayer) senderAction.extraVariables.elementAt(i);
                }
            }
            return null;
        }
        return result;
    }

    /**
     * Tries variable names first and falls back to the item tables through findItemByName, so a
     * variable hides an item with the same name.
     */
    public static Variable findAnyVariable(Action action, String variableName) {
        Variable result = findVariable(action, variableName);
        if (result == null) {
            result = findItemByName(variableName);
        }
        return result;
    }

    /**
     * Characters found in Charset are pulled out into GameData.textColors (their colours) and
     * GameData.colorOffsets (their place in the remaining text). The rest is wrapped into
     * GameData.textLines, and every call replaces all three tables.
     */
    public static void showDialogText(Action context, String rawText, int width) {
        // drawTypewriterText needs a colour marker at offset 0, so 'D' leads as in TextView.
        String text = expandVariables(context, 'D' + rawText);
        int maxWidth = width;
        String input = text;
        int listLength = 0;
        int i = 0;
        // First pass: counts colour marker characters to size the two tables.
        while (i < input.length()) {
            char c = input.charAt(i);
            if (Charset.colorIndex(c) != -1) {
                listLength++;
            }
            i++;
        }
        GameData.textColors = new int[listLength];
        GameData.colorOffsets = new int[listLength];
        int fontCount = 0;
        StringBuffer sb = new StringBuffer();
        for (int i2 = 0; i2 < input.length(); i2++) {
            char c2 = input.charAt(i2);
            int t = Charset.colorIndex(c2);
            if (t != -1) {
                GameData.textColors[fontCount] = Charset.colors[t];
                // Stores the marker's position in the stripped text. With markers at 0 and 4, the
                // offsets are 0 and 3, because one marker was removed before the second.
                GameData.colorOffsets[fontCount] = i2 - fontCount;
                fontCount++;
            } else {
                sb.append(c2);
            }
        }
        // Wrapping uses smallFont and sees only the stripped text, so colorOffsets counts positions
        // before wrapping.
        GameData.textLines = GameUtil.wrapText(GameData.smallFont, sb.toString(), maxWidth);
        // The wrapped lines are printed only in debug builds.
        for (int i3 = 0; i3 < GameData.textLines.length; i3++) {
            if (Config.debug) {
                System.out.println(GameData.textLines[i3]);
            }
        }
    }

    /**
     * Expands a text string that may contain variable substitution markers.
     * Variable references use the syntax [name] -- each one is replaced by the
     * runtime value of the variable looked up via {@link #findVariable}.
     * Non-variable text is copied through unchanged.
     */
    public static String expandVariables(Action context, String input) {
        // "Hp [hp]/[max]" with hp 5 and max 9 gives "Hp 5/9". Text before the first '[' is copied,
        // and each ']' looks up the name since the latest '['. Text between a ']' and the next '['
        // is copied, and text after the last ']' is appended. Lookup uses findVariable, so item
        // names and other unknown names are not expanded but kept with their brackets.
        if (input.indexOf('[') == -1) {
            return input;
        }
        StringBuffer result = new StringBuffer();
        int bracketIndex = input.indexOf('[');
        result.append(input.substring(0, bracketIndex));
        int closeIndex = 0;
        for (int i = bracketIndex + 1; i < input.length(); i++) {
            if (input.charAt(i) == ']') {
                closeIndex = i;
                String varName = input.substring(bracketIndex + 1, closeIndex);
                MusicPlayer var = findVariable(context, varName);
                result.append(var == null ? "[" + varName + "]" : var.asText());
            }
            if (input.charAt(i) == '[') {
                bracketIndex = i;
                result.append(input.substring(closeIndex + 1, bracketIndex));
            }
        }
        int lastClose = input.lastIndexOf(']');
        result.append(input.substring(lastClose + 1));
        return result.toString();
    }

    public static void showNpcDialog(Action context, int entryIndex, int animState, String text) {
        // The default facing is 1; only speaker 0 with a portrait sets 0.
        GameController.facing = 1;
        // A negative entryIndex builds no text, so GameData.textLines keeps the previous lines
        // while textShowing is still set.
        if (entryIndex >= 0) {
            String imageName = GameData.speakers[entryIndex].portrait;
            // An empty portrait name releases any old portrait and shows the text without one.
            if (!(imageName).equals("")) {
                if (GameController.portraitSprite != null) {
                    GameController.portraitSprite.release();
                    GameController.portraitSprite = null;
                }
                // A new portrait loads only on screens wider than 208 pixels; on narrower ones the
                // old one is released and none replaces it.
                if (GameData.screenWidth > 208) {
                    GameController.portraitSprite = new Animation(new StringBuffer().append("/").append(imageName).toString());
                    GameController.portraitSprite.play(animState, 1);
                }
                if (entryIndex == 0) {
                    GameController.facing = 0;
                }
                // The wrap width is the screen minus both margins: 240 wide with marginX 8 gives
                // 224.
                showDialogText(context, text, GameData.screenWidth - (GameController.marginX << 1));
            } else {
                if (GameController.portraitSprite != null) {
                    GameController.portraitSprite.release();
                    GameController.portraitSprite = null;
                }
                showDialogText(context, text, GameData.screenWidth - (GameController.marginX << 1));
            }
        }
        GameData.textShowing = true;
        // Resets the shown-character count to zero for the new text.
        GameController.charsShown = 0;
        GameController.consumeKey();
    }

    /**
     * Shows the text, then stores leftLabel and rightLabel in GameData.promptLeftLabel and
     * GameData.promptRightLabel and sets promptShowing.
     */
    public static void showPrompt(Action context, String rawText, String leftLabel, String rightLabel) {
        showDialogText(context, rawText, GameData.screenWidth - (GameController.marginX << 1));
        GameData.promptLeftLabel = leftLabel;
        GameData.promptRightLabel = rightLabel;
        GameData.promptShowing = true;
        // Unlike showNpcDialog, this does not call consumeKey.
        GameController.charsShown = 0;
    }

    /**
     * Opens the credits.  The first argument names an optional animation to load;
     * the second argument is the text to display.
     */
    public static void showCredits(GameController game, Action context) {
        // Argument 0 is the animation name; the sprite loads only when the name is non-empty and
        // the screen is wider than 208 pixels.
        String imageName = context.getString(0);
        if (!imageName.equals("") && GameData.screenWidth > 208) {
            game.creditsSprite = new Animation("/" + imageName);
        }
        showDialogText(context, context.getString(1), GameData.screenWidth - (GameController.marginX << 1));
        GameData.creditsShowing = true;
        GameData.creditsX = 20;
        // Credits start at x 20, with y at the screen height, just below the visible area.
        GameData.creditsY = GameData.screenHeight;
    }

    /**
     * Adds a role event to an area: the region (x, y, width, height),
     * an event type, a trigger flag, the script name, the hero slot and a
     * persistence flag.
     */
    public static void addRole(GameMap area, int x, int y, int w, int h,
            int eventType, boolean triggerEnemy, String name,
            int slot, boolean persist) {
        Hero hero = area.npcs.getHero(slot);
        // The hero's portrait is cleared before setupHero fills it from the script name.
        hero.portrait = null;
        EventDispatcher.setupHero(name, hero, persist);
        if (Config.debug) {
            System.out.println(new StringBuffer().append("find role ").append(hero.name).toString());
        }
        MapEvent roleEvent = new MapEvent(triggerEnemy, hero);
        MapEvent self = roleEvent;
        self.script = name;
        self.area = new Rect(x, y, w, h);
        // The persist argument is both passed to setupHero and stored as oneShot.
        self.oneShot = persist;
        self.eventType = eventType;
        area.events.addElement(roleEvent);
    }

    /**
     * One shared player, so starting an effect closes the one before.
     */
    private static Player soundPlayer;

    /**
     * Plays the WAV resource "/sound" + id the given number of times, only while music is on
     * (GameData.musicEnabled). One effect at a time: the previous one is closed first. Without audio
     * nothing plays.
     */
    public static void playSound(int id, int loops) {
        if (!GameData.musicEnabled) {
            return;
        }
        try {
            if (soundPlayer != null) {
                soundPlayer.close();
            }
            // Id 3 opens /sound3.wav.
            soundPlayer = Manager.createPlayer(GameUtil.openResourceStream("/sound" + id + ".wav"), "audio/x-wav");
            // In MMAPI a count of -1 loops forever and 0 is rejected with an exception, which the
            // catch below swallows, so nothing plays.
            soundPlayer.setLoopCount(loops);
            soundPlayer.start();
        } catch (Exception e) {
        }
    }

    public static void loadMap(GameController game, String mapName, int x, int y) {
        // The hint count resets before the map loads.
        WorldScene.hintCount = 0;
        game.worldState.map.load(mapName, x, y, false, true);
    }

    /**
     * Fields must be read in the order the save was written. First come two skipped UTF strings.
     * Next, a count and (index, value) pairs for areaData, items, itemInfos and charInfos. Then
     * the money int and one int per stage, with no count, so the stage count must match the save.
     * After that, a count and (name, value) pairs for the global variables, and one boolean per box not
     * marked fixed. Last, each persistable in list order.
     */
    public static void loadGame(GameController gc, int slot) {
        DialogManager self = gc.dialogManager;
        // The record name is recordPrefix followed by the slot number, so slot 2 reads
        // recordPrefix + "2".
        RecordWriter record = new RecordWriter(new StringBuffer().append(GameData.recordPrefix).append(slot).toString());
        // The whole record is read into memory before parsing starts.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record.readRecord()));
        try {
            // The world is reset before any saved value is applied.
            self.game.worldState.resetWorld();
            // The title is left before the pets are read: its unload clears the pet lists.
            gc.setGameState(2, 0);
            dis.readUTF();
            dis.readUTF();
            int count = dis.readInt();
            int i;
            int ind;
            AreaData areaData;
            Item itemData;
            DetailedText detailText;
            CommentText commentText;
            for (i = 0; i < count; i++) {
                ind = dis.readInt();
                // Each pair sets the count of the entry at that index; entries not named in the
                // save are not touched here.
                areaData = GameData.areaData[ind];
                areaData.setCount(dis.readInt());
            }
            count = dis.readInt();
            for (i = 0; i < count; i++) {
                ind = dis.readInt();
                itemData = GameData.items[ind];
                itemData.setCount(dis.readInt());
            }
            count = dis.readInt();
            for (i = 0; i < count; i++) {
                ind = dis.readInt();
                detailText = GameData.itemInfos[ind];
                detailText.setCount(dis.readInt());
            }
            count = dis.readInt();
            for (i = 0; i < count; i++) {
                ind = dis.readInt();
                commentText = GameData.charInfos[ind];
                commentText.setCount(dis.readInt());
            }
            // Money is overwritten; it is not added to.
            GameData.money = dis.readInt();
            for (i = 0; i < GameData.stages.length; i++) {
                GameData.stages[i].weight = dis.readInt();
            }
            count = dis.readInt();
            // Clearing first means only the saved variables remain before EventDispatcher.reset
            // adds its own.
            GameData.variables.clear();
            for (i = 0; i < count; i++) {
                String name = dis.readUTF();
                int value = dis.readInt();
                MusicPlayer iv = new MusicPlayer(name, value);
                GameData.variables.put(name, iv);
            }
            // Puts back the variables EventKeys names if the save had none.
            EventDispatcher.reset();
            for (i = 0; i < GameData.treasureBoxes.length; i++) {
                // Fixed boxes store no flag, so the fixed markings must match those at save time
                // or later fields are misread.
                if (!GameData.treasureBoxes[i].fixed) {
                    GameData.treasureBoxes[i].setOpened(dis.readBoolean());
                }
            }
            // Each persistable reads its own part in list order; this store's readState reads
            // nothing.
            for (i = 0; i < self.persistables.size(); i++) {
                ((Persistable) self.persistables.elementAt(i)).readState(dis);
            }
            dis.close();
        } catch (IOException e) {
        }
    }

    public static void resetEmptySlots(GameController g, int slot) {
        for (int i = 0; i < GameData.saveSlotExists.length; i++) {
            if (!GameData.saveSlotExists[i]) {
                // Calls resetSlot for each slot index whose saveSlotExists flag is false.
                g.dialogManager.resetSlot(i);
            }
        }
    }

    /**
     * Always fills and starts g.sceneState. Missing .scene and .map extensions are appended.
     */
    public static MapScene loadScene(GameController g, String filename) {
        MapScene target = g.sceneState;
        MapScene g2 = target;
        String file = filename;
        if (!file.endsWith(".scene")) {
            file = new StringBuffer().append(file).append(".scene").toString();
        }
        try {
            // "intro" opens /intro.scene.
            DataInputStream dis = GameUtil.openResourceStream(new StringBuffer().append("/").append(file).toString());
            // The scene file starts with a short step count, then the map name.
            g2.totalSteps = dis.readShort();
            String mapName = dis.readUTF();
            if (!mapName.endsWith(".map")) {
                mapName = new StringBuffer().append(mapName).append(".map").toString();
            }
            // If the scene uses the map already loaded, it is reused and quitOnFinish is false.
            // Otherwise a separate GameMap is loaded and quitOnFinish is true.
            if (g2.game.worldState.map.mapName.equals(mapName)) {
                g2.menu = g2.game.worldState.map;
                g2.quitOnFinish = false;
            } else {
                g2.menu = new GameMap(g2.game.worldState);
                g2.menu.load(mapName, 0, 0, true, false);
                g2.quitOnFinish = true;
            }
            // readByte is signed, so at most 127 objects are read.
            int count = dis.readByte();
            MovingObject[] list1 = new MovingObject[count];
            int otherCount = 0;
            int list2Count = 0;
            int list3Count = 0;
            int i;
            // Each object is kept in groupA in read order and counted by type. Type 0 goes to
            // groupC, type 1 to groupB, and any other type to groupD.
            for (i = 0; i < count; i++) {
                MovingObject obj = new MovingObject(i, g2);
                obj.readFrom(dis);
                list1[i] = obj;
                if (obj.type == 0) {
                    list2Count++;
                } else if (obj.type == 1) {
                    list3Count++;
                } else {
                    otherCount++;
                }
            }
            g2.groupA = list1;
            g2.groupB = new MovingObject[list3Count];
            g2.groupC = new MovingObject[list2Count];
            g2.groupD = new MovingObject[otherCount];
            int g2Idx = 0;
            int list2Idx = 0;
            int list3Idx = 0;
            for (i = 0; i < count; i++) {
                if (list1[i].type == 1) {
                    g2.groupB[g2Idx] = list1[i];
                    g2Idx++;
                } else if (list1[i].type == 0) {
                    g2.groupC[list2Idx] = list1[i];
                    list2Idx++;
                } else {
                    g2.groupD[list3Idx] = list1[i];
                    list3Idx++;
                }
            }
            // Each group is attached with the type number it holds (0, 1), and 2 for all the other
            // types.
            g2.menu.attachGroup(g2.groupC, 0);
            g2.menu.attachGroup(g2.groupB, 1);
            g2.menu.attachGroup(g2.groupD, 2);
            int spriteCount = dis.readByte();
            g2.sprites = new Actor[spriteCount];
            for (i = 0; i < spriteCount; i++) {
                Actor sprite = null;
                // A kind byte selects the trigger class: 0 DialogTrigger, 1 ScriptTrigger. Any
                // other kind reads no more bytes and leaves a null slot.
                switch (dis.readByte()) {
                    case 0:
                        sprite = new DialogTrigger();
                        sprite.readFrom(dis);
                        break;

                    case 1:
                        sprite = new ScriptTrigger();
                        sprite.readFrom(dis);
                        break;

                    default:
                        break;
                }
                g2.sprites[i] = sprite;
            }
            g2.map = new EntryList();
            // The rest of the stream is handed to EntryList.load.
            g2.map.load(dis, g2);
            dis.close();
        } catch (Exception e) {
        }
        MapScene s2 = g.sceneState;
        s2.running = true;
        s2.step = 0;
        // A scene on a separate map enters state 7 with 0; one that reuses the world map enters it
        // with -1.
        if (s2.quitOnFinish) {
            s2.game.setGameState(7, 0);
        } else {
            s2.game.setGameState(7, -1);
        }
        return g.sceneState;
    }

    public static void logUnwrittenStep() {
        // The message is printed only in debug builds.
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void startBattle(WorldScene target, int enemyType, int enemyLevel, int ownBackground, int enemyBackground) {
        // Switches to state 10 before setting up the battle.
        target.game.setGameState(10, 1);
        target.game.battleState.startDungeonBattle(enemyType, enemyLevel, ownBackground, enemyBackground);
    }

    public static void showEnding(GameController g) {
        // The two endings differ only in the titleState stage: 13 here, 16 in showGameOver.
        g.titleState.state = 13;
        g.setGameState(1, -1);
    }

    public static void showGameOver(GameController g) {
        g.titleState.state = 16;
        g.setGameState(1, -1);
    }

    /**
     * Stores the frame count (doubled) and the mode.
     */
    public static void setShake(int frames, int mode) {
        // Frames are doubled: 5 gives 10. The byte cast keeps only the low 8 bits of mode.
        GameController.shakeFrames = frames << 1;
        GameController.shakeMode = (byte) mode;
    }

    /**
     * Stores the frame count (doubled) and the two colours.
     */
    public static void setFlash(int frames, int colorA, int colorB) {
        // Frames are doubled: 5 gives 10.
        GameController.flashFrames = frames << 1;
        GameController.flashColorA = colorA;
        GameController.flashColorB = colorB;
    }

    public static void logUnwrittenScript() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void setScreenHidden(GameController target, boolean hidden) {
        target.setHidden(hidden);
    }

    public static void setScrollLocked(GameController target, boolean locked) {
        // Sets the scroll lock on the world map the player is on.
        target.worldState.map.scrollLocked = locked;
    }
}
