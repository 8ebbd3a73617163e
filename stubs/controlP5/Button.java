// Stands in for controlP5: a button that fires at each press.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

  Button(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  /**
   * Fires on press, unlike controlP5, whose buttons fire on release by default.
   */
  void press(float mx, float my) {
    setValue(value);
  }

  void draw() {
    app.fill(isMouseOver() ? ACTIVE : BACK);
    app.rect(x, y, w, h);
    caption.draw(app, x + w / 2, y + (h - caption.font.size) / 2, PApplet.CENTER, false);
  }
}
