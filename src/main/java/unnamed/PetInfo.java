package unnamed;

/**
 * 妖怪基础信息数据。
 */
public final class PetInfo {
    
    public int typeId;
    
    public String name;
    
    public String summary;
    
    public String detail;
    
    public String imageName;
    
    public String soundName;
    
    public byte rarity;
    
    public byte level;
    
    public short attack;
    
    public short defense;
    
    public short speed;
    
    public short maxHp;
    
    public short maxMp;
    
    public short exp;
    
    public short skillId;
    
    public short fatigue;
    
    public short mood;
    
    /**
     * Four extra short values; the array is allocated per instance.
     */
    public short[] stats = new short[4];
}
