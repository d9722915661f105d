package app.game;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
  boolean enabled = true;
  String label;
  String colorHex;
  int offsetX;
  int offsetY;
  Bounds transform;
  int[] layerIndices;
  String[] imageNames;
  AnimatedSprite asset;
  PageMenu timeline;
  String[] actionNames;
  String[] frameNames;
  int[] frameDurations;
  private boolean started;
  int loopMode;
  String[] tags;
  ColoredText imageCache;
  int frameIndex;
  int cycles;
  int elapsed;

  public Sprite() {
	  this.label = "";
	  this.colorHex = "";
	  // Four layer slots, where -1 marks an unused slot.
	  this.layerIndices = new int[] { -1, -1, -1, -1 };
	  this.loopMode = 2;
	  this.frameIndex = 0;
	  this.cycles = 0;
	  this.transform = new Bounds();
  }

  public final int lookup(final Scene scene) {
      return lookup(colorHex, scene);
  }

  public static int lookup(final String s, final Scene scene) {
      if (s == null || scene == null) {
          return 0;
      }
      final StringBuffer sb = new StringBuffer();
      // The "000" prefix is required by the format PlayerState.evaluate expects.
      sb.append("000");
      sb.append(s);
      return PlayerState.evaluate(sb.toString(), 1, scene);
  }

  public final void setTextColor(final Graphics graphics) {
      if (colorHex.length() > 0) {
          int int1 = -1;
          try {
              int1 = Integer.parseInt(colorHex, 16);
          }
          catch (Exception ex) {}
          // Blank or unparsable hex falls back to white; a parsed value of -1 is also treated as a
          // failure.
          if (int1 != -1) {
              graphics.setColor(int1);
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
   * Returns true only on the first call, so any start-up work runs once.
   */
  public final boolean tryStart() {
      if (!started) {
          started = true;
          return true;
      }
      return false;
  }

  public final void loadAssets(final String s) {
      // The asset is loaded lazily from "/<s>.png" and "/<s>.act", and later calls keep the first
      // asset loaded.
      if (asset == null) {
    	  final String pathAct = new StringBuffer("/").append(s).append(".act").toString();
    	  final String pathPng = new StringBuffer("/").append(s).append(".png").toString();
          asset = new AnimatedSprite(pathPng, pathAct, 0);
      }
  }
}
