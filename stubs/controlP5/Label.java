// Stands in for controlP5: the caption of a control.
package controlP5;

import processing.core.PApplet;

public class Label {
  String text;
  ControlFont font;

  Label(String text, ControlFont font) {
    this.text = text;
    this.font = font;
  }

  public Label set(String text) {
    this.text = text;
    return this;
  }

  public Label setFont(ControlFont font) {
    this.font = font;
    return this;
  }

  // white text with its top at y; clear paints black behind it first
  void draw(PApplet app, float x, float y, int align, boolean clear) {
    app.textFont(font.font, font.size);
    app.textAlign(align, PApplet.TOP);
    if (clear) {
      float tw = app.textWidth(text);
      app.fill(0);
      app.rect(align == PApplet.CENTER ? x - tw / 2 : x, y, tw, font.size * 1.3f);
    }
    app.fill(255);
    app.text(text, x, y);
  }
}
