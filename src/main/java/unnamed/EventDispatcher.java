package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The script engine. A script is a UTF-8 text resource, one op per line, fields split by '|'
 * (Action.parse); blank lines and lines starting with '#' are skipped. A started script runs at
 * once until it waits for what it started (text, prompt, choice, credits, cutscene, battle,
 * purchase) and then goes on from dispatch() in a later frame. GameData.scriptsIdle is false while
 * any script runs, which stops walking and map events.
 * Ops (see execute): name, say, ask, choose, credits, map, scene, fight, cmd, ending, shake,
 * flash, hide, lock, weather, shop, gameover, give, box, money, quest, set, local, if, goto,
 * label, buy, gate, run, end.
 */
public final class EventDispatcher {
    /** The running scripts, in the order they started. */
    public static Vector events = new Vector();
    /**
     * Static methods reach this through game.dispatcher.
     */
    private Vector handlers = new Vector();
    /**
     * Static, so the last dispatcher built supplies the controller for every script.
     */
    private static GameController game;

    /**
     * The wait kinds kept in Action.waitFor; 0 means not waiting.
     */
    private static final int TEXT = 1;
    private static final int PROMPT = 2;
    private static final int CHOICE = 3;
    private static final int CREDITS = 4;
    private static final int SCENE = 5;
    private static final int BATTLE = 6;
    private static final int PURCHASE = 7;

    public EventDispatcher(GameController g) {
        game = g;
        reset();
    }

    /** The "cmd" op hands its action to every listener added here. */
    public final void addHandler(CommandListener listener) {
        handlers.addElement(listener);
    }

    /**
     * Drops every running script and makes sure the variables EventKeys names exist, since the
     * battle, the choice list and the prompt read them without a check.
     */
    public static void reset() {
        events.removeAllElements();
        for (int i = 0; i < EventKeys.keys.length; i++) {
            // Existing values are kept; only missing keys are created, with 0.
            if (Dialog.getVariable(EventKeys.keys[i]) == null) {
                GameData.variables.put(EventKeys.keys[i], new MusicPlayer(EventKeys.keys[i], 0));
            }
        }
        GameData.scriptsIdle = true;
    }

    /**
     * A oneShot script runs once per game: when it ends, a variable named by the script is set,
     * and dispatch skips it from then on.
     */
    public static Action createAction(String script, Hero owner, boolean oneShot) {
        Action action = new Action();
        action.script = script;
        action.oneShot = oneShot;
        action.lines = readLines(script);
        return action;
    }

    /**
     * Starts a script. The key that set it off is used up, so it does not also answer the
     * script's first text.
     */
    public static void dispatch(Action action) {
        // A oneShot script that has already finished has its variable set, so it is not queued
        // again.
        if (action.oneShot && Dialog.getVariable(action.script) != null) {
            return;
        }
        // Queued before running so that a nested "run" sees a script still running and leaves
        // scriptsIdle false.
        events.addElement(action);
        ScreenManager.consumeKey();
        // The script runs in the same frame, and one that ends without waiting is removed at once.
        if (run(action)) {
            events.removeElement(action);
        }
        GameData.scriptsIdle = events.size() == 0;
    }

    /**
     * Called each frame while no text, choice or credits show: every script whose wait is over
     * goes on.
     */
    public final void dispatch() {
        // i moves on only when the script stays, since a removal shifts the later scripts down. A
        // script appended by "run" during this pass is reached later in the same pass, where its
        // wait is checked.
        for (int i = 0; i < events.size();) {
            Action action = (Action) events.elementAt(i);
            if (run(action)) {
                events.removeElement(action);
            } else {
                i++;
            }
        }
        GameData.scriptsIdle = events.size() == 0;
    }

