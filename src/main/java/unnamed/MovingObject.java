/*
 * A sprite that follows keyframes over the owner scene's step counter and draws an animation frame
 * at the resulting position. In each Placement keyframe, origin is the position, height is the
 * step it applies at and width is the animation action index. draw and intersects both interpolate
 * the position, take the action from the keyframe in force, and pick a frame from that action's
 * WeightedTable using the steps since the action began. readFrom and reset load the animation and
 * update releases it, so draw and intersects need a reset after any update.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MovingObject extends Sprite2 {
	/** 时间区间 */
	private int startTime, endTime;

	private Animation animation;

	private Placement[] keyframes;

	private MapScene owner;

	private String animPath;

	public int type;

	public MovingObject(int index, MapScene owner) {
		this.owner = owner;
	}

	public final void draw(Graphics g, int w, int h) {
		boolean draw = owner.step >= startTime && owner.step <= endTime;

		if (draw) {
			Point pos = positionAt(owner.step);

			int animIndex = findFrame(owner.step);

			WeightedTable sf = animation.getAction(animIndex);
			int m = computeOffset(owner.step);
			Frame frame = sf.pick(m);
			frame.draw(g, pos.x - owner.menu.offsetX, pos.y - owner.menu.offsetY);
		}
	}

	private int findFrame(int time) {

		// Gives the action of the keyframe before the first later one. If no keyframe after index
		// 0 is later than time, the result is 0, not the action of the last keyframe.
		for (int idx = 1; idx < keyframes.length; idx++) {
			Placement keyframe = keyframes[idx];
			if (keyframe.height > time) {
				return keyframes[idx - 1].width;
			}
		}

		return 0;
	}

	private int computeOffset(int time) {

		Placement previous = null;

		Placement next = null;
		int i = -1;

		int d = 0;
		// Finds the keyframe in force: the first one whose step equals time, or the one just
		// before the first later keyframe. i is its index and d is the number of steps past it.
		for (int idx = 0; idx < keyframes.length; idx++) {
			Placement tmp = keyframes[idx];
			if (tmp.height > time) {
				// Keyframe 0 already later than the time leaves previous null: -1.
				if (idx == 0) break;
				previous = keyframes[idx - 1];
				i = idx - 1;
				d = time - previous.height;
				break;
			}
			if (tmp.height == time) {
				previous = tmp;
				i = idx;
				d = 0;
				break;
			}
		}

		// -1 comes back when time is after every keyframe and matches none exactly, or when
		// keyframe 0 is already later.
		if (previous == null) return -1;

		// Walks back to the first keyframe in the run that shares previous's action, so the result
		// counts steps since that action began. With steps 0, 10 and 20 holding actions 2, 2 and
		// 3, time 15 gives previous at 10 and d 5, then next at 0, so the result is 5 + 10 = 15.
		for (int j = i - 1; j >= 0; j--) {
			Placement tmp = keyframes[j];
			if (tmp.width != previous.width) {
				next = keyframes[j + 1];
				break;
			}
		}

		if (next == null) {
			next = keyframes[0];
		}
		return d + (previous.height - next.height);
	}

	/**
	 * 返回在指定时间对象的位置
	 */
	public final Point positionAt(int time) {
		Point result = null;

		for (int idx = 1/* 跳过起始帧，从1开始，因为0是初始位置 */; idx < keyframes.length; idx++) {
			Placement next = keyframes[idx];
			Placement prev = keyframes[idx - 1];

			// Keyframes are taken in step order. For example, prev at step 0 with x 0 and next at
			// step 10 with x 100 give, at time 4, x = 0 + 100*4/10 = 40.
			if (next.height < time) continue;
			int dx = next.origin.x - prev.origin.x;
			int dy = next.origin.y - prev.origin.y;
			int dt = next.height - prev.height;

			int t = time - prev.height;

			result = new Point(prev.origin.x + dx * t / dt, prev.origin.y + dy
					* t / dt);
			break;
		}

		if (result == null) {
			// A time after the last keyframe, or fewer than two keyframes, puts the object far off
			// screen.
			result = new Point(-10000, -10000);
		}

		// Calling positionAt also moves the sprite's own x and y, so even a hit test repositions
		// it.
		x = result.x;
		y = result.y;

		return result;
	}

	public final void readFrom(DataInputStream in) throws IOException {
		// Stream layout: a byte type, short start and end steps, a short keyframe count, four
		// shorts per keyframe (x, y, action, step), then a UTF animation path.
		type = in.readByte();
		startTime = in.readShort();
		endTime = in.readShort();

		short count = in.readShort();
		keyframes = new Placement[count];

		for (int idx = 0; idx < count; idx++) {
			Placement frame = new Placement();
			frame.origin.x = in.readShort();
			frame.origin.y = in.readShort();
			frame.width = in.readShort();
			frame.height = in.readShort();
			keyframes[idx] = frame;
		}

		// The path is kept so that reset can rebuild the animation after update has released it.
		animPath = in.readUTF();

		animation = new Animation("/" + animPath);
	}

	public final void reset() {

		animation = new Animation("/" + animPath);
	}

	public final void update() {
		if (animation != null) animation.release();

		animation = null;
	}

	public final boolean intersects(int x, int y, int w, int h) {

		Point pos = positionAt(owner.step);

		// The hit test runs in screen coordinates, after the menu scroll offset is subtracted from
		// the position.
		pos.translate(-owner.menu.offsetX, -owner.menu.offsetY);

		int animIndex = findFrame(owner.step);

		WeightedTable sf = animation.getAction(animIndex);
		int m = computeOffset(owner.step);
		Frame frame = sf.pick(m);
		Rect bounds = frame.getBounds();
		bounds.x += pos.x;
		bounds.y += pos.y;

		boolean result = true;
		// Edges are inclusive, so rectangles that only touch count as intersecting; the
		// non-short-circuit & evaluates every comparison.
		result = result & bounds.x + bounds.width >= x;
		result = result & bounds.x <= x + w;
		result = result & bounds.y + bounds.height >= y;
		result = result & bounds.y <= y + h;

		return result;
	}
}
