// Stands in for the Timing Keyer hardware, which these machines do not have. Run by socat on a pseudo
// serial port, it reads the settings frames from the program on standard input, prints them on standard
// error and, after each, keys its text (its arguments) on standard output as the keyer's byte stream:
//   socat PTY,link=/dev/ttyUSB0,rawer EXEC:'java -cp target/classes Keyer CQ DE OZ1ABC'
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.LockSupport;

public class Keyer {
  static final String[] NAMES = {"speed", "LetterSpace", "mode", "Swap paddles", "Tx On", "Dah Mem", "Dit Mem", "Decode"};
  static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  static final String[] CODES = {".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-",
    ".-..", "--", "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--..",
    "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----."};

  static OutputStream out = new FileOutputStream(FileDescriptor.out);
  static long next;
  static int samplesPerDit;

  public static void main(String[] args) throws IOException {
    String text = String.join(" ", args).toUpperCase();
    int b;
    while ((b = System.in.read()) >= 0) {
      if (b != 254) continue;                   // wait for the sync marker
      int[] frame = new int[NAMES.length];
      String s = "frame:";
      for (int i = 0; i < frame.length; i++) {
        frame[i] = System.in.read();
        s += " " + NAMES[i] + "=" + frame[i];
      }
      System.in.read();                         // 255, the end marker
      System.err.println(s);
      samplesPerDit = (int) Math.ceil(1200 / frame[0] / 3.1);
      next = System.nanoTime();
      for (char c : text.toCharArray()) {
        key(c, frame[7] == 1);
      }
    }
  }

  // status bytes (128 + contact + 2 dih + 4 dah) for some dits, one every 3.1 ms
  static void send(int status, int dits) throws IOException {
    for (int i = 0; i < dits * samplesPerDit; i++) {
      next += 3100000;
      LockSupport.parkNanos(next - System.nanoTime());
      out.write(status);
    }
  }

  static void key(char c, boolean decode) throws IOException {
    int i = LETTERS.indexOf(c);
    if (c == ' ') {
      out.write(125);                           // wordspace marker
      send(128, 4);
    } else if (i >= 0) {
      int code = 1;                             // its index in the program's mySet: dit 1, dah 0
      for (char e : CODES[i].toCharArray()) {
        send(e == '.' ? 131 : 133, e == '.' ? 1 : 3);
        send(128, 1);
        code = 2 * code + (e == '.' ? 1 : 0);
      }
      out.write(126);                           // letterspace marker
      if (decode) out.write(code);
      send(128, 2);
    }
  }
}