    /**
     * Names the NPC that runs the script after the script's "name" line.
     */
    public static void setupHero(String script, Hero hero, boolean persist) {
        String[] lines = readLines(script);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("name|")) {
                // substring(5) drops "name|". The first name line wins, and a script without one
                // leaves the name as it was.
                hero.name = lines[i].substring(5).trim();
                return;
            }
        }
    }

    /**
     * A missing resource gives no lines, so its script ends at once.
     */
    private static String[] readLines(String script) {
        try {
            DataInputStream in = GameUtil.openResourceStream(script);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            // The whole resource is read before decoding, so multibyte UTF-8 characters are never
            // split.
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            in.close();
            // Lines are split on \n only; the trim in run removes a trailing \r.
            return GameUtil.splitString(new String(out.toByteArray(), "UTF-8"), "\n");
        } catch (Exception e) {
            Dialog.logUnwrittenScript();
            return new String[0];
        }
    }

    /**
     * Runs ops until one waits or the script ends; true when it ended.
     */
    private static boolean run(Action a) {
        if (waiting(a)) {
            return false;
        }
        // The wait is cleared before going on, so a finished wait does not count again.
        a.waitFor = 0;
        while (a.pc < a.lines.length) {
            // pc moves past the line before it runs, so a jump can set pc freely and a waiting op
            // resumes at the following line.
            String line = a.lines[a.pc++].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            execute(a, a.parse(line));
            if (a.waitFor != 0) {
                return false;
            }
        }
        // The mark is set on every end, including "end" and a failed jump. A script dropped by
        // reset() while waiting is never marked.
        if (a.oneShot) {
            GameData.variables.put(a.script, new MusicPlayer(a.script, 1));
        }
        return true;
    }

    /**
     * The prompt answers here: left soft sets "input" to 0, right soft to 1.
     */
    private static boolean waiting(Action a) {
        switch (a.waitFor) {
            case TEXT:
                return GameData.textShowing;
            case PROMPT:
                // If both soft keys are down, the left one wins.
                if (GameData.isLeftSoftKey() || GameData.isRightSoftKey()) {
                    Dialog.getVariable(EventKeys.keys[0]).setValue(GameData.isLeftSoftKey() ? 0 : 1);
                    GameData.promptShowing = false;
                    // The answering key is used up so it does not also act on what follows.
                    ScreenManager.consumeKey();
                }
                return GameData.promptShowing;
            case CHOICE:
                return GameData.choiceShowing;
            case CREDITS:
                return GameData.creditsShowing;
            case SCENE:
                return game.sceneState.running;
            case BATTLE:
                // keys[1] stays 0 while the battle runs; the script goes on once it is non-zero.
                return Dialog.getVariable(EventKeys.keys[1]).getValue() == 0;
            case PURCHASE:
                return !GameController.canRunDialog;
        }
        return false;
    }

    private static void execute(Action a, String op) {
        if (op.equals("say")) {
            Dialog.showNpcDialog(a, a.getInt(0), a.getInt(1), a.getString(0));
            a.waitFor = TEXT;
        } else if (op.equals("ask")) {
            Dialog.showPrompt(a, a.getString(0), a.getString(1), a.getString(2));
            a.waitFor = PROMPT;
        } else if (op.equals("choose")) {
            // The width matches where drawChoiceList puts the text.
            Dialog.showDialogText(a, a.getString(0), GameData.screenWidth - (GameData.screenWidth >> 3) - (GameController.marginX << 1));
            // Every string after the first is an option: "choose|Pick|A|B" shows "Pick" with
            // choices A and B. keys[2] starts at 0, the first option.
            GameData.choices = new String[a.stringCount() - 1];
            for (int i = 0; i < GameData.choices.length; i++) {
                GameData.choices[i] = a.getString(i + 1);
            }
            Dialog.getVariable(EventKeys.keys[2]).setValue(0);
            GameData.choiceShowing = true;
            a.waitFor = CHOICE;
        } else if (op.equals("credits")) {
            Dialog.showCredits(game, a);
            a.waitFor = CREDITS;
        } else if (op.equals("map")) {
            Dialog.loadMap(game, a.getString(0), a.getInt(0), a.getInt(1));
        } else if (op.equals("scene")) {
            Dialog.loadScene(game, a.getString(0));
            a.waitFor = SCENE;
        } else if (op.equals("fight")) {
            // Cleared before the battle starts, so the BATTLE wait holds until the battle sets it.
            Dialog.getVariable(EventKeys.keys[1]).setValue(0);
            Dialog.startBattle(game.worldState, a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3));
            a.waitFor = BATTLE;
        } else if (op.equals("cmd")) {
            // Cleared for every command; only command 2 then waits on it.
            Dialog.getVariable(EventKeys.keys[1]).setValue(0);
            Vector handlers = game.dispatcher.handlers;
            for (int i = 0; i < handlers.size(); i++) {
                ((CommandListener) handlers.elementAt(i)).handle(a);
            }
            // Command 2 starts a battle.
            if (a.getInt(0) == 2) {
                a.waitFor = BATTLE;
            }
        } else if (op.equals("ending")) {
            if (a.getInt(0) == 13) {
                Dialog.showEnding(game);
            } else {
                // Any value other than 13 shows game over.
                Dialog.showGameOver(game);
            }
        } else if (op.equals("shake")) {
            Dialog.setShake(a.getInt(0), a.getInt(1));
        } else if (op.equals("flash")) {
            Dialog.setFlash(a.getInt(0), a.getInt(1), a.getInt(2));
        } else if (op.equals("hide")) {
            Dialog.setScreenHidden(game, a.getInt(0) == 1);
        } else if (op.equals("lock")) {
            Dialog.setScrollLocked(game, a.getInt(0) == 1);
        } else if (op.equals("weather")) {
            game.worldState.setEffect(a.getInt(0), a.getInt(1), a.getInt(2));
        } else if (op.equals("shop")) {
            game.setGameState(5, -1);
        } else if (op.equals("gameover")) {
            game.worldState.state = 1;
        } else if (op.equals("give")) {
            Dialog.findItemByName(a.getString(0)).addCount(a.getInt(0));
        } else if (op.equals("box")) {
            // A treasure box gives its item once; an opened one jumps to the label instead.
            TreasureBox box = GameData.treasureBoxes[a.getInt(0)];
            if (box.opened) {
                jump(a, a.getString(0));
            } else {
                Dialog.findItemByName(box.item).addCount(box.count);
                box.setOpened(true);
            }
        } else if (op.equals("money")) {
            GameData.money += a.getInt(0);
        } else if (op.equals("quest")) {
            // By name, or by index when the line has no string.
            if (a.stringCount() > 0) {
                Dialog.findEntryByName(a.getString(0)).weight = a.getInt(0);
            } else {
                Dialog.getEntry(a.getInt(0)).weight = a.getInt(1);
            }
        } else if (op.equals("set")) {
            Variable v = Dialog.findAnyVariable(a, a.getString(0));
            // A name not found becomes a new global.
            if (v == null) {
                v = new MusicPlayer(a.getString(0), 0);
                GameData.variables.put(a.getString(0), v);
            }
            v.setValue(a.getInt(0));
        } else if (op.equals("local")) {
            // Inserted at index 0, so the list runs newest first; an older local with the same
            // name is kept.
            a.variables.insertElementAt(new MusicPlayer(a.getString(0), a.getInt(0)), 0);
        } else if (op.equals("if")) {
            // A variable never set reads 0.
            Variable v = Dialog.findAnyVariable(a, a.getString(0));
            // "if|name|value|label" jumps when the value matches; otherwise the next line runs.
            if ((v == null ? 0 : v.getValue()) == a.getInt(0)) {
                jump(a, a.getString(1));
            }
        } else if (op.equals("goto")) {
            jump(a, a.getString(0));
        } else if (op.equals("buy")) {
            game.startDialog(a.getInt(0));
            a.waitFor = PURCHASE;
        } else if (op.equals("gate")) {
            // Declined, GameController resets the scripts and goes back to the title.
            if (!GameController.boughtBasic) {
                game.startDialog(0);
                a.waitFor = PURCHASE;
            }
        } else if (op.equals("run")) {
            Action b = createAction(a.getString(0), null, false);
            // The same Vector is shared, so the child also sees locals the parent adds later.
            b.extraVariables = a.variables;
            // The child runs at once, and the parent goes on without waiting for it.
            dispatch(b);
        } else if (op.equals("end")) {
            // Jumping to the end still counts as a normal end, so the oneShot mark is set.
            a.pc = a.lines.length;
        } else if (!op.equals("label") && !op.equals("name")) {
            Dialog.logUnwrittenStep();
        }
    }

    /**
     * Goes on after the line "label|name"; with no such line the script ends.
     */
    private static void jump(Action a, String label) {
        for (int i = 0; i < a.lines.length; i++) {
            // Lines are trimmed before matching, and the first matching label from the top wins.
            if (a.lines[i].trim().equals("label|" + label)) {
                a.pc = i + 1;
                return;
            }
        }
        Dialog.logUnwrittenStep();
        // With no matching label, the script ends as if by "end".
        a.pc = a.lines.length;
    }
}
