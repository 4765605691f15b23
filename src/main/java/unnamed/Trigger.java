package unnamed;

/**
 * A stage trigger; its record is one int that MapData skips.
 */
public final class Trigger {
}
