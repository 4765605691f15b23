/*
 * Screen for moving pets between the party and storage. Mode 0 shows three buttons: deposit opens
 * mode 1 over the party list, retrieve opens mode 2 over the reserves, and back or the right soft
 * key restores the previous state. update changes mode, listIndex and the scroll fields from the
 * pressed key, and paint draws from the same fields over the world view. Here the party is allowed
 * at most three pets and storage at most ten.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 妖怪仓库。
 *
 * <p>用于保存玩家持有的妖怪数据。
 * 支持将背包中的妖怪转移至仓库，以及从仓库领回。
 */
public final class PetStorageScreen implements GameScreen {
    
    /**
     * 0 for the button menu, 1 for the deposit list and 2 for the retrieve list.
     */
    private int mode;
    
    private GameController game;
    
    /**
     * Highlighted button in mode 0, kept in the range 0 to 2.
     */
    private int selected;
    
    private ColorSet[] buttons;
    
    /**
     * Button captions, drawn centred on buttons[0] to buttons[2].
     */
    private String[] labels = {
    	"寄存", "领取", "返回"
    };
    
    /**
     * Index of the highlighted entry in the active list; reset to 0 on opening a list and after
     * every transfer so it never points past the end of the list shown.
     */
    private int listIndex;
    
    /**
     * Row of the highlight within the visible window, from 0 to visibleRows - 1; the first row
     * shown is listIndex - visibleOffset.
     */
    private int visibleOffset;
    
    private int visibleRows = 4;
    
    /**
     * Every ColorSet here is used as a rectangle: red and green give x and y, blue the width and
     * alpha the height.
     */
    private ColorSet[] guardSlots;
    
    private ColorSet[] itemSlots;
    
    private ColorSet textArea;
    
    private ColorSet scrollBar;
    
    /**
     * Vertical pixel offset of the scrolling detail text; a negative value starts the text below
     * the top of the text area.
     */
    private int scrollOffset;
    
    private Animation resources;
    
    public PetStorageScreen(GameController game) {
    	this.game = game;
    }
    
