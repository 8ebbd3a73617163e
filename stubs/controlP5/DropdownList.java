// Stands in for controlP5: a bar that opens a list below it; a press on an item chooses its value.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class DropdownList extends Controller<DropdownList> {
  List<String> items = new ArrayList<>();
  List<Float> values = new ArrayList<>();
  int itemHeight = 10, barHeight = 10, back = BACK, active = ACTIVE;
  boolean open;

  DropdownList(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  // the height of the bar and the open list together
  public DropdownList setHeight(int h) {
    this.h = h;
    return this;
  }

  public DropdownList setItemHeight(int itemHeight) {
    this.itemHeight = itemHeight;
    return this;
  }

  public DropdownList setBarHeight(int barHeight) {
    this.barHeight = barHeight;
    return this;
  }

  public DropdownList setColorBackground(int back) {
    this.back = back;
    return this;
  }

  public DropdownList setColorActive(int active) {
    this.active = active;
    return this;
  }

  // 1, a dropdown, is the only type used
  public DropdownList setType(int type) {
    return this;
  }

  public DropdownList clear() {
    items.clear();
    values.clear();
    return this;
  }

  public DropdownList addItem(String name, float value) {
    items.add(name);
    values.add(value);
    return this;
  }

  int shown() {
    return open ? Math.min(items.size(), (int) ((h - barHeight) / itemHeight)) : 0;
  }

  boolean inside(float mx, float my) {
    return mx >= x && mx < x + w && my >= y && my < y + barHeight + shown() * itemHeight;
  }

  void press(float mx, float my) {
    if (my < y + barHeight) {
      open = !open;
    } else {
      setValue(values.get((int) ((my - y - barHeight) / itemHeight)));
      open = false;
    }
  }

  void draw() {
    app.fill(back);
    app.rect(x, y, w, barHeight);
    caption.draw(app, x + 4, y + 2, PApplet.LEFT, false);
    for (int i = 0; i < shown(); i++) {
      float top = y + barHeight + i * itemHeight;
      app.fill(0);
      app.rect(x, top, w, itemHeight);
      app.fill(back);
      app.rect(x, top, w, itemHeight - 1);
      if (isMouseOver() && app.mouseY >= top && app.mouseY < top + itemHeight) {
        app.fill(active);
        app.rect(x, top, w, itemHeight - 1);
      }
      new Label(items.get(i), caption.font).draw(app, x + 4, top + 2, PApplet.LEFT, false);
    }
  }
}
