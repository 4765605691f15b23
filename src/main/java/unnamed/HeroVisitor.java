package unnamed;

/**
 * The heroes a map moves and draws, linked through Hero.next in drawing order; visit adds one at
 * the end, so its next link must be clear first.
 */
public final class HeroVisitor {
    public Hero head;

    public final void visit(Hero hero) {
        if (head == null) {
            head = hero;
            return;
        }
        Hero last = head;
        while (last.next != null) {
            last = last.next;
        }
        // The hero's own next link is kept, so a hero still linked brings its tail along.
        last.next = hero;
    }

    public final void clear() {
        // Only the head is dropped; the heroes keep their old next links.
        head = null;
    }
}
