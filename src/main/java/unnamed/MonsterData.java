package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MonsterData implements Persistable {
  public static Vector monsters = new Vector();

  public static Vector reserves = new Vector();

  public static int mode;

  /**
   * Keeps mode on the same beast when the party pet at index leaves: a leaving lead falls back to
   * index 0, a lead after it shifts down one place with the list.
   */
  public static void partyPetRemoved(int index) {
    if (mode == index) {
      mode = 0;
    } else if (mode > index) {
      mode--;
    }
  }

  public static boolean[] flags;

  public static void loadData() {
    // Record layout: an int count of element values, that many signed bytes, an int count of
    // PetInfo records, then each record's fields in the order read below.
    String s = "/Monster.bin";
    try {
      DataInputStream iis;
      // Any read failure is only printed, so the arrays can end up partly filled or left as they
      // were before.
      ElementUtil.elementValues = new int[(iis =
          GameUtil.openResourceStream(s)).readInt()];
      for ( int i = 0; i < ElementUtil.elementValues.length; i++)
        ElementUtil.elementValues[i] = ( ( int ) (iis.readByte()));
      ElementUtil.elements = new PetInfo[iis.readInt()];
      for ( int i = 0; i < ElementUtil.elements.length; i++) {
        PetInfo info;
        (info = new PetInfo()).typeId = iis.readInt();
        info.name = iis.readUTF();

        info.summary = iis.readUTF();

        info.detail = iis.readUTF();

        info.element = iis.readUTF();

        info.evolvesInto = iis.readUTF();

        info.evolveLevel = iis.readByte();

        info.evolveStones = iis.readByte();

        info.baseAttack = iis.readShort();

        info.attackGrowth = iis.readShort();

        info.speed = iis.readShort();

        info.maxHp = iis.readShort();

        info.baseSpellAttack = iis.readShort();

        info.spellAttackGrowth = iis.readShort();

        info.hpGrowth = iis.readShort();

        info.speedGrowth = iis.readShort();

        info.critRate = iis.readShort();
        info.stats[0] = iis.readShort();

        info.stats[1] = iis.readShort();

        info.stats[2] = iis.readShort();

        info.stats[3] = iis.readShort();

        ElementUtil.elements[i] = info;
      }
      iis.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // These loads run even when Monster.bin failed to read.
    MagicTable.loadMagic();
    MapData2.load();
    // The flag count equals the species count, so a save file stays readable only while that count
    // is unchanged.
    flags = new boolean[ElementUtil.elements.length];
  }

  /**
   * Must mirror writeState field for field. Each beast's saved type byte is used directly as an index
   * into ElementUtil.elements, so it must lie in 0..127 and within that array.
   */
  public final void readState(DataInputStream iis) throws IOException {
    byte count = iis.readByte();
    monsters.removeAllElements();
    // The counts are signed bytes, so a list of more than 127 entries comes back negative here and
    // this loop reads nothing.
    for ( int i = 0; i < count; i++) {
      byte typeIndex = iis.readByte();
      Beast beast;
      (beast = new Beast(ElementUtil.elements[typeIndex], 0)).readFrom(iis);
      monsters.addElement(beast);
    }

    count = iis.readByte();
    reserves.removeAllElements();
    for ( int i = 0; i < count; i++) {
      byte typeIndex = iis.readByte();
      Beast beast;
      (beast = new Beast(

      ElementUtil.elements[typeIndex], 0)).readFrom(iis);
      reserves.addElement(beast);
    }

    for ( int i = 0; i < flags.length; i++)
      flags[i] = iis.readBoolean();

    mode = iis.readByte();
  }

  public final void writeState(RecordWriter writer) {
    writer.writeByte(( byte ) monsters.size());
    for ( int i = 0; i < monsters.size(); i++) {
      // The type id is written as the index that readState uses, so it only round-trips if each
      // typeId equals its position in ElementUtil.elements.
      writer.writeByte(( byte ) ((Beast) monsters.elementAt(i)).info.typeId);
      ((Beast) monsters.elementAt(i)).writeTo(writer);
    }
    writer.writeByte(( byte ) reserves.size());
    for ( int i = 0; i < reserves.size(); i++) {
      writer.writeByte(( byte ) ((Beast) reserves.elementAt(i)).info.typeId);
      ((Beast) reserves.elementAt(i)).writeTo(writer);
    }
    for ( int i = 0; i < flags.length; i++)
      writer.writeBoolean(flags[i]);
    writer.writeByte(( byte ) mode);
  }
}
