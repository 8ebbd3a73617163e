// Stands in for controlP5: the kind of control that a RadioButton is.
package controlP5;

public abstract class Radio<T extends Radio<T>> extends Controller<T> {

  Radio(ControlP5 cp5, String name) {
    super(cp5, name);
  }
}
