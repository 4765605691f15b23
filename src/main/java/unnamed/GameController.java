/*
 * Runs the game as one state machine of screens: setGameState maps a numeric id to a screen,
 * unloads the old screen and loads the new one unless both share the world's resources, starts a
 * transition and restarts music. Each unpaused update sends input either to the active screen,
 * through the event dispatcher, or to whichever text overlay is up. updateDialog then advances
 * queued messages and polls a running SmsCanvas dialog. paint draws only the loading bar while
 * loadPercent is under 100. Otherwise it draws the screen, curtain, one text overlay, queued
 * messages, flash and transition in that order, using overlay flags and text kept in GameData.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Central controller: owns every screen, switches between them via setGameState, and each frame
 * draws the active screen plus overlays (curtain, scripted text, credits, choice list, queued
 * messages, flash, transition). The static instance is set only at the end of construction.
 */
public final class GameController extends ScreenManager {
    /**
     * Assigned as the last step of the constructor, so code run while the screens are being built
     * cannot reach this controller through it.
     */
    public static GameController instance;
    public WorldScene worldState;
    public BattleScreen battleState;
    /**
     * Reached only through state id 11 in setGameState.
     */
    private PetStorageScreen storageState;
    public EventDispatcher dispatcher;
    public MainScreen titleState;
    public PetScreen petState;
    public DialogManager dialogManager;
    public Dialog storeState;
    public MapScene sceneState;
    public BgmPlayer bgmPlayer;
    private Helper helper;
    /**
     * Shown beside scripted text and released once that text has been paged to its end.
     */
    public static Animation portraitSprite;
    /**
     * Only 1, drawn right of centre, and 0, drawn left of centre, make paint show the portrait;
     * any other value draws nothing.
     */
    public static int facing;
    private GameScreen currentState;
    private GameScreen previousState;
    /**
     * Curtain targets: drawCurtain moves each current edge one pixel per call toward its target.
     */
    public int targetLeft;
    public int targetTop;
    public int targetRight = GameData.screenWidth;
    public int targetBottom = GameData.screenHeight;
    /**
     * Current curtain edges; the black bands cover the area outside leftEdge..rightEdge and
     * topEdge..bottomEdge.
     */
    public int leftEdge;
    public int topEdge;
    public int rightEdge = GameData.screenWidth;
    public int bottomEdge = GameData.screenHeight;
    /**
     * Frames of shake left, counted down by paint; the offset is applied only while this is above
     * zero.
     */
    public static int shakeFrames;
    /**
     * Mode 1 adds a horizontal swing to the vertical one; any other value moves the view
     * vertically only.
     */
    public static byte shakeMode;
    /**
     * Used directly as the vertical offset, stepping by 2 each frame around zero.
     */
    private int shakeAmplitude;
    private int shakeX;
    private boolean shakeRising = true;
    private boolean shakeFlip = true;
    public static int flashFrames;
    public static int flashColorA;
    public static int flashColorB;
    /**
     * While below 100, paint draws only the loading bar and updateDialog does nothing.
     */
    public static int loadPercent = 100;
    /**
     * loadPercent rises by one per frame only while it is below this, so a target of 60 holds the
     * bar at 60% until the target is raised.
     */
    public static int loadTarget;
    private Animation loadingIcon;
    private Animation loadingFrames;
    /**
     * Its red, green, blue and alpha fields are used as the bar's x, y, width and height.
     */
    private ColorSet loadingArea;
    private int previousStateId;
    private int stateId;
    /**
     * Skips painting the active screen while every overlay is still drawn.
     */
    private boolean screenHidden;
    private Rect[][] tiles;
    private Image tileImage;
    /**
     * For example, a 240x320 screen gives 10 by 13 tiles, since 320 / 24 rounds down to 13.
     */
    private int tileSize = 24;
    private boolean transitioning;
    private int fadeSize; 
    private int wipeAngle;
    private int transitionType; 
    /**
     * Credits move up scrollStep pixels once every scrollInterval frames.
     */
    private int scrollStep = 1;
    private int scrollTick;
    private int scrollInterval = 2;
    public Animation creditsSprite;
    private int padding = 0;
    /**
     * Index of the first text line on the current page; it advances by linesPerPage per page.
     */
    private int textStartLine;
    /**
     * Static and briefly overwritten by drawChoiceList, which sets it back to 2 after drawing.
     */
    private static int linesPerPage = 2;
    public static int charsShown;
    private static int topMargin = 5;
    /**
     * Two text lines plus a margin above and below; with a 16-pixel font this is 16 * 2 + 10 = 42.
     */
    private static int bottomBarHeight = (GameData.smallFontHeight * linesPerPage) + (topMargin << 1);
    public static int marginX = 25;
    private SmsCanvas dialog; 
    public static boolean canRunDialog = true;
    /**
     * Filled by copyFlags; the first three entries are always false.
     */
    public static boolean[] flags = new boolean[7]; 
    /**
     * These five flags are written to and read from the "sms" record store, in a fixed order.
     */
    public static boolean boughtBasic = false;
    public static boolean boughtDouble = false;
    public static boolean boughtQuadruple = false;
    public static boolean boughtBonus = false;
    public static boolean unlockedLevel = false;
    public static boolean fortuneUsed = false;
    /**
     * Type of the SmsCanvas dialog that is running, or -1 when none is.
     */
    private static int pendingDialog = -1;
    private static boolean dialogPending = false;
    public static boolean immunityOn = false;
    private boolean tutorialMessagePending = true;
    /**
     * Must be set through setDisplay before quitGame or repaintNow are called.
     */
    private GameListener displayCanvas;
    private boolean paused;

