/*
 * Holds the state of one drawable element: its bounds, layer indices and argument arrays, plus a
 * text that can be evaluated against a Scene or read as a hex color. needsRefresh reports true
 * only on its first call, and the animation is created once on demand.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
  boolean visible = true;
  String name;
  String text;
  int type;
  int layer;
  Bounds bounds;
  int[] layerIndices;
  String[] spriteArgs;
  AnimatedSprite animation;
  PageMenu menu;
  String[] barArgs;
  String[] frameArgs;
  int[] frameMap;
  private boolean started;
  int color;
  String[] args;
  ColoredText label;
  int sequence;
  int flip;
  int scrollOffset;

  /**
   * Name and text start empty rather than null, so applyColor can read the text length and
   * resolveValue gets a non-null string.
   */
  public Sprite() {
	  this.name = "";
	  this.text = "";
	  this.layerIndices = new int[] { -1, -1, -1, -1 };
	  this.color = 2;
	  this.sequence = 0;
	  this.flip = 0;
	  this.bounds = new Bounds();
  }

  /**
   * Evaluates this element's text as an expression against the scene.
   */
  public final int getValue(final Scene scene) {
      return resolveValue(text, scene);
  }

  /**
   * Returns 0 when the text or the scene is null. Otherwise it evaluates with mode argument 1.
   */
  public static int resolveValue(final String s, final Scene scene) {
      if (s == null || scene == null) {
          return 0;
      }
      final StringBuffer sb = new StringBuffer();
      // The "000" prefix is required by the format GameUtil.evaluate expects.
      sb.append("000");
      sb.append(s);
      return GameUtil.evaluate(sb.toString(), 1, scene);
  }

  /**
   * Reads the text as hex RGB, so "FF0000" gives 16711680. Empty text, text that fails to parse,
   * and text that parses to -1 (such as "-1") all fall back to white, 16777215.
   */
  public final void applyColor(final Graphics graphics) {
      if (text.length() > 0) {
          int parsed = -1;
          try {
              parsed = Integer.parseInt(text, 16);
          }
          catch (Exception ex) {}
          if (parsed != -1) {
              graphics.setColor(parsed);
          }
          else {
              graphics.setColor(16777215);
          }
      }
      else {
          graphics.setColor(16777215);
      }
  }

  /**
   * A one-shot flag: the first call returns true and every later call returns false.
   */
  public final boolean needsRefresh() {
      if (!started) {
          started = true;
          return true;
      }
      return false;
  }

  /**
   * Loads "/s.png" and "/s.act" only the first time; later calls keep the existing animation even
   * when given a different name.
   */
  public final void loadAnimation(final String s) {
      if (animation == null) {
    	  final String pathAct = new StringBuffer("/").append(s).append(".act").toString();
    	  final String pathPng = new StringBuffer("/").append(s).append(".png").toString();
          animation = new AnimatedSprite(pathPng, pathAct, 0);
      }
  }
}
