/*
 * Checks the loading layer the scenes draw from. Mode 1 images come out of the resource pack
 * rather than the jar. An .act file parses into images, parts, frames with placements and
 * elements, and sequences. Drawing a sprite in modes 0, 2 and 5 places the weapon part at
 * different pixels.
 */
package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The sprite data the scenes rest on: .act files, transforms, the resource pack. */
public class ArtPackTest extends GameTestBase {

	@Test
	public void imagesOfMode1ComeFromThePack() {
		// The image exists only inside the pack, so the jar read below gives null.
		Image icons = GameUtil.loadImage("/icon1.png", 1);
		assertEquals(64, icons.getWidth());
		assertEquals(16, icons.getHeight());
		assertNull("not in the jar", GameUtil.readFile("/icon1.png"));
		byte[] pack = GameUtil.readFile("/res.pak");
		assertEquals("the pack is stored inverted: 2 entries", ~2 & 0xFF, pack[3] & 0xFF);
		assertNull(GameUtil.loadImage("/none.png", 1));
	}

	@Test
	public void anActFileLoadsAndDrawsItsFrameWithATransform() {
		SpriteData data = GameUtil.loadSpriteData("/hero.act", 0);
		assertArrayEquals(new String[] { "hero.png", "arm0.png" }, data.imageNames);
		assertEquals(2, data.parts.length);
		assertEquals(1, data.parts[1].imageIndex);
		assertEquals(30, data.parts[1].height);
		assertEquals(2, data.frames[0].placements.length);
		// A placement row holds part, x, y and transform, so this is the second part's y offset.
		assertEquals(-36, data.frames[0].placements[1][2]);
		assertArrayEquals(new int[] { 0 }, data.sequences[0].frameIds);
		assertNull(GameUtil.loadSpriteData("/none.act", 0));

		// Element 4 of main.act's first frame is a scene element, with its type, text and bounds
		// read from the file.
		Sprite element = (Sprite) GameUtil.loadSpriteData("/main.act", 0).frames[0].elements.elementAt(4);
		assertEquals(13, element.type);
		assertEquals("0,hp,maxHp", element.text);
		assertEquals(-92, element.bounds.y);

		AnimatedSprite hero = new AnimatedSprite("/hero.png", "/hero.act", 0);
		int weapon = 0x785A3C;
		// The reference pixel for the weapon part, drawn unmirrored at (63, 50).
		Image plain = draw(hero, 0);
		assertEquals(weapon, rgb(plain, 63, 50));
		Image mirrored = draw(hero, 2);
		assertEquals("mirrored by its width", weapon, rgb(mirrored, 36, 50));
		assertEquals("nothing left where it was", 0xFFFFFF, rgb(mirrored, 63, 50));
		Image turned = draw(hero, 5);
		assertEquals("turned a quarter, placed by its height", weapon, rgb(turned, 57, 93));
		assertEquals(0x969696, rgb(turned, 60, 80));
	}

	/**
	 * Draws at (50, 80) onto a fresh 100 by 100 mutable image, which MIDP fills white, so
	 * untouched pixels read 0xFFFFFF.
	 */
	private static Image draw(AnimatedSprite sprite, int mode) {
		Image image = Image.createImage(100, 100);
		sprite.drawParts(image.getGraphics(), 50, 80, 0, sprite.images, mode);
		return image;
	}
}