    /**
     * Every screen is built before setGameState(1, -1) runs, because that call loads titleState
     * and reads the other screen fields.
     */
    public GameController() {
        titleState = new MainScreen(this); 
        petState = new PetScreen(this);  
        worldState = new WorldScene(this); 
        battleState = new BattleScreen(this); 
        dialogManager = new DialogManager(this); 
        storeState = new Dialog(this); 
        sceneState = new MapScene(this); 
        dispatcher = new EventDispatcher(this); 
        storageState = new PetStorageScreen(this); 
        // The world scene is registered before MonsterData, so it sits first in the persistables
        // list.
        dialogManager.persistables.addElement(worldState);  
        // No screen is current yet, so nothing is unloaded; the title screen is loaded, and music
        // starts if enabled.
        setGameState(1, -1);
        dialogManager.persistables.addElement(new MonsterData()); 
        dispatcher.addHandler(new CommandHandler());
        new Helper();
        instance = this;
    }

    public final void paint(Graphics g) {
        // The whole screen is cleared to black each frame before any layer is drawn.
        g.setFont(GameData.smallFont);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight); 

        // Worked example for mode 1, starting from amplitude 0: vertical offsets go -2, 0, -2, 0
        // and shakeX goes -2, 0, 2, 0. In other modes the amplitude goes -2, 0, 2, 0, -2 and
        // repeats.
        if (shakeFrames > 0) {
            this.shakeFrames--;
            if (this.shakeRising) {
                this.shakeAmplitude -= 2;
                if (this.shakeAmplitude < 0) {
                    this.shakeRising = false;
                    this.shakeFlip = !this.shakeFlip;
                }
            } else {
                this.shakeAmplitude += 2;
                if (this.shakeMode == 1) {
                    if (this.shakeAmplitude >= 0) {
                        this.shakeRising = true;
                    }
                } else if (this.shakeAmplitude > 0) {
                    this.shakeRising = true;
                }
            }
            if (this.shakeMode == 1) { 
                if (this.shakeFlip) {
                    this.shakeX = this.shakeRising ? this.shakeAmplitude : -this.shakeAmplitude;
                } else {
                    this.shakeX = this.shakeRising ? -this.shakeAmplitude : this.shakeAmplitude;
                }
            }
            // shakeX changes only in mode 1, so other modes add no new horizontal movement.
            g.translate(this.shakeX, this.shakeAmplitude); 
        }

