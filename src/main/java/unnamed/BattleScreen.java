/*
 * Runs a turn-based battle between the player's active beast and one generated enemy as a state
 * machine with two per-frame entry points. update reads keys and advances the menu, turn and
 * result phases, while paint draws the scene and also advances the animated phases (attacks, hits,
 * status effects, capture), so both must run every frame. Horizontal panning comes from
 * shakeOffset, which update shifts by one animOffsets entry per frame, and most transitions wait
 * until that table is used up. Each side's per-turn status entries are copied into the shared
 * rewardQueue and played one at a time before the enemy attacks or the command menu returns. load
 * must run before paint, and one of the start methods must build the party and the enemy first.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements GameScreen {
   /**
    * Current battle phase. update reacts to 0, 2, 5, 6, 7, 18, 19, 21, 22 and 24, and paint reacts
    * to 2, 5 to 11, 13 to 17, 21 and 23. States such as 8, 10, 15, 16 and 17 advance only from
    * paint.
    */
   public int state;
   private GameController game;
   /**
    * The beast fighting for the player. It is only ever assigned from an element of beasts.
    */
   private Beast ownBeast;
   private Beast enemyBeast;
   private Animation uiSprites;
   /**
    * Pixel width of UI frame 15, read in load. Lost HP is scaled to this width.
    */
   private int barWidth;
   /**
    * Damage labels still on screen. update does nothing while any of them remain.
    */
   private Vector floatingTexts = new Vector();
   /**
    * Both start methods set this to false, so it has to be set true after a start method before
    * the escape command will roll.
    */
   public boolean canEscape;
   /**
    * True when startWildBattle built the party. Such a battle awards no experience or money,
    * reports a loss with code 1 and has its party released in unload.
    */
   private boolean wildBattle;
   /**
    * Frames counted in state 22 before handleVictoryState runs. The count goes up to 30.
    */
   private int frameCounter;
   /**
    * Tells handleVictoryState how to settle the battle: 0 checks the HP of both sides, 1 follows a
    * capture and 2 follows a successful escape.
    */
   private int afterBattleMode;
   /**
    * Cursor in the item-target list of state 21.
    */
   private int selectedIndex;
   /**
    * Index into beasts of the active beast. checkBattleEnd and the skill menu read
    * beasts[currentIndex] rather than ownBeast, so the two must agree whenever those run. The
    * party-list screens move it temporarily.
    */
   private int currentIndex;
   private Beast[] beasts;
   /**
    * Command cursor. Values 0 to 3 are the four commands, and 4 is an extra entry offered only
    * outside startWildBattle battles.
    */
   private int menuIndex;
   /**
    * True while the player's beast is acting and false while the enemy acts. It selects the sprite
    * sequences, the damage direction and the follow-up state.
    */
   private boolean usingSkill;
   private MagicData currentSkill;
   private String skillName;
   /**
    * Absolute index of the highlighted entry in catchItems.
    */
   private int listIndex;
   /**
    * Row of the highlight inside the visible window. It stays between 0 and visibleRows - 1, so
    * the first shown entry is listIndex - listScroll.
    */
   private int listScroll;
   private int visibleRows;
   private Vector catchItems;
   private Item selectedItem;
   private Animation effectSprite;
   /**
    * Effect animation for each status value. Only values 2, 3 and 4 load a sprite, because values
    * 0 and 1 skip the animation, so entries 0 and 1 are never read.
    */
   private static final String[] effectPaths = new String[]{"", "", "M_05", "M_08", "M_13"};
   private Animation skillSprite;
   private Animation victorySprite;
   private Animation defeatSprite;
   /**
    * Overlay frames drawn since the last hit. Overlay drawing stops once this count reaches
    * maxHits.
    */
   private int hitCount;
   private int maxHits;
   /**
    * Set by any hit that deals nonzero damage. drawFade keeps playing until victorySprite
    * finishes.
    */
   private boolean showDamage;
   /**
    * Frames waited after the player's move ends, up to skillDelay, before the enemy phase starts.
    */
   private int counter;
   private int skillDelay;
   /**
    * Copy of one beast's status entries that is being played back. It is null between phases and
    * is shared by the enemy phase (18 and 16) and the player phase (19 and 17). Each phase builds
    * it only when it is null and clears it after its last entry.
    */
   private IntPair[] rewardQueue;
   private int queueIndex;
   /**
    * Enemy skill slot chosen for the current enemy attack. It is read again when the hit lands.
    */
   private int attackerSlot;
   public String[] messages;
   /**
    * Static tutorial progress that survives between battles. It indexes messages.
    */
   public static int tutorialStep = 0;
   /**
    * Horizontal pan added to most drawing. It is 0 while the command menu shows both halves around
    * the divider, and it swings to about +W/2 or -W/2 (W being the screen width) to centre one
    * side.
    */
   private int shakeOffset;
   /**
    * Per-frame pan deltas consumed by update. A phase that waits on the pan treats it as done when
    * animStep equals the table length.
    */
   private int[] animOffsets;
   private int animStep;
   /**
    * Lost-HP bar length currently shown for the player's beast, in pixels. It moves toward the
    * true value by at most 2 px per paint. hpDisplayB does the same for the enemy.
    */
   private int hpDisplayA;
   private int hpDisplayB;
   private ColorSet[] nameLabelRects;
   private ColorSet[] hpBarRects;
   private ColorSet[] levelRects;
   /**
    * Set for skills with targetType 1 while they play. While it is set only the beast being
    * targeted is drawn.
    */
   private boolean flashing;
   private Animation enemyBody;
   private Animation ownBody;
   private ColorSet[] beastRects;
   private String[] commandNames;
   private Animation cursorSprite;
   private Animation catchSprite;
   /**
    * Skill slot, 0 to 3, under the skill-menu cursor.
    */
   private int skillSlot;
   private ColorSet tipRect;
   private ColorSet titleRect;
   /**
    * Scroll position of the description marquee. Entering a menu or moving its cursor resets it to
    * -W/2.
    */
   private int scrollX;
   private ColorSet[] itemRects;
   private ColorSet scrollBarRect;
   private Animation resultSprite;
   private String winSpritePath;
   private String losePath;
   private int resultFrame;
   private ColorSet[] commandRects;
   /**
    * Overlay image for the current skill, loaded on first use and dropped when the skill sprite
    * finishes. overlayToggle lets it be drawn only on every other call.
    */
   private Image alphaOverlay;
   private boolean overlayToggle;

   /**
    * Tutorial texts in messages are indexed by tutorialStep, and the last entry is shown at step
    * 6. The victory and defeat sprites are loaded once here, and unload does not release them.
    */
   public BattleScreen(GameController game) {
      this.menuIndex = 0;
      this.visibleRows = 3;
      this.maxHits = 6;
      this.skillDelay = 20;
      this.messages = new String[]{"这里是敌方生命", "这里是敌方属性", "这里是敌方等级", "这里是己方生命", "这里是己方属性", "这里是己方等级", "“战斗”按键是用于宠物技能选择", "“守护兽”按钮说明：如果拥有多个“守护兽”可以通过此选项在战斗中进行守护兽之间的替换，以便调整战术。 但需要占用一个行动回合。", "“道具”按钮说明：可以通过“道具”选项，选择使用道具进行辅助，不同的道具有不同的作用，但需要占用一个行动回合。", "“逃跑”按钮说明：有一定几率强制退出战斗，但不会得到胜利经验和奖励，在某些特定战斗中也无法使用。", "进入“战斗”按钮后，有四个技能按钮选项，按钮中有技能名称，技能名称后面的数字代表此技能可以使用的次数，但数字为0时该技能就无法使用了。"};
      this.winSpritePath = "M_17";
      this.losePath = "M_18";
      this.game = game;
      this.victorySprite = new Animation("/M_21");
      this.defeatSprite = new Animation("/M_20");
   }

   /**
    * Builds a fresh party from monsterIds and levels, where each id indexes ElementUtil.elements,
    * and makes the first member active, so monsterIds must not be empty. bg1 and effectIdx go to
    * setupBattle, where they choose the enemy's entry and level. imgA and imgB name the two body
    * images.
    */
   public final void startWildBattle(int[] monsterIds, int[] levels, int bg1, int effectIdx, int imgA, int imgB) {
      this.wildBattle = true;
      this.canEscape = false;
      this.beasts = new Beast[monsterIds.length];

      for(int i = 0; i < monsterIds.length; ++i) {
         Beast b = new Beast(ElementUtil.elements[monsterIds[i]], 0);
         b.setLevel(levels[i]);
         this.beasts[i] = b;
      }

      this.ownBeast = this.beasts[0];
      this.currentIndex = 0;
      this.setupBattle(bg1, effectIdx, imgA, imgB);
   }

   /**
    * Fights with the persistent party in MonsterData.monsters, starting from the beast at
    * MonsterData.mode. Clearing each rewards list drops status entries left over from earlier
    * fights.
    */
   public final void startDungeonBattle(int bg1, int effectIdx, int imgA, int imgB) {
      this.wildBattle = false;
      this.canEscape = false;
      this.beasts = new Beast[MonsterData.monsters.size()];
      MonsterData.monsters.copyInto(this.beasts);

      for(int i = 0; i < this.beasts.length; ++i) {
         this.beasts[i].rewards.removeAllElements();
      }

      this.currentIndex = MonsterData.mode;
      this.ownBeast = this.beasts[this.currentIndex];
      // If the chosen beast is down, the scan keeps the last living beast it finds, not the first.
      // If no beast is alive, ownBeast stays on the downed one.
      if (this.ownBeast.hp <= 0) {
         for(int i = 0; i < this.beasts.length; ++i) {
            if (this.beasts[i].hp > 0) {
               this.currentIndex = i;
               this.ownBeast = this.beasts[this.currentIndex];
            }
         }
      }

      // setupBattle runs before the all-dead check, so its speed comparison can use a downed
      // beast.
      this.setupBattle(bg1, effectIdx, imgA, imgB);

      boolean allDead = true;

      for(int i = 0; i < this.beasts.length; ++i) {
         if (this.beasts[i].hp > 0) {
            allDead = false;
            break;
         }
      }

      // When the whole party is down, every beast at 0 HP is raised to 1 so the fight can still
      // run, and the queued message reports the wipe.
      if (allDead) {
         for(int i = 0; i < this.beasts.length; ++i) {
            if (this.beasts[i].hp == 0) {
               this.beasts[i].hp = 1;
            }
         }

         GameData.eventQueue.addElement(new Message("全部阵亡！", true));
      }

   }

   /**
    * Moves the player to the position listed for the current map in MapData2.monsters, using the
    * first entry whose name matches, with pixels converted to tiles (pixelX 96 with tileSize 16
    * gives tile 6). With no match the map is left as it is. The game then leaves the battle state
    * and records a loss.
    */
   public final void returnToMap() {
      for(int i = 0; i < MapData2.monsters.length; ++i) {
         MapMonster mi = MapData2.monsters[i];
         if (mi.name.equals(this.game.worldState.map.mapName)) {
            Dialog.loadMap(this.game, mi.mapId, mi.pixelX / GameMap.tileSize, mi.pixelY / GameMap.tileSize);
            break;
         }
      }

      this.game.setGameState(2, -1);
      this.reportFightLost();
   }

   /**
    * Restores every beast at exactly 0 HP to full and clears its status entries, then leaves the
    * battle recording a loss. The screen itself is left in state 22 with mode 0.
    */
   public final void reviveInPlace() {
      for(int i = 0; i < this.beasts.length; ++i) {
         if (this.beasts[i].hp == 0) {
            this.beasts[i].hp = this.beasts[i].maxHp();
            this.beasts[i].rewards.removeAllElements();
         }
      }

      this.afterBattleMode = 0;
      this.state = 22;
      this.game.setGameState(2, -1);
      this.reportFightLost();
      System.out.println("原地复活");
   }

   /**
    * battleType both marks MonsterData.flags and picks the enemy's ElementUtil.elements entry, and
    * specialId becomes the enemy's level. Setting animOffsets to {0} makes update spend one frame
    * on a zero shift. A strictly faster player beast moves first in state 2. On a tie or when
    * slower, resetOffsets pans by half a width and the enemy phase starts. The result variable
    * under EventKeys.keys[1] is set to 0 here and later to 1 or 2 by the report methods.
    */
   private void setupBattle(int battleType, int specialId, int resId1, int resId2) {
      this.menuIndex = 0;
      this.listIndex = 0;
      this.listScroll = 0;
      this.shakeOffset = 0;
      this.animOffsets = new int[]{0};
      this.hpDisplayA = 0;
      this.hpDisplayB = 0;
      MonsterData.flags[battleType] = true;
      this.enemyBeast = new Beast(ElementUtil.elements[battleType], 1);
      this.enemyBeast.setLevel(specialId);
      if (this.ownBeast.speed() > this.enemyBeast.speed()) {
         this.state = 2;
      } else {
         this.resetOffsets();
         this.state = 18;
      }

      this.ownBody = new Animation(new StringBuffer().append("/U_B").append(resId1).toString());
      this.enemyBody = new Animation(new StringBuffer().append("/U_B").append(resId2).toString());
      MusicPlayer mp = Dialog.getVariable(EventKeys.keys[1]);
      mp.setValue(0);
   }

   public final void update() {
      // While a damage label is alive nothing advances, including key handling.
      if (this.floatingTexts.size() != 0) {
         return;
      }

      // One pan step per frame. For example, the 240-px reset table first moves shakeOffset by 25,
      // then by 20. All states below wait until the table ends.
      if (this.animStep < this.animOffsets.length) {
         this.shakeOffset += this.animOffsets[this.animStep];
         ++this.animStep;
         return;
      }

      switch (this.state) {
         case 0:
            // The party cursor wraps: with 3 beasts, pressing up at index 0 gives (0 - 1 + 3) % 3
            // = 2. Fire moves on to the player's status phase.
            if (GameData.isUpKey()) {
               this.currentIndex = (this.currentIndex - 1 + this.beasts.length) % this.beasts.length;
            } else if (GameData.isDownKey()) {
               this.currentIndex = (this.currentIndex + 1) % this.beasts.length;
            } else if (!GameData.isLeftKey() && !GameData.isRightKey() && GameData.isFireKey()) {
               this.state = 19;
            }
            break;
         case 2:
            // Checking the end first lets a defeat or win from the previous turn take over before
            // the menu reads input.
            if (!this.checkBattleEnd()) {
               if (!MainScreen.gameStarted) {
                  if (GameData.isUpKey()) {
                     // outside wild battles the menu has a fifth entry (4) reached from the left column
                     if (!this.wildBattle && (this.menuIndex == 0 || this.menuIndex == 2)) {
                        this.menuIndex = 4;
                     } else if (!this.wildBattle && this.menuIndex == 4) {
                        this.menuIndex = 1;
                     } else {
                        // (m + 3) % 4 steps back by one and (m + 5) % 4 steps forward by one, both
                        // wrapping. In a startWildBattle fight, up from 0 gives 3 and down gives
                        // 1.
                        this.menuIndex = (this.menuIndex + 3) % 4;
                     }
                  } else if (GameData.isDownKey()) {
                     if (!this.wildBattle && (this.menuIndex == 1 || this.menuIndex == 3)) {
                        this.menuIndex = 4;
                     } else if (!this.wildBattle && this.menuIndex == 4) {
                        this.menuIndex = 0;
                     } else {
                        this.menuIndex = (this.menuIndex + 5) % 4;
                     }
                  } else if (GameData.isLeftKey()) {
                     if (this.menuIndex != 4) {
                        // Left and right both add two modulo 4, so they toggle between 0 and 2 or
                        // between 1 and 3. Entry 4 ignores them.
                        this.menuIndex = (this.menuIndex + 2) % 4;
                     }
                  } else if (GameData.isRightKey()) {
                     if (this.menuIndex != 4) {
                        this.menuIndex = (this.menuIndex + 6) % 4;
                     }
                  } else if (GameData.isFireKey()) {
                     switch (this.menuIndex) {
                        case 0:
                           // (-W) >> 1 equals -W/2, which is -120 on a 240-px screen. The
                           // description therefore starts half a screen right of the tip-box
                           // centre.
                           this.scrollX = -GameData.screenWidth >> 1;
                           this.state = 5;
                           break;
                        case 1:
                           // The party list opens with its cursor on the first slot.
                           this.currentIndex = 0;
                           this.state = 7;
                           break;
                        case 2:
                           this.listIndex = 0;
                           this.listScroll = 0;
                           this.scrollX = -GameData.screenWidth >> 1;
                           this.state = 6;
                           break;
                        case 3:
                           // Escape is decided by GameUtil.rollPercent(40, 100). Success goes
                           // through state 22 with mode 2, which records a loss. Failure costs the
                           // turn by starting the enemy phase.
                           if (this.canEscape) {
                              boolean _flag = GameUtil.rollPercent(40, 100);
                              if (_flag) {
                                 GameData.eventQueue.addElement(new Message("逃跑成功！", true));
                                 this.afterBattleMode = 2;
                                 this.state = 22;
                              } else {
                                 GameData.eventQueue.addElement(new Message("逃跑失败！", true));
                                 this.resetOffsets();
                                 this.state = 18;
                              }
                           } else {
                              GameData.eventQueue.addElement(new Message("不能逃跑！", true));
                           }
                           break;
                        case 4:
                           // State 24 calls game.startDialog(8) on every update while the state
                           // lasts.
                           this.state = 24;
                           break;
                        default:
                           break;
                     }
                  } else if (GameData.isRightSoftKey()) {
                  }
               } else {
                  // Tutorial path. For steps 0 to 5, messages[step] is queued each time update
                  // runs in state 2, and nothing in this block advances those steps.
                  if (tutorialStep < 7) {
                     switch (tutorialStep) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                           GameData.eventQueue.addElement(new Message(this.messages[tutorialStep], -1, true));
                        default:
                           break;
                     }
                  } else {
                     switch (tutorialStep) {
                        case 7:
                        case 9:
                           // Steps 7 and 9 advance by one and show the next text, so step 7
                           // becomes 8 and shows messages[8].
                           ++tutorialStep;
                           GameData.eventQueue.addElement(new Message(this.messages[tutorialStep], -1, true));
                           break;
                        case 10:
                        case 11:
                           GameData.startTime = System.currentTimeMillis();
                           int r1 = (new Random()).nextInt();
                           // Math.abs(r) % 2 + 2 gives slot 2 or 3. Even for Integer.MIN_VALUE,
                           // whose absolute value stays negative, the remainder is 0 and the slot
                           // is 2.
                           this.skillSlot = Math.abs(r1) % 2 + 2;
                           this.state = 5;
                           // Step 10 moves to 11, and step 11 stays at 11.
                           if (tutorialStep < 11) {
                              ++tutorialStep;
                           }
                           break;
                        default:
                           break;
                     }
                  }

                  // Step 6 opens the skill menu with the last message and a random slot of 2 or 3.
                  // prepareRewards advances to step 7 once that turn has resolved.
                  if (tutorialStep == 6) {
                     this.scrollX = -GameData.screenWidth >> 1;
                     GameData.eventQueue.addElement(new Message(this.messages[this.messages.length - 1], -1, true));
                     int r = (new Random()).nextInt();
                     this.skillSlot = Math.abs(r) % 2 + 2;
                     this.state = 5;
                  }

                  // Step 8 waits for fire, then grants 99 of each of the first two items, lists
                  // them, and starts the timer that handleCatchSelect uses to pick an item
                  // automatically.
                  if (tutorialStep == 8 && GameData.isFireKey()) {
                     GameData.items[0].addCount(99);
                     GameData.items[1].addCount(99);
                     this.catchItems.addElement(GameData.items[0]);
                     this.catchItems.addElement(GameData.items[1]);
                     GameData.startTime = System.currentTimeMillis();
                     this.state = 6;
                  }
               }
            }
            break;
         case 5:
            if (!MainScreen.gameStarted) {
               if (GameData.isUpKey()) {
                  this.scrollX = -GameData.screenWidth >> 1;
                  // Same wrap arithmetic as the command menu, over four skill slots. Every cursor
                  // move restarts the description scroll.
                  this.skillSlot = (this.skillSlot + 3) % 4;
               } else if (GameData.isDownKey()) {
                  this.scrollX = -GameData.screenWidth >> 1;
                  this.skillSlot = (this.skillSlot + 5) % 4;
               } else if (GameData.isLeftKey()) {
                  this.scrollX = -GameData.screenWidth >> 1;
                  this.skillSlot = (this.skillSlot + 2) % 4;
               } else if (GameData.isRightKey()) {
                  this.scrollX = -GameData.screenWidth >> 1;
                  this.skillSlot = (this.skillSlot + 6) % 4;
               } else if (GameData.isFireKey()) {
                  // stats[slot] holds a MagicTable index, or -1 for an empty slot. A move needs a
                  // filled slot with uses left, and it spends one use. The previous skillSprite is
                  // passed into the new Animation.
                  short skillId = this.ownBeast.info.stats[this.skillSlot];
                  if (skillId != -1 && this.ownBeast.skillCounts[this.skillSlot] > 0) {
                     --this.ownBeast.skillCounts[this.skillSlot];
                     this.usingSkill = true;
                     this.currentSkill = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]];
                     this.skillSprite = new Animation(this.skillSprite, new StringBuffer().append("/").append(this.currentSkill.code).toString());
                     this.skillName = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]].name;
                     // setAttackOffsets pans by minus half a width (-180 at 360 px) before state
                     // 13 plays the attack sprite.
                     this.setAttackOffsets();
                     this.state = 13;
                  } else {
                     GameData.eventQueue.addElement(new Message("无法出手！", true));
                  }
               } else if (GameData.isRightSoftKey()) {
                  this.state = 2;
               }
            } else {
               // Tutorial: the slot is chosen automatically, and before step 10 the move is taken
               // at once.
               short skillId = this.ownBeast.info.stats[this.skillSlot];
               if (skillId != -1 && this.ownBeast.skillCounts[this.skillSlot] > 0) {
                  --this.ownBeast.skillCounts[this.skillSlot];
                  this.usingSkill = true;
                  this.currentSkill = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]];
                  this.skillSprite = new Animation(this.skillSprite, new StringBuffer().append("/").append(this.currentSkill.code).toString());
                  if (tutorialStep < 10) {
                     this.skillName = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]].name;
                     this.setAttackOffsets();
                     this.state = 13;
                  }
               }

               // At step 11 the move is committed only once two seconds have passed since
               // GameData.startTime.
               if (tutorialStep == 11 && System.currentTimeMillis() - GameData.startTime > 2000L && tutorialStep == 11) {
                  --this.ownBeast.skillCounts[this.skillSlot];
                  this.usingSkill = true;
                  this.currentSkill = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]];
                  this.skillSprite = new Animation(this.skillSprite, new StringBuffer().append("/").append(this.currentSkill.code).toString());
                  this.skillName = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]].name;
                  this.setAttackOffsets();
                  this.state = 13;
               }
            }
            break;
         case 6:
            this.handleCatchSelect();
            break;
         case 7:
            if (GameData.isUpKey()) {
               // The party list clamps at both ends instead of wrapping.
               if (this.currentIndex > 0) {
                  --this.currentIndex;
               }
            } else if (GameData.isDownKey()) {
               if (this.currentIndex < this.beasts.length - 1) {
                  ++this.currentIndex;
               }
            } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
               if (GameData.isFireKey()) {
                  // Picking a different living beast makes it active and spends the turn.
                  // currentIndex already points at the new beast.
                  if (this.beasts[this.currentIndex].hp > 0) {
                     if (this.ownBeast.equals(this.beasts[this.currentIndex])) {
                        GameData.eventQueue.addElement(new Message("此守护兽已经参战！", true));
                     } else {
                        this.ownBeast = this.beasts[this.currentIndex];
                        this.resetOffsets();
                        this.state = 18;
                     }
                  } else {
                     GameData.eventQueue.addElement(new Message("该守护兽已经阵亡！", true));
                  }
               } else if (GameData.isRightSoftKey()) {
                  // The cursor is currentIndex; backing out points it at the active beast again.
                  for(int i = 0; i < this.beasts.length; ++i) {
                     if (this.beasts[i] == this.ownBeast) {
                        this.currentIndex = i;
                     }
                  }

                  this.state = 2;
               }
            }
            break;
         case 18:
            this.pickRandomAttacker();
            break;
         case 19:
            this.prepareRewards();
            break;
         case 21:
            this.handleSkillSelect();
            break;
         case 22:
            // Result delay: 30 frames are counted, then the outcome is applied and the counter is
            // reset for later use.
            if (this.frameCounter < 30) {
               ++this.frameCounter;
            } else {
               this.frameCounter = 0;
               this.handleVictoryState();
            }
            break;
         case 24:
            this.game.startDialog(8);
            break;
         default:
            break;
      }

      // Keys are consumed only after a full pass. The early returns above skip this call.
      GameController.consumeKey();
   }

   /**
    * Applies the battle result once the delay has ended. In mode 0, a downed active beast means
    * either a full party loss (return to the map position, loss code) or a forced switch through
    * state 7. A downed enemy means rewards and the win code. Mode 1 (capture) reports a win and
    * mode 2 (escape) a loss. If neither side is down in mode 0, nothing changes and the 30-frame
    * delay repeats.
    */
   private void handleVictoryState() {
      if (this.afterBattleMode == 0) {
         if (this.beasts[this.currentIndex].hp <= 0) {
            boolean allDead = true;

            int i;
            for(i = 0; i < this.beasts.length; ++i) {
               if (this.beasts[i].hp > 0) {
                  allDead = false;
                  break;
               }
            }

            if (allDead) {
               GameData.eventQueue.addElement(new Message("全部阵亡！", true));
               this.reportFightLost();

               for(i = 0; i < MapData2.monsters.length; ++i) {
                  MapMonster mi = MapData2.monsters[i];
                  if (mi.name.equals(this.game.worldState.map.mapName)) {
                     Dialog.loadMap(this.game, mi.mapId, mi.pixelX / GameMap.tileSize, mi.pixelY / GameMap.tileSize);
                     break;
                  }
               }
               this.game.setGameState(2, -1);
            } else {
               GameData.eventQueue.addElement(new Message("守护兽阵亡，请更换守护兽！", true));
               this.state = 7;
            }
         } else if (this.enemyBeast.hp <= 0) {
            if (!this.wildBattle) {
               int exp;
               if (!GameController.boughtDouble) {
                  // Experience is the LevelTable entry for the enemy's level times (1 + (n - 1) /
                  // 2) / n in integer arithmetic, where n is the party size. With a base of 100: n
                  // = 1 gives 100, n = 3 gives 200 / 3 = 66 and n = 4 gives 50. boughtDouble
                  // doubles the result. The enemy's level must be at least 1.
                  exp = (LevelTable.levels[this.enemyBeast.level - 1] * (1 + (this.beasts.length - 1) / 2)) / this.beasts.length;
               } else {
                  exp = ((LevelTable.levels[this.enemyBeast.level - 1] * (1 + (this.beasts.length - 1) / 2)) / this.beasts.length) << 1;
               }

               int i;
               // Only living beasts gain the experience.
               for(i = 0; i < this.beasts.length; ++i) {
                  if (this.beasts[i].hp > 0) {
                     this.beasts[i].gainExp(exp);
                  }
               }

               if (!GameController.boughtQuadruple) {
                  // Money is the enemy's level times 4, or times 16 with boughtQuadruple, so level
                  // 7 gives 28 or 112.
                  GameData.money += this.enemyBeast.level << 2;
                  GameData.eventQueue.addElement(new Message(new StringBuffer().append("获得贝币Y").append(this.enemyBeast.level << 2).toString(), 1000, true));
               } else {
                  GameData.money += this.enemyBeast.level << 4;
                  System.out.println(new StringBuffer().append("获得贝币 :").append(this.enemyBeast.level << 4).toString());
                  GameData.eventQueue.addElement(new Message(new StringBuffer().append("获得贝币Y").append(this.enemyBeast.level << 4).toString(), 1000, true));
               }

               // One particular enemy name also grants two of GameData.itemInfos[0].
               if (this.enemyBeast.info.summary.equals("灌灌")) {
                  GameData.itemInfos[0].addCount(2);
                  GameData.eventQueue.addElement(new Message("得到灌灌羽毛Gx2", 1000, true));
               }
            }

            // startWildBattle fights skip the rewards above but still leave the battle and report
            // a win.
            this.game.setGameState(2, -1);
            reportFightWon();
         }
      } else if (this.afterBattleMode == 1) {
         this.game.setGameState(2, -1);
         reportFightWon();
      } else if (this.afterBattleMode == 2) {
         this.game.setGameState(2, -1);
         this.reportFightLost();
      }
   }

   /**
    * Target picker for revive-type items in state 21, with a wrapping cursor. Using the item on
    * the active beast plays the item animation through state 8 whatever that beast's HP. On
    * another beast it works only if that beast is alive, and the turn then passes straight to the
    * enemy phase. Back returns to the item list.
    */
   private void handleSkillSelect() {
      if (GameData.isUpKey()) {
         this.selectedIndex = (this.selectedIndex - 1 + this.beasts.length) % this.beasts.length;
      } else if (GameData.isDownKey()) {
         this.selectedIndex = (this.selectedIndex + 1) % this.beasts.length;
      } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
         if (GameData.isFireKey()) {
            if (this.selectedIndex == this.currentIndex) {
               this.beasts[this.selectedIndex].useItem(this.selectedItem);
               // count is read after useItem, so an item used up by this call leaves the list.
               if (this.selectedItem.count == 0) {
                  this.catchItems.removeElement(this.selectedItem);
               }

               this.setAttackOffsets();
               this.state = 8;
            } else if (this.beasts[this.selectedIndex].hp > 0) {
               this.beasts[this.selectedIndex].useItem(this.selectedItem);
               if (this.selectedItem.count == 0) {
                  this.catchItems.removeElement(this.selectedItem);
               }

               this.resetOffsets();
               this.state = 18;
            } else {
               GameData.eventQueue.addElement(new Message("阵亡守护兽不可使用药品！", true));
            }
         } else if (GameData.isRightSoftKey()) {
            this.state = 6;
         }
      }

   }

   /**
    * Item list. Up and down move listIndex and keep listScroll between 0 and visibleRows - 1 so
    * the window follows the cursor. With 3 rows, down from index 2 (scroll 2) gives index 3 with
    * scroll still 2, showing entries 1 to 3.
    */
   private void handleCatchSelect() {
      if (!MainScreen.gameStarted) {
         if (GameData.isUpKey()) {
            this.scrollX = -GameData.screenWidth >> 1;
            if (this.listIndex > 0) {
               --this.listIndex;
               if (this.listScroll > 0) {
                  --this.listScroll;
               }
            }
         } else if (GameData.isDownKey()) {
            this.scrollX = -GameData.screenWidth >> 1;
            if (this.listIndex < this.catchItems.size() - 1) {
               ++this.listIndex;
               if (this.listScroll < this.visibleRows - 1) {
                  ++this.listScroll;
               }
            }
         } else if (!GameData.isLeftKey() && !GameData.isRightKey()) {
            if (GameData.isFireKey()) {
               // Guards against an empty list, where index 0 has no entry.
               if (this.listIndex >= this.catchItems.size()) {
                  return;
               }

               this.selectedItem = (Item)this.catchItems.elementAt(this.listIndex);
               // Capture items spend one unit, pan toward the enemy and start the capture
               // animation in state 11. If the entry disappears, the cursor returns to the top.
               if (this.selectedItem.name.equals("捕兽袋") || this.selectedItem.name.equals("高级捕兽袋")) {
                  this.selectedItem.consume(1);
                  if (this.selectedItem.count == 0) {
                     this.catchItems.removeElement(this.selectedItem);
                     this.listIndex = 0;
                  }

                  this.resetOffsets();
                  this.state = 11;
                  return;
               }

               // Restore items are used on the active beast, then the animation runs through
               // states 8, 9 and 10 before the enemy phase.
               if (this.selectedItem.hpRestore > 0 || this.selectedItem.mpRestore > 0) {
                  this.beasts[this.currentIndex].useItem(this.selectedItem);
                  if (this.selectedItem.count == 0) {
                     this.catchItems.removeElement(this.selectedItem);
                     this.listIndex = 0;
                  }

                  this.setAttackOffsets();
                  this.state = 8;
                  return;
               }

               // Revive items first choose a target in state 21 and are not used yet. Items
               // matching none of these tests leave the list open.
               if (this.selectedItem.reviveHp > 0 || this.selectedItem.reviveMp > 0) {
                  this.state = 21;
                  return;
               }
            } else if (GameData.isRightSoftKey()) {
               this.state = 2;
               return;
            }
         }
      } else if (GameData.isFireKey() || System.currentTimeMillis() - GameData.startTime > 2000L) {
         if (this.listIndex >= this.catchItems.size()) {
            return;
         }

         this.selectedItem = (Item)this.catchItems.elementAt(this.listIndex);
         if (this.selectedItem.name.equals("捕兽袋") || this.selectedItem.name.equals("高级捕兽袋")) {
            this.selectedItem.consume(1);
            if (this.selectedItem.count == 0) {
               this.catchItems.removeElement(this.selectedItem);
               this.listIndex = 0;
            }

            this.resetOffsets();
            this.state = 11;
            return;
         }

         if (this.selectedItem.hpRestore > 0 || this.selectedItem.mpRestore > 0) {
            this.beasts[this.currentIndex].useItem(this.selectedItem);
            if (this.selectedItem.count == 0) {
               this.catchItems.removeElement(this.selectedItem);
               this.listIndex = 0;
            }

            this.setAttackOffsets();
            this.state = 8;
            return;
         }

         if (this.selectedItem.reviveHp > 0 || this.selectedItem.reviveMp > 0) {
            this.state = 21;
            return;
         }
      }

   }

   /**
    * Draws the battle each frame and also advances several animation-gated states, so skipping
    * paint stalls the fight. Layers are bodies, beasts, HP bars and labels, the phase overlay, the
    * hit fade, then damage labels.
    */
   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 360, 360);
      // The enemy body is drawn at shakeOffset and the player's one screen width to its right. The
      // three lines form the divider at shakeOffset + W/2.
      this.enemyBody.getFrame(0).draw(g, this.shakeOffset, GameData.screenHeight >> 1);
      this.ownBody.getFrame(0).draw(g, this.shakeOffset + GameData.screenWidth, GameData.screenHeight >> 1);
      g.setColor(0);
      g.drawLine(this.shakeOffset + (GameData.screenWidth >> 1) - 1, 0, this.shakeOffset + (GameData.screenWidth >> 1) - 1, GameData.screenHeight);
      g.drawLine(this.shakeOffset + (GameData.screenWidth >> 1), 0, this.shakeOffset + (GameData.screenWidth >> 1), GameData.screenHeight);
      g.drawLine(this.shakeOffset + (GameData.screenWidth >> 1) + 1, 0, this.shakeOffset + (GameData.screenWidth >> 1) + 1, GameData.screenHeight);
      // While flashing, only one beast is drawn: the enemy during the player's move and the
      // player's beast during the enemy's move.
      if (this.flashing) {
         if (this.usingSkill) {
            if (this.shakeOffset < 0) {
               if (this.enemyBeast.hp > 0) {
                  this.enemyBeast.draw(g, this.shakeOffset + (GameData.screenWidth >> 2), GameData.screenHeight >> 1);
               }
            } else if (this.enemyBeast.hp > 0) {
               this.enemyBeast.draw(g, this.shakeOffset + ((GameData.screenWidth >> 2) - this.shakeOffset / 2), GameData.screenHeight >> 1);
            }
         } else if (this.shakeOffset < 0) {
            if (this.ownBeast.hp > 0) {
               this.ownBeast.draw(g, this.shakeOffset - ((GameData.screenWidth >> 2) + this.shakeOffset / 2) + GameData.screenWidth, GameData.screenHeight >> 1);
            }
         } else if (this.ownBeast.hp > 0) {
            this.ownBeast.draw(g, this.shakeOffset - (GameData.screenWidth >> 2) + GameData.screenWidth, GameData.screenHeight >> 1);
         }
      } else if (this.shakeOffset < 0) {
         if (this.enemyBeast.hp > 0) {
            this.enemyBeast.draw(g, this.shakeOffset + (GameData.screenWidth >> 2), GameData.screenHeight >> 1);
         }

         if (this.ownBeast.hp > 0) {
            this.ownBeast.draw(g, this.shakeOffset - ((GameData.screenWidth >> 2) + this.shakeOffset / 2) + GameData.screenWidth, GameData.screenHeight >> 1);
         }
      } else {
         if (this.enemyBeast.hp > 0) {
            this.enemyBeast.draw(g, this.shakeOffset + ((GameData.screenWidth >> 2) - this.shakeOffset / 2), GameData.screenHeight >> 1);
         }

         if (this.ownBeast.hp > 0) {
            this.ownBeast.draw(g, this.shakeOffset - (GameData.screenWidth >> 2) + GameData.screenWidth, GameData.screenHeight >> 1);
         }
      }

      // Lost HP as bar pixels: barWidth 80, maxHp 200 and hp 150 give 80 * 50 / 200 = 20. maxHp
      // must not be zero.
      int hpRatioA = this.barWidth * (this.ownBeast.maxHp() - this.ownBeast.hp) / this.ownBeast.maxHp();
      int hpRatioB = this.barWidth * (this.enemyBeast.maxHp() - this.enemyBeast.hp) / this.enemyBeast.maxHp();
      // Two identical steps per paint move the shown value by up to 2 px toward the target, for
      // example from 14 to 16 while heading for 20.
      if (this.hpDisplayA < hpRatioA) {
         ++this.hpDisplayA;
      } else if (this.hpDisplayA > hpRatioA) {
         --this.hpDisplayA;
      }

      if (this.hpDisplayA < hpRatioA) {
         ++this.hpDisplayA;
      } else if (this.hpDisplayA > hpRatioA) {
         --this.hpDisplayA;
      }

      if (this.hpDisplayB < hpRatioB) {
         ++this.hpDisplayB;
      } else if (this.hpDisplayB > hpRatioB) {
         --this.hpDisplayB;
      }

      if (this.hpDisplayB < hpRatioB) {
         ++this.hpDisplayB;
      } else if (this.hpDisplayB > hpRatioB) {
         --this.hpDisplayB;
      }

      // The player's bar is clipped to the right half and shifted left by its value. The enemy's
      // bar uses the left half and shifts right. Frames 17 and 15 (18 and 16 for the enemy) swap
      // positions depending on whether the shown value is still below the target.
      g.setClip(GameData.screenWidth >> 1, 0, GameData.screenWidth, GameData.screenHeight);
      if (this.hpDisplayA < hpRatioA) {
         this.uiSprites.getFrame(17).draw(g, (GameData.screenWidth >> 1) - this.hpDisplayA, GameData.screenHeight >> 1);
         this.uiSprites.getFrame(15).draw(g, (GameData.screenWidth >> 1) - hpRatioA, GameData.screenHeight >> 1);
      } else {
         this.uiSprites.getFrame(17).draw(g, (GameData.screenWidth >> 1) - hpRatioA, GameData.screenHeight >> 1);
         this.uiSprites.getFrame(15).draw(g, (GameData.screenWidth >> 1) - this.hpDisplayA, GameData.screenHeight >> 1);
      }

      g.setClip(0, 0, GameData.screenWidth >> 1, GameData.screenHeight);
      if (this.hpDisplayB < hpRatioB) {
         this.uiSprites.getFrame(18).draw(g, (GameData.screenWidth >> 1) + this.hpDisplayB, GameData.screenHeight >> 1);
         this.uiSprites.getFrame(16).draw(g, (GameData.screenWidth >> 1) + hpRatioB, GameData.screenHeight >> 1);
      } else {
         this.uiSprites.getFrame(18).draw(g, (GameData.screenWidth >> 1) + hpRatioB, GameData.screenHeight >> 1);
         this.uiSprites.getFrame(16).draw(g, (GameData.screenWidth >> 1) + this.hpDisplayB, GameData.screenHeight >> 1);
      }

      g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      // Each HP text is centred on its rect's midpoint, computed as red + blue / 2 and green +
      // alpha / 2.
      TextRenderer.drawMagicNum(g, new StringBuffer().append(this.enemyBeast.hp).append("/").append(this.enemyBeast.maxHp()).toString(), this.hpBarRects[0].red + this.hpBarRects[0].blue / 2, this.hpBarRects[0].green + this.hpBarRects[0].alpha / 2, 1, 2);
      TextRenderer.drawMagicNum(g, new StringBuffer().append(this.ownBeast.hp).append("/").append(this.ownBeast.maxHp()).toString(), this.hpBarRects[1].red + this.hpBarRects[1].blue / 2, this.hpBarRects[1].green + this.hpBarRects[1].alpha / 2, 1, 2);
      this.uiSprites.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      // Two fixed labels come first, then the enemy and player summaries, matching the order of
      // nameLabelRects.
      String[] infoArray = new String[]{"生命", "生命", this.enemyBeast.info.summary, this.ownBeast.info.summary};

      int index;
      for(index = 0; index < infoArray.length; ++index) {
         TextRenderer.drawMoney(g, infoArray[index], this.nameLabelRects[index].red + (this.nameLabelRects[index].blue >> 1), this.nameLabelRects[index].green, 1, 16);
      }

      // Element icons are frame 5 + index for the enemy and frame 10 + index for the player's
      // beast, with the index from ElementUtil.elementIndex.
      index = ElementUtil.elementIndex(this.enemyBeast.info.element);
      this.uiSprites.getFrame(index + 5).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      index = ElementUtil.elementIndex(this.ownBeast.info.element);
      this.uiSprites.getFrame(index + 10).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      TextRenderer.drawNumber01(g, new StringBuffer().append(this.enemyBeast.level).append("").toString(), this.levelRects[0].red + this.levelRects[0].blue / 2, this.levelRects[0].green + this.levelRects[0].alpha / 2, 1, 2);
      TextRenderer.drawNumber01(g, new StringBuffer().append(this.ownBeast.level).append("").toString(), this.levelRects[1].red + this.levelRects[1].blue / 2, this.levelRects[1].green + this.levelRects[1].alpha / 2, 1, 2);
      switch (this.state) {
         case 2:
            this.drawCommandMenu(g);
            break;
         case 5:
            this.drawSkillMenu(g);
            break;
         case 6:
            this.drawCatchList(g);
            break;
         case 7:
            this.drawCatchResult(g);
            break;
         case 8:
            // Once the item pan ends, the item result scene plays.
            if (this.animOffsets.length == this.animStep) {
               this.state = 9;
            }
            break;
         case 9:
            this.drawCatchScene(g);
            break;
         case 10:
            // After the item scene has panned back, the turn passes to the enemy phase.
            if (this.animOffsets.length == this.animStep) {
               this.resetOffsets();
               this.state = 18;
            }
            break;
         case 11:
            this.drawCaptureAnim(g);
            break;
         case 13:
            this.drawAttackAnim(g);
            break;
         case 14:
            this.drawHelpText(g);
            break;
         case 15:
            // After the pan ends, the player's move waits skillDelay frames (20), then frees the
            // sprite and starts the enemy phase. An enemy move frees the sprite at once and goes
            // to the player's status phase.
            if (this.animOffsets.length == this.animStep) {
               if (this.usingSkill) {
                  if (this.counter < this.skillDelay) {
                     ++this.counter;
                     break;
                  }

                  this.counter = 0;
                  this.skillSprite.release();
                  this.skillSprite = null;
                  this.resetOffsets();
                  this.state = 18;
                  break;
               }

               this.skillSprite.release();
               this.skillSprite = null;
               this.state = 19;
            }
            break;
         case 16:
            this.drawItemEffect(g);
            break;
         case 17:
            this.drawSkillEffect(g);
            break;
         case 21:
            this.drawGuardianSelect(g);
            break;
         case 23:
            this.drawTutorial(g);
            break;
         default:
            break;
      }

      if (this.showDamage) {
         this.drawFade(g);
      }

      // Labels are drawn against -shakeOffset and removed once life reaches 0. The index steps
      // back so the entry that slides into that position is not skipped.
      for(index = 0; index < this.floatingTexts.size(); ++index) {
         FloatingText ft = (FloatingText)this.floatingTexts.elementAt(index);
         ft.draw(g, -this.shakeOffset);
         if (ft.life == 0) {
            this.floatingTexts.removeElementAt(index);
            --index;
         }
      }

   }

   /**
    * Frame 24 is the panel and 25 + selectedIndex the highlight. Names are centred in beastRects,
    * which needs one rect per party member.
    */
   private void drawGuardianSelect(Graphics g) {
      this.uiSprites.getFrame(24).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.uiSprites.getFrame(25 + this.selectedIndex).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

      for(int i = 0; i < this.beasts.length; ++i) {
         TextRenderer.drawMoney(g, this.beasts[i].info.summary, this.beastRects[i].red + (this.beastRects[i].blue >> 1), this.beastRects[i].green + (this.beastRects[i].alpha >> 1), 1, 2);
      }

   }

   /**
    * Plays the enemy's current status entry in state 16. Values 0 and 1 return to 18 at once.
    * Value 2 costs the enemy 15% of max HP, 3 moves 10% from the enemy to the player's beast and 4
    * costs 10%. With maxHp 200 these are 30, 20 and 20. Back in 18, pickRandomAttacker moves on to
    * the next entry, unless checkBattleEnd replaces the state with 22 or 7.
    */
   private void drawItemEffect(Graphics g) {
      if (this.rewardQueue[this.queueIndex].value == 1 || this.rewardQueue[this.queueIndex].value == 0) {
         this.state = 18;

      } else {
         if (this.effectSprite == null) {
            this.effectSprite = new Animation(new StringBuffer().append("/").append(effectPaths[this.rewardQueue[this.queueIndex].value]).toString());
         }

         this.effectSprite.play(5, 1);
         this.effectSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         if (this.effectSprite.isFinished()) {
            int hpLoss;
            this.effectSprite.release();
            this.effectSprite = null;
            if (this.rewardQueue[this.queueIndex].value == 2) {
               hpLoss = this.enemyBeast.maxHp() * 15 / 100;
               this.enemyBeast.adjustHp(-hpLoss);
               this.spawnDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, hpLoss);
            } else if (this.rewardQueue[this.queueIndex].value == 3) {
               hpLoss = this.enemyBeast.maxHp() * 10 / 100;
               this.enemyBeast.adjustHp(-hpLoss);
               this.ownBeast.adjustHp(hpLoss);
               this.spawnDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, hpLoss);
            } else if (this.rewardQueue[this.queueIndex].value == 4) {
               hpLoss = this.enemyBeast.maxHp() * 10 / 100;
               this.enemyBeast.adjustHp(-hpLoss);
               this.spawnDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, hpLoss);
            }

            this.state = 18;
            this.checkBattleEnd();
         }

      }
   }

   /**
    * Mirror of drawItemEffect for the player's beast in state 17, always returning to 19. Value 3
    * moves HP to the enemy. No end check runs here, and a downed beast is caught by the check in
    * state 2 after the phase ends.
    */
   private void drawSkillEffect(Graphics g) {
      if (this.rewardQueue == null) {
         return;
      }

      if (this.rewardQueue[this.queueIndex].value == 1 || this.rewardQueue[this.queueIndex].value == 0) {
         this.state = 19;

      } else {
         if (this.effectSprite == null) {
            this.effectSprite = new Animation(new StringBuffer().append("/").append(effectPaths[this.rewardQueue[this.queueIndex].value]).toString());
         }

         this.effectSprite.play(4, 1);
         this.effectSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         if (this.effectSprite.isFinished()) {
            int hpLoss;
            this.effectSprite.release();
            this.effectSprite = null;
            this.state = 19;
            if (this.rewardQueue[this.queueIndex].value == 2) {
               hpLoss = this.ownBeast.maxHp() * 15 / 100;
               this.ownBeast.adjustHp(-hpLoss);
               this.spawnDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, hpLoss);
            } else if (this.rewardQueue[this.queueIndex].value == 3) {
               hpLoss = this.ownBeast.maxHp() * 10 / 100;
               this.ownBeast.adjustHp(-hpLoss);
               this.enemyBeast.adjustHp(hpLoss);
               this.spawnDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, hpLoss);
            } else if (this.rewardQueue[this.queueIndex].value == 4) {
               hpLoss = this.ownBeast.maxHp() * 10 / 100;
               this.ownBeast.adjustHp(-hpLoss);
               this.spawnDamageText(GameData.screenWidth >> 1, GameData.screenHeight >> 1, false, hpLoss);
            }
         }

      }
   }

   /**
    * Returns true when the battle leaves the normal flow. The active beast is checked first, so if
    * both sides are down the player's side is handled. A full party loss opens dialog 1 and waits
    * in state 22. With others still alive, a switch is forced through state 7. A downed enemy
    * waits in state 22 and, on the tutorial path, ends it by zeroing the first two items and
    * emptying the list.
    */
   private boolean checkBattleEnd() {
      if (this.beasts[this.currentIndex].hp <= 0) {
         boolean allDead = true;

         int i;
         for(i = 0; i < this.beasts.length; ++i) {
            if (this.beasts[i].hp > 0) {
               allDead = false;
               break;
            }
         }

         if (allDead) {
            GameController.instance.startDialog(1);
            this.afterBattleMode = 0;
            this.state = 22;
            return true;
         } else {
            GameData.eventQueue.addElement(new Message("守护兽阵亡，请更换守护兽！", true));
            this.state = 7;
            return true;
         }
      } else if (this.enemyBeast.hp <= 0) {
         this.afterBattleMode = 0;
         this.state = 22;
         if (MainScreen.gameStarted) {
            MainScreen.gameStarted = false;
            GameData.items[0].count = 0;
            GameData.items[1].count = 0;
            this.catchItems.removeAllElements();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Stores result code 1 in the variable under EventKeys.keys[1].
    */
   private static void reportFightWon() {
      MusicPlayer mp = Dialog.getVariable(EventKeys.keys[1]);
      mp.setValue(1);
   }

   /**
    * Stores 1 for startWildBattle fights and 2 otherwise.
    */
   private void reportFightLost() {
      if (this.wildBattle) {
         MusicPlayer mp = Dialog.getVariable(EventKeys.keys[1]);
         mp.setValue(1);
      } else {
         MusicPlayer mp = Dialog.getVariable(EventKeys.keys[1]);
         mp.setValue(2);
      }

   }

   /**
    * Plays sequence 0 of the defeat and victory sprites together after a nonzero hit. showDamage
    * is cleared when the victory sprite finishes.
    */
   private void drawFade(Graphics g) {
      this.defeatSprite.play(0, 2);
      this.victorySprite.play(0, 2);
      this.defeatSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.victorySprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      if (this.victorySprite.isFinished()) {
         this.showDamage = false;
      }

   }

   /**
    * State 13. After the pan ends, sets flashing for targetType 1 and plays sequence 0 (player) or
    * 2 (enemy). When the sprite finishes, targetType 2 applies the magic to the user with a fixed
    * element label and goes to 15. Any other type goes to 14 with a full-width pan toward the
    * target.
    */
   private void drawAttackAnim(Graphics g) {
      if (this.animOffsets.length == this.animStep) {
         if (this.currentSkill.targetType == 1) {
            this.flashing = true;
         }

         if (this.usingSkill) {
            this.skillSprite.play(0, 1);
         } else {
            this.skillSprite.play(2, 1);
         }

         this.skillSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         if (this.skillSprite.isFinished()) {
            if (this.currentSkill.targetType == 2) {
               if (this.usingSkill) {
                  this.ownBeast.applyMagic(this.currentSkill.power, this.currentSkill.levelBonus, this.currentSkill.duration, "无");
               } else {
                  this.enemyBeast.applyMagic(this.currentSkill.power, this.currentSkill.levelBonus, this.currentSkill.duration, "无");
               }

               this.state = 15;
               if (this.usingSkill) {
                  this.resetOffsets();
               } else {
                  this.setHitOffsets();
               }

            } else {
               this.state = 14;
               if (this.usingSkill) {
                  this.animStep = 0;
                  // The player's strike pans a full width: the 240-px entries add up to +240, and
                  // the closing -5, 5, -2, 2 cancel out.
                  if (GameData.screenWidth == 360) {
                     this.animOffsets = new int[]{30, 30, 30, 30, 28, 28, 27, 27, 23, 23, 17, 17, 15, 15, 10, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                  } else if (GameData.screenWidth == 240) {
                     this.animOffsets = new int[]{25, 25, 20, 20, 18, 18, 17, 17, 13, 13, 12, 12, 10, 10, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                  } else if (GameData.screenWidth == 320) {
                     this.animOffsets = new int[]{33, 33, 28, 28, 26, 26, 25, 25, 21, 21, 12, 12, 10, 10, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                  } else if (GameData.screenWidth == 208) {
                     this.animOffsets = new int[]{25, 25, 16, 16, 14, 14, 13, 13, 13, 13, 10, 10, 8, 8, 5, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                  } else if (GameData.screenWidth == 176) {
                     this.animOffsets = new int[]{21, 21, 16, 16, 14, 14, 13, 13, 9, 9, 8, 8, 6, 6, 1, 1, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                  } else if (GameData.screenWidth == 128) {
                     this.animOffsets = new int[]{17, 17, 12, 12, 10, 10, 9, 9, 5, 5, 5, 5, 4, 4, 2, 2, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
                  }
               } else {
                  this.setHitOffsets();
               }

            }
         }
      }
   }

   /**
    * State 14. Shows frame 49 with the skill name centred on titleRect, then after the pan plays
    * sequence 1 (player) or 3 (enemy). Each ready frame can land hits through rects whose index is
    * 1.
    */
   private void drawHelpText(Graphics g) {
      this.uiSprites.getFrame(49).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      if (this.skillName != null) {
         g.setColor(16776960);
         g.drawString(this.skillName, this.titleRect.red + this.titleRect.blue / 2, this.titleRect.green + this.titleRect.alpha / 2 - g.getFont().getHeight() / 2, 17);
      }

      if (this.animOffsets.length == this.animStep) {
         if (this.usingSkill) {
            this.skillSprite.play(1, 1);
         } else {
            this.skillSprite.play(3, 1);
         }

         this.skillSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         if (this.skillSprite.isReady()) {
            ColorSet[] rs = this.skillSprite.currentFrame().rects();

            for(int i = 0; i < rs.length; ++i) {
               // a hit marker in the current frame deals the damage
               if (rs[i].index == 1) {
                  this.hitCount = 0;
                  int dmg;
                  boolean flag;
                  // Damage comes from calcDamage, is doubled when the skill's element overcomes
                  // the defender's, cut to 7/10 when the defender isResisted, and zeroed on
                  // GameUtil.rollPercent(5, 100). For example, 40 becomes 80 and then 56.
                  if (this.usingSkill) {
                     dmg = this.ownBeast.calcDamage(MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]]);
                     if (ElementUtil.isOvercomes(MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]].element, this.enemyBeast.info.element)) {
                        dmg <<= 1;
                     }

                     if (this.enemyBeast.isResisted()) {
                        dmg = dmg * 7 / 10;
                     }

                     // The critical flag comes from the attacker's critical field.
                     flag = this.ownBeast.critical;
                     if (GameUtil.rollPercent(5, 100)) {
                        dmg = 0;
                     }

                     this.enemyBeast.adjustHp(-dmg);
                  } else {
                     dmg = this.enemyBeast.calcDamage(MagicTable.magics[this.enemyBeast.info.stats[this.attackerSlot]]);
                     if (ElementUtil.isOvercomes(MagicTable.magics[this.enemyBeast.info.stats[this.attackerSlot]].element, this.ownBeast.info.element)) {
                        dmg <<= 1;
                     }

                     if (this.ownBeast.isResisted()) {
                        dmg = dmg * 7 / 10;
                     }

                     flag = this.enemyBeast.critical;
                     if (GameUtil.rollPercent(5, 100)) {
                        dmg = 0;
                     }

                     this.ownBeast.adjustHp(-dmg);
                  }

                  Dialog.playSound(10, 1);
                  if (dmg > 0) {
                     this.showDamage = true;
                  }

                  // + binds tighter than >>, so x is red + (blue + W) / 2. With red 10, blue 20
                  // and W 240 that gives 140.
                  this.spawnDamageText(rs[i].red + (rs[i].blue + GameData.screenWidth >> 1), rs[i].green + (rs[i].alpha + GameData.screenHeight >> 1), flag, dmg);
               }
            }
         }

         // hitCount restarts at each hit, so the overlay shows for up to maxHits of the calls that
         // follow.
         if (this.currentSkill.overlayAlpha != -1 && this.hitCount < this.maxHits) {
            ++this.hitCount;
            byte opacity = this.currentSkill.overlayAlpha;
            this.drawAlphaOverlay(g, opacity);
         }

         // When the sprite ends, the player's move pans back by minus half a width (-180 at 360
         // px) and checks for the end of the battle, which may replace state 15. targetType 3 then
         // leaves lasting magic on the defender, carrying the attacker's element.
         if (this.skillSprite.isFinished()) {
            this.alphaOverlay = null;
            this.flashing = false;
            this.state = 15;
            if (this.usingSkill) {
               this.animStep = 0;
               if (GameData.screenWidth == 360) {
                  this.animOffsets = new int[]{-33, -30, -30, -27, -23, -17, -15, -5, 0, 0, 0, 0, 0, 0};
               } else if (GameData.screenWidth == 240) {
                  this.animOffsets = new int[]{-25, -20, -18, -17, -13, -12, -10, -5, 0, 0, 0, 0, 0, 0};
               } else if (GameData.screenWidth == 320) {
                  this.animOffsets = new int[]{-35, -30, -28, -22, -18, -12, -10, -5, 0, 0, 0, 0, 0, 0};
               } else if (GameData.screenWidth == 208) {
                  this.animOffsets = new int[]{-20, -20, -13, -13, -11, -12, -10, -5, 0, 0, 0, 0, 0, 0};
               } else if (GameData.screenWidth == 176) {
                  this.animOffsets = new int[]{-20, -15, -13, -12, -8, -8, -7, -5, 0, 0, 0, 0, 0, 0};
               } else if (GameData.screenWidth == 128) {
                  this.animOffsets = new int[]{-17, -12, -10, -9, -5, -5, -4, -2, 0, 0, 0, 0, 0, 0};
               }

               this.checkBattleEnd();
            }

            if (this.currentSkill.targetType == 3) {
               if (this.usingSkill) {
                  this.enemyBeast.applyMagic(this.currentSkill.power, this.currentSkill.levelBonus, this.currentSkill.duration, this.ownBeast.info.element);
               } else {
                  this.ownBeast.applyMagic(this.currentSkill.power, this.currentSkill.levelBonus, this.currentSkill.duration, this.enemyBeast.info.element);
               }
            }
         }

      }
   }

   // tiles the overlay image over the screen on every other call
   private void drawAlphaOverlay(Graphics g, int opacity) {
      // The file name is built from the opacity value. The image is loaded once per skill and
      // cleared when the skill sprite ends.
      if (this.alphaOverlay == null) {
         this.alphaOverlay = GameUtil.loadImage(new StringBuffer().append("/alpha_").append(opacity).append(".png").toString());
      }

      this.overlayToggle = !this.overlayToggle;
      if (!this.overlayToggle) {
         // A 240-px screen with 64-px tiles needs 240 / 64 = 3 columns plus 1 for the 48-px
         // remainder, 4 in all.
         int w = this.alphaOverlay.getWidth();
         int h = this.alphaOverlay.getHeight();

         // Tile counts round up so partial tiles cover the right and bottom edges.
         for(int i = 0; i < GameData.screenWidth / w + (GameData.screenWidth % w == 0 ? 0 : 1); ++i) {
            for(int j = 0; j < GameData.screenHeight / h + (GameData.screenHeight % h == 0 ? 0 : 1); ++j) {
               g.drawImage(this.alphaOverlay, i * w, j * h, 20);
            }
         }
      }

   }

   /**
    * Enemy phase (state 18), run once the pan ends. On the first visit with status entries, they
    * are copied into rewardQueue, each entry's level is reduced by one, and entries reaching 0 are
    * removed from the beast; the copies still play this turn via state 16. Each return advances
    * queueIndex, and after the last entry the queue is cleared and the enemy attacks.
    */
   private void pickRandomAttacker() {
      if (this.animOffsets.length == this.animStep) {
         if (this.enemyBeast.rewards.size() <= 0 || this.rewardQueue != null) {
            if (this.rewardQueue != null) {
               if (this.queueIndex < this.rewardQueue.length - 1) {
                  ++this.queueIndex;
                  this.state = 16;
                  return;
               }

               this.rewardQueue = null;
               this.queueIndex = 0;
            }

            // A random start slot is followed by a forward scan for a filled slot, so at least one
            // slot must hold a skill. For example, a pick of 3 on an empty slot moves to 0.
            this.attackerSlot = GameUtil.nextIntBelow(4);

            while(this.enemyBeast.info.stats[this.attackerSlot] == -1) {
               this.attackerSlot = (this.attackerSlot + 1) % 4;
            }

            this.currentSkill = MagicTable.magics[this.enemyBeast.info.stats[this.attackerSlot]];
            // No pan is set here. The finished animOffsets let drawAttackAnim start straight away.
            this.skillSprite = new Animation(new StringBuffer().append("/").append(this.currentSkill.code).toString());
            this.skillName = MagicTable.magics[this.enemyBeast.info.stats[this.attackerSlot]].name;
            this.usingSkill = false;
            this.state = 13;
         } else {
            this.rewardQueue = new IntPair[this.enemyBeast.rewards.size()];
            this.enemyBeast.rewards.copyInto(this.rewardQueue);
            this.queueIndex = 0;
            this.state = 16;

            for(int i = 0; i < this.rewardQueue.length; ++i) {
               --this.rewardQueue[i].level;
               if (this.rewardQueue[i].level == 0) {
                  this.enemyBeast.rewards.removeElement(this.rewardQueue[i]);
               }
            }
         }
      }

   }

   /**
    * Player status phase (state 19), mirroring the enemy phase through state 17. Afterwards it
    * pans back by half a width and returns to the command menu.
    */
   private void prepareRewards() {
      if (this.animOffsets.length == this.animStep) {
         if (this.ownBeast.rewards.size() > 0 && this.rewardQueue == null) {
            this.rewardQueue = new IntPair[this.ownBeast.rewards.size()];
            this.ownBeast.rewards.copyInto(this.rewardQueue);
            this.queueIndex = 0;
            this.state = 17;

            for(int i = 0; i < this.rewardQueue.length; ++i) {
               --this.rewardQueue[i].level;
               if (this.rewardQueue[i].level == 0) {
                  this.ownBeast.rewards.removeElement(this.rewardQueue[i]);
               }
            }

         } else {
            if (this.rewardQueue != null) {
               if (this.queueIndex < this.rewardQueue.length - 1) {
                  ++this.queueIndex;
                  this.state = 17;
                  return;
               }

               this.rewardQueue = null;
               this.queueIndex = 0;
               this.setRetreatOffsets();
            } else {
               this.setRetreatOffsets();
               // Tutorial steps 6 and 8 advance only after a full own turn of the tutorial has
               // resolved, showing the next help message.
               if (MainScreen.gameStarted && (tutorialStep == 6 || tutorialStep == 8)) {
                  ++tutorialStep;
                  GameData.eventQueue.addElement(new Message(this.messages[tutorialStep], 50000, true));
               }
            }

            this.state = 2;
         }
      }

   }

   private void drawTutorial(Graphics g) {
      // Plays the uiSprites sequence matching tutorialStep, using sequence 6 from step 10 on.
      this.uiSprites.play(tutorialStep < 10 ? tutorialStep : 6, -1);
      this.uiSprites.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
   }

   private void spawnDamageText(int x, int y, boolean critical, int damage) {
      // x is stored together with the current shakeOffset. Zero damage shows a fixed miss label
      // and is never marked critical.
      this.floatingTexts.addElement(new FloatingText(x + this.shakeOffset, y, damage == 0 ? false : critical, damage == 0 ? "闪避" : new StringBuffer().append(damage).append("").toString()));
   }

   private void drawCommandMenu(Graphics g) {
      // Frame menuIndex + 1 highlights entries 0 to 3. The cursor sprite is loaded on first use
      // and animated only for entry 4.
      if (this.menuIndex < 4) {
         this.uiSprites.getFrame(this.menuIndex + 1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      }

      if (this.cursorSprite == null) {
         this.cursorSprite = new Animation("/o_25");
      }

      if (this.menuIndex == 4) {
         this.cursorSprite.play(0, -1);
         this.cursorSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      } else {
         this.cursorSprite.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      }

      g.setColor(16776960);

      for(int i = 0; i < this.commandRects.length; ++i) {
         ColorSet rect = this.commandRects[i];
         TextRenderer.drawFont02(g, this.commandNames[i], rect.red + (rect.blue >> 1), rect.green, 1, 16);
      }

      if (MainScreen.gameStarted) {
         this.drawTutorial(g);
      }

   }

   /**
    * State 11. After the pan ends, plays the capture sprite and then decides the outcome. The roll
    * argument is (110 for the advanced bag, else 90) minus the enemy's HP percent. An enemy at 50
    * of 100 HP with the basic bag gives 40, and the advanced bag at full HP gives 10.
    */
   private void drawCaptureAnim(Graphics g) {
      if (this.animOffsets.length == this.animStep) {
         if (this.catchSprite == null) {
            this.catchSprite = new Animation("/M_16");
         }

         this.catchSprite.play(0, 1);
         this.catchSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         if (this.catchSprite.isFinished()) {
            this.catchSprite.release();
            this.catchSprite = null;
            boolean caught = false;
            if (!GameController.fortuneUsed) {
               // the better bag and a weaker enemy raise the chance
               caught = GameUtil.rollPercent((this.selectedItem.name.equals("高级捕兽袋") ? 110 : 90) - this.enemyBeast.hp * 100 / this.enemyBeast.maxHp(), 100);
               // With 10 beasts in reserve, the capture fails after the roll and the turn passes.
               if (MonsterData.reserves.size() == 10) {
                  GameData.eventQueue.addElement(new Message("仓库满，抓捕不成功！", true));
                  this.state = 18;
                  return;
               }

               // One particular enemy name is always captured.
               if (this.enemyBeast.info.summary.equals("朱雀")) {
                  caught = true;
               }
            }

            // GameController.fortuneUsed makes the capture certain, is cleared, and reports the
            // win code straight away.
            if (GameController.fortuneUsed) {
               caught = true;
               GameController.fortuneUsed = false;
               reportFightWon();
            }

            if (caught) {
               GameData.eventQueue.addElement(new Message("抓捕成功！", true));
               // A new beast is built from the enemy's info with the same second argument as party
               // members and added to the reserves. The enemy's HP is zeroed and mode 1 ends the
               // battle.
               Beast captured = new Beast(this.enemyBeast.info, 0);
               MonsterData.reserves.addElement(captured);
               this.enemyBeast.hp = 0;
               this.afterBattleMode = 1;
               this.state = 22;
               return;
            }

            GameData.eventQueue.addElement(new Message("抓捕不成功！", true));
            this.state = 18;
         }
      }
   }

   private void drawSkillMenu(Graphics g) {
      // Frame skillSlot + 1 highlights the slot. Names appear only for filled slots, and use
      // counts come from beasts[currentIndex].
      this.uiSprites.getFrame(this.skillSlot + 1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      g.setColor(16776960);

      for(int i = 0; i < this.commandRects.length; ++i) {
         if (this.ownBeast.info.stats[i] != -1) {
            ColorSet rect = this.commandRects[i];
            TextRenderer.drawFont02(g, MagicTable.magics[this.ownBeast.info.stats[i]].name, rect.red + (rect.blue >> 1), rect.green, 1, 16);
            int uses = this.beasts[this.currentIndex].skillCounts[i];
            // The tutorial path always shows 99, and counts above 99 use a fixed label instead of
            // digits.
            if (MainScreen.gameStarted) {
               uses = 99;
            }

            if (uses > 99) {
               TextRenderer.drawMagicNum(g, "*ab", rect.red + rect.blue, rect.green + rect.alpha, 8, 32);
            } else {
               TextRenderer.drawMagicNum(g, new StringBuffer().append("*").append(uses).toString(), rect.red + rect.blue, rect.green + rect.alpha, 8, 32);
            }
         }
      }

      if (this.ownBeast.info.stats[this.skillSlot] != -1) {
         this.uiSprites.getFrame(28).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         String detail = MagicTable.magics[this.ownBeast.info.stats[this.skillSlot]].description;
         // scrolls the description through the tip box
         if (this.scrollX < g.getFont().stringWidth(detail)) {
            // Moving 2 px per frame, a 300-px text starting at -120 takes (300 + 120) / 2 = 210
            // frames, then restarts at -W.
            this.scrollX += 2;
         } else {
            this.scrollX = -GameData.screenWidth;
         }

         g.setColor(16763955);
         g.drawString(detail, this.tipRect.red + this.tipRect.blue / 2 - this.scrollX, this.tipRect.green + this.tipRect.alpha / 2 - g.getFont().getHeight() / 2, 17);
      }

   }

   private void drawCatchList(Graphics g) {
      this.uiSprites.getFrame(19).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      // Frame 21 + listScroll highlights the row. Entries from first up to first + visibleRows - 1
      // are drawn, as many as exist.
      this.uiSprites.getFrame(21 + this.listScroll).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      int first = this.listIndex - this.listScroll;
      g.setColor(16776960);

      for(int i = first; i < this.catchItems.size() && i < first + this.visibleRows; ++i) {
         ColorSet rect = this.itemRects[i - first];
         int x = rect.red + 5;
         int y = rect.green + (rect.alpha - g.getFont().getHeight() >> 1);
         g.drawString(((ItemBase)this.catchItems.elementAt(i)).name, x, y, 20);
         g.drawString(new StringBuffer().append("x").append(((ItemBase)this.catchItems.elementAt(i)).count).toString(), x + rect.blue - 10, y, 24);
      }

      // Knob offset example: alpha 60, 5 items and index 2 give 60 * 2 / 4 = 30. A single-item
      // list divides by 1.
      int barOffset = this.scrollBarRect.alpha * this.listIndex / (this.catchItems.size() - 1 > 0 ? this.catchItems.size() - 1 : 1);
      this.uiSprites.getFrame(20).draw(g, this.scrollBarRect.red + (this.scrollBarRect.blue >> 1), this.scrollBarRect.green + barOffset);
      if (this.catchItems.size() > this.listIndex) {
         this.uiSprites.getFrame(28).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         String description = ((ItemBase)this.catchItems.elementAt(this.listIndex)).description;
         if (this.scrollX < g.getFont().stringWidth(description)) {
            this.scrollX += 2;
         } else {
            this.scrollX = -GameData.screenWidth;
         }

         g.setColor(16763955);
         g.drawString(description, this.tipRect.red + this.tipRect.blue / 2 - this.scrollX, this.tipRect.green + this.tipRect.alpha / 2 - g.getFont().getHeight() / 2, 17);
      }
   }

   /**
    * State 9. The result sprite is chosen on first call: winSpritePath sequence 1 for items
    * without revive values and losePath sequence 0 otherwise. When it finishes, it is freed and
    * state 10 pans back by half a width.
    */
   private void drawCatchScene(Graphics g) {
      if (this.resultSprite == null) {
         if (this.selectedItem.reviveHp == 0 && this.selectedItem.reviveMp == 0) {
            this.resultSprite = new Animation(new StringBuffer().append("/").append(this.winSpritePath).toString());
            this.resultFrame = 1;
         } else {
            this.resultSprite = new Animation(new StringBuffer().append("/").append(this.losePath).toString());
            this.resultFrame = 0;
         }
      }

      this.resultSprite.play(this.resultFrame, 1);
      this.resultSprite.draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      if (this.resultSprite.isFinished()) {
         this.resultSprite.release();
         this.resultSprite = null;
         this.state = 10;
         this.setRetreatOffsets();
      }

   }

   /**
    * Party list for state 7. Frame 25 + currentIndex highlights the cursor, and a mark is appended
    * to the names of downed beasts.
    */
   private void drawCatchResult(Graphics g) {
      this.uiSprites.getFrame(24).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.uiSprites.getFrame(25 + this.currentIndex).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

      for(int i = 0; i < this.beasts.length; ++i) {
         TextRenderer.drawMoney(g, new StringBuffer().append(this.beasts[i].info.summary).append(this.beasts[i].hp <= 0 ? "叉" : "").toString(), this.beastRects[i].red + (this.beastRects[i].blue >> 1), this.beastRects[i].green + (this.beastRects[i].alpha >> 1), 1, 2);
      }

   }

   /**
    * Loads the UI sprite set and lays out its rects around the screen centre. The item list takes
    * the first 8 GameData.items with a count above 0: the basic capture bag first, then every
    * other item, the advanced bag included.
    */
   public final void load() {
      this.animStep = 0;
      this.uiSprites = new Animation("/U00");
      this.commandRects = Frame.layout(this.uiSprites.getFrame(0).slice(6, 9), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.commandNames = new String[]{"战斗", "守护兽", "道具", "逃跑"};
      this.barWidth = this.uiSprites.getFrame(15).getBounds().width;
      this.itemRects = Frame.layout(this.uiSprites.getFrame(19).slice(0, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.scrollBarRect = Frame.layout(this.uiSprites.getFrame(19).rect(3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.catchItems = new Vector();

      int i;
      // capture bags come first in the item list
      for(i = 0; i < 8; ++i) {
         if (GameData.items[i].name.equals("捕兽袋") && GameData.items[i].count > 0) {
            this.catchItems.addElement(GameData.items[i]);
         }
      }

      for(i = 0; i < 8; ++i) {
         if (!GameData.items[i].name.equals("捕兽袋") && GameData.items[i].count > 0) {
            this.catchItems.addElement(GameData.items[i]);
         }
      }

      this.nameLabelRects = Frame.layout(this.uiSprites.getFrame(0).slice(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.hpBarRects = Frame.layout(this.uiSprites.getFrame(0).slice(10, 11), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.levelRects = Frame.layout(this.uiSprites.getFrame(0).slice(12, 13), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.beastRects = Frame.layout(this.uiSprites.getFrame(24).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.tipRect = Frame.layout(this.uiSprites.getFrame(28).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.titleRect = Frame.layout(this.uiSprites.getFrame(49).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
   }

   /**
    * Frees the sprites and per-battle data. The victory and defeat sprites stay loaded. Party
    * beasts are released only for startWildBattle fights, which built them; the
    * MonsterData.monsters party is left alone.
    */
   public final void unload() {
      if (this.uiSprites != null) {
         this.uiSprites.release();
         this.uiSprites = null;
      }

      if (this.catchSprite != null) {
         this.catchSprite.release();
         this.catchSprite = null;
      }

      if (this.cursorSprite != null) {
         this.cursorSprite.release();
         this.cursorSprite = null;
      }

      if (this.resultSprite != null) {
         this.resultSprite.release();
         this.resultSprite = null;
      }

      if (this.enemyBody != null) {
         this.enemyBody.release();
         this.enemyBody = null;
      }

      if (this.ownBody != null) {
         this.ownBody.release();
         this.ownBody = null;
      }

      this.commandRects = null;
      this.commandNames = null;
      this.itemRects = null;
      this.scrollBarRect = null;
      this.catchItems = null;
      this.nameLabelRects = null;
      this.beastRects = null;
      if (this.wildBattle && this.beasts != null) {
         for(int i = 0; i < this.beasts.length; ++i) {
            this.beasts[i].release();
            this.beasts[i] = null;
         }
      }

      this.floatingTexts.removeAllElements();
      this.tipRect = null;
      if (this.enemyBeast != null) {
         this.enemyBeast.release();
         this.enemyBeast = null;
      }

   }

   public final void writeState(RecordWriter _out) {
   }

   public final void readState(DataInputStream in) {
   }

   /**
    * Pans by minus half a width. The 360-px entries add up to -180, the 5, -5, 2, -2 wobble
    * cancels out, and the trailing zeros hold still for a few frames.
    */
   private void setAttackOffsets() {
      this.animStep = 0;
      if (GameData.screenWidth == 360) {
         this.animOffsets = new int[]{-33, -30, -30, -27, -23, -17, -15, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 240) {
         this.animOffsets = new int[]{-25, -20, -18, -17, -13, -12, -10, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 320) {
         this.animOffsets = new int[]{-35, -30, -28, -22, -18, -12, -10, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 208) {
         this.animOffsets = new int[]{-20, -20, -13, -13, -11, -12, -10, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 176) {
         this.animOffsets = new int[]{-20, -15, -13, -12, -8, -8, -7, -5, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 128) {
         this.animOffsets = new int[]{-17, -12, -10, -9, -5, -5, -4, -2, 5, -5, 2, -2, 0, 0, 0, 0, 0, 0};
      }

   }

   /**
    * Pans back by plus half a width with no wobble. The 240-px entries add up to +120.
    */
   private void setRetreatOffsets() {
      this.animStep = 0;
      if (GameData.screenWidth == 360) {
         this.animOffsets = new int[]{33, 30, 30, 27, 23, 17, 15, 5, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 240) {
         this.animOffsets = new int[]{25, 20, 18, 17, 13, 12, 10, 5, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 320) {
         this.animOffsets = new int[]{35, 30, 28, 22, 18, 12, 10, 5, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 208) {
         this.animOffsets = new int[]{20, 20, 13, 13, 11, 12, 10, 5, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 176) {
         this.animOffsets = new int[]{20, 15, 13, 12, 8, 8, 7, 5, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 128) {
         this.animOffsets = new int[]{17, 12, 10, 9, 5, 5, 4, 2, 0, 0, 0, 0, 0, 0};
      }

   }

   /**
    * Pans by plus half a width with a cancelling wobble (+160 at 320 px). It is used before each
    * enemy phase.
    */
   public final void resetOffsets() {
      this.animStep = 0;
      if (GameData.screenWidth == 360) {
         this.animOffsets = new int[]{33, 30, 30, 27, 23, 17, 15, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 240) {
         this.animOffsets = new int[]{25, 20, 18, 17, 13, 12, 10, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 320) {
         this.animOffsets = new int[]{35, 30, 28, 22, 18, 12, 10, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 208) {
         this.animOffsets = new int[]{20, 20, 13, 13, 11, 12, 10, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 176) {
         this.animOffsets = new int[]{20, 15, 13, 12, 8, 8, 7, 5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 128) {
         this.animOffsets = new int[]{17, 12, 10, 9, 5, 5, 4, 2, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      }

   }

   /**
    * Pans by minus a full width: the 240-px entries add up to -240, ending with the same
    * cancelling wobble.
    */
   private void setHitOffsets() {
      this.animStep = 0;
      if (GameData.screenWidth == 360) {
         this.animOffsets = new int[]{-30, -30, -30, -30, -28, -28, -27, -27, -23, -23, -17, -17, -15, -15, -10, -10, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 240) {
         this.animOffsets = new int[]{-25, -25, -20, -20, -18, -18, -17, -17, -13, -13, -12, -12, -10, -10, -5, -5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 320) {
         this.animOffsets = new int[]{-33, -33, -28, -28, -26, -26, -25, -25, -21, -21, -12, -12, -10, -10, -5, -5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 208) {
         this.animOffsets = new int[]{-25, -25, -16, -16, -14, -14, -13, -13, -13, -13, -10, -10, -8, -8, -5, -5, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 176) {
         this.animOffsets = new int[]{-21, -21, -16, -16, -14, -14, -13, -13, -9, -9, -8, -8, -6, -6, -1, -1, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      } else if (GameData.screenWidth == 128) {
         this.animOffsets = new int[]{-17, -17, -12, -12, -10, -10, -9, -9, -5, -5, -5, -5, -4, -4, -2, -2, -5, 5, -2, 2, 0, 0, 0, 0, 0, 0};
      }

   }
}
