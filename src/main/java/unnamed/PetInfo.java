package unnamed;

/**
 * 妖怪基础信息数据。
 */
public final class PetInfo {
    
    public int typeId;
    
    public String name;
    
    public String summary;
    
    public String detail;
    
    /** The element: 金, 木, 水, 火 or 土. */
    public String element;
    
    public String evolvesInto;
    
    public byte evolveLevel;
    
    public byte evolveStones;
    
    public short baseAttack;
    
    public short attackGrowth;
    
    public short speed;
    
    public short maxHp;
    
    public short baseSpellAttack;
    
    public short spellAttackGrowth;
    
    public short hpGrowth;
    
    public short speedGrowth;
    
    public short critRate;
    
    /**
     * The skill ids (MagicTable.magics) of the four slots, -1 for an empty slot.
     */
    public short[] stats = new short[4];
}
