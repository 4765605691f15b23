/*
 * Runs the overworld screen: update reads keys, moves sprites and fires map events each frame, and
 * paint draws the map, sprites, a weather effect and overlays. Both switch on a shared state
 * field: 0 is normal play, 1 is a grayed-out game-over view and 2 is a purchase prompt. The player
 * controls one hero from the heroes array, and setMainHero chains the others behind it as
 * followers. resetWorld must run before anything that touches heroes, and load must run before the
 * hint or the prompt is drawn, because both read layouts that load builds. Weather state moves
 * inside drawWorld, so it advances once per paint, not once per update. writeState and readState
 * save and restore the hero selection and the map in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldScene
implements GameScreen {
    public GameController game;

    public GameMap map;
    /**
     * Index into heroes of the hero the player controls. getMainHero reads it, setMainHero sets
     * it, and it is the first value in a save.
     */
    private int heroIndex;
    /**
     * Stays null from construction until resetWorld, so getMainHero returns null before then and
     * most other methods here would fail.
     */
    private Hero[] heroes;
    public ControlHandler controller;
    /**
     * 0 is normal play, 1 is the grayed-out world under the game-over text, and 2 is the purchase
     * prompt. Both update and paint switch on this value.
     */
    public int state = 0;
    /**
     * Set to 2 when the prompt handles a soft key. The next state-0 update clears it, consumes the
     * key and returns at once, so the key that closed the prompt is not acted on again in play.
     */
    private int exitCode;
    public static boolean enabled = false;
    /**
     * Restarted with the main hero's id after each direction-key action in update.
     */
    private HeroTimer heroSwitchTimer;
    /**
     * Fixed at 1 here, so resetWorld builds a one-hero array and the follower chain in setMainHero
     * is empty.
     */
    private int heroCount = 1;

    /**
     * Rectangles from frame 29 of the pet screen's main sprites, centred on the screen by load.
     * red and green act as left and top, and blue and alpha as width and height, because paint
     * centres text at red + blue / 2 and green + alpha / 2.
     */
    private ColorSet[] buttons;
    /**
     * 0 means no weather, 1 falling streaks, 2 drifting particles and 3 fog. Any other value draws
     * nothing, because drawWorld's switch has no other case.
     */
    private int effect;
    private int effectLevel;
    private int effectStrength;
    private int effectCount;

    /**
     * Streak length is chosen per frame in the range effectMinLen up to effectMinLen + effectRange
     * - 1. The top end of each streak is shifted left by length * effectSlant / 10 pixels.
     */
    private int effectMinLen;
    private int effectRange;
    private int effectSlant;
    /**
     * Landing point and countdown of each streak's splash, one entry per streak.
     */
    private int[] effectXs;
    private int[] effectYs;
    private int[] effectTimers;

    /**
     * Per-particle direction (true moves left), horizontal speed, downward step and rectangle size
     * for effect 2.
     */
    private boolean[] effectFlips;
    private int[] effectX;
    private int[] effectY;
    private int[] effectSpeed;
    private int[] effectStep;
    private int[] effectSize;
    /**
     * Cycles through 0 to 18, one step per paint; on each return to 0 a subset of particles gets
     * new motion.
     */
    private int effectPhase;

    /**
     * Tiled background image and the two blob images for effect 3. fogFlip picks which blob image
     * each slot draws.
     */
    private Image fogImage;
    private Image fogBlobA;
    private Image fogBlobB;
    private int[] fogX;
    private int[] fogY;
    private boolean[] fogFlip;
    private int fogSpeed;
    /**
     * Frames left in a push of all particles. flickerDir picks the push: 0 moves them down, 1 up,
     * 2 left and 3 right.
     */
    private int flickerTimer;
    private int flickerDir;
    /**
     * Offset subtracted from the hint text's x position, so growing values slide the text to the
     * left.
     */
    private int hintScroll;
    private Animation hintImage;
    private boolean showHint = true;
    /**
     * Static, so the count is shared by every WorldScene. It counts full passes of the scrolling
     * hint, and the hint stops after three.
     */
    public static int hintCount = 0;
    private ColorSet hintButton;
    /**
     * Static flag so the pet screen's sprite sheets are loaded by only the first load call in the
     * process.
     */
    private static boolean hintShown = false;

    /**
     * Creates the input handler, map and hero timer, each given this scene or the controller.
     * heroes stays null until resetWorld.
     */
    public WorldScene(GameController gameController) {
        int[] steps = new int[]{100, 103, 106, 109, 112, 114, 116};
        this.game = gameController;
        this.controller = new ControlHandler(this);
        this.map = new GameMap(this);
        this.heroSwitchTimer = new HeroTimer(gameController);
        this.state = 0;
    }

    /**
     * Swaps the first speaker portrait and hero 0's sprite sheet to the immunity look. It does not
     * set GameController.immunityOn; update flips that flag before calling it.
     */
    public final void loadImmunityMap() {
        GameData.speakers[0].portrait = "N_03";
        this.heroes[0].sheet = new Animation("/N_03");
    }

    /**
     * Turns immunity off and restores the normal portrait and sheet. resetWorld calls it, so every
     * new game starts with immunity off.
     */
    private void loadNormalMap() {
        GameController.immunityOn = false;
        GameData.speakers[0].portrait = "N_00";
        this.heroes[0].sheet = new Animation("/N_00");
    }

    /**
     * Returns null until resetWorld has built the heroes array.
     */
    public final Hero getMainHero() {
        if (this.heroes == null) {
            return null;
        }
        return this.heroes[this.heroIndex];
    }

    /**
     * Makes the chosen hero the leader in state 0 with no follow target. Every other hero, in
     * array order, gets state 4 and follows the hero handled just before it. Example with three
     * heroes and index 1: hero 1 leads, hero 0 follows hero 1, and hero 2 follows hero 0. The
     * index is also copied to GameData.cursorIndex.
     */
    public final void setMainHero(int index) {
        if (Config.debug) {
            System.out.println("==================setMainHero " + index);
        }
        Hero hero;
        this.heroIndex = index;
        Hero previousFollowed = hero = this.heroes[index];
        Hero currentHero = hero;
        currentHero.visible = true;
        previousFollowed.setState(0);
        previousFollowed.setFollow(null);
        for (int i = 0; i < this.heroes.length; ++i) {
            if (index == i) continue;
            if (Config.debug) {
                System.out.println(this.heroes[i].depth + " follow " + previousFollowed.depth);
            }
            this.heroes[i].setState(4);
            this.heroes[i].setFollow(previousFollowed);
            previousFollowed = this.heroes[i];
        }
        GameData.cursorIndex = index;
    }

    /**
     * Per-frame logic; each state handles its own keys and at most one action happens per call.
     */
    public final void update() {
        switch (this.state) {
            // Prompt: the left soft key opens dialog 5 and leaves state at 2, while the right soft
            // key returns to play. Both set exitCode, so the next state-0 frame swallows input.
            case 2: {
                if (GameData.isLeftSoftKey()) {
                    this.exitCode = 2;
                    this.game.startDialog(5);
                    break;
                }
                if (!GameData.isRightSoftKey()) break;
                this.exitCode = 2;
                this.state = 0;
                ScreenManager.consumeKey();
                break;
            }
            case 0: {
                if (this.exitCode == 2) {
                    this.exitCode = 0;
                    ScreenManager.consumeKey();
                    return;
                }
                // The map animates only while no selection is active and the scroll offset is 0.
                if (GameData.selection == 0 && GameData.scrollOffset == 0) {
                    this.map.updateMap();
                }
                this.updateSprites();
                // Events are tried in list order and the loop stops at the first one whose trigger
                // returns true. While the main hero is not ready, trigger is not called at all.
                if (GameData.scriptsIdle) {
                    for (int i = 0; i < this.map.events.size(); ++i) {
                        MapEvent mapEvent = (MapEvent)this.map.events.elementAt(i);
                        if (!this.getMainHero().isReady() || !mapEvent.trigger(this)) continue;
                        break;
                    }
                }
                // Recentres the map on the tile under the main hero, using pixel position divided
                // by the tile size.
                if (GameData.scriptsIdle && this.heroes[this.heroIndex].scrollsMap) {
                    this.map.centerOn(this.heroes[this.heroIndex].x / GameMap.tileSize, this.heroes[this.heroIndex].y / GameMap.tileSize);
                }
                // Keys are read only when scripts are idle and the main hero is fully stopped:
                // moveState 0, moveTimer 0 and not moving. clearHeroPaths resets the first two.
                if (!GameData.scriptsIdle || this.heroes[this.heroIndex].moveState != 0 || this.heroes[this.heroIndex].moveTimer != 0 || this.heroes[this.heroIndex].isMoving()) break;
                // Each of the four direction keys passes the map and true to a different Hero
                // method, then restarts the hero timer with the hero's id. The fire key calls
                // updateWait and does not restart the timer.
                if (GameData.isUpKey()) {
                    this.heroes[this.heroIndex].updateIdle(this.map, true);
                    Hero hero;
                    this.heroSwitchTimer.start((hero = this.heroes[this.heroIndex]).id);
                    break;
                }
                if (GameData.isDownKey()) {
                    this.heroes[this.heroIndex].updateTalk(this.map, true);
                    Hero hero;
                    this.heroSwitchTimer.start((hero = this.heroes[this.heroIndex]).id);
                    break;
                }
                if (GameData.isLeftKey()) {
                    this.heroes[this.heroIndex].updateBattle(this.map, true);
                    Hero hero;
                    this.heroSwitchTimer.start((hero = this.heroes[this.heroIndex]).id);
                    break;
                }
                if (GameData.isRightKey()) {
                    this.heroes[this.heroIndex].updateMove(this.map, true);
                    Hero hero;
                    this.heroSwitchTimer.start((hero = this.heroes[this.heroIndex]).id);
                    break;
                }
                if (GameData.isFireKey()) {
                    this.heroes[this.heroIndex].updateWait(this.map);
                    break;
                }
                // Both soft keys switch the game to state 6. The right key also puts the pet
                // screen into its state 18.
                if (GameData.isLeftSoftKey()) {
                    this.game.setGameState(6, -1);
                    break;
                }
                if (GameData.isRightSoftKey()) {
                    this.game.setGameState(6, -1);
                    GameController.instance.petState.state = 18;
                    break;
                }
                // Key 9 toggles immunity once it is unlocked. Each toggle swaps the hero's look
                // and queues a message.
                if (!GameData.isKey9()) break;
                if (GameController.unlockedLevel) {
                    // The assignment flips immunityOn, and
                    // the if tests the new value; loadNormalMap also sets it back to false.
                    if (GameController.immunityOn = !GameController.immunityOn) {
                        this.loadImmunityMap();
                        GameData.eventQueue.addElement(new Message("开启战斗免疫！", true));
                    } else {
                        this.loadNormalMap();
                        GameData.eventQueue.addElement(new Message("关闭战斗免疫！", true));
                    }
                    ScreenManager.consumeKey();
                    break;
                }
                // Without the unlock, the special key opens the purchase prompt drawn by paint
                // state 2.
                this.state = 2;
                ScreenManager.consumeKey();
                break;
            }
            // The world keeps moving under the game-over view. Only the fire key leaves it,
            // resetting state to 0 and moving the game to state 1.
            case 1: {
                if (GameData.selection == 0 && GameData.scrollOffset == 0) {
                    this.map.updateMap();
                }
                this.updateSprites();
                if (!GameData.isFireKey()) break;
                this.state = 0;
                this.game.setGameState(1, 0);
            }
        }
    }

    /**
     * Walks the map's linked sprite list from head through next, and moves each sprite once per
     * frame, leader and followers included.
     */
    private void updateSprites() {
        Hero hero = this.map.sprites.head;
        while (hero != null) {
            hero.updateMovement(this.map);
            hero = hero.next;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0: {
                this.drawWorld(graphics);
                return;
            }
            case 1: {
                // State 1 draws the world into an image and shows it grayed out under the game-over
                // text.
                Image world = Image.createImage(GameData.screenWidth, GameData.screenHeight);
                this.drawWorld(world.getGraphics());
                // Anchor 20 is TOP | LEFT, so the gray copy covers the screen from its top-left
                // corner.
                graphics.drawImage(GameUtil.toGrayscale(world), 0, 0, 20);
                graphics.setFont(GameData.largeFont);
                Draw.drawLabel(graphics, "\u82f1\u96c4\u8bf7\u91cd\u65b0\u6765\u8fc7\uff01", GameData.screenWidth / 2, GameData.screenHeight / 2, 65, -16777216, -65536);
                graphics.setFont(GameData.smallFont);
                Draw.drawLabel(graphics, "\u63095\u952e\u9000\u51fa", GameData.screenWidth / 2, GameData.screenHeight - 10, 65, -16777216, -65536);
                return;
            }
            case 2: {
                this.drawWorld(graphics);
                // Draws the same frame 29 whose rectangles load laid out into buttons, so the
                // panel and the text positions line up.
                this.game.petState.mainSprites.getFrame(29).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The prompt and its two answers are centred on buttons 0 to 2, which load
                // lays out; paint state 2 needs load to have run first.
                TextRenderer.drawMoney(graphics, "\u662f\u5426\u8d2d\u4e70\u6218\u6597\u514d\u75ab\uff1f", this.buttons[0].red + this.buttons[0].blue / 2, this.buttons[0].green + this.buttons[0].alpha / 2, 1, 2);
                TextRenderer.drawMoney(graphics, "\u662f", this.buttons[1].red + this.buttons[1].blue / 2, this.buttons[1].green + this.buttons[1].alpha / 2, 1, 2);
                TextRenderer.drawMoney(graphics, "\u5426", this.buttons[2].red + this.buttons[2].blue / 2, this.buttons[2].green + this.buttons[2].alpha / 2, 1, 2);
                break;
            }
        }
    }

    /**
     * Drawing order is map, one hero name panel, the weather effect, debug event boxes, soft-key
     * labels, the hint and the map name. Later items draw on top of earlier ones.
     */
    private void drawWorld(Graphics graphics) {
        int i;
        this.map.draw(graphics, 0, 0, true);
        Hero hero = this.map.sprites.head;
        while (hero != null) {
            // Skips the main hero (matched by depth), hidden heroes and those the main hero cannot
            // see. The break after drawing shows at most one name.
            if (hero.depth == this.getMainHero().depth || !hero.visible || !this.getMainHero().isVisibleFrom(hero)) {
                hero = hero.next;
                continue;
            }
            // Panel is the name width plus 10, centred on the screen. Example: screen 240 and name
            // width 40 give x = ((240 - 40) >> 1) - 5 = 95 and width 50, so it spans 95 to 145
            // around the centre, 120.
            Draw.drawPanel(graphics, (GameData.screenWidth - GameData.smallFont.stringWidth(hero.name) >> 1) - 5, GameData.smallFontHeight, GameData.smallFont.stringWidth(hero.name) + 10, GameData.smallFontHeight + 10, 8046847, 1148086);
            graphics.setColor(-1);
            Draw.drawText(graphics, hero.name, GameData.screenWidth >> 1, GameData.smallFontHeight + 5, 17);
            break;
        }
        if (this.effect > 0) {
            WorldScene worldScene = this;
            switch (this.effect) {
                case 1: {
                    // falling streaks with small splashes where they land
                    graphics.setColor(-1);
                    for (i = 0; i < worldScene.effectCount; ++i) {
                        int x = GameUtil.nextPositiveInt() % GameData.screenWidth;
                        int y = GameUtil.nextPositiveInt() % GameData.screenHeight;
                        int length = GameUtil.nextPositiveInt() % worldScene.effectRange + worldScene.effectMinLen;
                        graphics.drawLine(x - length * worldScene.effectSlant / 10, y, x, y + length);
                        // When a slot's countdown reaches 0, the splash moves to the current
                        // streak's bottom end and restarts at 3; otherwise it counts down.
                        // setEffect starts the countdowns at 0 to 2 so the splashes are staggered.
                        if (worldScene.effectTimers[i] == 0) {
                            worldScene.effectXs[i] = x;
                            worldScene.effectYs[i] = y + length;
                            worldScene.effectTimers[i] = 3;
                            continue;
                        }
                        --worldScene.effectTimers[i];
                    }
                    // Splash size follows the countdown t. At t = 3 the arc is 10 by 6 at y + 3,
                    // with one-pixel drops 6 pixels either side. At t = 2 the drops are 5 pixels
                    // out. At t = 0 the arc shrinks to 1 by 0, and drops appear only while t is
                    // above 1.
                    for (i = 0; i < worldScene.effectCount; ++i) {
                        if (worldScene.effectTimers[i] > 1) {
                            graphics.drawLine(worldScene.effectXs[i] - 3 - worldScene.effectTimers[i], worldScene.effectYs[i] - 3, worldScene.effectXs[i] - 3 - worldScene.effectTimers[i], worldScene.effectYs[i] - 3);
                            graphics.drawLine(worldScene.effectXs[i] + 3 + worldScene.effectTimers[i], worldScene.effectYs[i] - 3, worldScene.effectXs[i] + 3 + worldScene.effectTimers[i], worldScene.effectYs[i] - 3);
                        }
                        graphics.drawArc(worldScene.effectXs[i] - worldScene.effectTimers[i], worldScene.effectYs[i] + (6 - worldScene.effectTimers[i]), 10 - (3 - worldScene.effectTimers[i]) * 3, 6 - (3 - worldScene.effectTimers[i] << 1), 0, 360);
                    }
                    break;
                }
                case 2: {
                    // drifting particles, occasionally pushed in one direction for a while
                    if (worldScene.flickerTimer > 0) {
                        --worldScene.flickerTimer;
                        switch (worldScene.flickerDir) {
                            case 0: {
                                for (i = 0; i < worldScene.effectY.length; ++i) {
                                    worldScene.effectY[i]++;
                                }
                                break;
                            }
                            case 1: {
                                for (i = 0; i < worldScene.effectY.length; ++i) {
                                    worldScene.effectY[i]--;
                                }
                                break;
                            }
                            case 2: {
                                for (i = 0; i < worldScene.effectX.length; ++i) {
                                    worldScene.effectX[i]--;
                                }
                                break;
                            }
                            case 3: {
                                for (i = 0; i < worldScene.effectX.length; ++i) {
                                    worldScene.effectX[i]++;
                                }
                            }
                        }
                    } else {
                        // When no push is running, each frame may start a 120-frame push in one of
                        // four random directions, whenever GameUtil.rollPercent(1, 100) succeeds.
                        worldScene.flickerTimer = GameUtil.rollPercent(1, 100) ? 120 : 0;
                        if (worldScene.flickerTimer > 0) {
                            worldScene.flickerDir = GameUtil.nextPositiveInt() % 4;
                        }
                    }
                    graphics.setColor(-1);
                    for (i = 0; i < worldScene.effectX.length; ++i) {
                        // Under MIDP rules, drawRect covers size + 1 pixels, so size 0 is a single
                        // dot and size 1 is a 2 by 2 outline.
                        graphics.drawRect(worldScene.effectX[i], worldScene.effectY[i], worldScene.effectSize[i], worldScene.effectSize[i]);
                    }
                    // Adding 20 and taking the result mod 19 advances the phase by one. Example:
                    // 18 becomes 38 % 19 = 0, so the reshuffle below runs every 19th paint.
                    worldScene.effectPhase = (worldScene.effectPhase + 20) % 19;
                    if (worldScene.effectPhase == 0) {
                        // Starts at a random index from 0 to 9 and reshuffles every step-th
                        // particle, with step from 1 to 10. Only part of the cloud changes course
                        // at once.
                        i = GameUtil.nextPositiveInt() % 10;
                        int step = GameUtil.nextPositiveInt() % 10 + 1;
                        for (int j = i; j < worldScene.effectX.length; j += step) {
                            worldScene.effectFlips[j] = GameUtil.nextPositiveInt() % 2 == 0;
                            worldScene.effectSpeed[j] = GameUtil.nextPositiveInt() % 2 + worldScene.effectStrength;
                            worldScene.effectStep[j] = 1 + GameUtil.nextPositiveInt() % 2;
                        }
                    }
                    // Each particle falls 1 or 2 pixels and moves sideways by its speed, which is
                    // the strength plus 0 or 1. Once it reaches the bottom it respawns on the top
                    // row with fresh random values; size becomes 1 with one chance in three.
                    for (i = 0; i < worldScene.effectX.length; ++i) {
                        worldScene.effectY[i] += worldScene.effectStep[i];
                        worldScene.effectX[i] = worldScene.effectFlips[i] ? worldScene.effectX[i] - worldScene.effectSpeed[i] : worldScene.effectX[i] + worldScene.effectSpeed[i];
                        worldScene.effectX[i] %= GameData.screenWidth;
                        if (worldScene.effectY[i] < GameData.screenHeight) continue;
                        worldScene.effectY[i] = 0;
                        worldScene.effectX[i] = GameUtil.nextPositiveInt() % GameData.screenWidth;
                        worldScene.effectFlips[i] = GameUtil.nextPositiveInt() % 2 == 0;
                        worldScene.effectSpeed[i] = GameUtil.nextPositiveInt() % 2 + worldScene.effectStrength;
                        worldScene.effectStep[i] = 1 + GameUtil.nextPositiveInt() % 2;
                        worldScene.effectSize[i] = GameUtil.nextPositiveInt() % 3 <= 0 ? 1 : 0;
                    }
                    break;
                }
                case 3: {
                    // tiled fog with blobs sliding across the screen
                    for (i = 0; i < GameData.screenWidth / worldScene.fogImage.getWidth() + 1; ++i) {
                        for (int j = 0; j < GameData.screenHeight / worldScene.fogImage.getHeight() + 1; ++j) {
                            graphics.drawImage(worldScene.fogImage, i * worldScene.fogImage.getWidth(), j * worldScene.fogImage.getHeight(), 20);
                        }
                    }
                    // Blobs slide by fogSpeed each frame. With a positive speed, a blob past the
                    // right edge re-enters just off the left edge. With a negative speed, a blob
                    // fully off the left edge re-enters at the right edge. Either way it gets a
                    // new random row.
                    for (i = 0; i < worldScene.effectCount; ++i) {
                        graphics.drawImage(worldScene.fogFlip[i] ? worldScene.fogBlobA : worldScene.fogBlobB, worldScene.fogX[i], worldScene.fogY[i], 20);
                        worldScene.fogX[i] += worldScene.fogSpeed;
                        if (worldScene.fogX[i] > GameData.screenWidth) {
                            worldScene.fogX[i] = -(worldScene.fogFlip[i] ? worldScene.fogBlobA.getWidth() : worldScene.fogBlobB.getWidth());
                            worldScene.fogY[i] = GameUtil.nextIntBelow(GameData.screenHeight);
                            continue;
                        }
                        if (worldScene.fogX[i] + (worldScene.fogFlip[i] ? worldScene.fogBlobA.getWidth() : worldScene.fogBlobB.getWidth()) >= 0) continue;
                        worldScene.fogX[i] = GameData.screenWidth;
                        worldScene.fogY[i] = GameUtil.nextIntBelow(GameData.screenHeight);
                    }
                }
            }
        }
        // Debug aid: event areas are stored in map coordinates, so the map offset is subtracted to
        // draw them on screen.
        if (Config.showEventBounds) {
            for (i = 0; i < this.map.events.size(); ++i) {
                MapEvent mapEvent = (MapEvent)this.map.events.elementAt(i);
                int offsetX = this.map.offsetX;
                int offsetY = this.map.offsetY;
                graphics.setColor(-16776961);
                graphics.drawRect(mapEvent.area.x - offsetX, mapEvent.area.y - offsetY, mapEvent.area.width, mapEvent.area.height);
            }
        }
        // Soft-key labels and the hint appear only while no script is running.
        if (GameData.scriptsIdle) {
            TextRenderer.drawMoney(graphics, "系统", 0, GameData.screenHeight, 4, 32);
            TextRenderer.drawMoney(graphics, "商城", GameData.screenWidth - 30, GameData.screenHeight, 4, 32);
            if (this.showHint && hintCount < 3) {
                this.hintImage.getFrame(2).draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                WorldScene worldScene = this;
                String string = "9键开启/关闭战斗免疫";
                // scroll the hint text; each full pass counts as one showing
                if (worldScene.hintScroll < graphics.getFont().stringWidth(string)) {
                    worldScene.hintScroll += 2;
                } else {
                    worldScene.hintScroll = - GameData.screenWidth;
                    ++hintCount;
                }
                graphics.setColor(16763955);
                // Anchor 17 is TOP | HCENTER. The text is centred horizontally on the hint frame,
                // moved by the scroll, and centred vertically on it.
                graphics.drawString(string, worldScene.hintButton.red + worldScene.hintButton.blue / 2 - worldScene.hintScroll, worldScene.hintButton.green + worldScene.hintButton.alpha / 2 - graphics.getFont().getHeight() / 2, 17);
            }
        }
        // The map name is drawn last, so it stays above the effects and overlays.
        Draw.drawLabel(graphics, this.map.mapName, GameData.screenWidth, 33, 24, 0, 16777215);
    }

    /**
     * Releases the arrays of the effect being replaced, then stores the new settings and allocates
     * for the new effect. Counts grow with level: effect 1 makes level * 10 streaks, effect 2
     * makes level * 64 particles, and effect 3 makes level * 2 fog blobs. Example: level 2 gives
     * 20, 128 or 4.
     */
    public final void setEffect(int effect, int level, int strength) {
        switch (this.effect) {
            case 1: {
                this.effectXs = null;
                this.effectYs = null;
                this.effectTimers = null;
                break;
            }
            case 2: {
                this.effectX = null;
                this.effectY = null;
                this.effectSpeed = null;
                this.effectStep = null;
                this.effectSize = null;
                break;
            }
            case 3: {
                this.fogX = null;
                this.fogY = null;
                this.fogFlip = null;
                this.fogImage = null;
                this.fogBlobA = null;
                this.fogBlobB = null;
            }
        }
        this.effect = effect;
        this.effectLevel = level;
        this.effectStrength = strength;
        switch (this.effect) {
            case 1: {
                this.effectCount = this.effectLevel * 10;
                this.effectMinLen = 10;
                // A larger absolute strength shortens the random part of the streak length and
                // steepens the slant.
                this.effectRange = 30 - Math.abs(this.effectStrength) * 5;
                this.effectSlant = this.effectStrength;
                this.effectXs = new int[this.effectCount];
                this.effectYs = new int[this.effectCount];
                this.effectTimers = new int[this.effectCount];
                for (int i = 0; i < this.effectCount; ++i) {
                    this.effectTimers[i] = GameUtil.nextPositiveInt() % 3;
                }
                return;
            }
            case 2: {
                this.effectCount = this.effectLevel << 6;
                this.effectX = new int[this.effectCount];
                this.effectY = new int[this.effectCount];
                this.effectFlips = new boolean[this.effectCount];
                this.effectSpeed = new int[this.effectCount];
                this.effectStep = new int[this.effectCount];
                this.effectSize = new int[this.effectCount];
                for (int i = 0; i < this.effectX.length; ++i) {
                    this.effectX[i] = GameUtil.nextPositiveInt() % GameData.screenWidth;
                    this.effectY[i] = GameUtil.nextPositiveInt() % GameData.screenHeight;
                    this.effectFlips[i] = GameUtil.random.nextInt() % 2 == 0;
                    this.effectSpeed[i] = GameUtil.nextPositiveInt() % 2 + this.effectStrength;
                    this.effectStep[i] = 1 + GameUtil.nextPositiveInt() % 2;
                    this.effectSize[i] = GameUtil.nextPositiveInt() % 3 <= 0 ? 1 : 0;
                }
                return;
            }
            case 3: {
                // Fog images are loaded on each switch to effect 3 and set to null when another
                // effect replaces it.
                this.fogImage = GameUtil.loadImage("/fog.png");
                this.fogBlobA = GameUtil.loadImage("/fog01.png");
                this.fogBlobB = GameUtil.loadImage("/fog02.png");
                this.effectCount = this.effectLevel << 1;
                this.fogSpeed = this.effectStrength;
                this.fogX = new int[this.effectCount];
                this.fogY = new int[this.effectCount];
                this.fogFlip = new boolean[this.effectCount];
                for (int i = 0; i < this.effectCount; ++i) {
                    this.fogX[i] = GameUtil.nextIntBelow(GameData.screenWidth);
                    this.fogY[i] = GameUtil.nextIntBelow(GameData.screenHeight);
                    this.fogFlip[i] = GameUtil.coinFlip();
                }
            }
        }
    }

    /**
     * Resets all game data, shows the world (game state 2) and dispatches the start script with
     * the main hero; the script then loads the first map.
     */
    public final void enterStartMap() {
        if (Config.debug) {
            System.out.println("MapManager.initDefaultStart()");
        }
        this.resetWorld();
        // A new game shows the world; the start script then loads the first map.
        this.game.setGameState(2, 0);
        Action action = EventDispatcher.createAction("/" + Config.startScriptName, this.heroes[this.heroIndex], true);
        EventDispatcher.dispatch(action);
    }

    /**
     * Zeroes every counter table, clears script variables and queued events, and rebuilds the
     * heroes with all of them hidden. heroIndex keeps its old value, so it must still index the
     * new array of heroCount heroes.
     */
    public final void resetWorld() {
        int i;
        for (i = 0; i < GameData.items.length; ++i) {
            GameData.items[i].count = 0;
        }
        for (i = 0; i < GameData.areaData.length; ++i) {
            GameData.areaData[i].count = 0;
        }
        for (i = 0; i < GameData.itemInfos.length; ++i) {
            GameData.itemInfos[i].count = 0;
        }
        for (i = 0; i < GameData.charInfos.length; ++i) {
            GameData.charInfos[i].count = 0;
        }
        for (i = 0; i < GameData.stages.length; ++i) {
            GameData.stages[i].weight = 0;
        }
        GameData.variables.clear();
        EventDispatcher.events.removeAllElements();
        EventDispatcher.reset();
        this.map.sprites.clear();
        this.heroes = new Hero[this.heroCount];
        // Hero 0 must exist before loadNormalMap, which writes its sprite sheet.
        this.heroes[0] = new Hero(0, null, this.controller, this.map);
        this.heroes[0].visible = false;
        this.loadNormalMap();
        for (i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].visible = false;
        }
        // Rebuilds the leader and follower chain for the fresh heroes.
        this.setMainHero(this.heroIndex);
        for (i = 0; i < GameData.treasureBoxes.length; ++i) {
            GameData.treasureBoxes[i].setOpened(false);
        }
        GameData.money = 0;
    }

    public final void showStartScreen() {
        Dialog.loadMap(this.game, Config.startScreenPath, 0, 0);
    }

    /**
     * The write order (index, one visibility flag per hero, then map) must match readState
     * exactly, and the hero count must be the same on both sides.
     */
    public final void writeState(RecordWriter recordWriter) {
        recordWriter.writeInt(this.heroIndex);
        for (int i = 0; i < this.heroes.length; ++i) {
            recordWriter.writeBoolean(this.heroes[i].visible);
        }
        this.map.save(recordWriter);
    }

    /**
     * Reads in the order writeState wrote, into heroes that resetWorld built with the same count.
     * The follower chain is rebuilt before the map loads.
     */
    public final void readState(DataInputStream dataInputStream) throws IOException {
        this.heroIndex = dataInputStream.readInt();
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].visible = dataInputStream.readBoolean();
        }
        this.setMainHero(this.heroIndex);
        this.map.load(dataInputStream);
    }

    /**
     * Clears every next link first, so no link from an old sprite list survives. Then each hero is
     * reset and passed to the visitor in array order.
     */
    public final void refreshHeroes(HeroVisitor visitor) {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].next = null;
        }
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].reset();
            visitor.visit(this.heroes[i]);
        }
    }

    /**
     * Puts every hero on the same point, so followers start on top of the leader.
     */
    public final void setAllHeroOffsets(int startX, int startY) {
        for (int i = 0; i < this.heroes.length; ++i) {
            this.heroes[i].setPosition(startX, startY);
        }
    }

    public final void unload() {
        this.game.resetCurtain();
        this.map.pause();
    }

    /**
     * Sprites for the pet screen load only once, but the hint frame, its layout, the map tiles and
     * the button layout are rebuilt on every call.
     */
    public final void load() {
        if (!hintShown) {
            hintShown = true;
            PetScreen petScreen = this.game.petState;
            petScreen.mainSprites = new Animation("/U02");
            petScreen.overlaySprites = new Animation("/U01");
        }
        this.hintImage = new Animation("/o_25");
        // Unary minus binds before the shift, so this is (-W) >> 1. Example: width 240 gives -120,
        // so the first pass starts half a screen right of the centre.
        this.hintScroll = - GameData.screenWidth >> 1;
        this.hintButton = Frame.layout(this.hintImage.getFrame(2).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.map.loadTiles();
        this.buttons = Frame.layout(this.game.petState.mainSprites.getFrame(29).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Empties each hero's queued path steps and directions, and zeroes moveTimer and moveState.
     * That reopens the input check in update. Heroes whose pathSteps is null are skipped for the
     * clearing only.
     */
    public final void clearHeroPaths() {
        for (int i = 0; i < this.heroes.length; ++i) {
            Hero hero;
            if ((hero = this.heroes[i]).pathSteps != null) {
                hero.pathSteps.removeAllElements();
                hero.pathDirs.removeAllElements();
            }
            hero.moveTimer = 0;
            hero.moveState = 0;
        }
    }
}
