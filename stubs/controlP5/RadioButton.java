// Stands in for controlP5: items one under another, one of them active; its value is the active item's.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class RadioButton extends Radio<RadioButton> {
  List<Toggle> items = new ArrayList<>();
  List<Float> values = new ArrayList<>();

  RadioButton(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  // the size set is each item's
  public RadioButton addItem(String name, float value) {
    Toggle t = new Toggle(cp5, name).setPosition(x, y + items.size() * h).setSize((int) w, (int) h).setFont(caption.font);
    items.add(t);
    values.add(value);
    return this;
  }

  public RadioButton activate(int index) {
    for (Toggle t : items) {
      t.value = 0;
    }
    items.get(index).value = 1;
    return setValue(values.get(index));
  }

  public List<Toggle> getItems() {
    return items;
  }

  boolean inside(float mx, float my) {
    return mx >= x && mx < x + w && my >= y && my < y + h * items.size();
  }

  void press(float mx, float my) {
    activate((int) ((my - y) / h));
  }

  void draw() {
    for (Toggle t : items) {
      t.box();
      t.caption.draw(app, x + w + 4, t.y + 2, PApplet.LEFT, true);
    }
  }
}