        // For example, with loadTarget 100 and loadPercent 0, the bar fills over 100 frames and
        // the normal screen returns on the frame after it reaches 100.
        if (loadPercent < 100) { 
            if (loadPercent < loadTarget) {
                loadPercent++;
                if (loadingIcon == null) {
                    loadingIcon = new Animation("/N_10"); 
                    loadingFrames = new Animation("/U04"); 
                    // The bar frame is centred on the screen; this layout is computed once, when
                    // the animations are first loaded.
                    loadingArea = Frame.layout(loadingFrames.getFrame(0).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                }
                loadingFrames.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The clip shows the fill frame in proportion to progress; a 200-pixel bar at 37%
                // shows 74 pixels.
                g.setClip(loadingArea.red, loadingArea.green, (loadingArea.blue * loadPercent) / 100, loadingArea.alpha);
                loadingFrames.getFrame(1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                loadingIcon.play(0, -1); 
                // The icon rides the leading edge of the fill, vertically centred on the bar.
                loadingIcon.draw(g, loadingArea.red + loadingArea.blue * loadPercent / 100, loadingArea.green + loadingArea.alpha / 2);
                g.setColor(0xffffff);

                Draw.drawText(g, "载入中" + loadPercent + "%", GameData.screenWidth >> 1, loadingArea.green + loadingArea.alpha + 5, Graphics.HCENTER | Graphics.TOP);
                
                // At 100 the target is reset and both animations are released, so a later load
                // builds them again.
                if (loadPercent == 100) {
                    loadTarget = 0;
                    loadingIcon.release();
                    loadingIcon = null;
                    loadingFrames.release();
                    loadingFrames = null;
                }
            }
            // Returning here means neither the screen nor any overlay is drawn during loading,
            // even on frames where the percentage does not change.
            return;
        }

        if (!this.screenHidden) { 
            this.currentState.paint(g);
        }

        // Two calls per frame move each curtain edge two pixels per frame toward its target.
        if (this.currentState instanceof WorldScene) {  
            drawCurtain(g);
            drawCurtain(g);
        }

        // Scripted scene text takes priority over the other overlays in this chain. Only one of
        // scene text, plain dialogue text, choice list or credits is drawn per frame.
        if (GameData.textShowing) {
            // The portrait offset depends on the exact width: 360 and 320 have their own offsets.
            // Other widths of 240 or more use the centre, and narrower screens show no portrait.
            if (portraitSprite != null) { 
                int offsetX = 0; 
                int offsetY = 0; 
                if (GameData.screenWidth == 360) { 
                    offsetX = 70; 
                    offsetY = 20; 
                } else if (GameData.screenWidth == 320) {
                    offsetX = 40; 
                    offsetY = -20; 
                }
                if (GameData.screenWidth >= 240) { 
                    if (facing == 1) {
                        portraitSprite.play(1, -1); 
                        portraitSprite.draw(g, (GameData.screenWidth >> 1) + offsetX, (GameData.screenHeight >> 1) + offsetY);
                    } else if (facing == 0) {
                        portraitSprite.play(0, -1); 
                        portraitSprite.draw(g, (GameData.screenWidth >> 1) - offsetX, (GameData.screenHeight >> 1) + offsetY);
                    }
                }
            }

            // The text block sits at the bottom of the screen, topMargin below the top of the
            // two-line bar.
            int barY = GameData.screenHeight - bottomBarHeight; 

            // Screens 240 wide or wider use the shared background. Screens from 176 up to 239 get
            // a 50-pixel rounded box, and narrower screens get no backing.
            if (GameData.screenWidth >= 240) { 
                Draw.drawBackground(g, Draw.offsetX, Draw.offsetY);
            } else if (GameData.screenWidth >= 176 && GameData.screenWidth < 240) { 
                g.setColor(10, 142, 198); 
                g.fillRoundRect(0, GameData.screenHeight - 50, GameData.screenWidth, 50, 8, 8);
                g.setColor(45, 219, 202); 
                g.drawRoundRect(0, GameData.screenHeight - 50, GameData.screenWidth, 50, 8, 8);
            }
            drawTypewriterText(g, marginX, barY + topMargin); 

        } else if (GameData.promptShowing) { 

            // The prompt uses the same bottom bar as scene text, plus left and right labels in the
            // bottom corners.
            Draw.drawBackground(g, Draw.offsetX, Draw.offsetY);

            drawTypewriterText(g, marginX, GameData.screenHeight - bottomBarHeight + topMargin);

            Draw.drawText(g, GameData.promptLeftLabel, marginX, GameData.screenHeight - topMargin, Graphics.LEFT | Graphics.BOTTOM);
            Draw.drawText(g, GameData.promptRightLabel, GameData.screenWidth - marginX, GameData.screenHeight - topMargin, Graphics.RIGHT | Graphics.BOTTOM);

        } else if (GameData.choiceShowing) {
            drawChoiceList(g);
        } else {
            if (GameData.creditsShowing) {
                g.setColor(0x000000);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                drawCredits(g);
            }
        }

        // Queued floating texts are drawn only over the world scene, at their own positions.
        if (this.currentState instanceof WorldScene) { 
            for (int i = 0; i < GameData.pendingTexts.size(); i++) {
                Sprite text = (Sprite) GameData.pendingTexts.elementAt(i);
                text.draw(g, 0, 0);
            }
        }

        // When no message is showing, the head of the queue is taken but not drawn until the next
        // frame. A showing message is replaced by the next one, or hidden, once messageDelay
        // milliseconds have passed since startTime.
        if (!GameData.messageShowing) {
            if (GameData.eventQueue.size() > 0) {
                showNextMessage();
            }
        } else if (System.currentTimeMillis() - GameData.startTime > GameData.messageDelay) { 
            showNextMessage();
        } else {
            GameData.currentMessage.draw(g); 
        }
        // Colours alternate every frame, for example 4 frames draw A, B, A, B, since even counts
        // pick flashColorA.
        if (flashFrames > 0) {
            if (flashFrames % 2 == 0) {
                g.setColor(flashColorA); 
            } else {
                g.setColor(flashColorB); 
            }
            g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            flashFrames--;
        }
        // Drawn last so the transition covers everything, including overlays and messages.
        if (this.transitioning) {
            drawTransition(g);
        }
    }

    /**
     * Setting both the edges and their targets removes the curtain at once instead of letting it
     * slide.
     */
    public final void resetCurtain() {
        this.topEdge = 0; 
        this.leftEdge = 0; 
        this.targetTop = 0;
        this.targetLeft = 0;
        this.targetRight = GameData.screenWidth;
        this.rightEdge = GameData.screenWidth; 
        this.targetBottom = GameData.screenHeight;
        this.bottomEdge = GameData.screenHeight;
    }

    /**
     * Each call moves each edge one pixel toward its target and then fills four black bands. The
     * side bands span only the rows between top and bottom, so they never overlap the top and
     * bottom bands.
     */
    private void drawCurtain(Graphics g) {
        if (this.leftEdge < this.targetLeft) {
            this.leftEdge++;
        } else if (this.leftEdge > this.targetLeft) {
            this.leftEdge--;
        }
        if (this.rightEdge > this.targetRight) {
            this.rightEdge--;
        } else if (this.rightEdge < this.targetRight) {
            this.rightEdge++;
        }
        if (this.topEdge < this.targetTop) {
            this.topEdge++;
        } else if (this.topEdge > this.targetTop) {
            this.topEdge--;
        }
        if (this.bottomEdge > this.targetBottom) {
            this.bottomEdge--;
        } else if (this.bottomEdge < this.targetBottom) {
            this.bottomEdge++;
        }
        g.setColor(0x000000); 
        // Each band is drawn only when it has positive size, so a curtain at rest draws nothing.
        if (this.topEdge > 0) { 
            g.fillRect(0, 0, GameData.screenWidth, this.topEdge); 
        }
        if (GameData.screenHeight - this.bottomEdge > 0) { 
            g.fillRect(0, this.bottomEdge, GameData.screenWidth, GameData.screenHeight - this.bottomEdge); 
        }
        if (this.bottomEdge - this.topEdge > 0) { 
            g.fillRect(0, this.topEdge, this.leftEdge, this.bottomEdge - this.topEdge); 
        }
        if ((this.bottomEdge - this.topEdge > 0) && (GameData.screenWidth - this.rightEdge > 0)) { 
            g.fillRect(this.rightEdge, this.topEdge, GameData.screenWidth - this.rightEdge, this.bottomEdge - this.topEdge); 
        }
    }

    /**
     * Static, so both paint and updateDialog can advance the queue. The message's own delay and
     * the current time are recorded, and paint compares them.
     */
    public static void showNextMessage() {
        if (GameData.eventQueue.size() != 0) { 
            GameData.messageShowing = true; 
            GameData.currentMessage = (TextView) GameData.eventQueue.elementAt(0); 
            GameData.messageDelay = GameData.currentMessage.delay; 
            GameData.eventQueue.removeElement(GameData.currentMessage); 
            GameData.startTime = System.currentTimeMillis(); 
        } else {
            GameData.messageShowing = false; 
        }
    }

    /**
     * State ids used here: 1 title, 2 world, 5 store dialog, 6 pets, 7 map scene, 10 battle, 11
     * storage. Ids 5, 6 and 11, and a scene that does not quit on finish, keep the previous screen
     * loaded and its music playing.
     */
    public final void setGameState(int newState, int transition) {
        if (Config.debug) {
            System.out.print("====SimpleGame.setGameState from"+stateId+" ");
        }
        this.previousStateId = stateId;
        this.previousState = this.currentState;
        stateId = newState;

        boolean clear = true;
        boolean load = true;
        boolean playMusic = true;
        switch (stateId) {
            case 1: 
                currentState = this.titleState;
                break;
            case 2: 
                currentState = this.worldState;
                // Requires a previous screen, which the constructor supplies by entering state 1
                // first. Returning to the world from itself or from a non-quitting scene skips
                // both unload and reload.
                if (previousState.equals(worldState)
                        || (previousState.equals(sceneState) && !sceneState.quitOnFinish)) {
                    if (Config.debug) {
                        System.out.println("no need clear n reload");
                    }
                    clear = false;
                    load=false;
                }
                break;
            case 5: 
                currentState = this.storeState;
                playMusic=false;
                clear = false;
                break;
            case 6: 
                currentState = this.petState;
                playMusic=false;
                clear = false;
                break;
            case 7: 
                currentState = this.sceneState;
                // A scene that quits on finish unloads the previous screen and restarts music like
                // a full state change.
                if (!sceneState.quitOnFinish){
                    playMusic=false;
                clear = false;
                }
                break;
            case 10: 
                currentState = this.battleState;
                break;
            case 11: 
                currentState = this.storageState;
                playMusic=false;
                clear = false;
                break;
            // An unknown id leaves currentState unchanged, and with clear and load still true that
            // same screen is unloaded and then loaded again.
            default: 
                break;
        }
        if (Config.debug) {
            System.out.println("====to "+currentState);
        }

        // The old screen is unloaded before the new one loads, so the resources of both screens
        // are not held together.
        if (previousState != null && clear) {
            if (Config.debug) {
                System.out.println("===="+previousState+" clear");
            }
            this.previousState.unload();
        }

        if (currentState != null && load) {
            if (Config.debug) {
                System.out.println("===="+currentState+" init");
            }
            this.currentState.load();
        }

        // Only types 0, 1, 3 and 100 get starting values here. Passing -1 cancels any transition
        // still running.
        if (transition != -1) {
            transitionType = transition;

            switch (transition) {
                case 0: 
                    fadeSize = 40;
                    break;
                case 1:
                    wipeAngle = 72;
                    break;
                case 3: 
                    // initTiles calls paint to capture the newly loaded screen. It runs before
                    // transitioning is set, and it advances per-frame counters such as flash and
                    // typewriter by one extra frame.
                    initTiles();
                    break;
                case 100: 
                    wipeAngle = 0;
                    break;
            }
            transitioning = true;
        } else {
            transitioning = false;
        }
        // Music restarts only when musicEnabled is set, matching pause and resume.
        if (playMusic) {
            // Music restarts only when musicEnabled is set, matching pause and resume.
            if (GameData.musicEnabled)
                playMusic();
        }

        consumeKey();
    }

    /**
     * previousStateId holds the id from before the last switch, so two calls in a row swap back
     * and forth between two states.
     */
    public final void restoreState(int transition) {
        setGameState(previousStateId, transition);
    }

    public final void stopMusic() {
        if (bgmPlayer != null) {
            bgmPlayer.halt();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * Any player already running is stopped and released first, so only one track plays at a time.
     * The title uses track "0", battle uses "2", and every other state uses "1".
     */
    public final void playMusic() {
        if (bgmPlayer != null) {
            bgmPlayer.halt();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        switch (stateId) { 
            case 2: 
                bgmPlayer = new BgmPlayer("1");
                break;
            case 10: 
                bgmPlayer = new BgmPlayer("2");
                break;
            case 1: 
                bgmPlayer = new BgmPlayer("0");
                break;
            case 6: 
                bgmPlayer = new BgmPlayer("1");
                break;
            case 5: 
                bgmPlayer = new BgmPlayer("1");
                break;
            default:
                bgmPlayer = new BgmPlayer("1");
                break;
        }

        if (bgmPlayer != null) {
            bgmPlayer.start();
        }
        if (Config.debug) {
            System.out.println("play");
        }
    }

    /**
     * Integer division can leave a strip uncovered: with 24-pixel tiles, a 320-high screen has its
     * bottom 8 pixels outside the grid.
     */
    private void initTiles() {
        tiles = new Rect[GameData.screenWidth / tileSize][GameData.screenHeight / tileSize];
        for (int i = 0; i < tiles.length; i++) { 
             for (int j = 0; j < tiles[i].length; j++) { 
                 tiles[i][j] = new Rect(); 
                 tiles[i][j].x = tileSize * i; 
                 tiles[i][j].y = tileSize * j; 
                 // Each tile starts with a random speed from -5 to 4 on each axis.
                 tiles[i][j].dx = (GameUtil.nextPositiveInt() % 10) - 5; 
                 tiles[i][j].dy = (GameUtil.nextPositiveInt() % 10) - 5; 
             }
        }
        // The snapshot is taken after the new screen has loaded, so the falling tiles show the new
        // screen.
        tileImage = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        paint(tileImage.getGraphics());
    }

    private void drawTransition(Graphics g) {
        int arcX; 
        int arcY; 
        switch (transitionType) {
            // The black squares shrink by 2 each frame from 40, so the effect lasts about 20
            // frames. Each square stays centred in its 40-pixel cell, and the +1 in the loops
            // covers partial cells at the edges.
            case 0: 
                if (fadeSize > 0) {
                    fadeSize -= 2; 
                } else {
                    transitioning = false; 
                }
                g.setColor(0x000000); 

                for (int i = 0; i < (GameData.screenWidth / 40) + 1; i++) { 
                    for (int j = 0; j < (GameData.screenHeight / 40) + 1; j++) {
                        g.fillRect((i * 40) + ((40 - fadeSize) >> 1), (j * 40) + ((40 - fadeSize) >> 1), fadeSize, fadeSize); 
                    }
                }
                break;

            // Five 72-degree sectors of a 640-pixel circle centred on the screen shrink by 3
            // degrees a frame, so the effect lasts 24 frames. Each sector keeps its end fixed at
            // 162 + 72i degrees.
            case 1: 
                if (wipeAngle > 0) {
                    wipeAngle -= 3; 
                } else {
                    transitioning = false; 
                }
                g.setColor(0x000000); 
                arcX = (GameData.screenWidth - 640) >> 1;
                arcY = (GameData.screenHeight - 640) >> 1;
                for (int i = 0; i < 5; i++) { 
                    g.fillArc(arcX, arcY, 640, 640, 90 + 72 - wipeAngle + (i * 72), wipeAngle); 
                }
                break;

            case 2: 
                break;

            // The clip is placed on the tile's current position, and the image is offset by the
            // tile's grid origin, so each tile carries its own piece of the snapshot as it moves.
            // dy grows by 1 per frame, so a tile starting at dy -5 rises for five frames before
            // falling.
            case 3: 
                int topmostY = Integer.MAX_VALUE;
                for (int i = 0; i < this.tiles.length; i++) {
                    for (int j = 0; j < this.tiles[i].length; j++) { 
                        Rect o = this.tiles[i][j]; 
                        g.setClip(o.x, o.y, tileSize, tileSize);
                        g.drawImage(tileImage, tiles[i][j].x - tileSize * i, tiles[i][j].y - tileSize * j, Graphics.TOP | Graphics.LEFT);
                        o.x += o.dx; 
                        o.y += o.dy; 
                        o.dy += 1; 
                        topmostY = Math.min(o.y, topmostY);
                    }
                }

                if (topmostY > GameData.screenHeight) { // 所有碎片都已落出屏幕，过渡完成 // All tiles have fallen off the screen, the transition is complete
                    transitioning = false; 
                    tileImage = null; 
                    for (int i = 0; i < this.tiles.length; i++) {
                         for (int j = 0; j < this.tiles[i].length; j++) tiles[i][j] = null; 
                    }
                }
                break;

            // The reverse of type 1: the sectors grow from 0 to 72 degrees in steps of 3, starting
            // at 90 + 72i, until they meet.
            case 100: 
                if (wipeAngle < 72) {
                    wipeAngle += 3; 
                } else {
                    transitioning = false; 
                }
                g.setColor(0x000000); 
                arcX = (GameData.screenWidth - 640) >> 1;
                arcY = (GameData.screenHeight - 640) >> 1;
                for (int i = 0; i < 5; i++) { 

                    g.fillArc(arcX, arcY, 640, 640, 90 + (i * 72), wipeAngle); 
                }
                break;
        }
    }

    /**
     * Text lines and choices are centred vertically as one block. linesPerPage is set to the
     * full text length for drawing, then back to the 2 lines of a typewriter page.
     */
    private void drawChoiceList(Graphics g) {
        // The +1 leaves a spare line. For example, 2 text lines, 3 choices and a 16-pixel font
        // give 96 pixels, so on a 320-high screen the block starts at y 112.
        int contentHeight = (GameData.textLines.length + GameData.choices.length + 1) * GameData.smallFontHeight;

        Draw.drawBackground(g, Draw.offsetX, Draw.offsetY);

        linesPerPage = GameData.textLines.length;
        drawTypewriterText(g, (GameData.screenWidth >> 3) + marginX, ((GameData.screenHeight - contentHeight) >> 1) + topMargin);
        linesPerPage = 2; 
        for (int i = 0; i < GameData.choices.length; i++) {
            // The selected choice, read from the shared selector, is drawn in red.
            int selectedIndex = Dialog.getVariable(EventKeys.keys[2]).getValue(); 
            if (selectedIndex == i) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0xffffff); 
            }
            // Choices start a quarter of the way across the screen, directly below the text lines
            // and offset by half a line.
            Draw.drawText(g, GameData.choices[i], GameData.screenWidth >> 2, ((GameData.screenHeight - contentHeight) >> 1) + GameData.smallFontHeight / 2 + (GameData.textLines.length + i) * GameData.smallFontHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawCredits(Graphics g) {
        int y; 
        g.setColor(0xffffff); 

        for (int i = 0; i < GameData.textLines.length; i++) {
            // Credits scroll up from GameData.creditsY. Lines outside the screen are skipped.
            y = GameData.creditsY + (i * g.getFont().getHeight());
            if (y > 0 && y < GameData.screenHeight) { 
                Draw.drawText(g, GameData.textLines[i], GameData.creditsX, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (creditsSprite != null) {
            creditsSprite.play(0, -1); 

            // Only widths 360, 320 and 240 place the credits sprite; other widths draw it nowhere.
            if (GameData.screenWidth == 360) { 
                creditsSprite.draw(g, (GameData.screenWidth >> 1) + 80, (GameData.screenHeight >> 1) - 20);
            } else if (GameData.screenWidth == 320) { 
                creditsSprite.draw(g, (GameData.screenWidth >> 1) + 40, (GameData.screenHeight >> 1) + 40);
            } else if (GameData.screenWidth == 240) { 
                creditsSprite.draw(g, (GameData.screenWidth >> 1), (GameData.screenHeight >> 1));
            }
        }

        // With scrollInterval 2 and scrollStep 1, the credits rise 30 pixels per 60 frames.
        scrollTick = (scrollTick + 1) % scrollInterval;
        if (scrollTick == 0) {
            GameData.creditsY -= scrollStep; 
        }

        // Ends once the last line's top is above the screen; for example, 10 lines of 16 pixels
        // end when creditsY drops below -160.
        if (GameData.creditsY + (GameData.textLines.length * g.getFont().getHeight()) < 0) {
            endCredits();
        }
        g.setColor(0xFFFFFF);
        // The skip label sits in the bottom-right corner; the right soft key in update ends the
        // credits.
        Draw.drawText(g, "跳过", GameData.screenWidth, GameData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void endCredits() {
        GameData.creditsShowing = false; 
        if (creditsSprite != null) { 
            creditsSprite.release(); 
            creditsSprite = null; 
        }
    }

    /**
     * Draws at most charsShown characters of the current page, one more per frame. Colour changes
     * at character offsets listed in colorOffsets, using the matching textColors entry.
     */
    private void drawTypewriterText(Graphics g, int x, int y) {
        // The count rises once per call, so text is revealed at one character per painted frame.
        // The first frame after a reset to 0 shows one character.
        charsShown++; 
        g.setColor(0xffffff);

        int startX = x;
        int startY = y;
        int h = g.getFont().getHeight();

        int charCounter = 0; 
        int drawnCount = 0; 

        // Characters on earlier pages are counted so that colorOffsets index the whole text, not
        // just the current page.
        for (int i = 0; i < textStartLine; i++) {
            charCounter += GameData.textLines[i].length();
        }
        // With colorOffsets {0, 10} and colours {white, red}, a page starting at character 4
        // begins white, and one starting at 12 begins red.
        if (charCounter <= GameData.colorOffsets[GameData.colorOffsets.length - 1]){
            for (int i = 0; i < GameData.colorOffsets.length; i++) {
                // Picks the colour range the page starts in. If colorOffsets[0] is above the count,
                // i-1 is -1, so the first index entry is expected to be 0 or less.
                if (charCounter < GameData.colorOffsets[i]) {
                    g.setColor(GameData.textColors[i-1]); 
                    break;
                }
            }
        }else{
            g.setColor(GameData.textColors[GameData.colorOffsets.length-1]); 
        }

        // At most linesPerPage lines are drawn, and drawing stops early at the end of the text.
        for (int i = textStartLine; i < GameData.textLines.length && i < textStartLine + linesPerPage; i++) { 
            for (int j = 0; j < GameData.textLines[i].length(); j++) { 
                for (int k = 0; k < GameData.colorOffsets.length; k++) { 
                    if (charCounter == GameData.colorOffsets[k]) { 
                        g.setColor(GameData.textColors[k]); 
                        break;
                    }
                }
                char c = GameData.textLines[i].charAt(j); 
                g.drawChar(c, startX, startY, Graphics.TOP | Graphics.LEFT);
                startX += g.getFont().charWidth(c); 
                charCounter++; 
                drawnCount++; 
                if (drawnCount == charsShown) {
                    return; 
                }
            }
            // Each new line starts back at x, one font height lower.
            startX = x; 
            startY += h; 
        }
    }

    /**
     * Mirrors the bought and unlocked flags into slots 3 to 6 of the flags array; slots 0 to 2 are
     * cleared.
     */
    public static void copyFlags() {
        flags[0] = false; 
        flags[1] = false; 
        flags[2] = false; 
        flags[3] = unlockedLevel; 
        flags[4] = boughtDouble; 
        flags[5] = boughtQuadruple; 
        flags[6] = boughtBonus; 
    }

    /**
     * While canRunDialog is false, updateDialog stops updating the current screen and instead
     * polls SmsCanvas.lastResult. Type 0 passes 6 as the fifth argument, and types 1 to 9 pass 2.
     */
    public final void startDialog(int type) {
        canRunDialog = false;
        pendingDialog = type; 
        switch (pendingDialog) {
            case 0: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 6, ServiceInfo.names[type],
                        2, 0);
                break;
            case 1: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 2: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 3: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 4: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 5: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 6: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 7: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 8: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
            case 9: 
                dialog = new SmsCanvas(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, type, 2, ServiceInfo.names[type],
                        2, 0);
                break;
        }

        // The display switches to the dialog canvas; its outcome is read later through
        // SmsCanvas.lastResult.
        MainLet.instance.display.setCurrent(dialog); 
        dialog.start2(); 
        dialogPending = true; 
    }

    /**
     * The five flags are written in the same order loadProgress reads them. Record 1 is replaced
     * if the store already has a record; otherwise the first record is added, which receives id 1.
     * Errors are printed and the flags stay as they were.
     */
    private static void saveProgress() {

        try {
            RecordStore rs = RecordStore.openRecordStore("sms", true);
            ByteArrayOutputStream o1 = new ByteArrayOutputStream();
            DataOutputStream o2 = new DataOutputStream(o1);
            o2.writeBoolean(boughtBasic);
            o2.writeBoolean(boughtDouble);
            o2.writeBoolean(boughtQuadruple);
            o2.writeBoolean(boughtBonus);
            o2.writeBoolean(unlockedLevel);
            byte[] b = o1.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }
            o2.close();
            o1.close();
            rs.closeRecordStore();
            if (Config.debug){
                
            System.out.println("savesms");
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the store is still empty, getRecord(1) throws. The exception is caught and printed, and
     * the flags keep their current values.
     */
    public static void loadProgress(){

        try {
            RecordStore rs = RecordStore.openRecordStore("sms", true);
            byte b[] = rs.getRecord(1);
            ByteArrayInputStream h1 = new ByteArrayInputStream(b);
            DataInputStream h2 = new DataInputStream(h1);
            boughtBasic = h2.readBoolean();
            boughtDouble = h2.readBoolean();
            boughtQuadruple = h2.readBoolean();
            boughtBonus = h2.readBoolean();
            unlockedLevel = h2.readBoolean();
            if (Config.debug){
                
            System.out.println("loadsms");
        }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update() {
        // While paused, neither input nor screen logic runs; paint still draws.
        if (paused) { 
            return;
        }
        // The screen's events are dispatched only when no text overlay is up and no visible
        // message is showing.
        if (!GameData.textShowing && !GameData.choiceShowing && !GameData.creditsShowing) {
            if (!GameData.messageShowing || !GameData.currentMessage.visible) {
                dispatcher.dispatch(); // 正常事件分发 // Normal event dispatch
            }
        } else {
            GameController self = this; 
            if (GameData.textShowing) {
                if (GameData.isFireKey()) { 
                    // The page length counts two lines. For example, lines of 12 and 9 characters
                    // give 21; a fire press at charsShown 8 jumps to 21, and the next fire press
                    // turns the page.
                    int len = GameData.textLines[self.textStartLine].length();
                    if (GameData.textLines.length > self.textStartLine + 1) len += GameData.textLines[self.textStartLine + 1].length();
                    if (charsShown < len) {
                        charsShown = len; // 立即显示所有字符 // Show all characters immediately
                    } else {
                        if (self.textStartLine + linesPerPage >= GameData.textLines.length) { // 如果已经到达文本末尾 // If it has reached the end of the text
                            self.textStartLine = 0; // 重置文本起始行索引 // Reset the starting line index of the text
                            if (portraitSprite != null) {
                                portraitSprite.release();
                                portraitSprite = null;
                            }
                            GameData.textShowing = false;
                        } else { // 否则，进入下一行显示 // Otherwise, enter the next line to display

                            charsShown = 0; // 重置已显示字符数 // Reset the number of characters displayed
                            self.textStartLine += linesPerPage; 
                            if (Config.debug){
                            
                            System.out.println("nextLine maxline=" + linesPerPage + " " + "start=" + self.textStartLine);
                        }
                        }
                    }
                } else {
                    // The right soft key closes the whole text at once instead of paging through
                    // it.
                    if (GameData.isRightSoftKey()) {
                        self.textStartLine = 0; // 重置文本起始行索引 // Reset the starting line index of the text
                        GameData.textShowing = false;
                    }
                }
            } else if (GameData.creditsShowing) {
                if (GameData.isRightSoftKey()) {
                    self.endCredits();
                } else {
                    // This branch runs on every update in which the right soft key is not pressed,
                    // and nothing here sets scrollStep back.
                    self.scrollStep = 2; // 设置加速滚动 // Set accelerated scrolling
                }
            } else if (GameData.choiceShowing) {
                MusicPlayer choice = Dialog.getVariable(EventKeys.keys[2]);
                if (GameData.isUpKey()) {
                    // Adding the choice count before the modulo keeps the value non-negative: with
                    // 3 choices, up from 0 gives (0 + 3 - 1) % 3 = 2.
                    choice.setValue((choice.getValue() + GameData.choices.length - 1) % GameData.choices.length); // 循环
                } else if (GameData.isDownKey()) {
                    choice.setValue((choice.getValue() + GameData.choices.length + 1) % GameData.choices.length); // 循环
                } else if (GameData.isFireKey()) {
                    // The selected index stays in the shared selector for the event code to read
                    // after the list closes.
                    GameData.choiceShowing = false;
                }
            }
            consumeKey();
        }
        // Runs on every unpaused frame, after the input handling above.
        updateDialog(); // 更新对话框状态 // Update the dialog box state
    }

    public final void updateDialog() {
        // 检查主循环的加载是否已经完毕 // Check if the main loop has finished loading
        if (loadPercent >= 100) {
            // 如果过渡动画正在运行，则不更新场景 // If the transition animation is running, do not update the scene
            if (transitioning) return;
            // A visible message blocks screen updates until fire or the left soft key advances the
            // queue. Each press during the game also moves the tutorial step forward, up to 6.
            if (GameData.messageShowing && GameData.currentMessage.visible) {
                if (GameData.isFireOrLeftSoftKey()) {
                    if (MainScreen.gameStarted && BattleScreen.tutorialStep < 6) {
                        BattleScreen.tutorialStep++;
                    }
                    showNextMessage(); // 执行下一个事件 // Execute the next event
                    consumeKey();
                    // At tutorial step 6, one extra message is queued once. tutorialMessagePending starts
                    // true and is never reset, so this happens only once per controller.
                    if (MainScreen.gameStarted && BattleScreen.tutorialStep == 6 && tutorialMessagePending) {
                        GameData.eventQueue.addElement(new Message(battleState.messages[BattleScreen.tutorialStep], -1, true));
                        tutorialMessagePending = false;
                        return;
                    }
                }
            } else {
                if (!transitioning && canRunDialog) { // 正常更新场景 // Normally update the scene
                    currentState.update();
                }
                // Results 0, 1, 3 and 4 take the first group of cases and results 2 and 5 the
                // second. -1 keeps waiting, and any other value skips both groups and runs only
                // the shared cleanup below.
                if (!canRunDialog && dialogPending) {
                    GameController self = this; 
                    switch (SmsCanvas.lastResult) { // 获取SmsCanvas的执行结果 // Get the execution result of SmsCanvas
                        case -1: 
                            return;
                        case 0: 
                        case 1: 
                        case 3: 
                        case 4: 
                            switch (pendingDialog) { // 根据待定对话框类型处理 // Handle according to the pending dialog type
                                // Clears every text overlay and queued event, shows the screen
                                // again, and returns to the title with its state set to 2.
                                case 0:
                                    boughtBasic = false;
                                    EventDispatcher.reset();
                                    GameData.textLines = null;
                                    self.textStartLine = 0;
                                    GameData.creditsShowing = false;
                                    EventDispatcher.events.removeAllElements();
                                    GameData.textShowing = false;
                                    GameData.promptShowing = false;
                                    GameData.choiceShowing = false;
                                    GameData.creditsShowing = false;
                                    self.screenHidden = false;
                                    self.titleState.state = 2;
                                    self.setGameState(1, -1);
                                    break;
                                case 1: 
                                    self.battleState.returnToMap();
                                    break;
                                case 2: 
                                    self.petState.state = 18;
                                    break;
                                case 3: 
                                    self.petState.state = 18;
                                    break;
                                case 4: 
                                    self.petState.state = 18;
                                    break;
                                case 5: 
                                    if (self.currentState == self.petState) {
                                        self.petState.state = 18;
                                    }
                                    if (self.currentState == self.worldState) {
                                        self.worldState.state = 0;
                                    }
                                    break;
                                case 6: 
                                    self.petState.state = 18;
                                    break;
                                case 7: 
                                    self.petState.state = 18;
                                    break;
                                case 8: 
                                    self.battleState.state = 2;
                                    break;
                                case 9: 
                                    if (self.currentState == self.petState) {
                                        self.petState.state = 18;
                                        break;
                                    }
                                    if (self.currentState == self.storeState) {
                                        self.storeState.state = 2;
                                    }
                                    break;
                            }
                            break;
                        case 2: 
                        case 5: 
                            switch (pendingDialog) { // 根据待定对话框类型处理 // Handle according to the pending dialog type
                                case 0: 
                                    // Each flag case in this group persists the flag to the "sms"
                                    // store and also saves game slot 0.
                                    boughtBasic = true;
                                    saveProgress();

                                    self.dialogManager.save(0);
                                    break;
                                case 1: 
                                    self.battleState.reviveInPlace();
                                    self.dialogManager.save(0);
                                    break;
                                case 2: 
                                    boughtDouble = true;
                                    saveProgress();
                                    self.dialogManager.save(0);
                                    break;
                                case 3: 
                                    boughtQuadruple = true;
                                    System.out.println("四倍贝币");
                                    saveProgress();
                                    self.dialogManager.save(0);
                                    break;
                                case 4: 
                                    boughtBonus = true;
                                    saveProgress();
                                    self.dialogManager.save(0);
                                    break;
                                case 5: 
                                    unlockedLevel = true;
                                    immunityOn = true; 
                                    // The immunity map is loaded before the world is reset to
                                    // state 0 so the world uses it on its next update.
                                    self.worldState.loadImmunityMap(); 
                                    if (self.currentState == self.worldState) { 
                                        self.worldState.state = 0;

                                    }
                                    saveProgress();
                                    self.dialogManager.save(0);
                                    break;
                                case 6: 
                                    CommandHandler.addPet("螭龙", 1);
                                    // These grants reach only the game save in slot 0, not the
                                    // "sms" store: only the flag purchases call saveProgress.
                                    GameData.money += 100000;
                                    self.dialogManager.save(0);
                                    break;
                                case 7: 
                                    CommandHandler.addPet("雏狐", 1);
                                    GameData.money += 100000;
                                    self.dialogManager.save(0);
                                    break;
                                case 8: 
                                    fortuneUsed = true;
                                    self.battleState.state = 11; 
                                    self.battleState.resetOffsets(); 
                                    self.dialogManager.save(0);
                                    break;
                                case 9: 
                                    GameData.money += 290000;
                                    self.dialogManager.save(0);
                                    break;
                            }
                            break;
                    }
                    // Runs for every result other than -1, so the flags array follows the latest
                    // values.
                    copyFlags();
                    // The shop list is refreshed for types other than 0, 1 and 8, and only when
                    // neither the store nor the world is the current screen.
                    if (pendingDialog != 8 && pendingDialog != 0&& pendingDialog != 1) { 
                        if (self.currentState != self.storeState && self.currentState != self.worldState) {
                            self.petState.refreshShopList(); // 刷新商店列表 // Refresh the shop list
                        }
                    }
                    // Screen updates resume on the next frame, and pendingDialog returns to -1.
                    canRunDialog = true; 
                    dialogPending = true; 
                    pendingDialog = -1; 
                    self.dialog = null; 
                }

            }
        }
    }

    public final void quitGame() {
        displayCanvas.quit();
    }

    public final void setDisplay(GameListener display) {
        displayCanvas = display;
    }

    /**
     * Asks the display for a repaint and then calls serviceRepaints on it.
     */
    public final void repaintNow() {
        displayCanvas.repaint();
        displayCanvas.serviceRepaints();
    }

    /**
     * Music is stopped only when enabled; paint keeps running, but update returns at once while
     * paused.
     */
    public final void pause() {
        if (GameData.musicEnabled) {
            stopMusic();
        }
        paused = true;
    }

    /**
     * playMusic builds a new player for the current state, so the track starts over rather than
     * continuing.
     */
    public final void resume() {
        if (GameData.musicEnabled) {
            playMusic();
        }
        paused = false;
    }

    /**
     * Only the active screen's own paint is skipped; overlays, messages and transitions are still
     * drawn.
     */
    public final void setHidden(boolean b) {
        this.screenHidden = b;
    }

}
