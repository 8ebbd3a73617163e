// Stands in for controlP5: a toggle between 0 and 1, drawn as a box or, in mode 100, as an OFF/ON switch.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller<Toggle> {
  int mode;

  Toggle(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Toggle setMode(int mode) {
    this.mode = mode;
    return this;
  }

  void press(float mx, float my) {
    setValue(value == 0 ? 1 : 0);
  }

  void box() {
    app.fill(BACK);
    app.rect(x, y, w, h);
    app.fill(ACTIVE);
    if (mode == 100) {
      app.rect(value == 0 ? x : x + w / 2, y, w / 2, h);   // the lit half stands under OFF or ON
    } else if (value != 0) {
      app.rect(x + 3, y + 3, w - 6, h - 6);
    }
  }

  void draw() {
    box();
    caption.draw(app, x, y + h + 3, PApplet.LEFT, true);
  }
}
