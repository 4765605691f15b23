package unnamed;

public final class MapEvent {
  public int eventType;

  public Rect area;

  private Hero owner;

  public String script;

  public boolean oneShot;

  public final String toString() {
    return (new StringBuffer()).append("event[script=").append(this.script)
        .append(" npc=").append(this.owner.depth).append(" rect=")
        .append(this.area).append(" stype=").append(this.eventType).append(
            "]").toString();
  }

  public MapEvent(boolean oneShot, Hero owner) {
    this.oneShot = oneShot;
    this.owner = owner;
  }

  /**
   * Types: 1 fires at once and removes itself; 0 fires while the enabled hero is inside area; 4
   * does the same but only once; 2 fires when the hero touches a visible owner and fire is pressed;
   * 3 fires when the hero occupies area's tile and fire is pressed. Returns true only when a type
   * other than 1 fired.
   */
  public final boolean trigger(WorldScene scene) {
    Hero hero = scene.getMainHero();
    GameMap map = scene.map;
    if (this.eventType == 1) {
      EventDispatcher
          .dispatch(EventDispatcher
          .createAction(this.script, this.owner, this.oneShot));

      // Type 1 returns false even though it dispatched.
      this.removeFrom(map);
    }
    else if ((this.eventType == 0) && hero.enabled) {
      if (this.area.contains(hero.x, hero.y)) {
        EventDispatcher.dispatch(EventDispatcher
            .createAction(this.script, this.owner, this.oneShot));

        return true;
      }
    }

    else if (this.eventType == 4) {
      if (this.area.contains(hero.x, hero.y)) {
        EventDispatcher.dispatch(EventDispatcher
            .createAction(this.script, this.owner, this.oneShot));

        this.removeFrom(map);
        return true;
      }
    }
    else if (this.eventType == 2) {
      if (!this.owner.visible) {
        return false;
      }

      if (hero.equals(this.owner))
        return false;

      if (hero.collidesWith(this.owner)
          && GameData.isFireKey()) {
        // Turns the owner to match the hero's facing before the script runs.
        this.owner.setDirection(hero.getDirection());

        EventDispatcher.dispatch(EventDispatcher
            .createAction(this.script, this.owner, this.oneShot));

        return true;
      }
    }
    else if (this.eventType == 3) {
      // Only the tile holding area's top-left corner counts, in tile coordinates.
      if (hero.occupies(this.area.x / GameMap.tileSize,
          this.area.y / GameMap.tileSize)
          && GameData.isFireKey()) {
        EventDispatcher.dispatch(EventDispatcher
            .createAction(this.script, this.owner, this.oneShot));

        return true;
      }
    }
    return false;
  }

  private synchronized void removeFrom(GameMap map) {
    map.events.removeElement(this);
  }
}
