// Stands in for controlP5: a knob turned by a horizontal drag, its value kept within its range.
package controlP5;

import processing.core.PApplet;

public class Knob extends Controller<Knob> {
  float min, max = 1;
  int ticks, tickLength;

  Knob(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Knob setRange(float min, float max) {
    this.min = min;
    this.max = max;
    return this;
  }

  public Knob setValue(float value) {
    return super.setValue(PApplet.constrain(value, min, max));
  }

  public Knob setRadius(float radius) {
    return setSize((int) (2 * radius), (int) (2 * radius));
  }

  public Knob setNumberOfTickMarks(int ticks) {
    this.ticks = ticks;
    return this;
  }

  public Knob setTickMarkLength(int tickLength) {
    this.tickLength = tickLength;
    return this;
  }

  // the sketch never snaps
  public Knob snapToTickMarks(boolean snap) {
    // The argument is ignored, so even true would not snap, unlike controlP5, where it rounds
    // values to the tick marks.
    return this;
  }

  // 0, a horizontal drag, is the only direction used
  public Knob setDragDirection(int direction) {
    return this;
  }

  void drag(float dx) {
    setValue(value + dx * (max - min) / 200);
  }

  // a point on the knob's 270 degree arc, f from 0 to 1, at distance r from the middle
  void line(float f, float r0, float r1) {
    float a = PApplet.PI * (0.75f + 1.5f * f), cx = x + w / 2, cy = y + h / 2;
    app.line(cx + PApplet.cos(a) * r0, cy + PApplet.sin(a) * r0, cx + PApplet.cos(a) * r1, cy + PApplet.sin(a) * r1);
  }

  void draw() {
    float r = w / 2;
    app.fill(0);
    app.rect(x - tickLength - 2, y - tickLength - 2, w + 2 * tickLength + 4, h + 2 * tickLength + 4);
    app.fill(BACK);
    app.ellipse(x + r, y + r, w, h);
    app.stroke(ACTIVE);
    app.strokeWeight(4);
    line((value - min) / (max - min), r / 2, r);
    app.stroke(255);
    app.strokeWeight(1);
    for (int i = 0; i <= ticks; i++) {
      line((float) i / ticks, r + 2, r + 2 + tickLength);
    }
    app.noStroke();
    caption.draw(app, x + r, y + h + tickLength + 4, PApplet.CENTER, true);
    app.textAlign(PApplet.CENTER, PApplet.CENTER);
    app.text((int) value, x + r, y + r);
  }
}
