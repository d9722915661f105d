/*
 * Spawns effects into the game's private effect list and either waits for the game's steps to
 * retire one or updates one by hand. A one-shot effect paints its first frame at the spawn point
 * and is dropped once finished. A looping one rewinds instead.
 */
package app.game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Effects animate in the game's steps and go once finished. */
public class EffectTest extends GameTestBase {

	@Test
	public void anEffectPlaysAndIsRemovedWhenFinished() throws Exception {
		final Vector effects = (Vector) field(GameUtil.class, "effects");
		Effect.spawn(1, 88, 160, 0);
		final Effect effect = (Effect) effects.lastElement();
		// Painted at its spawn point (88, 160) on the very next paint.
		assertEquals("its first frame is drawn", 0xFFA028, rgb(screen(), 88, 160));
		waitFor("it is removed", new Check() {
			public boolean done() {
				return !effects.contains(effect);
			}
		});
		assertTrue(effect.finished);
		// Once removed, the point reads black again.
		assertEquals(0, rgb(screen(), 88, 160));
	}

	@Test
	public void loopingEffectsRewindAndDoNotFinish() {
		Effect.spawn(5, 10, 10, 0);
		Effect effect = (Effect) ((Vector) field(GameUtil.class, "effects")).lastElement();
		((Vector) field(GameUtil.class, "effects")).removeElement(effect);
		for (int i = 0; i < 20; i++) {
			effect.update();
			assertTrue(effect.seqFrame < effect.seqLength);
		}
		assertFalse(effect.finished);
	}
}
