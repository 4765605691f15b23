/*
 * Runs a full-screen SMS ordering screen as a state machine. The constructor reads saved progress
 * and either starts a fresh order or resumes one; start2 then launches run(), which handles soft
 * keys or taps, moves between states through setState, polls the current SmsSender and repaints
 * about every 100 ms. setState rebuilds the prompt text from SmsOrderManager's shared static
 * counters and hands it to TextLayout, which paint draws in one of three display modes. Each
 * confirmed send is written to the "SMS_DATA" record store, so an unfinished order can resume
 * later. When the loop ends, lastResult takes resultCode and the display returns to the calling
 * screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The canvas is both the screen and the Runnable for its own loop thread; the byte state codes
 * decide which keys do what, which text is laid out and which soft-key labels are drawn.
 */
public final class SmsCanvas extends Canvas implements Runnable {
	// 主循环状态
	private static final byte GO_AWAY = 0;
	private static final byte REQUIRE_NUMBER = 1;
	private static final byte CONTINUE = 2;
	private static final byte SEND_OVER = 3;
	private static final byte GO_TO_PAY = 4;
	private static final byte HAS_FREE_LEFT = 5;
	private static final byte SENDING = 6;
	private static final byte MESSAGE_OVER = 7;
	private static final byte NO_CONFIG = 8;
	// 扣费结果
	private static final int CONTINUES = 1;
	/**
	 * resultCode takes these values, plus 0 and 3 set directly in the constructor; run() copies it
	 * into lastResult only after the loop exits.
	 */
	private static final int PAID_OVER = 2;
	private static final int UNPAID_CONTINUE = 4;
	private static final int UNPAID_OVER = 5;
	// 短信发送任务的状态
	private static final int FINISHED = 1;
	/**
	 * Compared against smsTask.status on every frame spent in SENDING; any other status value
	 * leaves the state at SENDING.
	 */
	private static final int FAILED = 2;
	private static final int RESTART = 3;

	private Display display;
	private Displayable returnScreen;
	private int width, height;
	private SmsSender smsTask;
	/**
	 * Starting at -1 makes the constructor's first setState record previousState as -1, which the
	 * right-key handler uses to recognise the first screen shown.
	 */
	private byte state = -1;// 当前所处的状态(主循环)
	/**
	 * These texts and counters are static, so they are shared by every instance and reset only
	 * where the constructor or setState assigns them.
	 */
	private static String message = "";// 显示的目前讯息
	private static String firstPrompt = "";// 首次订购的提示
	private static String statusText = "";// 发送进度，比如：共需发送、已成功发送
	private static String successMessage = "信息发送成功！请保存游戏，以保证购买项目生效";// 提示用的
	private static String unpaidMessage = "您还未完成付费，建议你继续付费。";// 提示用的
	private static String gameName = "";// 游戏名
	private static int totalPrice = 0;// 游戏总价
	
	
	/**
	 * Reset to -1 by the constructor and assigned only when run() leaves its loop, so -1 means
	 * this screen has not finished yet.
	 */
	public static int lastResult = -1; // 最后的扣费状态
	// 扣费情况
	private boolean canPlay;
	private int resultCode;
	// rms操作缓存
	private static int savedSentCount;
	private static int savedTotalCount;
	// 是否需要先发送免费短信
	private static boolean needsFirstSms = false;
	// 当前游戏编号(用于rms)
	private static int gameId;
	/**
	 * Read by the right soft key in REQUIRE_NUMBER, HAS_FREE_LEFT and GO_TO_PAY to decide between
	 * the unpaid prompt, exiting, or going back.
	 */
	private byte previousState;// 之前的状态(主循环)

	// 当前帧数(用于渲染提示箭头)
	private int frameCounter = 0;
	
	// 所需的字体
	private Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	
	// 保存的最后触屏点
	private int touchX = -10;
	/**
	 * -10 lies outside both touch areas; isTouched sets these back to -10 after a hit, so one tap
	 * triggers at most one action.
	 */
	private int touchY = -10;
	// 触屏的功能命令键 0：左 1：右
	private static int touchAreas[][] = {
			{ 2, 298, 26, 318 },
			{ 214, 298, 238, 318 } };

