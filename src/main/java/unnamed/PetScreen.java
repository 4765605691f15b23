/*
 * Runs the in-game pause menu as a state machine: the state field picks the current panel, and
 * each update() call polls one key and acts on it. The panels are quests, pet details with evolve,
 * lead pet and discard, the bag with use, sell and discard, the species browser, the two save
 * slots, help and the shop. paint() draws the world first and then the panel for the same state,
 * and some panels redraw their parent panel underneath. load() must run after mainSprites and
 * overlaySprites are assigned and before any update or paint, because it builds every layout box,
 * the inventory list, the pet array and the species list. The monsters array is kept index-aligned
 * with MonsterData.monsters, and inventory holds the same item objects that GameData holds.
 * unload() drops the built data and releases the animations.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetScreen implements GameScreen {

    /**
     * Controller used for music, state changes, saving and restoring the previous state.
     */
    private GameController game;
    /**
     * Current panel: 0 main menu, 1 quest, 2 pet detail, 3 pet status, 4 evolve preview, 7 bag, 8
     * item action popup, 9 species browser, 10 save slots, 13 help, 14 sell or discard quantity,
     * 15 item target pet, 16 pet action popup, 17 overwrite confirm, 18 shop.
     */
    public int state;

    /**
     * Sprite sheet for most panels; paint picks frames by fixed indices, such as 0 plus a
     * highlight at menuCursor + 1, 13 for the bag, and 30 plus a highlight at shopCursor + 31. It
     * is read by load(), so it must be assigned first.
     */
    public Animation mainSprites;
    private int menuCursor;
    /**
     * Number of main-menu entries; menuCursor wraps within it and it matches the eight
     * bottomMenuLabels.
     */
    private int menuCount = 8;
    private int shopCursor;
    /**
     * Replaced with shopItems.size() on every update in state 18, so the starting value of 7 only
     * matters before that.
     */
    private int shopCount = 7;
    private ColorSet[] shopSlots;
    /**
     * Shop actions by fixed index; update() maps a chosen name back to this index, so the order
     * decides which dialog each entry opens.
     */
    private String[] shopItemNames;
    /**
     * Names from shopItemNames whose GameController.flags entry is false, in the same relative
     * order; rebuilt by refreshShopList().
     */
    private Vector shopItems = new Vector();

    /**
     * Sprite sheet for the pet panels: frame 0 is the status sheet, 1 the detail view, 2 the
     * evolve view, 3 onward the element icons, and 8 the species-browser overlay.
     */
    public Animation overlaySprites;
    /**
     * Cursor in the three-entry pet action popup, clamped to 0..2 with no wrap.
     */
    private int massageIndex;
    /**
     * Index into both monsters and MonsterData.monsters; it is valid only while the two stay in
     * the same order.
     */
    private int currentPet;
    /**
     * Evolved form built when evolve is chosen in state 16; it replaces the current pet only if
     * state 4 confirms.
     */
    private Beast evolveBeast;
    /**
     * Absolute index of the selected entry in inventory, as opposed to invCursor, which is its row
     * on screen.
     */
    private int currentItem;
    /**
     * Quantity chosen in the sell or discard dialog, kept between 0 and the item count.
     */
    private int currentItemSell;
    /**
     * Bag contents collected by load() from three GameData tables, holding the same objects, so
     * count changes show in both places.
     */
    private Vector inventory;
    private int currentSpecies;
    /**
     * Selected save slot, only ever 0 or 1.
     */
    private int saveSlot;
    /**
     * Index into MonsterData.monsters of the pet that receives a used item.
     */
    private int targetPet;
    private ColorSet[] menuSlots;
    private ColorSet[] confirmSlots;
    /**
     * Art of the pet shown in the detail panels; showPetDetails() builds a new one, passing the
     * old one to the constructor.
     */
    private Animation petAnimation;
    /**
     * Order matches the massageIndex branches in updatePetMenu(): 0 evolve, 1 lead pet, 2 discard.
     */
    private String[] petMenuLabels = {"进化", "首发参战", "丢弃"};
    private ColorSet[] inventorySlots;
    private Image itemIcon;
    private String[] bottomMenuLabels;
    private ColorSet[] moneySlots;
    /**
     * Boxes from overlay frame 0: the first 11 hold the stat labels, the next 4 the skill names,
     * the next 17 the values (11 + 4 + 17 = 32), and box 32 is the art window.
     */
    private ColorSet[] statusSlots;
    private String[] skillLabels;
    private String[] statLabels;
    /**
     * Bounding box, in screen coordinates, of the pet art frame drawn at the screen centre; it is
     * used to move the art into a target box.
     */
    private ColorSet artSlot1;
    private Beast[] monsters;
    /**
     * Unlike the other boxes, it is not passed through Frame.layout, so its offsets are added to
     * the screen centre at draw time.
     */
    private ColorSet scrollbarSlot;
    private ColorSet bagLabelSlot;
    private ColorSet invDescSlot;
    private ColorSet[] evolveSlots;
    private Animation evolveAnimation;
    private ColorSet evolveArtSlot;
    private ColorSet[] petSlots;
    /**
     * Value strings for the status sheet, 17 entries filled by showPetDetails() in the order of
     * the status boxes.
     */
    private String[] statLabels2;
    /**
     * Highlighted row within the visible window, 0 to invVisibleRows - 1; the first row shown is
     * currentItem - invCursor.
     */
    private int invCursor;
    private int invVisibleRows = 4;
    private ColorSet[] startBtnSlots;
    /**
     * Species whose MonsterData.flags entry is set, in element order; it is the list that the
     * species browser cycles through.
     */
    private PetInfo[] petInfos;
    /**
     * Level-1 beast built for the species browser; it is released before each replacement and in
     * unload().
     */
    private Beast beastPreview;
    private ColorSet[] saveSlots;
    private ColorSet[] useItemBtns;
    /**
     * Item popup labels in the order that itemMenuCursor selects: 0 use, 1 sell, 2 discard.
     */
    private String[] levelUpLabels = {"使用", "变卖", "丢弃"};
    private ColorSet[] nameSlots;
    private ColorSet[] questSlots;
    private ColorSet[] helpSlots;
    /**
     * Scroll offset of the quest text; it counts up once per paint and restarts at minus the box
     * height, so text enters from below.
     */
    private int questScroll;
    /**
     * Scroll offset shared by the pet description, the evolve description and the bag description;
     * each panel resets it when the selection changes.
     */
    private int scrollIndex;
    /**
     * Cursor in the item popup, 0..2 with no wrap; updateSellQuantity() reads it to tell a sale
     * (1) from a discard (2).
     */
    private int itemMenuCursor;

    private String[] helpLines;
    private int helpScroll;

    public PetScreen(GameController game) {
        this.game = game;
    }

    /**
     * Handles at most one key per call for the current state, then consumes the key at the end
     * whatever happened, so a press never carries into the next frame or the next state.
     */
    public final void update() {
        switch (state) {
            case 0:
                if (GameData.isUpKey()) {
                    // Adding menuCount - 1 instead of subtracting 1 keeps the value non-negative:
                    // from 0, (0 + 8 - 1) % 8 = 7 wraps to the last entry.
                    menuCursor = (menuCursor + menuCount - 1) % menuCount;
                } else if (GameData.isDownKey()) {
                    menuCursor = (menuCursor + 1) % menuCount;
                } else if (GameData.isLeftKey()) {
                } else if (GameData.isRightKey()) {
                } else if (GameData.isFireOrLeftSoftKey()) {
                    switch (menuCursor) {
                        case 0:
                            // Starting at minus the text box height places the first line just
                            // below the box, so the quest text scrolls in from the bottom.
                            questScroll = -questSlots[3].alpha;
                            state = 1;
                            break;
                        case 1:
                            // With no pets the detail panel has nothing to index, so only a
                            // message is queued and the state stays 0.
                            if (monsters.length > 0) {
                                showPetDetails(monsters[currentPet]);
                                state = 2;
                            } else {
                                GameData.eventQueue.addElement(new Message("您还没有宠物！", true));
                            }
                            break;
                        case 2:
                            // Opening the bag always resets the selection, the window row and the
                            // item target to the top.
                            currentItem = 0;
                            invCursor = 0;
                            targetPet = 0;
                            state = 7;
                            break;
                        case 3:
                            if (petInfos.length == 0) {
                                GameData.eventQueue.addElement(new Message("怪物图鉴为空！", true));
                            } else {
                                // The old preview is released before a new one is made, so only
                                // one preview beast is held at a time.
                                if (beastPreview != null) {
                                    beastPreview.release();
                                    beastPreview = null;
                                }
                                beastPreview = new Beast(petInfos[currentSpecies], 1);
                                showPetDetails(beastPreview);
                                state = 9;
                            }
                            break;
                        case 4:
                            state = 10;
                            break;
                        case 5:
                            // The label and the playback are updated together so they match.
                            GameData.musicEnabled = !GameData.musicEnabled;
                            bottomMenuLabels[5] = GameData.musicEnabled ? "音乐开启" : "音乐关闭";
                            if (GameData.musicEnabled) {
                                game.playMusic();
                            } else {
                                game.stopMusic();
                            }
                            break;
                        case 6:
                            helpScroll = -helpSlots[3].alpha;
                            state = 13;
                            break;
                        case 7:
                            // The title screen's substate is set before the switch, so it opens on
                            // that substate rather than its own default.
                            game.titleState.state = 3;
                            game.setGameState(1, -1);
                            break;
                    }
                } else if (GameData.isRightSoftKey()) {
                    // The right soft key leaves the menu by restoring whatever state the
                    // controller saved before.
                    game.restoreState(-1);
                }
                break;
            case 1:
                if (GameData.isUpKey()) {
                } else if (GameData.isDownKey()) {
                } else if (GameData.isLeftKey()) {
                } else if (GameData.isRightKey()) {
                } else if (GameData.isFireOrLeftSoftKey()) {
                } else if (GameData.isRightSoftKey()) {
                    state = 0;
                }
                break;
            case 2:
                if (GameData.isUpKey() || GameData.isDownKey()) {
                } else if (GameData.isLeftKey()) {
                    // Resetting the scroll makes the new pet's description start below its box
                    // again.
                    scrollIndex = -petSlots[1].alpha;
                    // Wraps like the main menu: with 3 pets, left from 0 gives (0 + 3 - 1) % 3 =
                    // 2.
                    currentPet = (currentPet + monsters.length - 1) % monsters.length;
                    showPetDetails(monsters[currentPet]);
                } else if (GameData.isRightKey()) {
                    scrollIndex = -petSlots[1].alpha;
                    currentPet = (currentPet + 1) % monsters.length;
                    showPetDetails(monsters[currentPet]);
                } else if (GameData.isFireOrLeftSoftKey()) {
                    state = 3;
                } else if (GameData.isRightSoftKey()) {
                    state = 0;
                }
                break;
            case 3:
                if (GameData.isUpKey()) {
                } else if (GameData.isDownKey()) {
                } else if (GameData.isLeftKey()) {
                } else if (GameData.isRightKey()) {
                } else if (GameData.isFireOrLeftSoftKey()) {
                    state = 16;
                } else if (GameData.isRightSoftKey()) {
                    state = 2;
                }
                break;
            case 4:
                if (GameData.isUpKey()) {
                } else if (GameData.isDownKey()) {
                } else if (GameData.isLeftKey()) {
                } else if (GameData.isRightKey()) {
                } else if (GameData.isFireOrLeftSoftKey()) {
                    // evolveLevel is compared against the pet level, and evolveStones is the
                    // number of evolution stones consumed.
                    byte evoRequired = monsters[currentPet].info.evolveLevel;
                    // For example, with evolveLevel 20, a level-18 pet is refused for level, and a
                    // level-22 pet with 1 stone against evolveStones 2 is refused for stones.
                    byte evoNeeded = monsters[currentPet].info.evolveStones;
                    int petLevel = monsters[currentPet].level;
                    Item evoMat = null;
                    // Searches by name and keeps the last match if several items share the name.
                    for (int i = 0; i < GameData.items.length; i++) {
                        if (GameData.items[i].name.equals("进化石")) {
                            evoMat = GameData.items[i];
                        }
                    }
                    // The level is checked before the stone count, so an under-level pet reports
                    // the level message even without stones.
                    if (petLevel < evoRequired) {
                        GameData.eventQueue.addElement(new Message("等级不足！", true));
                    } else if (evoMat.count < evoNeeded) {
                        GameData.eventQueue.addElement(new Message("进化石不足！", true));
                    } else {
                        // The old beast is released and replaced at the same index in both the
                        // local array and MonsterData.monsters, keeping currentPet valid for both
                        // lists.
                        monsters[currentPet].release();
                        monsters[currentPet] = null;
                        monsters[currentPet] = evolveBeast;
                        MonsterData.monsters.setElementAt(evolveBeast, currentPet);
                        // The evolved form is built at level 0 in updatePetMenu(), so it takes the
                        // old pet's level here before its details are rebuilt.
                        evolveBeast.setLevel(petLevel);
                        showPetDetails(evolveBeast);
                        // Stones are spent only after the swap, and the view returns to the detail
                        // panel showing the new form.
                        evoMat.consume(evoNeeded);
                        state = 2;
                        GameData.eventQueue.addElement(new Message("进化成功！", true));
                    }
                } else if (GameData.isRightSoftKey()) {
                    state = 16;
                }
                break;
            case 7:
                if (GameData.isUpKey()) {
                    // The selection moves first; the highlight row moves only when it is not
                    // already at the top, otherwise the window scrolls. Example with 4 rows:
                    // currentItem 5 and invCursor 0 become 4 and 0, so the first visible row is 4.
                    if (currentItem > 0) {
                        currentItem--;
                        if (invCursor > 0) {
                            invCursor--;
                        }
                        // The description restarts half a box below its top for the newly selected
                        // item.
                        scrollIndex = (-invDescSlot.alpha) >> 1;
                    }
                } else if (GameData.isDownKey()) {
                    // Stops at the last item, with no wrap.
                    if (currentItem < inventory.size() - 1) {
                        currentItem++;
                        // The highlight stops at the bottom row, 3 with 4 rows, after which
                        // further presses scroll the window down.
                        if (invCursor < (invVisibleRows - 1)) {
                            invCursor++;
                        }
                        scrollIndex = (-invDescSlot.alpha) >> 1;
                    }
                } else if (GameData.isLeftKey()) {
                } else if (GameData.isRightKey()) {
                } else if (GameData.isFireOrLeftSoftKey()) {
                    // An empty bag has nothing to act on, so confirming goes back to the main menu
                    // rather than to the item popup.
                    if (inventory.size() == 0) {
                        state = 0;
                    } else {
                        state = 8;
                    }
                } else if (GameData.isRightSoftKey()) {
                    state = 0;
                }
                break;
            case 8:
                updateItemMenu();
                break;
            case 9:
                updateSpeciesPicker();
                break;
            case 10:
                // Saving from this menu requires the bonus purchase; without it a message is
                // queued and the menu returns to state 0 on the same frame.
                if (!GameController.boughtBonus) {
                    GameData.eventQueue.addElement(new Message("请购买自由存储！", true));
                    state = 0;
                } else {
                    if (GameData.isUpKey()) {
                        // With two slots, adding 1 or adding 3 both flip between 0 and 1: (0 + 3)
                        // % 2 = 1 and (1 + 3) % 2 = 0.
                        saveSlot = (saveSlot + 1) % 2;
                    } else if (GameData.isDownKey()) {
                        saveSlot = (saveSlot + 3) % 2;
                    } else if (GameData.isLeftKey()) {
                    } else if (GameData.isRightKey()) {
                    } else if (GameData.isFireOrLeftSoftKey()) {
                        // An occupied slot asks for confirmation in state 17; an empty slot is
                        // written at once and the panel stays open.
                        if (GameData.saveSlotExists[saveSlot]) {
                            state = 17;
                        } else {
                            game.dialogManager.save(saveSlot);
                            GameData.eventQueue.addElement(new Message("存档成功！", true));
                        }
                    } else if (GameData.isRightSoftKey()) {
                        state = 0;
                    }
                }
                break;
            case 13:
                updateHelp();
                break;
            case 14:
                updateSellQuantity();
                break;
            case 15:
                updateItemUse();
                break;
            case 16:
                updatePetMenu();
                break;
            case 17:
                updateSaveConfirm();
                break;
            case 18:
                // The count is refreshed every frame because refreshShopList() can shorten the
                // list after a purchase.
                shopCount = shopItems.size();
                if (GameData.isUpKey()) {
                    shopCursor = (shopCursor + shopCount - 1) % shopCount;
                } else if (GameData.isDownKey()) {
                    shopCursor = (shopCursor + 1) % shopCount;
                } else if (GameData.isLeftKey()) {
                } else if (GameData.isRightKey()) {
                } else if (GameData.isFireOrLeftSoftKey()) {
                    // shopItems omits bought entries, so the cursor position is not the action
                    // index; the name is matched back to shopItemNames. For example, if flags[0]
                    // is set, the first entry shown is shopItemNames[1] and maps to case 1.
                    String selected = shopItems.elementAt(shopCursor).toString();
                    int selectedIndex = 0;
                    for (int i = 0; i < shopItemNames.length; i++) {
                        if (selected.equals(shopItemNames[i])) {
                            selectedIndex = i;
                        }
                    }
                    if (selectedIndex >= 0) {
                        switch (selectedIndex) {
                            case 0:
                                // Entries 0 to 2 always open their dialog; entries 3 to 6 check
                                // their purchase flag first and queue a message when already
                                // bought.
                                GameController.instance.startDialog(9);
                                break;
                            case 1:
                                GameController.instance.startDialog(6);
                                break;
                            case 2:
                                GameController.instance.startDialog(7);
                                break;
                            case 3:
                                if (!GameController.unlockedLevel) {
                                    GameController.instance.startDialog(5);
                                } else {
                                    GameData.eventQueue.addElement(new Message("已经购买！", true));
                                }
                                break;
                            case 4:
                                if (!GameController.boughtDouble) {
                                    GameController.instance.startDialog(2);
                                } else {
                                    GameData.eventQueue.addElement(new Message("已经购买！", true));
                                }
                                break;
                            case 5:
                                if (!GameController.boughtQuadruple) {
                                    GameController.instance.startDialog(3);
                                } else {
                                    GameData.eventQueue.addElement(new Message("已经购买！", true));
                                }
                                break;
                            case 6:
                                if (!GameController.boughtBonus) {
                                    GameController.instance.startDialog(4);
                                } else {
                                    GameData.eventQueue.addElement(new Message("已经购买！", true));
                                }
                                break;
                        }
                    }
                } else if (GameData.isRightSoftKey()) {
                    game.restoreState(-1);
                }
                break;
        }
        // Called on every path, including states whose handler ignored the key.
        GameController.consumeKey();
    }

    /**
     * Confirming overwrites the chosen slot; both keys return to the save-slot panel, so backing
     * out saves nothing.
     */
    private void updateSaveConfirm() {
        if (GameData.isFireOrLeftSoftKey()) {
            game.dialogManager.save(saveSlot);
            GameData.eventQueue.addElement(new Message("存档成功！", true));
            state = 10;
        } else if (GameData.isRightSoftKey()) {
            state = 10;
        }
    }

    /**
     * Drives the three-entry popup over the status sheet; the right soft key returns to the status
     * sheet in state 3.
     */
    private void updatePetMenu() {
        if (GameData.isUpKey()) {
            if (massageIndex > 0) {
                massageIndex--;
            }
        } else if (GameData.isDownKey()) {
            if (massageIndex < 2) {
                massageIndex++;
            }
        } else if (GameData.isLeftKey()) {
        } else if (GameData.isRightKey()) {
        } else if (GameData.isFireOrLeftSoftKey()) {
            if (massageIndex == 0) {
                if (!monsters[currentPet].info.evolvesInto.equals("无")) {
                    // The species info's evolvesInto field holds the name of the species to evolve
                    // into. A value equal to the "none" label means this pet has no evolution.
                    evolveBeast = new Beast(ElementUtil.findElement(monsters[currentPet].info.evolvesInto), 0);
                    // The art path is "/" plus the species name, the same scheme showPetDetails()
                    // uses for the current pet.
                    evolveAnimation = new Animation(evolveAnimation, "/" + evolveBeast.info.name);
                    // The evolved art's first frame box at screen centre is kept so paint can
                    // centre it in the right-hand evolve window.
                    evolveArtSlot = Frame.layout(evolveAnimation.getFrame(0).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                    state = 4;
                } else {
                    GameData.eventQueue.addElement(new Message("该宠物无法进化！", true));
                }
            } else if (massageIndex == 1) {
                // Stores the current index as MonsterData.mode; the list and the array are
                // unchanged.
                MonsterData.mode = currentPet;
                GameData.eventQueue.addElement(new Message("设置成功！", true));
            } else {
                // The last remaining pet cannot be discarded.
                if (MonsterData.monsters.size() > 1) {
                    // MonsterData is told of the removal while currentPet still refers to the pet
                    // being removed.
                    MonsterData.partyPetRemoved(currentPet);
                    MonsterData.monsters.removeElement(monsters[currentPet]);
                    monsters[currentPet].release();
                    monsters[currentPet] = null;
                    currentPet = 0;
                    // Builds a new array one shorter, copying every non-null entry in order.
                    // Example: discarding index 1 of three pets keeps old 0 and 2 as new 0 and 1,
                    // matching the order that removeElement leaves in MonsterData.monsters.
                    Beast[] newMonsters = new Beast[monsters.length - 1];
                    if (newMonsters.length != 0) {
                        int idx = 0;
                        for (int i = 0; i < monsters.length; i++) {
                            if (monsters[i] != null) {
                                newMonsters[idx] = monsters[i];
                                idx++;
                            }
                        }
                        monsters = newMonsters;
                        // The view jumps back to the first pet because currentPet was reset to 0.
                        showPetDetails(monsters[currentPet]);
                        state = 2;
                    } else {
                        monsters = new Beast[0];
                        state = 0;
                    }
                } else {
                    GameData.eventQueue.addElement(new Message("至少要保留一个宠物！", true));
                }
            }
        } else if (GameData.isRightSoftKey()) {
            state = 3;
        }
    }

    /**
     * Picks a target pet in state 15 and applies the selected bag item to it; the right soft key
     * returns to the item popup.
     */
    private void updateItemUse() {
        if (GameData.isUpKey()) {
            // The target wraps over MonsterData.monsters in both directions, like the main menu
            // cursor.
            targetPet = (targetPet + MonsterData.monsters.size() - 1) % MonsterData.monsters.size();
        } else if (GameData.isDownKey()) {
            targetPet = (targetPet + 1) % MonsterData.monsters.size();
        } else if (GameData.isLeftKey()) {
        } else if (GameData.isRightKey()) {
        } else if (GameData.isFireOrLeftSoftKey()) {
            Beast beast = (Beast) MonsterData.monsters.elementAt(targetPet);
            Item item = (Item) inventory.elementAt(currentItem);
            // A pet with no HP left cannot take items; the item is not spent and the state stays
            // 15.
            if (beast.hp > 0) {
                beast.useItem(item);
                // The entry is dropped from the bag when useItem leaves the count at zero; the
                // GameData table still holds the object.
                if (item.count == 0) {
                    inventory.removeElement(item);
                }
                // These named items get effects here on top of useItem: one raises every skill's
                // points by 5, and the other two add 1000 or 3000 through adjustHp.
                if (item.name.equals("灵芝")) {
                    for (int i = 0; i < beast.skillPoints.length; i++) {
                        beast.skillPoints[i] += 5;
                    }
                    GameData.eventQueue.addElement(new Message("技能点数上限提高5！", true));
                } else if (item.name.equals("怡气丹")) {
                    beast.adjustHp(1000);
                } else if (item.name.equals("筑基丹")) {
                    beast.adjustHp(3000);
                } else {
                    // For other items the message follows the first positive field in the order:
                    // HP restore, full HP, skill-point restore, full skill points. If none is
                    // positive, no message is shown.
                    if (item.hpRestore > 0) {
                        GameData.eventQueue.addElement(new Message("恢复" + item.hpRestore + "生命！", true));
                    } else if (item.reviveHp > 0) {
                        GameData.eventQueue.addElement(new Message("生命全满！", true));
                    } else if (item.mpRestore > 0) {
                        GameData.eventQueue.addElement(new Message("恢复" + item.mpRestore + "技能点！", true));
                    } else if (item.reviveMp > 0) {
                        GameData.eventQueue.addElement(new Message("技能点全满！", true));
                    }
                }
                // Returns to the bag, or to the main menu if that was the last item.
                state = 7;
                if (inventory.size() == 0) {
                    state = 0;
                }
            } else {
                GameData.eventQueue.addElement(new Message("该宠物已经死亡！", true));
            }
        } else if (GameData.isRightSoftKey()) {
            state = 8;
        }
    }

    /**
     * Sets the quantity for a sale or a discard of the selected item and applies it on confirm.
     */
    private void updateSellQuantity() {
        if (GameData.isUpKey() || GameData.isDownKey()) {
        } else if (GameData.isLeftKey()) {
            if (currentItemSell > 0) {
                currentItemSell--;
            }
        } else if (GameData.isRightKey()) {
            ItemBase item = (ItemBase) inventory.elementAt(currentItem);
            // The quantity cannot pass the item count: with 3 in stock, pressing right at 3 only
            // queues a message.
            if (currentItemSell >= item.count) {
                GameData.eventQueue.addElement(new Message("没有更多物品！", true));
            } else {
                currentItemSell++;
            }
        } else if (GameData.isFireOrLeftSoftKey()) {
            ItemBase item = (ItemBase) inventory.elementAt(currentItem);
            // Sale and discard share this path; only a sale (popup cursor 1) credits money, price
            // times quantity, e.g. 20 × 3 = 60. A quantity of 0 changes nothing.
            item.consume(currentItemSell);
            if (item.count == 0) {
                inventory.removeElement(item);
            }
            if (itemMenuCursor == 1) {
                GameData.money += (item.price * currentItemSell);
            }
            // Keeps the highlight on a real row after an item vanishes: with one item left it goes
            // to row 0, and if it equals the new size it moves to the last row. renderInventory()
            // clamps currentItem on the next paint.
            if (inventory.size() == 1) {
                invCursor = 0;
            } else if (inventory.size() == invCursor) {
                invCursor = inventory.size() - 1;
            }
            state = 7;
            if (inventory.size() == 0) {
                state = 0;
            }
        } else if (GameData.isRightSoftKey()) {
            state = 8;
        }
    }

    /**
     * Rebuilds the visible shop list from the purchase flags, indexed like shopItemNames, and
     * pulls the cursor back inside the shorter list; an empty list leaves the cursor at -1.
     */
    public final void refreshShopList() {
        shopItems.removeAllElements();
        for (int i = 0; i < shopItemNames.length; i++) {
            if (!GameController.flags[i]) {
                shopItems.addElement(shopItemNames[i]);
            }
        }
        if (shopCursor >= shopItems.size()) {
            shopCursor = shopItems.size() - 1;
        }
    }

    /**
     * Drives the use, sell and discard popup over the bag and routes to state 15 or 14.
     */
    private void updateItemMenu() {
        if (GameData.isUpKey()) {
            if (itemMenuCursor > 0) {
                itemMenuCursor--;
            }
        } else if (GameData.isDownKey()) {
            if (itemMenuCursor < 2) {
                itemMenuCursor++;
            }
        } else if (GameData.isLeftKey()) {
        } else if (GameData.isRightKey()) {
        } else if (GameData.isFireOrLeftSoftKey()) {
            if (inventory.size() == 0) {
                state = 0;
            } else {
                switch (itemMenuCursor) {
                    case 0:
                        ItemBase item = (ItemBase) inventory.elementAt(currentItem);
                        // Only Item entries can be used; other ItemBase entries fall through with
                        // no message and no state change.
                        if (item instanceof Item) {
                            Item potionItem = (Item) item;
                            // Capture bags and evolution stones are refused here, since they are
                            // not used on a pet from this menu.
                            if (potionItem.name.equals("捕兽袋")
                                    || potionItem.name.equals("高级捕兽袋")
                                    || potionItem.name.equals("进化石")) {
                                GameData.eventQueue.addElement(new Message("此处不可使用！", true));
                            } else {
                                state = 15;
                            }
                        }
                        break;
                    case 1:
                        item = (ItemBase) inventory.elementAt(currentItem);
                        // Items with no price cannot be sold, but discard (case 2) has no such
                        // check.
                        if (item.price > 0) {
                            currentItemSell = 0;
                            state = 14;
                        } else {
                            GameData.eventQueue.addElement(new Message("不可变卖！", true));
                        }
                        break;
                    case 2:
                        currentItemSell = 0;
                        state = 14;
                        break;
                }
            }
        } else if (GameData.isRightSoftKey()) {
            state = 7;
        } else if (inventory.size() == 0) {
            state = 0;
        }
    }

    /**
     * Cycles the species browser left and right with wrap, rebuilding a level-1 preview each time;
     * only the right soft key leaves.
     */
    private void updateSpeciesPicker() {
        if (GameData.isUpKey() || GameData.isDownKey()) {
        } else if (GameData.isLeftKey()) {
            // Same wrap as elsewhere: with 4 species, left from 0 gives (0 + 4 - 1) % 4 = 3.
            currentSpecies = (currentSpecies + petInfos.length - 1) % petInfos.length;
            if (beastPreview != null) {
                beastPreview.release();
                beastPreview = null;
            }
            beastPreview = new Beast(petInfos[currentSpecies], 1);
            showPetDetails(beastPreview);
        } else if (GameData.isRightKey()) {
            currentSpecies = (currentSpecies + 1) % petInfos.length;
            if (beastPreview != null) {
                beastPreview.release();
                beastPreview = null;
            }
            beastPreview = new Beast(petInfos[currentSpecies], 1);
            showPetDetails(beastPreview);
        } else if (GameData.isFireOrLeftSoftKey()) {
        } else if (GameData.isRightSoftKey()) {
            state = 0;
        }
    }

    /**
     * The help panel scrolls itself in renderHelp(); the only input is the right soft key, which
     * goes back.
     */
    private void updateHelp() {
        if (GameData.isUpKey()) {
        } else if (GameData.isDownKey()) {
        } else if (GameData.isLeftKey()) {
        } else if (GameData.isRightKey()) {
        } else if (GameData.isFireOrLeftSoftKey()) {
        } else if (GameData.isRightSoftKey()) {
            state = 0;
        }
    }

    /**
     * Draws the world view first as a backdrop, then the panel for the current state; the sprite
     * frames are drawn at the screen centre, and the layout boxes are already in screen
     * coordinates.
     */
    public final void paint(Graphics g) {
        game.worldState.paint(g);
        switch (state) {
            case 0:
                mainSprites.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The highlight frame for entry n is n + 1, so frames 1 to 8 belong to the eight
                // menu entries.
                mainSprites.getFrame(menuCursor + 1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                for (int i = 0; i < bottomMenuLabels.length; i++) {
                    ColorSet slot = menuSlots[i];
                    g.setColor(0xffff00);
                    // Each label is centred in its box: x = red + blue / 2 and y = green + alpha /
                    // 2, as the boxes use red, green, blue and alpha for x, y, width and height.
                    TextRenderer.drawMoney(g, bottomMenuLabels[i], slot.red + (slot.blue >> 1), slot.green + (slot.alpha >> 1), 1, 2);
                }
                break;
            case 1:
                mainSprites.getFrame(11).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                TextRenderer.drawMoney(g, "任务", questSlots[0].red, questSlots[0].green, 4, 16);
                // Searches the stages from the last index down and shows only the first one with
                // level 0 and weight 1; the break stops after it.
                for (int i = GameData.stages.length - 1; i >= 0; i--) {
                    if (GameData.stages[i].level == 0 && GameData.stages[i].weight == 1) {
                        // Anchor 33 is HCENTER | BOTTOM, so the title sits centred just above the
                        // text box's bottom edge.
                        g.drawString(GameData.stages[i].name, questSlots[4].red + questSlots[4].blue / 2, questSlots[4].green + questSlots[4].alpha, 33);
                        String[] wrappedText = GameUtil.wrapText(g.getFont(), GameData.stages[i].description, questSlots[3].blue);
                        g.setClip(questSlots[3].red, questSlots[3].green, questSlots[3].blue, questSlots[3].alpha);
                        int totalH = wrappedText.length * g.getFont().getHeight();
                        // The text moves up one pixel per paint until it has scrolled past its
                        // full height, then restarts below the box. Example: 5 lines of 12 px give
                        // 60, and with a 40 px box the offset runs from -40 to 60 and repeats.
                        if (questScroll < totalH) {
                            questScroll++;
                        } else {
                            questScroll = -questSlots[3].alpha;
                        }
                        for (int j = 0; j < wrappedText.length; j++) {
                            g.drawString(wrappedText[j], questSlots[3].red, questSlots[3].green - questScroll + g.getFont().getHeight() * j, 20);
                        }
                        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        break;
                    }
                }
                break;
            case 2:
                overlaySprites.getFrame(1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                petAnimation.play(0, -1);
                g.setClip(petSlots[0].red, petSlots[0].green, petSlots[0].blue, petSlots[0].alpha);
                // Moves the art's box centre onto the window centre. Example: centre x 120, art
                // box x 100 and width 40, window x 20 and width 60 give 120 - 100 - 20 + 20 + 30 =
                // 50, and the clip hides anything outside the window.
                petAnimation.draw(g, GameData.screenWidth / 2 - artSlot1.red - artSlot1.blue / 2 + petSlots[0].red + petSlots[0].blue / 2,
                         GameData.screenHeight / 2 - artSlot1.green - artSlot1.alpha / 2 + petSlots[0].green + petSlots[0].alpha / 2);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                TextRenderer.drawMoney(g, monsters[currentPet].info.summary, petSlots[2].red + petSlots[2].blue / 2, petSlots[2].green, 1, 16);
                g.setClip(petSlots[1].red, petSlots[1].green, petSlots[1].blue, petSlots[1].alpha);
                String[] desc = GameUtil.wrapText(g.getFont(), monsters[currentPet].info.detail, petSlots[1].blue);
                int totalH = desc.length * g.getFont().getHeight();
                if (scrollIndex < totalH) {
                    scrollIndex++;
                } else {
                    scrollIndex = -petSlots[1].alpha;
                }
                for (int j = 0; j < desc.length; j++) {
                    g.drawString(desc[j], petSlots[1].red, petSlots[1].green - scrollIndex + g.getFont().getHeight() * j, 20);
                }
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                break;
            case 3:
                renderPetDetail(g);
                break;
            case 4:
                overlaySprites.getFrame(2).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                petAnimation.play(0, -1);
                // The current form is drawn in window 0 and the evolved form in window 1, each
                // centred by the same offset method using its own art box.
                g.setClip(evolveSlots[0].red, evolveSlots[0].green, evolveSlots[0].blue, evolveSlots[0].alpha);
                petAnimation.draw(g, GameData.screenWidth / 2 - artSlot1.red - artSlot1.blue / 2 + evolveSlots[0].red + evolveSlots[0].blue / 2,
                        GameData.screenHeight / 2 - artSlot1.green - artSlot1.alpha / 2 + evolveSlots[0].green + evolveSlots[0].alpha / 2);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                evolveAnimation.play(0, -1);
                g.setClip(evolveSlots[1].red, evolveSlots[1].green,
                    evolveSlots[1].blue, evolveSlots[1].alpha);
                evolveAnimation.draw(g, GameData.screenWidth / 2 - evolveArtSlot.red - evolveArtSlot.blue / 2 + evolveSlots[1].red + evolveSlots[1].blue / 2,
                    GameData.screenHeight / 2 - evolveArtSlot.green - evolveArtSlot.alpha / 2 + evolveSlots[1].green + evolveSlots[1].alpha / 2);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                TextRenderer.drawMoney(g, evolveBeast.info.summary, evolveSlots[3].red + evolveSlots[3].blue / 2, evolveSlots[3].green, 1, 16);
                g.setClip(evolveSlots[2].red, evolveSlots[2].green, evolveSlots[2].blue, evolveSlots[2].alpha);
                desc = GameUtil.wrapText(g.getFont(), monsters[currentPet].info.detail, evolveSlots[2].blue);
                totalH = desc.length * g.getFont().getHeight();
                if (scrollIndex < totalH) {
                    scrollIndex++;
                } else {
                    scrollIndex = -evolveSlots[2].alpha;
                }
                for (int i = 0; i < desc.length; i++) {
                    g.drawString(desc[i], evolveSlots[2].red, evolveSlots[2].green - scrollIndex + g.getFont().getHeight() * i, 20);
                }
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                break;
            case 7:
                renderInventory(g);
                break;
            case 8:
                renderInventoryMenu(g);
                break;
            case 9:
                renderPetSummary(g);
                break;
            case 10:
                renderStorageSlots(g);
                break;
            case 13:
                renderHelp(g);
                break;
            case 14:
                renderSellDialog(g);
                break;
            case 15:
                renderInventoryMenu(g);
                mainSprites.getFrame(24).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The highlight frame for target n is 25 + n, drawn over the picker frame 24 and
                // over the bag and popup beneath.
                mainSprites.getFrame(25 + targetPet).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                for (int i = 0; i < MonsterData.monsters.size(); i++) {
                    TextRenderer.drawMoney(g, ((Beast) MonsterData.monsters.elementAt(i)).info.summary,
                             startBtnSlots[i].red + startBtnSlots[i].blue / 2,
                             startBtnSlots[i].green + startBtnSlots[i].alpha / 2, 1, 2);
                }
                break;
            case 16:
                renderSaveMenu(g);
                break;
            case 17:
                renderSaveConfirm(g);
                break;
            case 18:
                mainSprites.getFrame(30).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                // The highlight follows the cursor from frame 31; labels are drawn only for
                // entries still in shopItems.
                mainSprites.getFrame(shopCursor + 31).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                for (int i = 0; i < shopItems.size(); i++) {
                    ColorSet slot = shopSlots[i];
                    g.setColor(0xffff00);
                    TextRenderer.drawMoney(g, shopItems.elementAt(i).toString(), slot.red + (slot.blue >> 1), slot.green + (slot.alpha >> 1), 1, 2);
                }
                break;
        }
    }

    /**
     * Draws the save-slot panel underneath, then the overwrite prompt; anchor 65 is HCENTER |
     * BASELINE.
     */
    private void renderSaveConfirm(Graphics g) {
        renderStorageSlots(g);
        mainSprites.getFrame(29).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setColor(0xffffff);
        g.drawString("是否替换存档？", confirmSlots[0].red + confirmSlots[0].blue / 2, confirmSlots[0].green + confirmSlots[0].alpha / 2, 65);
        g.drawString("是", confirmSlots[1].red + confirmSlots[1].blue / 2, confirmSlots[1].green + confirmSlots[1].alpha / 2, 65);
        g.drawString("否", confirmSlots[2].red + confirmSlots[2].blue / 2, confirmSlots[2].green + confirmSlots[2].alpha / 2, 65);
    }

    /**
     * Draws the pet action popup over the status sheet; it reuses the popup frame 20 and the
     * button boxes of the item popup, with the highlight at 21 + massageIndex.
     */
    private void renderSaveMenu(Graphics g) {
        renderPetDetail(g);
        mainSprites.getFrame(20).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        mainSprites.getFrame(21 + massageIndex).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < petMenuLabels.length; i++) {
            TextRenderer.drawMoney(g, petMenuLabels[i],
                useItemBtns[i].red + useItemBtns[i].blue / 2,
                useItemBtns[i].green + useItemBtns[i].alpha / 2, 1, 2);
        }
    }

    private void renderSellDialog(Graphics g) {
        renderInventoryMenu(g);
        mainSprites.getFrame(12).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        ItemBase item = (ItemBase) inventory.elementAt(currentItem);
        // The icon strip is a row of square cells as wide as the image is high, so cell n starts
        // at height × n: with 16 px icons, index 3 starts at x = 48.
        Draw.drawRegion(g, itemIcon, moneySlots[0].red, moneySlots[0].green,
            itemIcon.getHeight() * item.iconIndex, 0,
            itemIcon.getHeight(), itemIcon.getHeight());
        TextRenderer.drawMoney(g, item.name, moneySlots[1].red, moneySlots[1].green, 4, 16);
        TextRenderer.drawMoney(g, "单价", moneySlots[2].red, moneySlots[2].green, 4, 16);
        TextRenderer.drawNumber01(g, "" + item.price, moneySlots[3].red, moneySlots[3].green, 4, 16);
        TextRenderer.drawMoney(g, "数量", moneySlots[4].red, moneySlots[4].green, 4, 16);
        TextRenderer.drawNumber01(g, "" + currentItemSell, moneySlots[5].red, moneySlots[5].green, 4, 16);
        TextRenderer.drawMoney(g, "总价", moneySlots[6].red, moneySlots[6].green, 4, 16);
        // The total is recomputed on each paint from the current quantity, for sale and discard
        // alike.
        TextRenderer.drawNumber01(g, "" + (currentItemSell * item.price), moneySlots[7].red, moneySlots[7].green, 4, 16);
        TextRenderer.drawMoney(g, "确定", moneySlots[8].red, moneySlots[8].green, 4, 16);
        TextRenderer.drawMoney(g, "取消", moneySlots[9].red, moneySlots[9].green, 4, 16);
    }

    /**
     * Fills the status sheet from the strings that showPetDetails() built: labels, skill names and
     * values occupy consecutive boxes in that order.
     */
    private void renderPetDetail(Graphics g) {
        overlaySprites.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        petAnimation.play(0, -1);
        g.setClip(statusSlots[32].red, statusSlots[32].green, statusSlots[32].blue, statusSlots[32].alpha);
        petAnimation.draw(g, GameData.screenWidth / 2 - artSlot1.red - artSlot1.blue / 2 + statusSlots[32].red + statusSlots[32].blue / 2,
                 GameData.screenHeight / 2 - artSlot1.green - artSlot1.alpha / 2 + statusSlots[32].green + statusSlots[32].alpha / 2);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int i;
        for (i = 0; i < statLabels.length; i++) {
            TextRenderer.drawMoney(g, statLabels[i], statusSlots[i].red, statusSlots[i].green, 4, 16);
        }
        for (i = statLabels.length; i < statLabels.length + skillLabels.length; i++) {
            TextRenderer.drawFont02(g, skillLabels[i - statLabels.length], statusSlots[i].red, statusSlots[i].green, 4, 16);
        }
        for (i = statLabels.length + skillLabels.length; i < statLabels.length + skillLabels.length + statLabels2.length; i++) {
            TextRenderer.drawNumber01(g, statLabels2[i - (statLabels.length + skillLabels.length)], statusSlots[i].red, statusSlots[i].green, 4, 16);
        }
        // Entry 2 of the values holds the element, and its icon frame is the element index + 3;
        // the icon is skipped when the lookup gives -1.
        i = ElementUtil.elementIndex(statLabels2[2]);
        if (i != -1) {
            overlaySprites.getFrame(i + 3).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        }
    }

    /**
     * Indexes are clamped first, because items can be removed while this view is away. An empty
     * inventory leaves currentItem at -1 and the highlight on the first row.
     */
    private void renderInventory(Graphics g) {
        if (currentItem > inventory.size() - 1) {
            currentItem = inventory.size() - 1;
        }
        if (invCursor >= inventory.size()) {
            invCursor = Math.max(inventory.size() - 1, 0);
        }
        mainSprites.getFrame(13).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        mainSprites.getFrame(15 + invCursor).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        int cursorY = 0;
        if (inventory.size() > 1) {
            // The scrollbar thumb moves in proportion to the selection: box height 60, 4 items and
            // currentItem 2 give 60 × 2 / 3 = 40. The size > 1 check avoids dividing by zero.
            cursorY = scrollbarSlot.alpha * currentItem / (inventory.size() - 1);
        }
        mainSprites.getFrame(19).draw(g, (GameData.screenWidth >> 1) + scrollbarSlot.red, (GameData.screenHeight >> 1) + scrollbarSlot.green + cursorY);

        if (inventory.size() == 0) {
            return;
        }

        // Only the rows from the window start to invVisibleRows later are drawn, using the
        // window-relative box for each.
        int startIdx = currentItem - invCursor;
        g.setColor(0xffff00);
        for (int i = startIdx; i < inventory.size() && i < startIdx + invVisibleRows; i++) {
            ColorSet slot = inventorySlots[i - startIdx];
            // Vertically centres one font line in the row; the icon, name and count all share this
            // y.
            int iconY = slot.green + ((slot.alpha - g.getFont().getHeight()) >> 1);
            Draw.drawRegion(g, itemIcon, slot.red + 10, iconY,
                itemIcon.getHeight() * ((ItemBase) inventory.elementAt(i)).iconIndex, 0,
                itemIcon.getHeight(), itemIcon.getHeight());
            TextRenderer.drawMoney(g, ((ItemBase) inventory.elementAt(i)).name, slot.red + itemIcon.getHeight() + 20, iconY, 4, 16);
            TextRenderer.drawNumber01(g, "" + ((ItemBase) inventory.elementAt(i)).count, slot.red + slot.blue - 20, iconY, 8, 16);
        }

        g.setClip(invDescSlot.red, invDescSlot.green, invDescSlot.blue, invDescSlot.alpha);
        // The description is rewrapped every paint to the box width and scrolls like the quest
        // text, sharing scrollIndex.
        String[] desc = GameUtil.wrapText(g.getFont(), ((ItemBase) inventory.elementAt(currentItem)).description, invDescSlot.blue);
        int totalH = desc.length * g.getFont().getHeight();
        if (scrollIndex < totalH) {
            scrollIndex++;
        } else {
            scrollIndex = -invDescSlot.alpha;
        }
        for (int i = 0; i < desc.length; i++) {
            g.drawString(desc[i], invDescSlot.red, invDescSlot.green - scrollIndex + g.getFont().getHeight() * i, 20);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        TextRenderer.drawMoney(g, "背包", bagLabelSlot.red, bagLabelSlot.green, 4, 16);
        TextRenderer.drawMoney(g, "贝币", nameSlots[0].red, nameSlots[0].green, 4, 16);
        // The money value is centred in its box with x = red + blue / 2.
        TextRenderer.drawHurtNum2(g, "" + GameData.money, nameSlots[1].red + nameSlots[1].blue / 2, nameSlots[1].green, 1, 16);
    }

    /**
     * Draws the bag, then the three-button popup with the highlight at frame 21 + itemMenuCursor.
     */
    private void renderInventoryMenu(Graphics g) {
        renderInventory(g);
        mainSprites.getFrame(20).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        mainSprites.getFrame(21 + itemMenuCursor).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < useItemBtns.length; i++) {
            TextRenderer.drawMoney(g, levelUpLabels[i], useItemBtns[i].red + useItemBtns[i].blue / 2, useItemBtns[i].green + useItemBtns[i].alpha / 2, 1, 2);
        }
    }

    /**
     * Same layout as renderPetDetail() with the browser overlay frame 8 on top; here the element
     * icon is drawn without the -1 check.
     */
    private void renderPetSummary(Graphics g) {
        overlaySprites.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        overlaySprites.getFrame(8).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        petAnimation.play(0, -1);
        g.setClip(statusSlots[32].red, statusSlots[32].green, statusSlots[32].blue, statusSlots[32].alpha);
        petAnimation.draw(g, GameData.screenWidth / 2 - artSlot1.red - artSlot1.blue / 2 + statusSlots[32].red + statusSlots[32].blue / 2,
                 GameData.screenHeight / 2 - artSlot1.green - artSlot1.alpha / 2 + statusSlots[32].green + statusSlots[32].alpha / 2);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int i;
        for (i = 0; i < statLabels.length; i++) {
            TextRenderer.drawMoney(g, statLabels[i], statusSlots[i].red, statusSlots[i].green, 4, 16);
        }
        for (i = statLabels.length; i < statLabels.length + skillLabels.length; i++) {
            TextRenderer.drawFont02(g, skillLabels[i - statLabels.length], statusSlots[i].red, statusSlots[i].green, 4, 16);
        }
        for (i = statLabels.length + skillLabels.length; i < statLabels.length + skillLabels.length + statLabels2.length; i++) {
            TextRenderer.drawNumber01(g, statLabels2[i - (statLabels.length + skillLabels.length)], statusSlots[i].red, statusSlots[i].green, 4, 16);
        }
        i = ElementUtil.elementIndex(statLabels2[2]);
        overlaySprites.getFrame(i + 3).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Loads the beast's art and rebuilds statLabels, skillLabels and statLabels2 for the status
     * sheet; every pet panel reads these fields, so this must run whenever the shown beast
     * changes.
     */
    private void showPetDetails(Beast beast) {
        petAnimation = new Animation(petAnimation, "/" + beast.info.name);
        artSlot1 = Frame.layout(petAnimation.getFrame(0).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        statLabels = new String[]{beast.info.summary, "等级", "生命", "属性", "经验", "攻击",
                "术攻", "暴击", "躲闪", "敏捷", " "};
        // The four entries of info.stats are read as skill ids and turned into names; the blank
        // name " " marks an empty slot.
        skillLabels = new String[]{MagicTable.getMagicName(beast.info.stats[0]), MagicTable.getMagicName(beast.info.stats[1]),
                MagicTable.getMagicName(beast.info.stats[2]), MagicTable.getMagicName(beast.info.stats[3])};
        String[] values = new String[17];
        values[0] = beast.level + "";
        values[1] = beast.hp + "";
        values[2] = beast.info.element + "";
        values[3] = "";
        values[4] = "";
        values[5] = "";
        values[6] = "";
        // The experience goal comes from the table at level - 1, so a level-5 beast shows exp /
        // required[4]; levels start at 1.
        values[7] = beast.exp + "/" + ExpTable.required[beast.level - 1];
        // Attack grows linearly from level 1: base 10, growth 3 and level 5 give 10 + 4 × 3 = 22;
        // spell attack below uses the same formula.
        values[8] = (beast.info.baseAttack + (beast.level - 1) * beast.info.attackGrowth) + "";
        values[9] = beast.info.critRate + "%";
        values[10] = (beast.info.baseSpellAttack + (beast.level - 1) * beast.info.spellAttackGrowth) + "";
        values[11] = "5%";
        values[12] = beast.speed() + "";
        // skill points are shown capped at 99, blank when the skill slot is empty
        values[13] = skillLabels[0].equals(" ") ? " "
                : (beast.skillPoints[0] > 99 ? 99 : beast.skillPoints[0]) + "";
        values[14] = skillLabels[1].equals(" ") ? " "
                : (beast.skillPoints[1] > 99 ? 99 : beast.skillPoints[1]) + "";
        values[15] = skillLabels[2].equals(" ") ? " "
                : (beast.skillPoints[2] > 99 ? 99 : beast.skillPoints[2]) + "";
        values[16] = skillLabels[3].equals(" ") ? " "
                : (beast.skillPoints[3] > 99 ? 99 : beast.skillPoints[3]) + "";
        statLabels2 = values;
    }

    /**
     * The highlight frame 9 + saveSlot marks the chosen slot; each occupied slot also shows its
     * stored title and detail text.
     */
    private void renderStorageSlots(Graphics g) {
        mainSprites.getFrame(9 + saveSlot).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        TextRenderer.drawMoney(g, "存档一", saveSlots[0].red + saveSlots[0].blue / 2, saveSlots[0].green + saveSlots[0].alpha / 2, 1, 2);
        TextRenderer.drawMoney(g, "存档二", saveSlots[1].red + saveSlots[1].blue / 2, saveSlots[1].green + saveSlots[1].alpha / 2, 1, 2);
        if (GameData.saveSlotExists[0]) {
            TextRenderer.drawNumber01(g, GameData.saveSlotTitles[0] + GameData.saveSlotDetails[0], saveSlots[2].red + saveSlots[2].blue / 2, saveSlots[2].green + saveSlots[2].alpha / 2, 1, 2);
        }
        if (GameData.saveSlotExists[1]) {
            TextRenderer.drawNumber01(g, GameData.saveSlotTitles[1] + GameData.saveSlotDetails[1], saveSlots[3].red + saveSlots[3].blue / 2, saveSlots[3].green + saveSlots[3].alpha / 2, 1, 2);
        }
    }

    /**
     * Scrolls the prewrapped help lines in their box the same way the quest text scrolls, then
     * draws the heading over it.
     */
    private void renderHelp(Graphics g) {
        mainSprites.getFrame(14).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setClip(helpSlots[3].red, helpSlots[3].green, helpSlots[3].blue, helpSlots[3].alpha);
        int totalH = helpLines.length * g.getFont().getHeight();
        if (helpScroll < totalH) {
            helpScroll++;
        } else {
            helpScroll = -helpSlots[3].alpha;
        }
        for (int i = 0; i < helpLines.length; i++) {
            g.drawString(helpLines[i], helpSlots[3].red, helpSlots[3].green - helpScroll + g.getFont().getHeight() * i, 20);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        TextRenderer.drawMoney(g, "帮助", helpSlots[0].red, helpSlots[0].green, 4, 16);
    }

    /**
     * Resets the menu to state 0 and builds all per-visit data; shopItemNames must exist before
     * refreshShopList(), and helpSlots before loadHelpText(), which wraps to that box's width.
     */
    public final void load() {
        state = 0;
        menuCursor = 0;
        currentPet = 0;
        itemIcon = GameUtil.loadImage("/m_icon.png");
        menuSlots = Frame.layout(mainSprites.getFrame(0).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        bottomMenuLabels = new String[]{"查看任务", "查看看护兽", "包裹", "异兽图鉴", "保存",
            GameData.musicEnabled ? "音乐开启" : "音乐关闭", "游戏帮助", "回主菜单"};
        shopSlots = Frame.layout(mainSprites.getFrame(30).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        shopItemNames = new String[]{"购买金钱", "\u8d2d\u4e70\u6781\u54c1\u87ad\u9f99",
            "\u8d2d\u4e70\u6781\u54c1\u96cf\u72d0\u5b9d\u5b9d", "开启战斗免疫", "双倍经验", "四倍贝币", "自由存储"};
        refreshShopList();
        inventory = new Vector();
        int i;
        // The bag lists every entry of the three GameData tables with a positive count, in table
        // order: items, then itemInfos, then charInfos.
        for (i = 0; i < GameData.items.length; i++) {
            if (GameData.items[i].count > 0) {
                inventory.addElement(GameData.items[i]);
            }
        }
        for (i = 0; i < GameData.itemInfos.length; i++) {
            if (GameData.itemInfos[i].count > 0) {
                inventory.addElement(GameData.itemInfos[i]);
            }
        }
        for (i = 0; i < GameData.charInfos.length; i++) {
            if (GameData.charInfos[i].count > 0) {
                inventory.addElement(GameData.charInfos[i]);
            }
        }
        inventorySlots = Frame.layout(mainSprites.getFrame(13).slice(3, 6), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        bagLabelSlot = Frame.layout(mainSprites.getFrame(13).rect(0), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        invDescSlot = Frame.layout(mainSprites.getFrame(13).rect(7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // Starts the description half a box below its top, the same value the up and down keys
        // reset it to.
        scrollIndex = -invDescSlot.alpha >> 1;
        scrollbarSlot = mainSprites.getFrame(13).rect(8);
        // A snapshot array of the pet list in the same order; later evolve and discard keep both
        // in step.
        monsters = new Beast[MonsterData.monsters.size()];
        MonsterData.monsters.copyInto(monsters);
        statusSlots = Frame.layout(overlaySprites.getFrame(0).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        helpSlots = Frame.layout(mainSprites.getFrame(14).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        loadHelpText();
        petSlots = Frame.layout(overlaySprites.getFrame(1).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        useItemBtns = Frame.layout(mainSprites.getFrame(20).slice(0, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        moneySlots = Frame.layout(mainSprites.getFrame(12).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        startBtnSlots = Frame.layout(mainSprites.getFrame(24).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        nameSlots = Frame.layout(mainSprites.getFrame(13).slice(1, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        evolveSlots = Frame.layout(overlaySprites.getFrame(2).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        questSlots = Frame.layout(mainSprites.getFrame(11).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        saveSlots = Frame.layout(mainSprites.getFrame(9).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        confirmSlots = Frame.layout(mainSprites.getFrame(29).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        Vector petVec = new Vector();
        // Species are added by element index wherever the flag is set, so the browser order
        // follows the element table.
        for (i = 0; i < MonsterData.flags.length; i++) {
            if (MonsterData.flags[i]) {
                petVec.addElement(ElementUtil.elements[i]);
            }
        }
        petInfos = new PetInfo[petVec.size()];
        petVec.copyInto(petInfos);
    }

    /**
     * Splits the help text on '|', wraps each piece to the help box width with the small font, and
     * stores the wrapped lines in order; each line is also printed to standard error.
     */
    private void loadHelpText() {
        String[] lines;
        Vector vec = new Vector();
        String rawText = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键9：开启/关闭战斗免疫|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
        lines = GameUtil.splitString(rawText, "|");
        for (int i = 0; i < lines.length; i++) {
            String[] wrappedLines = GameUtil.wrapText(GameData.smallFont, lines[i], helpSlots[3].blue);
            for (int j = 0; j < wrappedLines.length; j++) {
                vec.addElement(wrappedLines[j]);
                System.err.println(wrappedLines[j]);
            }
        }
        helpLines = new String[vec.size()];
        vec.copyInto(helpLines);
    }

    /**
     * Drops the data built by load() and releases the preview beast and both animations, so load()
     * must run again before the next update or paint.
     */
    public final void unload() {
        itemIcon = null;
        menuSlots = null;
        bottomMenuLabels = null;
        shopItemNames = null;
        inventory = null;
        inventorySlots = null;
        invDescSlot = null;
        scrollbarSlot = null;
        monsters = null;
        statusSlots = null;
        helpSlots = null;
        helpLines = null;
        petSlots = null;
        useItemBtns = null;
        moneySlots = null;
        startBtnSlots = null;
        nameSlots = null;
        evolveSlots = null;
        questSlots = null;
        confirmSlots = null;
        // The shop list is emptied rather than set to null, because refreshShopList() reuses the
        // same Vector.
        shopItems.removeAllElements();
        petInfos = null;
        if (beastPreview != null) {
            beastPreview.release();
            beastPreview = null;
        }
        if (petAnimation != null) {
            petAnimation.release();
            petAnimation = null;
        }
        if (evolveAnimation != null) {
            evolveAnimation.release();
            evolveAnimation = null;
        }
    }

    /**
     * This screen saves nothing; all of its input is read by polling in update().
     */
    public final void writeState(RecordWriter event) {
    }

    /**
     * Reads nothing from the stream and leaves its position unchanged.
     */
    public final void readState(DataInputStream stream) {
    }
}
