// Stands in for controlP5: text wrapped at the area's width, scrolled from the first (0) to the last line (1).
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class Textarea extends Controller<Textarea> {
  String text = "";
  int lineHeight = 12, color = 0xffffffff, back, fore;
  float scroll;
  boolean scrollbar;

  Textarea(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Textarea setLineHeight(int lineHeight) {
    this.lineHeight = lineHeight;
    return this;
  }

  public Textarea setColor(int color) {
    this.color = color;
    return this;
  }

  public Textarea setColorBackground(int back) {
    this.back = back;
    return this;
  }

  public Textarea setColorForeground(int fore) {
    this.fore = fore;
    return this;
  }

  public Textarea showScrollbar() {
    scrollbar = true;
    return this;
  }

  public boolean isScrollable() {
    return lines().size() > h / lineHeight;
  }

  public Textarea append(String s) {
    text += s;
    return this;
  }

  public Textarea scroll(float scroll) {
    this.scroll = scroll;
    return this;
  }

  public Textarea clear() {
    text = "";
    return this;
  }

  List<String> lines() {
    app.pushStyle();
    app.textFont(caption.font.font, caption.font.size);
    List<String> lines = new ArrayList<>();
    String line = "";
    for (char c : text.toCharArray()) {
      if (app.textWidth(line + c) > w - 12) {
        lines.add(line);
        line = "";
      }
      line += c;
    }
    lines.add(line);
    app.popStyle();
    return lines;
  }

  void draw() {
    List<String> lines = lines();
    int rows = (int) (h / lineHeight), first = Math.round(scroll * Math.max(0, lines.size() - rows));
    app.fill(0);
    app.rect(x, y, w, h);
    app.fill(back);
    app.rect(x, y, w, h);
    app.fill(color);
    app.textFont(caption.font.font, caption.font.size);
    app.textAlign(PApplet.LEFT, PApplet.TOP);
    for (int i = 0; i < rows && first + i < lines.size(); i++) {
      app.text(lines.get(first + i), x + 4, y + i * lineHeight);
    }
    if (scrollbar && lines.size() > rows) {
      app.fill(fore);
      app.rect(x + w - 8, y + h * first / lines.size(), 8, h * rows / lines.size());
    }
  }
}
