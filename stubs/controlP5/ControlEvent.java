// Stands in for controlP5: the news that a control has a new value.
package controlP5;

public class ControlEvent {
  Controller<?> controller;

  ControlEvent(Controller<?> controller) {
    this.controller = controller;
  }

  public boolean isAssignableFrom(Class<?> type) {
    return type.isInstance(controller);
  }

  public Controller<?> getController() {
    return controller;
  }

  public String getName() {
    return controller.name;
  }

  public float getValue() {
    return controller.value;
  }
}