	/**
	 * Sets up the shared statics, orders the price, then chooses between a fresh start
	 * (REQUIRE_NUMBER) and a resume (HAS_FREE_LEFT) before showing itself; the loop thread does
	 * not run until start2 is called.
	 */
	public SmsCanvas(MIDlet midlet, Display display, Displayable returnScreen,
			int gameId, int price, String gameName, int operatorIndex, int inPhase) {
		this.setFullScreenMode(true);
		this.display = display;
		this.returnScreen = returnScreen;
		width = this.getWidth();
		height = this.getHeight();
		// 预设按键状态
		KeyInput.reset();

		lastResult = -1;
		needsFirstSms = false;
		totalPrice = price;
		SmsCanvas.gameName = gameName;
		SmsCanvas.gameId = gameId;
		// The branches below read totalSmsToSend, currentPhase and the counters from
		// SmsOrderManager after this call.
		SmsOrderManager.getInstance().order(price);
		if (hasSavedProgress()) {
			// 之前已经开始发短信了
			canPlay = false;
			// A resumed order starts with code 3 and canPlay false, so a send made from here sets
			// UNPAID_CONTINUE and finishing sets UNPAID_OVER.
			resultCode = 3;
			if (SmsOrderManager.totalSmsToSend != 0) {
				// Progress is saved multiplied by (totalSmsToSend+1), so with totalSmsToSend 1 the
				// stored numbers are doubled and must be halved back. Example: stored 5 of 10
				// gives (5+1)/2 = 3 sent of 10/2 = 5; rounding the sent count up never leaves more
				// messages owed than before.
				if (SmsOrderManager.totalSmsToSend == 1) {
					// 减半已保存的短信数量
					savedSentCount = (savedSentCount+1)/2;
					savedTotalCount /= 2;
					// Example: a stored 7 of 8 becomes (7+1)/2 = 4 of 8/2 = 4, nothing is owed,
					// and the order restarts as if fresh.
					if(savedTotalCount-savedSentCount == 0){
						// Writing sent equal to total makes hasSavedProgress's sent < total test
						// skip this entry from now on.
						saveProgress(gameId,savedTotalCount,savedTotalCount);
						// 剩余发送短信量为0，标记为已付费
						resultCode = 0;
						canPlay = true;
						// 如果是第一阶段短信需要重新设置变量
						if (SmsOrderManager.currentPhase == 1)
							needsFirstSms = true;
						setState(REQUIRE_NUMBER);
						display.setCurrent(this);
						return;
					}	
				}
			}
			// Saved counts in phase 1 exclude the free message, so it is added back because it is
			// sent again. Example: saved 2 of 5 becomes index 2 of 6, and HAS_FREE_LEFT reports 4
			// left.
			if (SmsOrderManager.currentPhase == 1) {
				// 第一阶段，免费短信可发送
				needsFirstSms = true;
				// 总短信数加上免费短信
				savedTotalCount++;
			}
			// From here on SmsOrderManager.smsSendIndex and totalSmsCount drive both the loop and the
			// texts, so they must be set before setState builds the resume message.
			SmsOrderManager.smsSendIndex = savedSentCount;
			SmsOrderManager.totalSmsCount = savedTotalCount;
			setState(HAS_FREE_LEFT);
		} else {// 第一次
			resultCode = 0;
			canPlay = true;
			// 第一阶段需要发送免费短信指令
			if (SmsOrderManager.currentPhase == 1)
				needsFirstSms = true;
			setState(REQUIRE_NUMBER);
		}
		display.setCurrent(this);
	}
	
