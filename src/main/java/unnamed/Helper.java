package unnamed;

/**
 * Built once by the controller; it holds nothing.
 */
final class Helper {
}
