/*
 * Contract for objects that carry out an Action, as CommandHandler does.
 */
package unnamed;

/**
 * 指令监听器接口。
 *
 * <p>提供指令分发的标准契约。
 */
public interface CommandListener {
	public void handle(Action action);
}
