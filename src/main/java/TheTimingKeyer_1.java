import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Knob;
import controlP5.Radio;
import controlP5.RadioButton;
import controlP5.Slider;
import controlP5.Textarea;
import controlP5.Toggle;

import processing.core.PApplet;
import processing.core.PFont;
import processing.data.JSONObject;
import processing.serial.Serial;

public class TheTimingKeyer_1 extends PApplet {

// Create object from Control P5
ControlP5 cp5;

// Create object from Serial class
Serial myPort; 

// Name for port is defined here
String serialPortName = ""; 
String portName;
// Create object from JSONObject class
JSONObject plotterConfigJSON;

// Make a string
String topSketchPath = "";

/**
 * 366 slots at xGain 3 make 1098 px, which fits the 1100 px plotter box drawn at x 0.
 */
int bufferlength = 366;
int [][] buffer = new int[bufferlength][3];
int line0Yposition = 100;
int line1Yposition = 110;
int line2Yposition = 120;

int xGain = 3;
int yGain = -50;
boolean send = false;
boolean portready = false;
int speedValue = 100;
int speedMs = 0;
int antal_spaces = 0;
int last = 0;
int KeyingCountHigh = 0;
int KeyingCountLow = 0;
int LastKeyingBit = 0;
int DoingLetterSpace = 0;
int DoingWordSpace = 0;

boolean clear = false;
boolean resetclub = false;
Knob mySpeedKnob;

Textarea myTextarea;
DropdownList comport_dropdown;
RadioButton Mode;
RadioButton Club;
Button Cleartxt;
Toggle LetterSpace;
Toggle Swap;
Toggle Tx;
Toggle Dahmem;
Toggle Dihmem;
Toggle Decode;

public void setup() {

  // Save path to the topSketch
  topSketchPath = sketchPath();



  // Create JSONObject plotterConfigJSON at the path and filename as given in the argument
  plotterConfigJSON = loadJSONObject("data.json");



  // Open the port that the board is connected to and use the same speed (baud rate) as the board
  try {
    portName = Serial.list()[0];
    // This port is opened but portready stays false. Nothing is read or sent until a port is
    // picked in the dropdown. The baud rate must match the board, and the dropdown uses the same
    // value.
    myPort = new Serial(this, portName, 2000000);
  }
  catch(Exception e) {                   // no port, or it will not open: choose one in the dropdown
  }

  clear();                               
  // Set the background to black
  background(0);
  frameRate(5000);
  Do_init_graphic();
  fill_buffer_with_zeros();

}

public void settings() {      
  // Set the initial window size
  size(1200, 800);   
  noSmooth();
}

public void draw() 
{  
  check_if_have_to_clear();
  fill_the_dropdown();

  // The knob range 10 to 70 keeps the divisor non-zero. This gives the dit length in ms under the
  // usual 1200/WPM rule, for example 20 gives 60 and 70 gives 17.
  speedMs = 1200 /  (int) mySpeedKnob.getValue();

  // send is set by every control event and by opening a port, so the full settings frame is resent
  // on the next frame.
  if (send && portready) {
    sendSettingsToSerial();
  }

  int ud_contact = 0;
  int ud_dih     = 0;
  int ud_dah     = 0;
  if (portready) {
    while (myPort.available() > 0) {
      int inByte = myPort.read();

      // Bytes 1 to 125 are text. 125 also passes this test, so it is printed and is also flagged
      // as a word space further down. 126 and the state bytes are never printed.
      if (inByte < 126  && inByte > 0) { // if inByte has printable value only (Not Zero, not bigger than Tilde
        switch (inByte) {
        case 41:
          myTextarea.append("<KN>");
          break;
        case 42:
          myTextarea.append("<KA>");
          break;
        case 61:
          myTextarea.append("<SN>");
          break;
        case 122:
          myTextarea.append("<SK>");
          break;
        case 22:
          myTextarea.append("*");
          break;
        case 101:
          myTextarea.append("@");
          break;
        default:                                        // if a printable character
          myTextarea.append(str(mySet[inByte]));        // append the right letter from the morseCode array.
          break;
        }
        myTextarea.scroll(1);                           // scroll up the textarea to the last input
      }
      // Bytes of 128 and up carry the paddle and contact state in the low three bits: bit 0
      // contact, bit 1 dih, bit 2 dah. For example, 133 (0b10000101) gives contact 1, dih 0, dah
      // 1.
      if (( inByte >= 128 )) {                          // inByte holds the ud_ variables
        ud_contact = inByte - 128;                      // subtract 128 from inByte
        ud_contact = ud_contact & 0b00000001;           // AND 00000001  to get the in bit in the ud_contact variable 
        ud_dih = inByte - 128;                          // subtract 128 from inByte
        ud_dih = (ud_dih & 0b00000010)>>1;              // AND 00000010  to get the in bit in the ud_dih variable Shift to right by 1
        ud_dah = inByte - 128;                          // subtract 128 from inByte
        ud_dah = (ud_dah & 0b00000100)>>2;              // AND 00000100  to get the in bit in the ud_dah variable Shift to right by 2
        if (ud_contact == 1) {                          //   Take care of LetterSPACER 
          KeyingCountHigh++;
          if (LastKeyingBit != ud_contact) {
            LastKeyingBit=ud_contact;
          }
          // KeyingCountLow is reset only when no letter space is pending. This keeps the gap count
          // alive until the next contact measures it.
          if  ( DoingLetterSpace == 0) {                //   is letterspace done? If so then  
            KeyingCountLow = 0;                         //   reset KeyingCountLow to zero
          }
        }
        if (ud_contact == 0) {
          KeyingCountLow++;
          if (LastKeyingBit != ud_contact) {
            LastKeyingBit=ud_contact;
          }
          KeyingCountHigh = 0;
        }
      }
      // Here we check the value of inByte                      
      if (inByte == 126) {                               //   LetterSPACER -> ~  Tilde 
        DoingLetterSpace = 1;                            //      Tilde was received from the keyer then it is a Letterspacer  
      }
      if (inByte == 125) {                               //   Wordspacer -> }
        DoingWordSpace = 1;                              //     And then a wordspacer
      }

      if (DoingWordSpace == 1 && ud_contact == 1 ) {     //  Print it on the graphic interface
        // The cast applies before the division, so this is integer division. For example, with 100
        // low counts at speedMs 60: (int)310 / 60 = 5 dits.
        int wordspaceDits = (int) (KeyingCountLow * 3.1F) / speedMs;
        fill(100);
        stroke(100);
        strokeWeight(0);
        rect(610, 125, 580, 15);
        fill(255);
        stroke(100);
        strokeWeight(0);
        // Gaps above 16 dits leave the bar empty, because the bar was just repainted. The scale
        // maps 4 to 16 dits onto x 615 to 1195.
        if (wordspaceDits<=16) {
          rect((int)map(wordspaceDits, 4, 16, 615, 1195), 125, 5, 15);
        }
        KeyingCountLow = 0;
        DoingWordSpace = 0;
        DoingLetterSpace = 0;
      }

      // A letter space is measured at the first contact after '~', unless a word space is pending.
      // The KeyingCountLow check stops an empty gap from being drawn.
      if (DoingLetterSpace == 1 && DoingWordSpace != 1 && ud_contact == 1 && KeyingCountLow != 0) { 
        int letterspaceDits = (int) (KeyingCountLow * 3.1F) / speedMs;   // Print it on the graphic interface
        fill(100);
        stroke(100);
        strokeWeight(0);
        rect(10, 125, 500, 15);
        fill(255);
        stroke(100);
        strokeWeight(0);
        rect((int)map(letterspaceDits, 1, 6, 15, 495), 125, 5, 15);
        KeyingCountLow = 0;
        DoingLetterSpace = 0;
      }
      // Only the newest slot is written. It holds the state from the last byte read in this frame.
      // Text bytes reuse the last state byte's bits, and a frame with no state byte records all
      // zeros.
      buffer[bufferlength-1][0] = ud_contact;
      buffer[bufferlength-1][1] = ud_dah;
      buffer[bufferlength-1][2] = ud_dih;
    }
    // This counts frames whose last sample had no contact. After 50 such frames, redrawing and
    // scrolling stop, so the plot freezes until contact returns.
    if (ud_contact == 0) {                                          //   no contact
      antal_spaces++;                                               //    count the spaces
    }
    if (ud_contact == 1) {                                          //   contact
      antal_spaces = 0;                                             //    reset counter antal_spaces
    }
    if (antal_spaces < 50) {                                        //   redraw the plotter while keying is recent

      fill(100);
      stroke(100);
      strokeWeight(0);
      rect(0, 25, 1100, 75);
      stroke(255);
      strokeWeight(2);
      // The newest sample is drawn at the right. Each slot is xGain pixels wide, and yGain lifts
      // the three traces to y 50, 60 and 70 inside the plotter box.
      for (int x = bufferlength-1; x > 0; x--) {
        if (buffer[x][0] == 1) {
          line( x * xGain, (1 * yGain) + line0Yposition, (x-1) * xGain, (1 * yGain) + line0Yposition);
        }
        if (buffer[x][1] == 1) {
          line( x * xGain, (1 * yGain) + line1Yposition, (x-1) * xGain, (1 * yGain) + line1Yposition);
        }
        if (buffer[x][2] == 1) {
          line( x * xGain, (1 * yGain) + line2Yposition, (x-1) * xGain, (1 * yGain) + line2Yposition);
        }
      }

      // This shifts the history one slot left per drawn frame. The last slot keeps its value until
      // the next frame overwrites it.
      for (int x = 0; x <= bufferlength - 2; x++) {
        buffer[x][0] = buffer[x+1][0];
        buffer[x][1] = buffer[x+1][1];
        buffer[x][2] = buffer[x+1][2];
      }
    }
  }
}


/*********************************************************************************************************/
public void Do_init_graphic()
{

  cp5 = new ControlP5(this);

  // Initialize font(s)
  PFont pfont = createFont("Arial", 10, true);                  // (name of font,size, smooth)
  ControlFont font1 = new ControlFont(pfont, 12);               // Use font for controls
  ControlFont font2 = new ControlFont(pfont, 18);               // Use font for controlsRadio

  // controlP5 calls cleartxtarea when this button is pressed, because the button has that name.
  Cleartxt = cp5.addButton("cleartxtarea").setValue(0).setPosition(1000, 665).setSize(180, 30).setFont(createFont("arial", 12));          
  Cleartxt.getCaptionLabel().set("Push to clear text area");

  Club = cp5.addRadioButton("Club").setPosition(450, 600).setSize(20, 20).setFont(font2)
    .addItem("None", 0)
    .addItem("Hsc", 25)
    .addItem("Vhsc", 40)
    .addItem("Shsc", 50)
    .addItem("Ehsc", 60)
    .activate(0);

  //  Change font for caption of Club radiobuttons
  for (Toggle t : Club.getItems()) 
  {
    t.getCaptionLabel().setFont(new ControlFont(createFont("Arial", 12)));
  }



  // This radio is named "radio", so its setting is saved and loaded under that key.
  Mode = cp5.addRadioButton("radio").setPosition(1000, 580).setSize(20, 20).
    addItem("Iambic A", 0).
    addItem("Iambic B", 1).
    addItem("Ultimatic", 2).
    activate(parseInt(getPlotterConfigString("radio")));

  for (Toggle t : Mode.getItems()) {
    t.getCaptionLabel().setFont(new ControlFont(createFont("Arial", 12)));
  }

  LetterSpace = cp5.addToggle("LetterSpace").setPosition(600, 600).setSize(50, 20).setFont(createFont("arial", 12)).
    setValue(parseInt(getPlotterConfigString("LetterSpace"))).setMode(100);  
  textSize(12);
  text("OFF", 600, 590);
  text("ON", 630, 590);

  Decode = cp5.addToggle("Decode").setPosition(730, 600).setSize(50, 20).setFont(createFont("arial", 12)).
    setValue(parseInt(getPlotterConfigString("Decode"))).setMode(100);  
  textSize(12);
  text("OFF", 730, 590);
  text("ON", 760, 590);

  Swap = cp5.addToggle("Swap paddles").setPosition(600, 700).setSize(50, 20).setFont(createFont("arial", 12)).
    setValue(parseInt(getPlotterConfigString("Swap paddles"))).setMode(100);  
  textSize(12);
  text("OFF", 600, 690);
  text("ON", 630, 690);  

  Tx = cp5.addToggle("Tx On").setPosition(730, 700).setSize(50, 20).setFont(createFont("arial", 12)).
    setValue(parseInt(getPlotterConfigString("Tx On"))).setMode(100);  
  textSize(12);
  text("OFF", 730, 690);
  text("ON", 760, 690);

  Dahmem = cp5.addToggle("Dah Mem").setPosition(860, 600).setSize(50, 20).setFont(createFont("arial", 12)).
    setValue(parseInt(getPlotterConfigString("Dah Mem"))).setMode(100);  
  textSize(12);
  text("OFF", 860, 590); 
  text("ON", 890, 590);

  Dihmem = cp5.addToggle("Dit Mem").setPosition(860, 700).setSize(50, 20).setFont(createFont("arial", 12)).
    setValue(parseInt(getPlotterConfigString("Dit Mem"))).setMode(100);  
  textSize(12);
  text("OFF", 860, 690);
  text("ON", 890, 690);





  // Define the textarea where the text from the serial port should be displayed
  myTextarea = cp5.addTextarea("txt").setPosition(0, 200).setSize(1200, 300).
    setFont(createFont("arial", 32)).setLineHeight(34).setColor(color(255)).
    setColorBackground(color(100, 100)).setColorForeground(color(100, 100));
  myTextarea.isScrollable();
  myTextarea.showScrollbar();


  //  Create the COMport dropdown
  comport_dropdown  = cp5.addDropdownList("comport_dropdown").setPosition(50, 600).setSize(100, 200).setHeight(210).setItemHeight(17).setBarHeight(17).setFont(new ControlFont(createFont("Arial", 12)));
  comport_dropdown.setColorBackground(color(60));
  comport_dropdown.setColorActive(color(255, 128));
  comport_dropdown.setType(1);                                                // Change type of dropdownlist
  comport_dropdown.getCaptionLabel().set("Which PORT");



  mySpeedKnob = cp5.addKnob("speed").setRange(10, 70).setValue(parseInt(getPlotterConfigString("speed"))).
    setFont(createFont("Arial", 25, true)).setPosition(250, 600).
    setRadius(70).setNumberOfTickMarks(5).setTickMarkLength(4).snapToTickMarks(false).
    setDragDirection(0);

  fill(100);
  stroke(100);
  strokeWeight(0);
  rect(1100, 25, 1200, 75);
  fill(255);
  textSize(12);

  // The labels sit at y 56, 66 and 76, in line with the three traces (line position + 6 + yGain).
  text("Keying", 1100, (line0Yposition+6) + yGain);
  text("Dah paddle", 1100, (line1Yposition+6) + yGain);
  text("Dih Paddle", 1100, (line2Yposition+6) + yGain);







  fill(100);
  stroke(100);
  strokeWeight(0);
  rect(10, 125, 500, 15);                // Draw a Secondary Area
  fill(255);                            // Text white 
  textSize(12);
  text("1", 12, 123);
  text("2", 110, 123);
  text("3", 205, 123);
  text("4", 300, 123);
  text("5", 400, 123);
  text("6", 495, 123);


  text("LETTERSPACE", 220, 155);

  fill(100);
  stroke(100);
  strokeWeight(0);
  rect(610, 125, 580, 15);                // Draw a Secondary Area
  fill(255);                            // Text white 
  textSize(12);
  text("4", 612, 123);
  text("6", 710, 123);
  text("8", 805, 123);
  text("10", 900, 123);
  text("12", 1000, 123);
  text("14", 1095, 123);
  text("16", 1175, 123);


  text("WORDSPACE", 860, 155);

  fill(100);
  stroke(100);
  strokeWeight(0);
  rect(0, 25, 1100, 75);                 // The graphic plotter
  stroke(255);
  strokeWeight(2);
}

/*********************************************************************************************************/
// If the JSON parameter does not exist return an empty string
public String getPlotterConfigString(String id) {
  // A missing key or a failed load ends up here as "". Callers pass the result straight to
  // parseInt.
  String r = "";
  try { 
    r = plotterConfigJSON.getString(id);
  }
  catch(Exception e) { 
    r = "";
  }
  return r;
}


/*********************************************************************************************************/
public void check_if_have_to_clear()
{
  // Set from controlP5 callbacks and acted on here at the start of the next frame.
  if (clear) {
    myTextarea.clear();
    clear = false;
  }
  if (resetclub) {
    Club.activate(0);
    resetclub = false;
  }
}



/*********************************************************************************************************/
public void fill_buffer_with_zeros()
{
  for (int x = 0; x < bufferlength; x++) {
    buffer[x][0] = 0;
    buffer[x][1] = 0;
    buffer[x][2] = 0;
  }
}
/*********************************************************************************************************/
public void fill_the_dropdown()
{
  // The list is rebuilt every frame while the mouse hovers, so newly attached ports appear.
  if (comport_dropdown.isMouseOver()) {
    comport_dropdown.clear();
    for (int i=0; i<Serial.list ().length; i++) {
      comport_dropdown.addItem(Serial.list()[i], i);
    }
  }

  fill(0);
  stroke(0);
  strokeWeight(0);
  // draw never clears the background. Every area it uses is repainted with a rect before it is
  // drawn again.
  rect(50, 615, 250, 150);
}



/*********************************************************************************************************/
public void Club(int Value) 
{
  // Item values of the Club radio are speeds. "None" (0) leaves the knob unchanged.
  if (Value!=0)
  {
    mySpeedKnob.setValue(Value);
  }
}



/******** Called by controlP5 when the clear button is pressed ******************/
public void cleartxtarea(float theValue) {
  clear = true;
}

public void speed(int theValue) {
}


/**
 * Frame layout: 254, speed, LetterSpace, mode, swap, tx, dah mem, dit mem, decode, 255. Every
 * payload value stays below 254 (speed at most 70, toggles 0 or 1, mode 0 to 2), so the markers
 * cannot appear inside the data.
 */
public void sendSettingsToSerial() {
  myPort.write(254);                          // send Sync marker
  myPort.write(parseInt(mySpeedKnob.getValue()));

  myPort.write(parseInt(LetterSpace.getValue()));
  myPort.write(parseInt(Mode.getValue()));
  myPort.write(parseInt(Swap.getValue()));
  myPort.write(parseInt(Tx.getValue()));
  myPort.write(parseInt(Dahmem.getValue()));
  myPort.write(parseInt(Dihmem.getValue()));
  myPort.write(parseInt(Decode.getValue()));

  myPort.write(255);                          // send end marker
  // Discards received bytes that have not been read yet.
  myPort.clear();  
  send = false;
}

public void controlEvent(ControlEvent theEvent) {
  // Turning the speed knob resets the Club selection
  if (theEvent.isAssignableFrom(Knob.class)) {
    // Only a knob turned by hand resets Club. Club(int) sets the knob while the mouse is over the
    // radio buttons, so its own selection stays.
    if (mySpeedKnob.isMouseOver()) {
      resetclub = true;
    }
  }
  // If the Com port dropdown is pressed this is detected here
  if (theEvent.isAssignableFrom(DropdownList.class)) {
    if (comport_dropdown.isMouseOver()) { 

      // The item value is the index into Serial.list() at the time the dropdown was filled.
      portName = Serial.list()[parseInt(theEvent.getController().getValue())]; 


      try { 
        myTextarea.append ("try opening serial port " + portName + "  ");
        myTextarea.scroll(1);
        // The previous port is released before the new one is opened.
        if (myPort != null) {
          myPort.clear();
          myPort.stop();
        }
        myPort = new Serial(this, portName, 2000000);
        delay (100);
        // Settings go out on the next draw, once the port has been given 100 ms.
        send = true;
        portready = true;
        myTextarea.append ("succes open serial port " + portName + "  ");
        myTextarea.scroll(1);
      }
      catch(Exception e) { 
        myTextarea.append ("Error opening serial port " + portName + "  ");
        myTextarea.scroll(1);
        send = false; 
        portready = false;
      }
    }
  }


  // If one of the following objects: Knob, Toggle, Radio, DropdownList, Slider
  //  or Button issues an event, then the method beneath is executed.
  // take care of the Values etc.
  if (theEvent.isAssignableFrom(Knob.class) ||
    theEvent.isAssignableFrom(Toggle.class) ||
    theEvent.isAssignableFrom(Radio.class) ||
    theEvent.isAssignableFrom(DropdownList.class) ||
    theEvent.isAssignableFrom(Slider.class) ||
    theEvent.isAssignableFrom(Button.class)) {

    // When the value of these objects changes, the following parameter string contains the name
    // of the connected object
    String parameter = theEvent.getName();
    String value = "";
    // When the value of these objects changes, the following value string contains the value of
    // the connected object as text
    if (theEvent.isAssignableFrom(Toggle.class) ||
      theEvent.isAssignableFrom(Knob.class) ||
      theEvent.isAssignableFrom(Radio.class) ||
      theEvent.isAssignableFrom(DropdownList.class) ||
      theEvent.isAssignableFrom(Slider.class) ||
      theEvent.isAssignableFrom(Button.class)) {
      // Values are stored as float text, for example "25.0", and are read back with parseInt at
      // startup.
      value = ""+theEvent.getValue();
    }

    // Store the values to the JSON object and save the object.
    plotterConfigJSON.setString(parameter, value);
    // The file is rewritten on every control event.
    saveJSONObject(plotterConfigJSON, "data.json");
    send = true;
  }
} 



/*********************************************************************************************************/
// Characters indexed by the code received from the keyer
char mySet[] = {'_', '\u00f3', 'T', 'E', 'M', 'N', 'A', 'I', 'O', 'G', 'K', 'D', 'W', 'R', 'U', 'S', '\u00f3',
    '\u00d8', 'Q', 'Z', 'Y', 'C', 'X', 'B', 'J', 'P', '\u00c6', 'L', '\u00f3', 'F', 'V', 'H', '0', '9',
    '\u00f3', '8', '\u00f3', '\u00f3', '\u00f3', '7', '\u00f3', '(', '\u00fb', '\u00f3', '\u00f3', '/', '=',
    '6', '1', '\u00f3', '\u00c5', '\u00f3', '\u00f3', '\u00f7', '\u00f3', '\u00fd', '2', '\u00f3', '\u00f3',
    '\u00f3', '3', '\u00f9', '4', '5', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3',
    ':', '\u00f3', '\u00f3', '\u00f3', '\u00f3', ',', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', ')',
    '\u00f3', '!', ';', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3',
    '\u00ad', '\u00f3', '\u00f3', '\'', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3',
    '\u00f3', '.', '\u00f3', '\u00f3', '"', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '_', '?', '\u00f3',
    '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00f3', '\u00ff', '\u00f3', '\u00f3', ' '};

public static void main(String[] passedArgs) {
  String[] appletArgs = {"TheTimingKeyer_1"};
  if (passedArgs != null) {
    PApplet.main(concat(appletArgs, passedArgs));
  } else {
    PApplet.main(appletArgs);
  }
}
}
