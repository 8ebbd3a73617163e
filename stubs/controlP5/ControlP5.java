// Stands in for controlP5, which no registry here serves: holds the controls, draws them
// after the sketch's draw() and hands them the mouse.
package controlP5;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {
  PApplet app;
  ControlFont font;
  List<Controller<?>> controllers = new ArrayList<>();
  Controller<?> pressed;
  float lastX;

  public ControlP5(PApplet app) {
    this.app = app;
    font = new ControlFont(app.createFont("SansSerif", 12));
    app.registerMethod("draw", this);
    app.registerMethod("mouseEvent", this);
  }

  // a dropdown goes last, so that its open list is drawn on top
  <C extends Controller<?>> C add(C c) {
    controllers.add(c instanceof DropdownList ? controllers.size() : 0, c);
    return c;
  }

  public Button addButton(String name) { return add(new Button(this, name)); }
  public RadioButton addRadioButton(String name) { return add(new RadioButton(this, name)); }
  public Toggle addToggle(String name) { return add(new Toggle(this, name)); }
  public Textarea addTextarea(String name) { return add(new Textarea(this, name)); }
  public DropdownList addDropdownList(String name) { return add(new DropdownList(this, name)); }
  public Knob addKnob(String name) { return add(new Knob(this, name)); }

  // Tell the sketch of a new value: its method of the control's name, then controlEvent
  void broadcast(Controller<?> c) {
    if (app.frameCount == 0) return;           // setup() is not over
    try {
      for (Method m : app.getClass().getMethods()) {
        if (m.getName().equals(c.name) && m.getParameterCount() == 1) {
          m.invoke(app, m.getParameterTypes()[0] == int.class ? (Object) (int) c.value : (Object) c.value);
        }
      }
      app.getClass().getMethod("controlEvent", ControlEvent.class).invoke(app, new ControlEvent(c));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void draw() {
    app.pushStyle();
    app.noStroke();
    for (Controller<?> c : controllers) {
      c.draw();
    }
    app.popStyle();
  }

  public void mouseEvent(MouseEvent e) {
    if (e.getAction() == MouseEvent.PRESS) {
      pressed = null;
      for (Controller<?> c : controllers) {
        if (c.inside(e.getX(), e.getY())) pressed = c;   // the last one is on top
      }
      if (pressed != null) pressed.press(e.getX(), e.getY());
    }
    if (e.getAction() == MouseEvent.DRAG && pressed != null) {
      pressed.drag(e.getX() - lastX);
    }
    lastX = e.getX();
  }
}
