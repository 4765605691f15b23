package unnamed;

/**
 * A descriptor whose text form names it and tells whether it targets
 * enemies or allies and a whole group or a single target.
 */
public final class SceneInfo {

    /**
     * The display name.
     */
    private String label;

    /**
     * Whether this targets enemies (true) or allies (false).
     */
    private boolean targetsEnemy;

    /**
     * Whether this affects the entire target group (true) or a
     * single target (false).
     */
    private boolean wholeGroup;

    static {
        String[] effectTypes = {"伤害", "回复"};
        String[] castModes = {"瞬发", "身体", "全屏", "飞行"};
    }

    /**
     * Only the label and the two targeting flags are kept; the other
     * parameters are ignored.
     */
    public SceneInfo(int romIndex, int field1, String label, String effectIds,
                     int field3, int field4, int field5, int radius,
                     int distance, int damage100,
                     boolean targetsEnemy, boolean wholeGroup,
                     int fadeIn, int shakeDuration, int scrollY,
                     int holdTime, int fadeOut, int scrollDuration,
                     int bgColor, int chargeTime, int scrollSpeed,
                     String iconPath, String soundId) {
        // These three fields alone back toString; nothing else is kept.
        this.label = label;
        this.targetsEnemy = targetsEnemy;
        this.wholeGroup = wholeGroup;
    }

    /**
     * Label, then side, then scope: with targetsEnemy and wholeGroup both true, the result is the
     * label followed by " 对敌 全体".
     */
    public final String toString() {
        return new StringBuffer()
                .append(this.label)
                .append(this.targetsEnemy ? " 对敌" : " 对己")
                .append(this.wholeGroup ? " 全体" : " 单体")
                .toString();
    }
}
