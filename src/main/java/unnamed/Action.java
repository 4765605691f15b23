package unnamed;

import java.util.Vector;

/**
 * One running script: its lines, the next line to run, what it waits for, and the arguments of
 * the op being run (ints and strings counted apart, in the order they stand on the line).
 */
public final class Action {
    public String script;
    String[] lines;
    /**
     * The index of the next line to run; lines.length means the script has ended.
     */
    int pc;
    boolean oneShot;
    /**
     * 0 while not waiting; otherwise one of EventDispatcher's wait kinds.
     */
    int waitFor;
    private int[] ints;
    private String[] strings;
    /** Local variables, set by the "local" op. */
    public Vector variables = new Vector();
    /** The locals of the script that started this one with "run"; read, not owned. */
    public Vector extraVariables = new Vector();

    public final int getInt(int i) {
        return ints[i];
    }

    public final String getString(int i) {
        return strings[i];
    }

    /**
     * Splits a line at '|': the first field is the op; the fields after it that are whole
     * numbers are ints, the rest strings. Returns the op.
     */
    final String parse(String line) {
        String[] fields = GameUtil.splitString(line, "|");
        int n = 0;
        for (int i = 1; i < fields.length; i++) {
            if (isNumber(fields[i])) {
                n++;
            }
        }
        // Ints and strings are numbered separately: "say|3|4|hi" gives getInt(0) 3, getInt(1) 4
        // and getString(0) "hi".
        ints = new int[n];
        strings = new String[fields.length - 1 - n];
        int a = 0;
        int b = 0;
        for (int i = 1; i < fields.length; i++) {
            if (isNumber(fields[i])) {
                ints[a++] = Integer.parseInt(fields[i]);
            } else {
                strings[b++] = fields[i];
            }
        }
        return fields[0];
    }

    final int stringCount() {
        return strings.length;
    }

    private static boolean isNumber(String s) {
        // A lone "-" or an empty field is not a number, so it stays a string. Digits beyond the
        // int range still reach parseInt, which throws NumberFormatException.
        int start = s.startsWith("-") ? 1 : 0;
        if (s.length() == start) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
