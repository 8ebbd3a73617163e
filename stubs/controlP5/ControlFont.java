// Stands in for controlP5: a font at a size, for captions.
package controlP5;

import processing.core.PFont;

public class ControlFont {
  PFont font;
  int size;

  public ControlFont(PFont font, int size) {
    this.font = font;
    this.size = size;
  }

  public ControlFont(PFont font) {
    this(font, font.getSize());
  }
}