    public final void load() {
        resources = new Animation("/U02");
        buttons = Frame.layout(resources.getFrame(20).rects(),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        guardSlots = Frame.layout(resources.getFrame(13).rects(),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        textArea = Frame.layout(resources.getFrame(13).rect(7),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Precedence makes this (-alpha) >> 1, so the text begins half the area's height below its
        // top; for a height of 60 it starts at -30.
        scrollOffset = -textArea.alpha >> 1;
        scrollBar = resources.getFrame(13).rect(8);
        itemSlots = Frame.layout(resources.getFrame(13).slice(3, 6),
                GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }
    
    public final void unload() {
        if (resources != null) {
            resources.release();
            resources = null;
        }
        buttons = null;
        guardSlots = null;
        textArea = null;
        scrollBar = null;
        itemSlots = null;
    }
    
    /**
     * Reads the pressed key once per tick: up and down move, fire confirms, right soft cancels.
     */
    public final void update() {
        switch (mode) {
        case 0:
            if (GameData.isUpKey()) {
                // Adding 2 modulo 3 steps back with wrap-around, so 0 goes to 2 and 2 goes to 1.
                selected = (selected + 2) % 3;
            } else if (GameData.isDownKey()) {
                selected = (selected + 1) % 3;
            } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
                if (GameData.isFireKey()) {
                    switch (selected) {
                    case 0:
                        if (MonsterData.monsters.size() > 0) {
                            mode = 1;
                            listIndex = visibleOffset = 0;
                        } else {
                            GameData.eventQueue.addElement(
                                    new Message("您还没有拥有宠物！", true));
                        }
                        break;
                    case 1:
                        if (MonsterData.reserves.size() > 0) {
                            mode = 2;
                            listIndex = visibleOffset = 0;
                        } else {
                            GameData.eventQueue.addElement(
                                    new Message("您没有在这里寄存宠物！", true));
                        }
                        break;
                    case 2:
                        game.restoreState(-1);
                        break;
                    }
                } else if (GameData.isRightSoftKey()) {
                    game.restoreState(-1);
                }
            }
            break;
        case 1:
            if (GameData.isUpKey()) {
                if (listIndex > 0) {
                    listIndex--;
                    // The window scrolls only once the highlight is on its top row; otherwise the
                    // highlight moves inside the window.
                    if (visibleOffset > 0) {
                        visibleOffset--;
                    }
                    scrollOffset = -textArea.alpha >> 1;
                }
            } else if (GameData.isDownKey()) {
                // Moving down stops at the last pet, and the offset grows until the highlight
                // reaches the bottom of the four rows.
                if (listIndex < MonsterData.monsters.size() - 1) {
                    listIndex++;
                    if (visibleOffset < visibleRows - 1) {
                        visibleOffset++;
                    }
                    scrollOffset = -textArea.alpha >> 1;
                }
            } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
                if (GameData.isFireKey()) {
                    if (MonsterData.monsters.size() > 0
                            && MonsterData.reserves.size() < 10) {
                        // The pet is added to storage first, and MonsterData is told its index
                        // while the pet is still in the party. Only then is it removed, and the
                        // highlight returns to the first pet so it stays in range.
                        MonsterData.reserves.addElement(MonsterData.monsters
                                .elementAt(listIndex));
                        MonsterData.partyPetRemoved(listIndex);
                        MonsterData.monsters.removeElementAt(listIndex);
                        listIndex = 0;
                        visibleOffset = 0;
                    } else if (MonsterData.monsters.size() > 0) {
                        GameData.eventQueue.addElement(
                                new Message("仓库位置已满！", true));
                    }
                } else if (GameData.isRightSoftKey()) {
                    mode = 0;
                }
            }
            break;
        case 2:
            if (GameData.isUpKey()) {
                if (listIndex > 0) {
                    listIndex--;
                    if (visibleOffset > 0) {
                        visibleOffset--;
                    }
                    scrollOffset = -textArea.alpha >> 1;
                }
            } else if (GameData.isDownKey()) {
                if (listIndex < MonsterData.reserves.size() - 1) {
                    listIndex++;
                    if (visibleOffset < visibleRows - 1) {
                        visibleOffset++;
                    }
                    scrollOffset = -textArea.alpha >> 1;
                }
            } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
                if (GameData.isFireKey()) {
                    // Retrieving needs at least one stored pet and fewer than three pets in the
                    // party.
                    if (MonsterData.reserves.size() > 0
                            && MonsterData.monsters.size() < 3) {
                        MonsterData.monsters.addElement(MonsterData.reserves
                                .elementAt(listIndex));
                        MonsterData.reserves.removeElementAt(listIndex);
                        listIndex = 0;
                        visibleOffset = 0;
                    } else if (MonsterData.reserves.size() > 0) {
                        GameData.eventQueue.addElement(
                                new Message("宠物位置已满！", true));
                    }
                } else if (GameData.isRightSoftKey()) {
                    mode = 0;
                }
            }
            break;
        }
        // Clears the key so that one press acts only once.
        GameController.consumeKey();
    }
    
    public final void paint(Graphics g) {
    	// The world is drawn first so this screen appears over it.
    	game.worldState.paint(g);
        switch (mode) {
        case 0:
            resources.getFrame(20).draw(g, GameData.screenWidth >> 1,
                    GameData.screenHeight >> 1);
            // Frame 21, 22 or 23 is drawn according to selected.
            resources.getFrame(21 + selected).draw(g, GameData.screenWidth >> 1,
                    GameData.screenHeight >> 1);
            for (int i = 0; i < labels.length; i++) {
            	// Each label is placed at the centre of its button rectangle.
            	TextRenderer
                        .drawMoney(g, labels[i], buttons[i].red
                                        + buttons[i].blue / 2, buttons[i].green
                                        + buttons[i].alpha / 2, 1, 2);
            }
            break;
        case 1:
            resources.getFrame(13).draw(g, GameData.screenWidth >> 1,
                    GameData.screenHeight >> 1);
            TextRenderer.drawMoney(g, "寄存守护兽", 
        			guardSlots[0].red + guardSlots[0].blue / 2,
        			guardSlots[0].green + guardSlots[0].alpha / 2,
        			1, 2);
            resources.getFrame(15 + visibleOffset).draw(g,
                    GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // The thumb position scales listIndex over the list: with a bar of 40, five pets and
            // the third highlighted, it moves 20 down. With one pet or none the offset is 0, which
            // avoids dividing by zero.
            int barOffset = MonsterData.monsters.size() <= 1 ? 0 : scrollBar.alpha
                    * listIndex / (MonsterData.monsters.size() - 1);
            resources.getFrame(19).draw(g,
                    (GameData.screenWidth >> 1) + scrollBar.red,
                    (GameData.screenHeight >> 1) + scrollBar.green + barOffset);
            // An empty party still gets the frame and the bar, but no list or text.
            if (MonsterData.monsters.size() == 0) {
                return;
            }
            int firstVisible = listIndex - visibleOffset;
            // 16776960 is 0xFFFF00, yellow.
            g.setColor(16776960);
            for (int i = firstVisible; i < MonsterData.monsters.size()
                    && i < firstVisible + visibleRows; i++) {
                Beast monster = (Beast) MonsterData.monsters.elementAt(i);
                // Centres the text vertically in its slot; the subtraction binds before the shift,
                // so a slot 24 high with a 16-pixel font gives an offset of 4.
                int y0 = itemSlots[i - firstVisible].green
                        + (itemSlots[i - firstVisible].alpha - g.getFont()
                                .getHeight() >> 1);
                TextRenderer.drawMoney(g, monster.info.summary,
                        itemSlots[i - firstVisible].red + 20, y0, 4, 16);
            }
            // The clip keeps the scrolling description inside the text area, and the full-screen
            // clip is restored afterwards.
            g.setClip(textArea.red, textArea.green, textArea.blue,
                    textArea.alpha);
            String[] lines;
            // h is the height of the wrapped description; three lines of a 16-pixel font give 48.
            int h = (lines = GameUtil.wrapText(
                    g.getFont(),
                    ((Beast) MonsterData.monsters.elementAt(listIndex)).info.detail,
                    textArea.blue)).length
                    * g.getFont().getHeight();
            // The text rises one pixel per frame until it has scrolled its whole height, then
            // restarts a full area's height below the top.
            if (scrollOffset < h) {
                scrollOffset++;
            } else {
                scrollOffset = -textArea.alpha;
            }
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], textArea.red, textArea.green
                        - scrollOffset + g.getFont().getHeight() * i, 20);
            }
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            break;
        case 2:
            // 领取界面：列出仓库中寄存的妖怪
            resources.getFrame(13).draw(g, GameData.screenWidth >> 1,
                    GameData.screenHeight >> 1);
            
            TextRenderer.drawMoney(g, "领取守护兽", 
                    guardSlots[0].red + guardSlots[0].blue / 2,
                    guardSlots[0].green + guardSlots[0].alpha / 2,
                    1, 2);
            resources.getFrame(15 + visibleOffset).draw(g, 
                    GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // Same thumb scaling as the deposit list, using the reserve count.
            barOffset = MonsterData.reserves.size() <= 1 ? 0 : scrollBar.alpha
                    * listIndex / (MonsterData.reserves.size() - 1);
            resources.getFrame(19).draw(g,
                    (GameData.screenWidth >> 1) + scrollBar.red,
                    (GameData.screenHeight >> 1) + scrollBar.green + barOffset);
            if (MonsterData.reserves.size() == 0) {
                return;
            }
            firstVisible = listIndex - visibleOffset;
            g.setColor(16776960);
            for (int i = firstVisible; i < MonsterData.reserves.size()
                    && i < firstVisible + visibleRows; i++) {
                Beast monster = (Beast) MonsterData.reserves.elementAt(i);
                int y0 = itemSlots[i - firstVisible].green
                        + (itemSlots[i - firstVisible].alpha - g.getFont()
                                .getHeight() >> 1);
                TextRenderer.drawMoney(g, monster.info.summary,
                        itemSlots[i - firstVisible].red + 20, y0, 4, 16);
            }
            g.setClip(textArea.red, textArea.green, textArea.blue,
                    textArea.alpha);
            // Same scrolling description as mode 1, for the highlighted stored pet.
            h = (lines = GameUtil.wrapText(
                    g.getFont(),
                    ((Beast) MonsterData.reserves.elementAt(listIndex)).info.detail,
                    textArea.blue)).length
                    * g.getFont().getHeight();
            if (scrollOffset < h) {
                scrollOffset++;
            } else {
                scrollOffset = -textArea.alpha;
            }
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], textArea.red, textArea.green
                        - scrollOffset + g.getFont().getHeight() * i, 20);
            }
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            break;
        }
    }
    
    /**
     * This screen keeps no saved state, so saving and restoring do nothing.
     */
    public final void writeState(RecordWriter out) {
    }
    
    public final void readState(DataInputStream in) {
    }
}
