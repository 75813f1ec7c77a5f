/*
 * Serial protocol codes shared with the Arduino: framing characters, message codes and parameter
 * codes. A frame is START, fields joined by SEPERATOR, CHECKSUM, a decimal count and STOP.
 */
package at.valtano.mc.sn.smartsensor;

/**
 * This class represents a protocol specification, which stores all values needed for data exchange between the
 * client as well as the server side of this application.
 */
public class Constants {
	/**
	 * Outgoing frames carry the byte count of everything up to and including '#': "$1#" is 3
	 * bytes, giving "$1#3*". Incoming frames pass only if the number equals the index of '#'.
	 */
	public final static char START = '$';
	public final static char STOP = '*';
	public final static char CHECKSUM = '#';
	public final static char SEPERATOR = ';';

	/**
	 * Each response code is its request code plus one, and a reply carries the code, ';' and a
	 * value, for example "$2;21.5#7*".
	 */
	public final static int REQ_TEMP = 1;
	public final static int RESP_TEMP = 2;
	public final static int REQ_MAX_TEMP = 3;
	public final static int RESP_MAX_TEMP = 4;
	public final static int REQ_MIN_TEMP = 5;
	public final static int RESP_MIN_TEMP = 6;
	public final static int REQ_CURR_X = 10;
	public final static int RESP_CURR_X = 11;
	public final static int REQ_CURR_Y = 12;
	public final static int RESP_CURR_Y = 13;
	public final static int REQ_CURR_Z = 14;
	public final static int RESP_CURR_Z = 15;
	public final static int REQ_MAX_X = 16;
	public final static int RESP_MAX_X = 17;
	public final static int REQ_MAX_Y = 18;
	public final static int RESP_MAX_Y = 19;
	public final static int REQ_MAX_Z = 20;
	public final static int RESP_MAX_Z = 21;
	public final static int REQ_TILT = 22;
	public final static int RESP_TILT = 23;
	public final static int REQ_PITCH = 24;
	public final static int RESP_PITCH = 25;
	public final static int REQ_ROLL = 26;
	public final static int RESP_ROLL = 27;
	/**
	 * REQ_PARA and SET_PARA take a parameter code as their second field: requestParam(52) sends
	 * "$30;52#7*". The client reads the value from a reply whose first field is that parameter
	 * code.
	 */
	public final static int REQ_PARA = 30;
	public final static int RESP_PARA = 31;
	public final static int SET_PARA = 32;
	public final static int ALARM_TEMP_MAX = 40;
	public final static int ALARM_TEMP_DELTA = 41;
	public final static int ALARM_ACC = 42;
	public final static int RESET_MIN_MAX = 43;

	public final static int MAX_TEMPERATURE = 50;
	public final static int MIN_TEMPERATURE = 51;
	public final static int MAX_TEMP_TRESHOLD = 52;
	public final static int DELTA_TEMP_TRESHOLD = 53;
	public final static int MAX_ACC_X = 60;
	public final static int MAX_ACC_Y = 61;
	public final static int MAX_ACC_Z = 62;
	public final static int CURR_ACC_X = 63;
	public final static int CURR_ACC_Y = 64;
	public final static int CURR_ACC_Z = 65;
	public final static int TILT = 66;
	public final static int MAX_ACC_TRESHOLD = 67;

	public final static int CALIBRATION_X = 80;
	public final static int CALIBRATION_Y = 81;
	public final static int CALIBRATION_Z = 82;
	public final static int CALIBRATION_TEMPERATURE = 83;

	public final static int AUTOMATIC_DATA_TRANSMISSION = 90;

	/**
	 * A reply with no ';' is read as a single code: ACK clears the retry count, and NACK resends
	 * the last command, giving up after three retries.
	 */
	public final static int ACK = 100;
	public final static int NACK = 101;
}
