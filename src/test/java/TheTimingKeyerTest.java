// Runs TheTimingKeyer_1 in a window, clicks its controls and plays the keyer at the far end of a socat port pair
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.Arrays;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;

import org.junit.jupiter.api.*;

import controlP5.Textarea;
import processing.core.PApplet;
import processing.event.MouseEvent;
import processing.serial.Serial;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TheTimingKeyerTest {
  /**
   * n is the process id folded into 100..999, so runs at the same time on one machine use
   * different device names; for example, pid 12345 gives 12345 % 900 = 645 and n = 745, so the
   * port is /dev/ttyUSB745.
   */
  static int n = (int) (ProcessHandle.current().pid() % 900) + 100;
  static String port = "/dev/ttyUSB" + n;
  static Path first = Paths.get("/dev/ttyACM" + n);   // listed first, and no serial port: it will not open
  static Path dir;
  static Process socat;
  static OutputStream keyer;
  /**
   * Every byte the sketch writes to the port lands here from the reader thread; frame() takes them
   * in order.
   */
  static BlockingQueue<Integer> fromSketch = new LinkedBlockingQueue<>();
  static TheTimingKeyer_1 sketch = new TheTimingKeyer_1();

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("keyer");
    // The settings give speed 40, radio 2, Decode 1 and 0 for the rest, which is exactly the frame
    // the first test expects; the closing brace is added on the write.
    String saved = "{\"speed\": \"40.0\", \"radio\": \"2.0\", \"Decode\": \"1.0\"";
    for (String k : new String[] {"LetterSpace", "Swap paddles", "Tx On", "Dah Mem", "Dit Mem"}) saved += ", \"" + k + "\": \"0.0\"";
    Files.writeString(dir.resolve("data.json"), saved + "}");
    // socat joins two pseudo terminals: port is the end the sketch opens, and dir/keyer is the end
    // the test plays the keyer on; rawer passes bytes unchanged, with no echo or line editing.
    socat = new ProcessBuilder("socat", "PTY,link=" + port + ",rawer", "PTY,link=" + dir + "/keyer,rawer").inheritIO().start();
    // Both links must exist before the streams below can open them.
    await(() -> new File(port).exists() && new File(dir + "/keyer").exists());
    keyer = new FileOutputStream(dir + "/keyer");
    InputStream in = new FileInputStream(dir + "/keyer");
    Thread reader = new Thread(() -> {
      try {
        // The loop ends when read returns -1 or throws because socat has gone; the daemon flag
        // keeps this thread from holding the JVM open.
        for (int b; (b = in.read()) >= 0; ) fromSketch.add(b);
      } catch (IOException e) {
      }
    });
    reader.setDaemon(true);
    reader.start();
    Files.createSymbolicLink(first, Paths.get("/dev/null"));
    // The sketch runs with the temp directory as its sketch path, where data.json was just
    // written.
    PApplet.runSketch(new String[] {"--sketch-path=" + dir, "TheTimingKeyer_1"}, sketch);
    // Three frames let setup() finish and draw() run, because the control stub drops value changes
    // while frameCount is 0.
    frames(3);
  }

  @AfterAll
  static void stop() throws IOException {
    Files.delete(first);
    socat.destroy();
  }

  static void await(BooleanSupplier done) {
    // The wait is at most 10 seconds, checked every 10 ms (10,000,000 ns).
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      LockSupport.parkNanos(10000000);
    }
  }

  static void frames(int count) {
    // The count starts from the current frame, so this waits for count more frames.
    int last = sketch.frameCount + count;
    await(() -> sketch.frameCount >= last);
  }

  static void mouse(int action, int x, int y) {
    sketch.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
  }

  static void click(int x, int y) {
    // The move and two frames put the sketch's mouse position on the control before the press; the
    // two frames after the release give the sketch time to act on it.
    mouse(MouseEvent.MOVE, x, y);
    frames(2);
    mouse(MouseEvent.PRESS, x, y);
    mouse(MouseEvent.RELEASE, x, y);
    frames(2);
  }

  static void choose(String name) {
    click(60, 605);
    // List items start at y 625 and are 17 pixels apart, in Serial.list() order, so the second
    // port is at y 642.
    click(60, 625 + 17 * Arrays.asList(Serial.list()).indexOf(name));
  }

  static String text() {
    try {
      // The area's text is in a field that is not public, so it is read by reflection.
      Field f = Textarea.class.getDeclaredField("text");
      f.setAccessible(true);
      return (String) f.get(sketch.myTextarea);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  // the next settings frame that passes the check
  static int[] frame(Predicate<int[]> check) throws Exception {
    while (true) {
      Integer b = fromSketch.poll(10, TimeUnit.SECONDS);
      assertNotNull(b, "no frame");
      // Bytes before the sync value 254 are skipped.
      if (b != 254) continue;
      int[] f = new int[10];
      f[0] = b;
      // The nine bytes after 254 are the eight settings and the end byte 255.
      for (int i = 1; i < 10; i++) f[i] = fromSketch.poll(10, TimeUnit.SECONDS);
      // A frame that fails the check is dropped, so the call waits until a frame shows the change.
      if (check.test(f)) return f;
    }
  }

  static void send(int... bytes) throws IOException {
    for (int b : bytes) keyer.write(b);
    keyer.flush();
  }

  static boolean white(int x, int y) {
    // get() returns ARGB, and -1 is 0xffffffff, opaque white.
    return sketch.get(x, y) == -1;
  }

  @Test
  @Order(1)
  void chosenPortGetsTheSavedSettings() throws Exception {
    // Order 1 runs this test before the unordered ones, which expect the sketch to be on the port
    // already.
    choose(port);
    assertArrayEquals(new int[] {254, 40, 0, 2, 0, 0, 0, 0, 1, 255}, frame(f -> true));
    assertTrue(text().contains("succes open serial port " + port));
  }

  @Test
  void portThatIsNoSerialPortGivesErrorThenRightPortWorks() throws Exception {
    Path wrong = Paths.get("/dev/ttyUSB" + (n + 1));
    Files.createSymbolicLink(wrong, Paths.get("/dev/null"));
    try {
      choose(wrong.toString());
      await(() -> text().endsWith("Error opening serial port " + wrong + "  "));
    } finally {
      Files.delete(wrong);
    }
    choose(port);
    await(() -> text().endsWith("succes open serial port " + port + "  "));
  }

  @Test
  void switchIsSavedAndSent() throws Exception {
    click(625, 710);
    // f[4] is Swap paddles, after speed, LetterSpace and mode.
    frame(f -> f[4] == 1);
    await(() -> assertDoesNotThrow(() -> Files.readString(dir.resolve("data.json")).contains("\"Swap paddles\": \"1.0\"")));
  }

  @Test
  void codesShowAsText() throws Exception {
    // In the keyer's scheme a code starts at 1 and doubles per element, adding 1 for a dit: for A
    // (.-), 1 becomes 3, then 6; 126 and 125 are the letter and word space markers.
    send(6, 2, 41, 42, 61, 122, 22, 101, 125, 0, 126, 3);
    await(() -> text().endsWith("AT<KN><KA><SN><SK>*@ E"));
  }

  @Test
  void clearEmptiesText() throws Exception {
    click(1090, 680);
    await(() -> text().isEmpty());
  }

  @Test
  void clubSetsKnobAndKnobResetsClub() throws Exception {
    click(460, 670);
    // The Club button sets the speed to 50, which shows in the next frame sent.
    frame(f -> f[1] == 50);
    frames(5);
    assertEquals(50, sketch.Club.getValue());
    mouse(MouseEvent.MOVE, 320, 670);
    mouse(MouseEvent.PRESS, 320, 670);
    // A 20 pixel drag to the right turns the knob up by 20 × (max − min) / 200.
    mouse(MouseEvent.DRAG, 340, 670);
    mouse(MouseEvent.RELEASE, 340, 670);
    await(() -> sketch.Club.getValue() == 0 && sketch.mySpeedKnob.getValue() > 50);
  }

  @Test
  void statusBitsLightTheirOwnTrace() throws Exception {
    // Each status byte is 128 + contact 1 + dih 2 + dah 4, so 129 is contact only, 133 adds dah
    // and 131 adds dih.
    int[][] cases = {{129, 1, 0, 0}, {133, 1, 1, 0}, {131, 1, 0, 1}};   // a status byte, then Keying, Dah paddle, Dih Paddle lit
    for (int[] c : cases) {
      send(c[0]);
      await(() -> white(1093, 50) == (c[1] == 1) && white(1093, 60) == (c[2] == 1) && white(1093, 70) == (c[3] == 1));
    }
  }

  // a gap of some dits with the keyer's markers early in it, ended by contact
  static void gap(int dits, int... markers) throws IOException {
    keyer.write(128);
    for (int m : markers) keyer.write(m);
    // With one sample every 3.1 ms and speedMs at 30, 3 dits give ceil(29.03) = 30 samples: the
    // first one written above plus 29 from this loop.
    for (int i = 1; i < Math.ceil(dits * sketch.speedMs / 3.1); i++) keyer.write(128);
    // 129 brings back contact, which ends the gap.
    send(129);
  }

  @Test
  void gapsPutMarkersOnTheirScales() throws Exception {
    // Contact comes first, so the first gap begins from a keyed state.
    send(129);
    gap(3, 126);
    gap(7, 126, 125);
    // the markers at 3 of 1..6 and 7 of 4..16, none a dit beside them
    await(() -> white(209, 132) && white(762, 132));
    assertFalse(white(113, 132) || white(305, 132) || white(713, 132) || white(810, 132));
  }
}
