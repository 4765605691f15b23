/*
 * Runs the title sequence and main menu as a state machine held in the public field state: a logo
 * animation (0), a music prompt (14), a scrolling intro scene (1), six menu items (2 to 7) and
 * their sub-screens for loading a save (8), help pages (10), scrolling credits (11) and exit
 * confirmation (12), plus two end screens (13, 16). update reads keys and changes state. paint
 * draws the current state and also advances every animation, so the logo timer, clouds, hill pan,
 * ground drop and snowflakes move only when a frame is painted. load must run before painting
 * anything but the logo and the music prompt. unload frees those same assets and clears the
 * monster lists before a game starts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen implements GameScreen {
	/**
	 * Loaded by the first logo paint rather than by load; each entry is set to null once shown,
	 * and the array itself after the last frame.
	 */
	private Image[] logoFrames;
	
	private GameController game;
	
	/**
	 * update and paint both switch on this, and both default to doing nothing, so a new value
	 * needs a case in each.
	 */
	public int state;
	
	/**
	 * Frames 0 to 6 are the menu highlights and frame 7 is the help and credits panel.
	 */
	private Animation spriteSheet;
	
	/**
	 * Frames 9 and 10 mark the selected save slot and frame 29 is the exit dialog; load also lays
	 * out text rectangles from frames 9 and 29.
	 */
	private Animation iconSheet;
	
	private Image helpBackground;
	
	/**
	 * loadLogoFrames replaces the initial 1 with the number of frames it actually found.
	 */
	private static int logoCount = 1;
	
	/**
	 * Set true when a new game is started from the menu; nothing in this class sets it back.
	 */
	public static boolean gameStarted = false;
	
	/**
	 * 0 or 1; paint also uses it to pick iconSheet frame 9 or 10.
	 */
	private int selectedSlot;
	
	/**
	 * Index 0 places the question, 1 the yes label and 2 the no label.
	 */
	private ColorSet[] exitButtons;
	
	/**
	 * Indices 0 and 1 place the two slot titles, 2 and 3 the details of slot 0 and slot 1.
	 */
	private ColorSet[] saveSlots;
	
	private static String[] aboutLines;
	/**
	 * Top y of the first credits line; paintAbout subtracts aboutScrollSpeed from it on each call.
	 */
	private int aboutScrollY;
	private int aboutScrollSpeed;
	private static String[] helpLines;
	
	/**
	 * Ceiling of the help line count over lines per page, set by loadHelpLines.
	 */
	private static int helpPageCount;
	
	/**
	 * Paints spent on the current logo frame.
	 */
	private int logoFrameTimer;
	private int logoFrameIndex;
	
	/**
	 * Each logo frame stays for 61 paints: the timer climbs from 0 to 60, and the next paint
	 * resets it and advances the frame.
	 */
	private static int logoFrameDelay = 60;
	
	/**
	 * Drawn for clouds whose cloudIsLarge entry is true; cloudImageB for the rest.
	 */
	private Image cloudImageA;
	
	private Image cloudImageB;
	private Image hillImage;
	private Image birdImage;
	private Image groundImage;
	/**
	 * Left edge of the hill image; starts at 0 and drops one per frame until the image's right
	 * edge meets the screen's right edge, which ends the pan and starts the ground drop.
	 */
	private int backgroundX;
	/**
	 * Grows on each paint; modulo the 20 entries of birdBobOffsets it picks the bird's bob.
	 */
	private int birdFrame;
	private int[] birdBobOffsets;
	/**
	 * How many scrollSpeeds entries are summed into the ground image's bottom y.
	 */
	private int scrollStep;
	/**
	 * Per-step drop distances for the ground; they shrink, so the drop slows as it lands.
	 */
	private int[] scrollSpeeds;
	/**
	 * Eight clouds; the first half is drawn behind the bird and ground, the second half in front.
	 */
	private int[] cloudX;
	private int[] cloudY;
	private int[] cloudSpeed;
	private boolean[] cloudIsLarge;
	/**
	 * Created in load only for a 240-pixel-wide screen, and only used under the same width test.
	 */
	private BackgroundRenderer backgroundRenderer;
	/**
	 * Velocity base for flakes hit by a wave; the wave sets -2 or -3, so they rise.
	 */
	private int fallSpeedBase;
	private Image snowImageBig;
	private Image snowImageSmall;
	private int particleCount;
	private boolean[] particleIsBig;
	private int[] particleX;
	private int[] particleY;
	/**
	 * Added to particleY each frame: positive moves a flake down, negative up.
	 */
	private int[] particleVelocity;
	/**
	 * Stays between 0 and 18; (t + 20) % 19 equals (t + 1) % 19, so a wave fires once every 19
	 * menu paints. Example: 18 becomes 38 % 19 = 0.
	 */
	private int particleWaveTimer;
	
	/**
	 * textMarginX and lineMarginY are static, so they are already set before any constructor runs
	 * even though declared further down. The credits start one font line above the bottom margin.
	 */
	public MainScreen(GameController game) {
		aboutScrollY = GameData.screenHeight - lineMarginY - GameData.smallFontHeight;
		aboutScrollSpeed = 2;
		fallSpeedBase = -2;
		scrollSpeeds = new int[]{ 47, 45, 35, 35, 25, 20, 15, 10, 7, 5 };
		birdBobOffsets = new int[]{ 1, 1, 2, 2, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2, -2, -2, -1, -1, 0, 0 };
        this.game = game;
        helpLines = loadHelpLines();
        aboutLines = loadAboutLines();
    }
	
	/**
	 * Splits the help text on '|', wraps each segment to the width between the two textMarginX
	 * margins and flattens the wrapped lines in order. It also sets the static helpPageCount,
	 * which the help paging in update relies on.
	 */
	private static String[] loadHelpLines() {
		String helpText = "操作说明|方向键上（或数字键2）：向上移动；|方向键下（或数字键8）：向下移动；|方向键左（或数字键4）：向左移动；|方向键右（或数字键6）：向右移动；|五向操纵杆键的中间键（或数字键5）：确定； |左软键：调出系统菜单或确认；|右软键：返回或跳过对话。";
		String[] helpSegments = GameUtil.splitString(helpText, "|");
		Vector vector = new Vector();
		
		for (int i = 0; i < helpSegments.length; i++) {
            String[] wrappedLines = GameUtil.wrapText(GameData.smallFont, helpSegments[i], GameData.screenWidth - (textMarginX << 1));
            for (int j = 0; j < wrappedLines.length; j++) {
                String line = wrappedLines[j];
                vector.addElement(line);
                System.err.println(line);
            }
        }
        String[] helpText2 = new String[vector.size()];
        vector.copyInto(helpText2);
        // Must match the formula in paintHelp. Example: a 320-pixel screen with a 16-pixel font
        // gives (320 - 20 - 16) / 16 = 17 lines per page, so 20 lines make 20 / 17 + 1 = 2 pages.
        int linesPerPage = (GameData.screenHeight - (MainScreen.lineMarginY << 1) - GameData.smallFontHeight) / GameData.smallFontHeight;
        MainScreen.helpPageCount = helpText2.length / linesPerPage + (helpText2.length % linesPerPage == 0 ? 0 : 1);
        return helpText2;
    }
	
	/**
	 * Same split and wrap as the help text, without pages; paintAbout scrolls these lines instead.
	 */
	private static String[] loadAboutLines() {
        String aboutText = "游戏版本：|V1.0|服务提供商：|示例工作室|客服电话：|000-00000000|客服EMAIL：|service@studio.example|示例工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";
        
        String[] aboutSegments = GameUtil.splitString(aboutText, "|");
        Vector vector = new Vector();
        for (int i = 0; i < aboutSegments.length; i++) {
            String[] wrappedLines = GameUtil.wrapText(GameData.smallFont, aboutSegments[i], GameData.screenWidth - (textMarginX << 1));
            for (int j = 0; j < wrappedLines.length; j++) {
                vector.addElement(wrappedLines[j]);
            }
        }
        String[] aboutLines = new String[vector.size()];
        vector.copyInto(aboutLines);
        return aboutLines;
    }
	
	/**
	 * Side margin used for the wrap width and as the x of each drawn line.
	 */
	private static int textMarginX = 25;
	/**
	 * Margin above the titles; twice it is kept free in the help page height.
	 */
	private static int lineMarginY = 10;
	
	/**
	 * Kept between 0 and helpPageCount - 1 by update, and reset to 0 on leaving help.
	 */
	private int helpPage;
	
	/**
	 * Reads /logo0.png, /logo1.png and so on up to index 98, keeping them in order. A missing
	 * later file ends the search, while a missing frame 0 only sets state 14 and the loop goes on
	 * with index 1.
	 */
	private void loadLogoFrames() {
		Image logoImage = null;
		Vector logoImages = new Vector();
		for (int frameIndex = 0; frameIndex < 99; frameIndex++) {
			logoImage = null;
			try {
				logoImage = Image.createImage(new StringBuffer().append("/logo").append(frameIndex).append(".png").toString());
			} catch (IOException e) {

			}

			if (logoImage == null) {
				if (frameIndex != 0) {
					break;
				}
				// no first logo frame: go on to the music prompt
				state = 14;
			} else {
				logoImages.addElement(logoImage);
			}
		}
		// Can be 0 when no frame loads. The state is then already 14, and paint stops before it
		// indexes logoFrames.
		logoCount = logoImages.size();
		logoFrames = new Image[logoCount];
		logoImages.copyInto(logoFrames);
		logoImages.removeAllElements();
	}
	
	/**
	 * Loads the menu assets and seeds the eight clouds with a random x across the screen, a y in
	 * the upper half and a speed of 1 plus nextIntBelow(2). The save and exit rectangles come from
	 * iconSheet frames 9 and 29 laid out around the screen centre, the same point where paint
	 * draws those frames.
	 */
	public final void load() {
	    spriteSheet = new Animation("/U03");
	    
	    iconSheet = new Animation("/U02");
	    
	    helpBackground = GameUtil.loadImage("/helpBg.png");
	    
	    cloudImageA = GameUtil.loadImage("/yun_01.png");
	    
	    cloudImageB = GameUtil.loadImage("/yun_02.png");
	    
	    hillImage = GameUtil.loadImage("/bk_01.png");
	    
	    birdImage = GameUtil.loadImage("/bk_02.png");
	    
	    groundImage = GameUtil.loadImage("/bk_03.png");
	    if (GameData.screenWidth == 240) {
	    	backgroundRenderer = new BackgroundRenderer();
	    }
	    
	    initSnowflakes();
	    
	    cloudX = new int[8];
	    cloudY = new int[8];
	    cloudSpeed = new int[8];
	    cloudIsLarge = new boolean[8];
	    
	    for (int i = 0; i < 8; i++) {
	    	cloudX[i] = GameUtil.nextIntBelow(GameData.screenWidth);
	    	cloudY[i] = GameUtil.nextIntBelow(GameData.screenHeight >> 1);
	    	cloudSpeed[i] = GameUtil.nextIntBelow(2) + 1;
	    	cloudIsLarge[i] = GameUtil.coinFlip();
	    }
	    
	    saveSlots = Frame.layout(iconSheet.getFrame(9).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	    exitButtons = Frame.layout(iconSheet.getFrame(29).rects(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	}
	
	// Handles the key input of the current state; called once per frame.
	public final void update() {
		// Every branch falls through to consumeKey below, so a key press is acted on in one update
		// only.
		switch (state) {
			default:
				break;
			case 8:
				// Left or up selects slot 0 and right or down slot 1; only when neither pair is
				// held do fire and the soft keys count.
				if (!GameData.isLeftKey() && !GameData.isUpKey()) {
					if (!GameData.isRightKey() && !GameData.isDownKey()) {
						if ((GameData.isFireKey()
								|| GameData.isFireOrLeftSoftKey())) {
							// Loading drops this screen's images first, so nothing here may be
							// painted after Dialog.loadGame.
							if (GameData.saveSlotExists[selectedSlot]) {
								unload();
								Dialog.loadGame(game, selectedSlot);
								GameController.loadProgress();
								GameController.copyFlags();
							} else {
								// An empty slot keeps the screen in state 8 and queues a message
								// instead.
								GameData.eventQueue
										.addElement(new Message("无存档！", true));
							}
						} else {
							if (GameData.isRightSoftKey()) {
								state = 3;
							}
						}
					} else {
						selectedSlot = 1;
					}
				} else {
					selectedSlot = 0;
				}
				break;
			case 1:
				if (GameData.isRightSoftKey()) {
					// Skipping jumps to the end of the intro: the hill is placed at its final x,
					// and scrollStep set to all 10 speeds makes paintMenu draw the ground at 47 +
					// 45 + ... + 5 = 244.
					scrollStep = scrollSpeeds.length;
					backgroundX = GameData.screenWidth - hillImage.getWidth();
					state = 2;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Up and left go to the previous item, down and right to the next, wrapping within
				// 2 to 7: from 2 back to 7, from 7 forward to 2.
				if (!GameData.isLeftKey() && !GameData.isUpKey()) {
					if (!GameData.isRightKey() && !GameData.isDownKey()) {
						if (GameData.isFireKey()) {
							switch (state) {
								case 2:
									// This screen's assets are freed before the world is reset and
									// entered.
									unload();
									gameStarted = true;
									game.worldState.resetWorld();
									game.worldState.enterStartMap();
									GameController.loadProgress();
									GameController.copyFlags();
								break;
								case 3:
									state = 8;
								break;
								case 5:
									state = 10;
								break;
								case 4:
									// paintMenu draws frame 2 or 3 from musicEnabled.
									GameData.musicEnabled = !GameData.musicEnabled;
									if (GameData.musicEnabled) {
										game.playMusic();
									} else {
										game.stopMusic();
									}
								break;
								case 6:
									state = 11;
								break;
								case 7:
									state = 12;
								break;
							}
						}
					} else {
						state++;
						if (state > 7) {
							state = 2;
						}
					}
				} else {
					state--;
					if (state < 2) {
						state = 7;
					}
				}
				break;
			case 10:
				// Up or left turns back a page and down or right forward, each clamped at the
				// ends; a confirm or soft key returns to the help item.
				if (!GameData.isUpKey() && !GameData.isLeftKey()) {
					if (GameData.isDownKey() || GameData.isRightKey()) {
						if (helpPage < helpPageCount - 1) {
							helpPage++;
						}
					} else {
						if (GameData.isFireKey() || GameData.isFireOrLeftSoftKey() || GameData.isRightSoftKey()) {
							helpPage = 0;
							state = 5;
						}
					}
				} else {
					if (helpPage > 0) {
						helpPage--;
					}
				}
				break;
			case 11:
				if (GameData.isFireOrLeftSoftKey() || GameData.isRightSoftKey()) {
					state = 6;
					// Resetting here makes the credits start again from the bottom on the next
					// visit.
					aboutScrollY = GameData.screenHeight - lineMarginY - GameData.smallFontHeight;
					aboutScrollSpeed = 2;
				}
				break;
			case 12:
				if (GameData.isFireOrLeftSoftKey()) {
					// isFireOrLeftSoftKey answers yes and the right soft key answers no, matching
					// the labels paint puts on the dialog.
					GameController.instance.quitGame();
				} else {
					if (GameData.isRightSoftKey()) {
						state = 7;
					}
				}
				break;
			case 13:
				// Same choice as state 16: back to the first menu item, or quit.
				if (GameData.isFireOrLeftSoftKey()) {
					state = 2;
				} else {
					if (GameData.isRightSoftKey()) {
						GameController.instance.quitGame();
					}
				}
				break;
			case 14:
				// Both answers rebuild the snowflakes and start the intro in state 1; they differ
				// only in musicEnabled and whether music plays.
				if (GameData.isFireKey() || GameData.isFireOrLeftSoftKey()) {
					initSnowflakes();
					GameData.musicEnabled = true;
					game.playMusic();
					state = 1;
				} else if (GameData.isRightSoftKey()) {
					initSnowflakes();
					GameData.musicEnabled = false;
				    game.stopMusic();
				    state = 1;
				}
				break;
			case 16: {
				if (GameData.isFireOrLeftSoftKey()) {
					state = 2;
				} else {
					if (GameData.isRightSoftKey()) {
						GameController.instance.quitGame();
					}
				}
			}
		}
		GameController.consumeKey();
	}
	
	/**
	 * Besides drawing, this changes state at the end of the logo and the intro, and moves the
	 * clouds, bird, hill and flakes on each call.
	 */
	public final void paint(Graphics g) {
		switch (state) {
			default:
				break;
			case 0:
		          // loadLogoFrames may set state 14 when frame 0 is missing, and then nothing is
		          // drawn this time.
		          if (logoFrames == null) {
		              loadLogoFrames();
		              if (state != 0) break; // no logo frame: nothing to draw
		          }
		          g.setColor(0xffffff);
		          g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		          // Anchor 3 is HCENTER | VCENTER, so each frame is centred on the screen.
		          g.drawImage(logoFrames[logoFrameIndex], GameData.screenWidth >> 1, GameData.screenHeight >> 1, 3);
		          if (logoFrameTimer < logoFrameDelay) {
		              logoFrameTimer++;
		          } else {
		        	  logoFrameTimer = 0;
		              if (logoFrameIndex < logoCount - 1) {
		            	  // A shown frame is dropped before moving on, so only frames not yet
		            	  // shown stay in memory.
		            	  logoFrames[logoFrameIndex] = null;
		            	  logoFrameIndex++;
		              } else {
		            	  logoFrames = null;
		                  state = 14;
		              }
		          }
		          break;
			case 10:
				paintHelp(g);
				break;
			case 11:
				paintAbout(g);
				break;
			case 8:
				paintMenu(g);
				// Frame 9 or 10 marks the selected slot over the menu scene.
				iconSheet.getFrame(9 + selectedSlot).draw(g,
						GameData.screenWidth >> 1, GameData.screenHeight >> 1);
				if (GameData.saveSlotExists[0]) {
					// Each label is centred on red + blue / 2 and green + alpha / 2 of its
					// ColorSet; for example red 40 and blue 100 give x 90.
					TextRenderer.drawMoney(g, "存档一",
							saveSlots[0].red + saveSlots[0].blue / 2,
							saveSlots[0].green + saveSlots[0].alpha / 2, 1, 2);
					String saveInfo = new StringBuffer()
							.append(GameData.saveSlotTitles[0])
							.append(GameData.saveSlotDetails[0]).toString();
					TextRenderer.drawNumber01(g, saveInfo,
							saveSlots[2].red + saveSlots[2].blue / 2,
							saveSlots[2].green + saveSlots[2].alpha / 2, 1, 2);
				} else {
					// With no save the text sits a further alpha lower: green 50 and alpha 20 give
					// y 80 rather than 60.
					TextRenderer.drawMoney(g, "无存档",
							saveSlots[0].red + saveSlots[0].blue / 2,
							saveSlots[0].green + saveSlots[0].alpha
									+ saveSlots[0].alpha / 2, 1, 2);
				}
				if (GameData.saveSlotExists[1]) {
					TextRenderer.drawMoney(g, "存档二",
							saveSlots[1].red + saveSlots[1].blue / 2,
							saveSlots[1].green + saveSlots[1].alpha / 2, 1, 2);
					String saveInfo2 = new StringBuffer()
							.append(GameData.saveSlotTitles[1])
							.append(GameData.saveSlotDetails[1]).toString();
					TextRenderer.drawNumber01(g, saveInfo2,
							saveSlots[3].red + saveSlots[3].blue / 2,
							saveSlots[3].green + saveSlots[3].alpha / 2, 1, 2);
				} else {
					TextRenderer.drawMoney(g, "无存档",
							saveSlots[1].red + saveSlots[1].blue / 2,
							saveSlots[1].green + saveSlots[1].alpha
									+ saveSlots[1].alpha / 2, 1, 2);
				}
				break;
			case 12:
				paintMenu(g);
				iconSheet.getFrame(29).draw(g,
						GameData.screenWidth >> 1, GameData.screenHeight >> 1);
				TextRenderer.drawMoney(g, "是否退出游戏？",
						exitButtons[0].red + exitButtons[0].blue / 2,
						exitButtons[0].green + exitButtons[0].alpha / 2, 1, 2);
				TextRenderer.drawMoney(g, "是", exitButtons[1].red
						+ exitButtons[1].blue / 2, exitButtons[1].green
						+ exitButtons[1].alpha / 2, 1, 2);
				TextRenderer.drawMoney(g, "否", exitButtons[2].red
						+ exitButtons[2].blue / 2, exitButtons[2].green
						+ exitButtons[2].alpha / 2, 1, 2);
				break;
			case 13:
				g.setColor(0x000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
				g.setColor(0xffffff);
				Draw.drawText(g, "游戏结束！", GameData.screenWidth >> 1,
						GameData.screenHeight >> 1, 33);
				// The labels sit at the bottom corners, on the side of the soft key that update
				// maps to each choice.
				Draw.drawText(g, "返回菜单", 0, GameData.screenHeight, 36);
				Draw.drawText(g, "退出游戏", GameData.screenWidth,
						GameData.screenHeight, 40);
				break;
			case 14:
				g.setColor(0x000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
				g.setColor(0xffffff);
				// Anchor 65 is HCENTER | BASELINE; 36 and 40 put yes at the bottom-left and no at
				// the bottom-right, matching the keys read in update.
				g.drawString("是否开启音乐？", GameData.screenWidth >> 1,
						GameData.screenHeight >> 1, 65);
				g.drawString("是", 0, GameData.screenHeight, 36);
				g.drawString("否", GameData.screenWidth,
						GameData.screenHeight, 40);
				break;
			case 16:
				g.setColor(0x000000);
				g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
				g.setColor(0xffffff);
				Draw.drawText(g, "游戏结束", GameData.screenWidth / 2,
							GameData.screenHeight / 2, 33);
				Draw.drawText(g, "返回菜单", 0, GameData.screenHeight, 36);
				Draw.drawText(g, "退出游戏", GameData.screenWidth,
						GameData.screenHeight, 40);
				break;
			// Same drawing as paintMenu, but here the end of the ground drop switches to state 2.
			case 1:
				g.drawImage(hillImage, backgroundX, 0, 20);
				// Back half of the clouds: each moves left by its speed and re-enters at the right
				// edge once fully past the left edge.
				for (int i = 0; i < cloudIsLarge.length / 2; i++) {
	            	if (cloudIsLarge[i]) {
	            		g.drawImage(cloudImageA, cloudX[i], cloudY[i], 20);
	            	} else {
	            		g.drawImage(cloudImageB, cloudX[i], cloudY[i], 20);
	            	}
	            	cloudX[i] -= cloudSpeed[i];
	            	if (cloudX[i] < -(cloudIsLarge[i] ? cloudImageA.getWidth() : cloudImageB.getWidth())) {
	            		cloudX[i] = GameData.screenWidth;
	            	}
	            }
				if (GameData.screenWidth == 240) {
					// Only on a 240-wide screen, the one case where load created
					// backgroundRenderer.
					backgroundRenderer.draw(
	                        g,
	                        hillImage,
	                        true,
	                        2,
	                        -backgroundX,
	                        (hillImage.getHeight() << 1) - GameData.screenHeight,
	                        GameData.screenWidth,
	                        GameData.screenHeight - hillImage.getHeight(),
	                        GameData.screenWidth >> 1, GameData.screenHeight, 33);
	            }
				if (GameData.screenWidth == 360) {
					// The bird's x follows the hill, so it pans with it; its y bobs between 18 and
					// 22.
					g.drawImage(birdImage, backgroundX + 50, birdBobOffsets[(++birdFrame % birdBobOffsets.length)] + 20, 20);
	            } else if (GameData.screenWidth == 240) {
	                g.drawImage(birdImage, backgroundX + 120, birdBobOffsets[(++birdFrame % birdBobOffsets.length)] + 20, 20);
	            }
				// While the hill's right edge lies past the screen's, pan one pixel left; after
				// that, each frame adds one more scrollSpeeds entry to groundY.
				if (hillImage.getWidth() + backgroundX > GameData.screenWidth) {
	                backgroundX--;
	            } else {
	                if (scrollStep < scrollSpeeds.length - 1) {
	                    scrollStep++;
	                } else {
	                    // When scrollStep reaches 9 the intro ends, with the ground at 47 + 45 +
	                    // 35 + 35 + 25 + 20 + 15 + 10 + 7 = 239.
	                    state = 2;
	                }
	                int groundY = 0;
	                for (int i = 0; i < scrollStep; i++) {
	                    groundY += scrollSpeeds[i];
	                }
	                if (GameData.screenWidth == 360) {
	                    // Anchor 40 is RIGHT | BOTTOM, so groundY is the image's bottom edge and
	                    // the ground slides down from the top.
	                    g.drawImage(groundImage, GameData.screenWidth - 10, groundY, 40);
	                } else if (GameData.screenWidth == 240) {
	                    g.drawImage(groundImage, GameData.screenWidth - 10,
	                            groundY, 40);
	                }
	            }
				for (int i = cloudIsLarge.length / 2; i < cloudIsLarge.length; i++) {
	                if (cloudIsLarge[i]) {
	                    g.drawImage(cloudImageA, cloudX[i], cloudY[i], 20);
	                } else {
	                    g.drawImage(cloudImageB, cloudX[i], cloudY[i], 20);
	                }
	                cloudX[i] -= cloudSpeed[i];
	                if (cloudX[i] < -(cloudIsLarge[i] ? cloudImageA.getWidth() : cloudImageB.getWidth())) {
	                    cloudX[i] = GameData.screenWidth;
	                    // Front clouds also get a new speed on re-entry; back clouds keep theirs.
	                    cloudSpeed[i] = GameUtil.nextIntBelow(2) + 1;
	                }
	            }
				g.setColor(0xffffff);
	            // Drawn at the bottom-right, where the right soft key in update ends the intro.
	            g.drawString("跳过", GameData.screenWidth, GameData.screenHeight, 40);
	            break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				paintMenu(g);
				break;
		}
	}
	
	/**
	 * Draws the panel, then moves the credits up by aboutScrollSpeed per call; once the whole
	 * block is above the top it restarts at the screen bottom. Example: 12 lines of 16 pixels
	 * restart once aboutScrollY falls below -192.
	 */
	private void paintAbout(Graphics g) {
		if (GameData.screenWidth >= 240) {
			g.drawImage(helpBackground, 0, 0, 20);
		} else {
			g.setColor(10, 142, 198);
			g.fillRoundRect(0, 0, GameData.screenWidth, GameData.screenHeight, 8, 8);
			g.setColor(45, 219, 202);
			g.drawRoundRect(0, 0, GameData.screenWidth, GameData.screenHeight, 8, 8);
		}
		spriteSheet.getFrame(7).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
		aboutScrollY -= aboutScrollSpeed;
		if (aboutScrollY < -GameData.smallFontHeight * aboutLines.length) {
			aboutScrollY = GameData.screenHeight;
		}
		g.setColor(0xffffff);
		g.drawString("关于", GameData.screenWidth >> 1, lineMarginY, 17);
		// The clip keeps scrolling text off the title line; it is restored to the full screen at
		// the end so later drawing is not clipped.
		g.setClip(0, lineMarginY + GameData.smallFontHeight, GameData.screenWidth, GameData.screenHeight);
		int textY = aboutScrollY;
		for (int i = 0; i < aboutLines.length; i++) {
			// Lines out of the area are skipped, and the loop stops at the first line below it
			// since every later line is lower still.
			if (textY > 0 && textY < GameData.screenHeight - GameData.smallFontHeight) {
	            g.drawString(aboutLines[i], textMarginX, textY, 20);
	        } else if (textY > GameData.screenHeight - GameData.smallFontHeight) {
	            break;
	        }
	        textY += GameData.smallFontHeight;
		}
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}
	
	/**
	 * Draws the panel and only the lines of helpPage, using the same lines-per-page formula as
	 * loadHelpLines.
	 */
	private void paintHelp(Graphics g) {
		if (GameData.screenWidth >= 240) {
			g.drawImage(helpBackground, 0, 0, 20);
		} else {
			g.setColor(10, 142, 198);
			g.fillRoundRect(0, 0, GameData.screenWidth, GameData.screenHeight, 8, 8);
			g.setColor(45, 219, 202);
			g.drawRoundRect(0, 0, GameData.screenWidth, GameData.screenHeight, 8, 8);
		}
		spriteSheet.getFrame(7).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
		g.setFont(GameData.smallFont);
		g.setColor(0xffffff);
		g.drawString("帮助", GameData.screenWidth >> 1, lineMarginY, 17);
		int linesPerPage = (GameData.screenHeight - (lineMarginY << 1) - GameData.smallFontHeight) / GameData.smallFontHeight;
		for (int i = helpPage * linesPerPage; i < helpLines.length && i < (helpPage + 1) * linesPerPage; i++) {
			// Row k of the page sits at lineMarginY + (k + 1) * smallFontHeight, so row 0 is one
			// font line below the title.
			g.drawString(helpLines[i], textMarginX, lineMarginY + (i - helpPage * linesPerPage + 1) * GameData.smallFontHeight, 20);
		}
	}
	
	/**
	 * Draws and moves the clouds, hill, bird and ground like the intro but never changes state, so
	 * the ground stays where the intro left it: scrollStep stops at 9, or stays 10 after a skip.
	 * It then draws the highlight frame and the snowflakes.
	 */
	private void paintMenu(Graphics g) {
		g.drawImage(hillImage, backgroundX, 0, 20);
		for (int i = 0; i < cloudIsLarge.length / 2; i++) {
        	if (cloudIsLarge[i]) {
        		g.drawImage(cloudImageA, cloudX[i], cloudY[i], 20);
        	} else {
        		g.drawImage(cloudImageB, cloudX[i], cloudY[i], 20);
        	}
        	cloudX[i] -= cloudSpeed[i];
        	if (cloudX[i] < -(cloudIsLarge[i] ? cloudImageA.getWidth() : cloudImageB.getWidth())) {
        		cloudX[i] = GameData.screenWidth;
        	}
        }
		if (GameData.screenWidth == 240) {
			backgroundRenderer.draw(g, hillImage, true, 2, -backgroundX, (hillImage.getHeight() << 1) - GameData.screenHeight, GameData.screenWidth, GameData.screenHeight - hillImage.getHeight(), GameData.screenWidth >> 1, GameData.screenHeight, 33);
        }
		if (GameData.screenWidth == 360) {
			g.drawImage(birdImage, backgroundX + 50, birdBobOffsets[(++birdFrame % birdBobOffsets.length)] + 20, 20);
        } else if (GameData.screenWidth == 240) {
            g.drawImage(birdImage, backgroundX + 120, birdBobOffsets[(++birdFrame % birdBobOffsets.length)] + 20, 20);
        }
		if (hillImage.getWidth() + backgroundX > GameData.screenWidth) {
            backgroundX--;
        } else {
            if (scrollStep < scrollSpeeds.length - 1) {
                scrollStep++;
            }
            int groundY = 0;
            for (int i = 0; i < scrollStep; i++) {
                groundY += scrollSpeeds[i];
            }
            if (GameData.screenWidth == 360) {
                g.drawImage(groundImage, GameData.screenWidth - 10, groundY, 40);
            } else if (GameData.screenWidth == 240) {
                g.drawImage(groundImage, GameData.screenWidth - 10, groundY, 40);
            }
        }
		for (int i = cloudIsLarge.length / 2; i < cloudIsLarge.length; i++) {
            if (cloudIsLarge[i]) {
                g.drawImage(cloudImageA, cloudX[i], cloudY[i], 20);
            } else {
                g.drawImage(cloudImageB, cloudX[i], cloudY[i], 20);
            }
            cloudX[i] -= cloudSpeed[i];
            if (cloudX[i] < -(cloudIsLarge[i] ? cloudImageA.getWidth() : cloudImageB.getWidth())) {
                cloudX[i] = GameData.screenWidth;
                cloudSpeed[i] = GameUtil.nextIntBelow(2) + 1;
            }
        }
		// Sub-screens reuse their item's frame: state 8 shows the load item and 12 the exit item;
		// frame 2 or 3 shows the music setting.
		switch (state) {
		case 2:
			spriteSheet.getFrame(0).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	        break;
		case 3:
		case 8:
			spriteSheet.getFrame(1).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	        break;
		case 5:
		case 10:
			spriteSheet.getFrame(4).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	        break;
		case 6:
		case 11:
			spriteSheet.getFrame(5).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        	break;
		case 7:
		case 12:
			spriteSheet.getFrame(6).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
			break;
		case 4:
			spriteSheet.getFrame((GameData.musicEnabled ? 2 : 3)).draw(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
			break;
		}
		for (int j = 0; j < particleX.length; j++) {
			// A flake is drawn (y * 4) / screenHeight times at the same spot, so none at the top,
			// 2 at mid-screen and 4 at the bottom edge.
			int repeatCount = (particleY[j] << 2) / GameData.screenHeight;
	        for (int k = 0; k < repeatCount; k++) {
	        	g.drawImage((particleIsBig[j] ? snowImageBig : snowImageSmall), particleX[j], particleY[j], 3);
	        }
		}
		particleWaveTimer = (particleWaveTimer + 20) % 19;
	    if (particleWaveTimer == 0) {
	        // Example: start 3 and stride 4 give flakes 3, 7, 11, ..., 47, each set to rise by 2
	        // or 3 pixels per frame.
	        int waveStart = GameUtil.nextPositiveInt() % 10;
	        int waveSpeed = GameUtil.nextPositiveInt() % 10 + 1;
	        for (int k = waveStart; k < particleX.length; k += waveSpeed) {
	        	particleVelocity[k] = fallSpeedBase - GameUtil.nextPositiveInt() % 2;
	        }
	    }
	    for (int k = 0; k < particleX.length; k++) {
	        particleY[k] += particleVelocity[k];
	        // A flake that rises past the top restarts at the bottom edge with a new x, a downward
	        // speed and a new size.
	        if (particleY[k] < 0) {
	        	particleY[k] = GameData.screenHeight;
	        	particleX[k] = GameUtil.nextPositiveInt() % GameData.screenWidth;
	        	particleVelocity[k] = 1 + GameUtil.nextPositiveInt() % 2;
	        	particleIsBig[k] = (GameUtil.nextPositiveInt() % 4 == 0);
	        }
	    }
	}
	
	/**
	 * Reloads the flake images and places all 48 flakes below the screen, y from screenHeight up
	 * to twice it, moving down at 1 or 2; they come into view only after a wave turns them upward.
	 */
	private void initSnowflakes() {
	    snowImageBig = GameUtil.loadImage("/d_02.png");
	    snowImageSmall = GameUtil.loadImage("/d_01.png");
	    particleCount = 48;
	    particleX = new int[particleCount];
	    particleY = new int[particleCount];
	    particleVelocity = new int[particleCount];
	    particleIsBig = new boolean[particleCount];
	    for (int i = 0; i < particleX.length; i++) {
	    	particleX[i] = GameUtil.nextPositiveInt() % GameData.screenWidth;
	    	particleY[i] = GameUtil.nextPositiveInt() % GameData.screenHeight + GameData.screenHeight;
	    	particleVelocity[i] = 1 + GameUtil.nextPositiveInt() % 2;
	    	// Any multiple of four, negative ones included, makes a big flake.
	    	particleIsBig[i] = GameUtil.random.nextInt() % 4 == 0;
	    }
	}
	
	/**
	 * Drops every image, sheet and array that load and paint created, so no state that draws them
	 * may be painted until load runs again. It also resets MonsterData.mode and empties both
	 * monster lists.
	 */
	public final void unload() {
		logoFrames = null;
	    helpBackground = null;
	    snowImageBig = null;
	    snowImageSmall = null;
	    cloudImageA = null;
	    cloudImageB = null;
	    hillImage = null;
	    birdImage = null;
	    groundImage = null;
	    backgroundRenderer = null;
	    if (spriteSheet != null) {
	        spriteSheet.release();
	        spriteSheet = null;
	    }
	    if (iconSheet != null) {
	        iconSheet.release();
	        iconSheet = null;
	    }
	    snowImageBig = null;
	    snowImageSmall = null;
	    particleX = null;
	    particleY = null;
	    particleVelocity = null;
	    particleIsBig = null;
	    cloudX = null;
	    cloudY = null;
	    cloudSpeed = null;
	    cloudIsLarge = null;
	    saveSlots = null;
	    exitButtons = null;
	    MonsterData.mode = 0;
		if (MonsterData.monsters.size() > 0) {
			MonsterData.monsters.removeAllElements();
		}
		if (MonsterData.reserves.size() > 0) {
			MonsterData.reserves.removeAllElements();
		}
	}

	/**
	 * Writes nothing; this screen adds no data to a saved record.
	 */
	@Override
	public void writeState(RecordWriter recordWriter) {
	}

	/**
	 * Reads nothing, matching writeState.
	 */
	@Override
	public void readState(DataInputStream stream) {
	}
}