	/**
	 * Starts the thread that runs the main loop; until this is called the screen is shown but no
	 * input is handled.
	 */
	public final void start2() {
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * One pass is one frame: at most one key action (the tests form an else-if chain), a poll of
	 * the sender while SENDING, a forced repaint, then a busy wait until 100 ms after the frame
	 * began; the loop ends when state is GO_AWAY.
	 */
	public final void run() {
		while (state != GO_AWAY) {
			/*
			 * 主循环（线程） 每次循环包含三步： 1、处理用户按键（改变state）[充斥大量状态判断和与状态有关的操作] 2、更新状态参数
			 * 3、渲染（即调用Canvas的paint（）函数）
			 * 处理按键的条件：其实是确定的只取决于当前的状态 即对于每个状态，应该指定按到哪些键如何改变state
			 * 对于以下switch当中没有处理的state操作，用到的state都是锁死的。
			 */
			// 本帧的结束时间
			long currentTime = System.currentTimeMillis() + 100L;
			// A stored tap is only tested when the key is not held, because of short-circuit
			// evaluation; otherwise it stays stored for a later frame.
			if (KeyInput.isHeld(5) || isTouched(0)) {
				// 左软键
				switch (state) {
				case REQUIRE_NUMBER:
					setState(CONTINUE);
					break;
				case CONTINUE:
					// Pressing with no messages left does nothing, so the screen stays in
					// CONTINUE.
					if (SmsOrderManager.smsSendIndex < SmsOrderManager.totalSmsCount) {
						// 还有短信没发
						if(needsFirstSms){
							// 发送免费短信指令
							needsFirstSms = false;
							// The free command is sent at most once per order because
							// needsFirstSms is cleared first; every later press uses the
							// gameRegion and regionCode pair.
							smsTask = new SmsSender(SmsOrderManager.paymentCode,SmsOrderManager.paymentResponseCode);
							smsTask.start();
						}else{
							// 发送正常短信
							smsTask = new SmsSender(SmsOrderManager.gameRegion,SmsOrderManager.regionCode);						
							smsTask.start();
						}						
						setState(SENDING);
						// The result code records whether this series began as a fresh order
						// (canPlay) or as a resume.
						if (canPlay)
							resultCode = CONTINUES;
						else
							resultCode = UNPAID_CONTINUE;
					}
					break;
				case SEND_OVER:
					// 发送结束，回到调用画面
					if (canPlay)
						resultCode = PAID_OVER;
					else
						resultCode = UNPAID_OVER;
					// GO_AWAY is set directly rather than through setState, so the text is not
					// rebuilt and the loop exits at its next check.
					state = GO_AWAY;
					break;
				case GO_TO_PAY:
					// 退出
					state = GO_AWAY;
					break;
				case HAS_FREE_LEFT:
					setState(CONTINUE);
					break;
				case MESSAGE_OVER:
					// 失败提示后回到发送界面
					setState(CONTINUE);
					break;
				case NO_CONFIG:
					// 配置失败
					state = GO_AWAY;
					break;
				default:
				}
			} else if (KeyInput.isHeld(6) || isTouched(1)) {
				// 右软键
				switch (state) {
				case REQUIRE_NUMBER:
				case HAS_FREE_LEFT:
					// Trace: the first REQUIRE_NUMBER (previous -1) goes to GO_TO_PAY; pressing
					// right there calls setState(REQUIRE_NUMBER), which records GO_TO_PAY as
					// previous, so pressing right again exits.
					if (previousState == -1)
						// 第一次显示，则提示未完成付费
						setState(GO_TO_PAY);
					else
						state=GO_AWAY;
					break;
				case CONTINUE:
					// With every message sent, the right key does nothing in CONTINUE.
					if (SmsOrderManager.smsSendIndex < SmsOrderManager.totalSmsCount)
						setState(GO_TO_PAY);
					break;
				case GO_TO_PAY:
					// 继续付费
					setState(previousState);
					break;
				case SENDING:
					// 回到发送界面
					setState(CONTINUE);
					break;
				default:
				}
			} else if (KeyInput.isHeld(0)) {
				// 向上
				if (TextLayout.getInstance().scrollPos > 0)
					TextLayout.getInstance().scroll(-1);
			} else if (KeyInput.isHeld(1)) {
				// 向下
				if (TextLayout.getInstance().scrollPos < TextLayout.getInstance().lineCount
						- TextLayout.getInstance().maxLines)
					TextLayout.getInstance().scroll(+1);
			}
			KeyInput.update();
			if (state == SENDING) {
				System.out.println("sms.STATE = " + smsTask.status);
				// After a success the index is advanced and saved scaled by (totalSmsToSend+1); in
				// phase 1 one is taken from both counts so the free message is not stored.
				// Example: totalSmsToSend 0, phase 1, index 3 of 5 saves 2 of 4.
				if (smsTask.status == FINISHED) {
					// 发送完成
					SmsOrderManager.smsSendIndex++;
					// 保存到record数据
					if (SmsOrderManager.currentPhase == 0) {
						// Counts are saved scaled by (totalSmsToSend+1). Example: totalSmsToSend
						// 1, smsSendIndex 2 of 4 saves 4 of 8.
						saveProgress(SmsCanvas.gameId, SmsOrderManager.smsSendIndex
								* (SmsOrderManager.totalSmsToSend+1), SmsOrderManager.totalSmsCount
								* (SmsOrderManager.totalSmsToSend+1));
					} else {
						// 不计入免费短信
						saveProgress(SmsCanvas.gameId,
								(SmsOrderManager.smsSendIndex - 1)
										* (SmsOrderManager.totalSmsToSend+1), (SmsOrderManager.totalSmsCount - 1)
										* (SmsOrderManager.totalSmsToSend+1));
					}
					// Reaching totalSmsCount ends the series; otherwise the user must press again for
					// each message.
					if (SmsOrderManager.smsSendIndex == SmsOrderManager.totalSmsCount)
						setState(SEND_OVER);
					else
						setState(CONTINUE);
				} else if (smsTask.status == FAILED)
					setState(MESSAGE_OVER);
				else if (smsTask.status == RESTART)
					setState(CONTINUE);
			}
			// serviceRepaints blocks until paint has run, so each frame draws the state set in
			// this same pass before the wait.
			this.repaint();
			this.serviceRepaints();
			Thread.yield();
			// 帧间延时
			while (currentTime > System.currentTimeMillis()) {
			}
		}
		// The code chosen by the last key action becomes visible to the caller only here, once the
		// loop has ended.
		lastResult = resultCode;
		// 回到调用画面
		display.setCurrent(returnScreen);
	}

	/**
	 * Clears the screen, draws the laid-out text in the TextLayout mode given by pageIndex, then
	 * the title bar, the soft-key bar and the blinking scroll arrows; in GO_AWAY only the black
	 * clear is drawn.
	 */
	protected final void paint(Graphics g) {
		// 整个背景色
		g.setColor(0x0);
		g.fillRect(0, 0, width, height);
		if (state == GO_AWAY)
			return;
		// 文字区背景色
		g.setColor(0xE9E8E8);
		g.fillRect(0, 0, width, height);

		// 渲染文字
		TextLayout lay = TextLayout.getInstance();
		// py is the title-bar height, so text starts below it; each visible line is placed at py
		// plus the font height times its offset from scrollPos.
		int py = font.getHeight();
		g.setColor(0x0);
		g.setFont(lay.font);
		switch (lay.pageIndex) {
		case 0:
			// 无需滚动
			for (int line = lay.scrollPos; line - lay.scrollPos < lay.maxLines
					&& line < lay.lines.length; line++) {
				g.drawString(lay.lines[line], 0, py
						+ lay.font.getHeight()
						* (line - lay.scrollPos), Graphics.LEFT
						| Graphics.TOP);
			}
			break;
		case 1:
			// 定时自动滚动
			lay.dirty++;
			// dirty counts paints; every 25th paint moves scrollPos down one line until the last
			// page. Example: 8 lines with maxLines 5 scroll at counts 25, 50 and 75, reaching 3,
			// which resets dirty; at 40 more paints wrapped is set and this mode draws no text
			// after that.
			if (!lay.wrapped) {
				for (int line = lay.scrollPos; line - lay.scrollPos < lay.maxLines
						&& line < lay.lines.length; line++) {
					g.drawString(lay.lines[line], 0, py
							+ lay.font.getHeight()
							* (line - lay.scrollPos), Graphics.LEFT
							| Graphics.TOP);
				}
				// 定时划动
				if (lay.dirty % 25 == 0
						&& lay.scrollPos < (lay.lines.length - lay.maxLines))
					if (++lay.scrollPos == lay.lines.length - lay.maxLines)
						lay.dirty = 0;
				// 在“最后一页且充分显示”时才会重置
				if (lay.scrollPos >= (lay.lines.length - lay.maxLines)
						&& lay.dirty == 40)
					lay.wrapped = true;
			}
			break;
		case 2:
			// 逐字出现：
			lay.dirty++;
			// Typewriter mode: lines above lastScrollPos are drawn whole, and the line at
			// lastScrollPos shows lineIndex characters, gaining one every second paint.
			if (!lay.wrapped) {
				for (int line = lay.scrollPos; line - lay.scrollPos < lay.maxLines
						&& line < lay.lines.length; line++) {
					// 显示已经出现过的行
					if (line < lay.lastScrollPos)
						g.drawString(lay.lines[line], 0, py
								+ lay.font.getHeight()
								* (line - lay.scrollPos),
								Graphics.LEFT | Graphics.TOP);
					if (line == lay.lastScrollPos) {
						// 不断加长显示的正在显示的行
						g.drawSubstring(lay.lines[line], 0, lay.lineIndex, 0, py
								+ lay.font.getHeight()
								* (line - lay.scrollPos), Graphics.LEFT
								| Graphics.TOP);
						// 一个个显示
						if (lay.lineIndex != lay.lines[line].length()
								&& lay.dirty % 2 == 0) {
							// Once the line is complete, and while the page is not full, the next
							// line begins and dirty restarts, which times the page-turn check
							// below.
							lay.lineIndex++;
							// 显示完毕，移到下一行
							if (lay.lineIndex == lay.lines[line].length())
								if (lay.lastScrollPos - lay.scrollPos < lay.maxLines) {
									lay.lastScrollPos++;
									// 重设“行内显示了多少个字符”
									lay.lineIndex = 0;
									// 重新计时
									lay.dirty = 0;
								}
						}
					}
				}
				// 一页显示完毕后自动翻页，全部显示完毕则停止
				if (lay.lastScrollPos - lay.scrollPos == lay.maxLines
						&& lay.dirty == 10) {
					// Ten paints after a full page, the window jumps by a whole page; when
					// scrollPos reaches lineCount, or the last line has finished, wrapped stops
					// this mode.
					lay.scroll(lay.maxLines);
					if (lay.scrollPos >= lay.lineCount)
						lay.wrapped = true;
				} else if (lay.lastScrollPos == lay.lineCount
						&& lay.dirty == 10)
					lay.wrapped = true;
			}
			break;
		}
		// 画标题栏
		g.setColor(0x999595);
		// The title bar is drawn after the text, so it covers anything in the top font-height
		// strip.
		g.fillRect(0, 0, width, font.getHeight());
		g.setColor(0xEBE9E9);
		g.drawString("订购", width / 2, 0, Graphics.TOP
				| Graphics.HCENTER);
		g.setFont(font);

		// 当前指令（由当前状态决定）
		switch (state) {
		case REQUIRE_NUMBER:
		case CONTINUE:
			drawButtons(g, "点播", "返回");
			break;
		case SEND_OVER:
			drawButtons(g, "确定", null);
			break;
		case GO_TO_PAY:
			drawButtons(g, "退出", "付费");
			break;
		case HAS_FREE_LEFT:
			drawButtons(g, "确定", "返回");
			break;
		case MESSAGE_OVER:
			drawButtons(g, "确定", null);
			break;
		case NO_CONFIG:
			drawButtons(g, "确定", null);
			break;
		}
		// The up arrow shows when frameCounter % 12 is below 8 and the down arrow when it is above
		// 4, so both are visible at 5, 6 and 7 and they blink out of step.
		frameCounter++;
		// 可滚动时闪烁的提示箭头
		if (TextLayout.getInstance().scrollPos > 0 && frameCounter % 12 < 8) {
			g.setColor(0xFFFFFF);
			g.fillTriangle(width / 2 - 14, height - 3, width / 2 - 4,
					height - 3, width / 2 - 9, height - 12);
		}
		if (TextLayout.getInstance().scrollPos < TextLayout.getInstance().lineCount
				- TextLayout.getInstance().maxLines && frameCounter % 12 > 4) {
			g.setColor(0xFFFFFF);
			g.fillTriangle(width / 2 + 14, height - 12, width / 2 + 3,
					height - 12, width / 2 + 9, height - 3);
		}
	}

	/**
	 * Key events only record state in KeyInput; the loop thread reads it on its next frame.
	 */
	protected final void keyPressed(int keyCode) {
		KeyInput.press(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		KeyInput.release(keyCode);
	}

	/**
	 * Covers the bottom font-height strip before drawing labels, and a null label leaves its side
	 * blank.
	 */
	private void drawButtons(Graphics g, String l, String r) {
		g.setColor(0x0);
		g.fillRect(0, height - font.getHeight(), width, font.getHeight());
		g.setColor(0xEBE9E9);
		if (l != null)
			g.drawString(l, 0, height, Graphics.LEFT | Graphics.BOTTOM);
		if (r != null)
			g.drawString(r, width, height, Graphics.RIGHT | Graphics.BOTTOM);
	}

	// 保存当前发送的状态
	private static void saveProgress(int gameId, int sentCount, int totalCount) {
		// Record 1 holds a flat list of ints in triples (game id, sent, total). The triple for
		// gameId is updated in place, or a new one is appended, and the whole record is written
		// back; an empty store gets a new record. Exceptions are only printed, and the caller gets
		// no result.
		try {
			RecordStore record;
			record = RecordStore.openRecordStore("SMS_DATA", true);
			if (record.getNumRecords() > 0) {
				// 读取rms
				byte[] dataHead = record.getRecord(1);
				ByteArrayInputStream b = new ByteArrayInputStream(dataHead);
				DataInputStream din = new DataInputStream(b);
				// available() on a byte-array stream is the number of bytes left, so this counts
				// whole ints. Example: 24 bytes give 6 ints, which is two entries.
				int[] datas = new int[din.available() / 4];
				for (int i = 0; i < datas.length;) {
					datas[i++] = din.readInt();
				}
				boolean has = false;
				// Only the first triple with a matching id is updated.
				for (int i = 0; i < datas.length; i += 3) {
					if (datas[i] == gameId) {
						datas[i + 1] = sentCount;
						datas[i + 2] = totalCount;
						// 存在该游戏的记录，停止搜索
						has = true;
						break;
					}
				}
				// 更新或新建进度
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(bo);
				for (int i = 0; i < datas.length; i++) {
					dout.writeInt(datas[i]);
				}
				// 找不到，就添加
				if (!has) {
					dout.writeInt(gameId);
					dout.writeInt(sentCount);
					dout.writeInt(totalCount);
				}
				byte[] dataHead2 = bo.toByteArray();
				record.setRecord(1, dataHead2, 0, dataHead2.length);
				record.closeRecordStore();
			} else {
				// 初始化进度
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(bo);
				dout.writeInt(gameId);
				dout.writeInt(sentCount);
				dout.writeInt(totalCount);
				byte[] dataHead2 = bo.toByteArray();
				record.addRecord(dataHead2, 0, dataHead2.length);
				record.closeRecordStore();
			}
		} catch (RecordStoreFullException re) {
			re.printStackTrace();
		} catch (RecordStoreNotFoundException rn) {
			rn.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The areas are rectangles {left, top, right, bottom} with exclusive edges. Example: a tap at
	 * (10, 300) hits area 0 because 2 < 10 < 26 and 298 < 300 < 318.
	 */
	private boolean isTouched(int i) {
		boolean valid = true;
		valid &= touchX > touchAreas[i][0];
		valid &= touchX < touchAreas[i][2];
		valid &= touchY > touchAreas[i][1];
		valid &= touchY < touchAreas[i][3];
		if (valid) {
			touchX = -10;
			touchY = -10;
			return true;
		}
		return false;
	}
	
	/**
	 * Only the last tap point is kept; the next frame's isTouched uses it, and a tap outside both
	 * areas does nothing.
	 */
	protected final void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
	}
	
	// 是否存在付费进度（或未完成付费）
	private static boolean hasSavedProgress() {
		// Returns true for the first triple whose id is gameId and whose sent count is below its
		// total, copying the two counts into the saved fields; finished or missing entries give
		// false.
		try {
			RecordStore record;
			record = RecordStore.openRecordStore("SMS_DATA", true);
			if (record.getNumRecords() > 0) {
				byte[] dataHead = record.getRecord(1);
				ByteArrayInputStream b = new ByteArrayInputStream(dataHead);
				DataInputStream din = new DataInputStream(b);
				int[] datas = new int[din.available() / 4];
				for (int i = 0; i < datas.length;) {
					datas[i++] = din.readInt();
				}
				for (int i = 0; i < datas.length; i += 3) {
					int temp = datas[i];// datas[i]:game id
					int temp2 = datas[i + 1];// datas[i+1]:sentCount
					int temp3 = datas[i + 2];// datas[i+2]:totalCount
					if (temp == gameId && temp2 < temp3) {
						// 已设定过短信条数，且尚未发完
						savedSentCount = temp2;
						savedTotalCount = temp3;
						return true;
					}
				}
				record.closeRecordStore();
			}
			return false;
		} catch (RecordStoreFullException re) {
			re.printStackTrace();
		} catch (RecordStoreNotFoundException rn) {
			rn.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/*
	 * 此函数主要作用有二： 1、标定主循环当中state的流动 2、更改字符显示缓冲区字符与显示相关的信息
	 */
	private void setState(byte newState) {
		// Saving the old state lets GO_TO_PAY's right key return to it. The message built below is
		// laid out into the area between the title bar and the soft-key bar.
		previousState = state;
		state = newState;
		message = null;
		// 指示信息（短信具体数目和价格）
		switch (state) {
		case REQUIRE_NUMBER:
			// The tier picks the wording: tier 1 has text only for phase 1, tier 2 for phases 0
			// and 1, and tier 3 only for phase 0.
			int serviceId = SmsOrderManager.currentPriceTier;// 当前运营商编号
			// Unit price in yuan shown to the user: 1 when totalSmsToSend is 0, else 2.
			int count = SmsOrderManager.totalSmsToSend==0 ? 1:2;// 单价
			// 根据不同的服务商，以不同方式处理
			switch (serviceId) {
			case 1:
				if (SmsOrderManager.currentPhase == 1)
					message = "点击\"点播\"，"
							+ gameName
							+ "，信息费"
							+ Integer.toString(count)
							+ "元/条，第一条短信免费，用来接收免费游戏信息，共需发送"
							+ Integer.toString(SmsOrderManager.totalSmsCount)
							+ "条短信，合计"
							+ Integer.toString(totalPrice)
							+ "元，不含通信费。点击\"点播\"开始享受服务，返回则不扣费。客服电话："
							+ ServiceInfo.serviceNumber + "\n";
				else
					message = null;
				break;
			case 2:
				if (SmsOrderManager.currentPhase == 1)
					message = "点击\"点播\"，" 
							+ gameName
							+ "。需发送1条免费指令和"
							+ Integer.toString(SmsOrderManager.totalSmsCount - 1)
							+ "条收费短信，" + Integer.toString(count) + "元/条，合计"
							+ Integer.toString(totalPrice) + "元（不含通信费），客服电话："
							+ ServiceInfo.serviceNumber + "\n";
				else if (SmsOrderManager.currentPhase == 0)
					message = "点击\"点播\"，" + gameName + "。需"
							+ Integer.toString(SmsOrderManager.totalSmsCount)
							+ "条收费短信，" + Integer.toString(count) + "元/条，合计"
							+ Integer.toString(totalPrice)
							+ "元（不含通信费），客服电话："
							+ ServiceInfo.serviceNumber + "\n";
				else
					message = null;
				break;
			case 3:
				if (SmsOrderManager.currentPhase == 0)
					message = "点击\"点播\"，" + gameName + "。需"
							+ Integer.toString(SmsOrderManager.totalSmsCount)
							+ "条收费短信，" + Integer.toString(count) + "元/条，合计"
							+ Integer.toString(totalPrice)
							+ "元（不含通信费），客服电话："
							+ ServiceInfo.serviceNumber + "\n";
				else
					message = null;
				break;
			default:
				message = null;
			}
			// A blank line separates the order prompt from SmsOrderManager.advertText.
			firstPrompt = message.concat("\n");
			statusText = getStatusMessage(SmsOrderManager.currentPriceTier).concat("\n");
			message = firstPrompt.concat(SmsOrderManager.advertText);
			break;
		case CONTINUE:
			statusText = getStatusMessage(SmsOrderManager.currentPriceTier).concat("\n");
			message = statusText.concat(SmsOrderManager.advertText).concat("\n");
			break;
		case SEND_OVER:
			message = "共需发送"
					+ Integer.toString(SmsOrderManager.totalSmsCount)
					+ "条短信。" + "\n已成功发送"
					+ Integer.toString(SmsOrderManager.smsSendIndex) + "条。\n"
					+ successMessage + "\n";
			break;
		case GO_TO_PAY:
			message = unpaidMessage + "\n";
			break;
		case HAS_FREE_LEFT:
			// 上次未发完的短信
			int left = SmsOrderManager.totalSmsCount - SmsOrderManager.smsSendIndex;
			message = "您上次还欠发  <" + gameName + "> 短信"
					+ Integer.toString(left) + "条，总共"
					+ Integer.toString(SmsOrderManager.totalSmsCount)
					+ "条，点击\"确定\"继续。\n"
					.concat(SmsOrderManager.advertText);
			break;
		case SENDING:
			message = "信息发送中，请稍等...\n";
			break;
		case MESSAGE_OVER:
			message = "信息发送失败，请检查手机网络状态以及是否欠费。\n";
			break;
		case NO_CONFIG:
			message = "游戏配置文件读取失败，请检查该文件是否存在或者被损坏。\n";
			break;
		}
		// 重新排版显示文字
		TextLayout.getInstance().layout(message, font, width, height
				- font.getHeight() * 2, 0x0);
	}

	// 根据服务商获取“共需发送xx条短信，已发送xx条”
	private static String getStatusMessage(int operatorId) {
		// Builds the progress line for the tier and phase given; any pair without a case, such as
		// tier 1 with phase 0, returns null.
		switch (operatorId) {
		case 1:
			if (SmsOrderManager.currentPhase == 1)
				// 免费短信额外提示
				return "共需发送"
						+ Integer.toString(SmsOrderManager.totalSmsCount)
						+ "条短信。\n已成功发送"
						+ Integer.toString(SmsOrderManager.smsSendIndex)
						+ "条，\n将要发送第"
						+ Integer.toString(SmsOrderManager.smsSendIndex + 1)
						+ "条，点击\"点播\"继续。\n第一条免费短信是用来接收免费游戏信息。";
			break;
		case 2:
			if (SmsOrderManager.currentPhase == 1)
				// 免费短信额外提示
				return "共需发送"
						+ Integer.toString(SmsOrderManager.totalSmsCount)
						+ "条短信。\n已成功发送"
						+ Integer.toString(SmsOrderManager.smsSendIndex)
						+ "条，\n将要发送第"
						+ Integer.toString(SmsOrderManager.smsSendIndex + 1)
						+ "条，点击\"点播\"继续。\n第一条免费短信是用来接收免费游戏信息。";
			if (SmsOrderManager.currentPhase == 0)
				return "共需发送"
						+ Integer.toString(SmsOrderManager.totalSmsCount)
						+ "条短信。\n已成功发送"
						+ Integer.toString(SmsOrderManager.smsSendIndex)
						+ "条，\n将要发送第"
						+ Integer.toString(SmsOrderManager.smsSendIndex + 1)
						+ "条，点击\"点播\"继续。";
			break;
		case 3:
			if (SmsOrderManager.currentPhase == 0)
				return "共需发送"
				+ Integer.toString(SmsOrderManager.totalSmsCount)
				+ "条短信。\n已成功发送"
				+ Integer.toString(SmsOrderManager.smsSendIndex)
				+ "条，\n将要发送第"
				+ Integer.toString(SmsOrderManager.smsSendIndex + 1)
				+ "条，点击\"点播\"继续。";	
			break;
		}
		return null;
	}
}
