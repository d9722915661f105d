package app.game;

/**
 * A scripted screen of a menu, and also the player: its .ms script holds the lines filed under
 * each action, and the player's stats live here.
 */
public final class Scene extends AnimatedSprite {
	/** monster names */
	static DataTable stringTable;
	/** class names; columns 1 HP, 2 MP, 3 attack, 4 defence */
	static DataTable classTable;

	PageMenu owner;
	int fontSize;
	String animName;
	String scriptName;
	/** lines of each action, indexed by action */
	String[][] script;
	/** prefix of the gear images Gem.loadIcon swaps in */
	String imagePrefix;
	int hp;
	int mp;
	int maxHp;
	int maxMp;
	int attack;
	int defense;
	int crit;
	int dodge;
	int poison;
	int level;
	int actionState;
	int castTimer;

	/** Runs the lines filed under action, each through GameUtil.evaluate. */
	public final void setAction(int action) {
		// A missing script, an out-of-range action or an action with no lines does nothing.
		if (script == null || action < 0 || action >= script.length || script[action] == null) {
			return;
		}
		String[] lines = script[action];
		for (int i = 0; i < lines.length; i++) {
			// Lines run in file order, each evaluated with 0 and this scene.
			GameUtil.evaluate(lines[i], 0, this);
		}
	}

	/** False while the last cast is still playing. */
	public final boolean isReady() {
		// Any castTimer at or below 0 counts as ready, negative values included.
		return castTimer <= 0;
	}

	/** Plays the effect of a skill where the player was last drawn. */
	public final void castSkill(int effect) {
		// Uses drawX and drawY as last set, so the effect follows where the player was drawn, not
		// where it moves next.
		Effect.spawn(effect, drawX, drawY, 0);
	}
}
