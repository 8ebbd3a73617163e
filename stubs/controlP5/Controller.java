// Stands in for controlP5: what every control has, a place, a size, a value and a caption.
package controlP5;

import processing.core.PApplet;
import processing.core.PFont;

public abstract class Controller<T extends Controller<T>> {
  static final int BACK = 0xff02344d, ACTIVE = 0xff08a2cf;
  ControlP5 cp5;
  PApplet app;
  String name;
  float x, y, w, h, value;
  Label caption;

  Controller(ControlP5 cp5, String name) {
    this.cp5 = cp5;
    app = cp5.app;
    this.name = name;
    caption = new Label(name, cp5.font);
  }

  @SuppressWarnings("unchecked")
  T me() {
    return (T) this;
  }

  public T setPosition(float x, float y) {
    this.x = x;
    this.y = y;
    return me();
  }

  public T setSize(int w, int h) {
    this.w = w;
    this.h = h;
    return me();
  }

  public T setFont(PFont font) {
    return setFont(new ControlFont(font));
  }

  public T setFont(ControlFont font) {
    caption.setFont(font);
    return me();
  }

  public Label getCaptionLabel() {
    return caption;
  }

  public float getValue() {
    return value;
  }

  public T setValue(float value) {
    this.value = value;
    cp5.broadcast(this);
    return me();
  }

  public boolean isMouseOver() {
    return inside(app.mouseX, app.mouseY);
  }

  boolean inside(float mx, float my) {
    return mx >= x && mx < x + w && my >= y && my < y + h;
  }

  void press(float mx, float my) {
  }

  void drag(float dx) {
  }

  // paints the control's whole area and its caption
  abstract void draw();
}
