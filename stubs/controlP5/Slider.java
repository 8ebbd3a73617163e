// Stands in for controlP5: named by the sketch among the controls whose values it saves; none is made.
package controlP5;

public abstract class Slider extends Controller<Slider> {

  Slider(ControlP5 cp5, String name) {
    super(cp5, name);
  }
}
