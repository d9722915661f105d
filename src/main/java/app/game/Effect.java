/*
 * Animated effect sprite loaded from a base name's .png and .act files. spawn builds one per
 * effect type, sets its position, kind, sequence and layer, and registers it through
 * GameUtil.addEffect. play resets the animation and picks motion values by kind, so kind must be
 * set before play. clampFrame decides what happens when the sequence runs out.
 */
package app.game;

public final class Effect extends AnimatedSprite {

	private int mode;
	private String baseName;
	int variant;
	/**
	 * kind selects the motion set in play and the end-of-sequence rule in clampFrame; -1 falls
	 * into the defaults.
	 */
	Gem gem = null;
	int jitterX;
	int jitterY;
	int frameCount;
	int radius = 20;
	int step = 5;
	int phase;
	boolean looping;
	int spawnDelay;
	int pauseTimer;
	private int lifetime;
	boolean finished;
	boolean visible;

	byte kind = -1;

	int speedX;
	int speedY;
	int dirX;
	int dirY;

	int posX;
	int posY;
	int tick;

	public Effect(String baseName, int mode) {
		this.baseName = baseName;
		loadSprite(this.baseName + ".png", this.baseName + ".act", 0);
	}

	public final void play(int variant) {
		alphaMode = 1;
		finished = false;
		visible = true;
		seqFrame = 0;
		this.variant = variant;

		switch (variant) {
		case -1:
			// Variant -1 selects sequence 0 only when mode is 3 and sequence 1 otherwise; spawn
			// type 6 gets 1.
			if (mode == 3) {
				setSequence(0);
			} else {
				setSequence(1);
			}
			break;
		default:
			setSequence(variant);
			break;
		}

		switch (kind) {
		case 0:
		case 1:
			speedX = GameUtil.randomInt(7, 14);
			speedY = GameUtil.randomInt(9, 15);
			break;
		case 2:
			speedX = 5;
			speedY = 5;
			// Each axis gets a direction of -1 or 1, picked independently.
			if (GameUtil.randomInt(0, 100) > 50) {
				dirX = -1;
			} else {
				dirX = 1;
			}
			if (GameUtil.randomInt(0, 100) > 50) {
				dirY = -1;
			} else {
				dirY = 1;
			}
			break;
		case 5:
			speedY = -5;
			break;
		case 6:
			jitterX = GameUtil.randomInt(-4, 4);
			jitterY = GameUtil.randomInt(-4, 4);
			break;
		}
	}

	public final void clampFrame() {
		if (seqFrame >= seqLength) {
			// Kinds 2, 3, 4, 6 and 7 loop and return before the lifetime check, so they never set
			// finished here; kinds 0 and 1 skip it only while pauseTimer is positive.
			switch (kind) {
			case 0:
			case 1:
				seqFrame = 0;
				if (pauseTimer > 0) {
					return;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
				seqFrame = 0;
				return;
			case 8:
				seqFrame = 0;
				break;
			case 9:
				// Rewinds to three frames before the end, which replays the tail.
				seqFrame = seqLength - 3;
				break;
			default:
				// Parks the frame index at seqLength.
				seqFrame = seqLength;
				break;
			}
			// lifetime counts completed passes down; at 0 or below, the first counted pass sets
			// finished.
			if (lifetime > 0) {
				lifetime--;
			}
			if (lifetime <= 0) {
				finished = true;
			}
		}
	}

	public static void spawn(int type, int x, int y, int extra) {
		Effect effect = null;
		switch (type) {
		// Type 0 and unknown types create nothing.
		default:
		case 0:
			break;
		case 1:
			// Types 1 to 3 share one resource and kind 5, and differ only in vertical offset (0,
			// -20, -50) and sequence (1, 2, 0).
			effect = new Effect("/cz", 0);
			effect.posX = x;
			effect.posY = y;
			effect.kind = 5;
			effect.play(1);
			effect.layer = 1;
			GameUtil.addEffect(effect);
			break;
		case 2:
			effect = new Effect("/cz", 0);
			effect.posX = x;
			effect.posY = y - 20;
			effect.kind = 5;
			effect.play(2);
			effect.layer = 1;
			GameUtil.addEffect(effect);
			break;
		case 3:
			effect = new Effect("/cz", 0);
			effect.posX = x;
			effect.posY = y - 50;
			effect.kind = 5;
			effect.play(0);
			effect.layer = 1;
			GameUtil.addEffect(effect);
			break;
		case 4:
			effect = new Effect("/sji", 0);
			effect.posX = x;
			effect.posY = y;
			effect.play(16);
			effect.layer = 1;
			GameUtil.addEffect(effect);
			break;
		case 5:
			effect = new Effect("/lizi", 0);
			effect.posX = x;
			effect.posY = y;
			effect.kind = 2;
			effect.play(0);
			GameUtil.addEffect(effect);
			break;
		case 6:
			effect = new Effect("/sji", 0);
			effect.posX = x;
			effect.posY = y;
			effect.mode = 0;
			effect.play(-1);
			GameUtil.addEffect(effect);
			break;
		case 7:
			effect = new Effect("/sji", 0);
			effect.posX = x;
			effect.posY = y;
			effect.mode = 0;
			effect.play(0);
			effect.layer = 1;
			GameUtil.addEffect(effect);
			break;
		case 8:
			effect = new Effect("/lizi", 0);
			effect.posX = x;
			effect.posY = y - 5;
			effect.play(3);
			effect.layer = 1;
			GameUtil.addEffect(effect);
			break;
		case 9:
			effect = new Effect("/lizi", 0);
			effect.posX = x;
			effect.posY = y;
			effect.layer = 1;
			effect.play(1);
			GameUtil.addEffect(effect);
			break;
		}
	}
}
