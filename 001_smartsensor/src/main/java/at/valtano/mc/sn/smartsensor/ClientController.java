package at.valtano.mc.sn.smartsensor;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The controller of the client side. This class encapsulates the real work done
 * by the client.
 */
public class ClientController implements SerialPortEventListener 
{
	/**
	 * Milliseconds that open() waits for the port while another application owns it.
	 */
	public static final int TIME_OUT = 2000;
	/**
	 * Baud rate; it has to match the board's serial setting or frames arrive garbled.
	 */
	public static final int DATA_RATE = 115200;
	public static final String PORT_NAMES[] = {"/dev/tty.usbserial-A9007UX1", "/dev/ttyUSB0", "COM3", "COM1", "COM19", "COM18" };		

	private SerialPort m_serialPort;
	private InputStream m_input;
	private OutputStream m_output;

	private ClientView m_view;
	private ClientModel m_model;

	/**
	 * Bytes of the frame being assembled. They are kept across serialEvent() calls because one
	 * read can end mid-frame; m_messageSize is the fill level.
	 */
	private byte[] m_readBuffer;

	/**
	 * Last frame sent, replayed by resend() when the board answers NACK.
	 */
	private String m_lastCommand = "";
	/**
	 * Counts consecutive resends of m_lastCommand; cleared by ACK or after the third retry.
	 */
	private int m_retryCount = 0;
	
	private int m_messageSize = 0;

	public ClientController(ClientModel _model) 
	{
		this.m_model = _model;
		m_readBuffer = new byte[128];
	}

	public void setView(ClientView _view) 
	{
		this.m_view = _view;
	}

	/**
	 * Connects to the sensor via serial communication.
	 */
	private void initialize() 
	{
		// A port that is already open is kept, so calling connect() again does not reopen it.
		if (m_serialPort == null) 
		{
			CommPortIdentifier portId = null;
			Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();

			// search the correct port
			while (portEnum.hasMoreElements()) 
			{
				CommPortIdentifier currPortId = (CommPortIdentifier) portEnum.nextElement();
				
				for (String portName : PORT_NAMES) 
				{
					if (currPortId.getName().equals(portName)) 
					{
						portId = currPortId;
						// The break only leaves the name loop and the outer loop keeps
						// enumerating, so the last matching port reported by the system is used,
						// whatever its position in PORT_NAMES.
						break;
					}
				}
			}

			// Returns with m_serialPort still null; the requests sent afterwards by connect() rely
			// on requestParam() skipping the write.
			if (portId == null) 
			{
				Logger.logInfo("No Arduino board connected", this.m_view.getLogList());
				return;
			}

			try 
			{
				// The owner name is this class name. open() waits up to TIME_OUT ms and throws if
				// the port stays in use, which the catch below reports.
				m_serialPort = (SerialPort) portId.open(this.getClass().getName(), TIME_OUT);
				// set the port parameters - DO NOT CHANGE
				m_serialPort.setSerialPortParams(DATA_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				m_input = m_serialPort.getInputStream();
				m_output = m_serialPort.getOutputStream();
				// Both calls are needed: without notifyOnDataAvailable(true) no DATA_AVAILABLE
				// events reach serialEvent().
				m_serialPort.addEventListener(this);
				m_serialPort.notifyOnDataAvailable(true);
				Logger.logInfo("Connected to Arduino (" + m_serialPort.getName() + ")", this.m_view.getLogList());
				// UI controls are enabled only after the port and both streams are set up.
				this.m_view.enableUIControls(true);
			} 
			catch (Exception e) 
			{				
				// A port that opened but could not be set up is released, so the next connect()
				// opens it again.
				if (m_serialPort != null)
				{
					m_serialPort.close();
					m_serialPort = null;
					m_output = null;
				}
				Logger.logInfo("An error occurred while connecting to the Arduino board", this.m_view.getLogList());
			}
		}
	}

	/**
	 * Initializes the client.
	 */
	public synchronized void connect() 
	{
		// Thresholds are requested first, then the transmission interval; each reply is applied to
		// the model in handleCommand().
		initialize();
		getDefaultTresholds();

		try 
		{
			// An IOException from this write is only printed; the port stays open.
			requestParam(Constants.AUTOMATIC_DATA_TRANSMISSION);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects from the sensor.
	 */
	public synchronized void disconnect() 
	{
		// Does nothing when no port is open, so disconnect() may be called repeatedly.
		if (m_serialPort != null) 
		{	
			// The listener is removed before close so no further serialEvent() calls arrive for
			// this port.
			m_serialPort.removeEventListener();
			m_serialPort.close();
			m_serialPort = null;
			// Without a stream, requestParam() skips its write when the next connect() finds no
			// board.
			m_output = null;
			Logger.logInfo("Disconnected from Arduino", this.m_view.getLogList());
			this.m_view.enableUIControls(false);
			// Returns every model value to UNSET; reset() itself does not refresh the view.
			this.m_model.reset();
		}
	}

	/**
	 * Handles the input coming from the serial port.
	 */
	@Override
	public void serialEvent(SerialPortEvent oEvent) 
	{
		if (oEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE) 
		{
			try 
			{
				// One read returns whatever bytes are buffered, up to 128: part of a frame or
				// several frames. parseMessage() stitches them together through m_readBuffer.
				byte[] buffer = new byte[128];
				
				int numBytes = m_input.read(buffer);					
				
				parseMessage(buffer, numBytes);
			} 
			catch (Exception e) 
			{
				// This also catches parse errors thrown from handleCommand(). The rest of that
				// read is dropped, but m_readBuffer was already cleared, so the next frame
				// assembles normally.
				Logger.logInfo("Error while receiving: " +  e.toString(), this.m_view.getLogList());
			}
		}
	}
	
	/**
	 * Copies bytes into m_readBuffer and handles a frame each time STOP arrives. Bytes after the
	 * last STOP stay buffered for the next call.
	 */
	private void parseMessage(byte[] buffer, int numBites) 
	{		
		for (int i = 0; i < numBites; i++) 
		{
			// A full buffer without STOP (noise or a lost STOP) holds no frame and is dropped, so
			// the bytes that follow are still received.
			if (m_messageSize == m_readBuffer.length)
			{
				m_readBuffer = new byte[128];
				m_messageSize = 0;
			}
        	// STOP itself is stored too; checkCommand() needs it to find where the checksum ends.
        	m_readBuffer[m_messageSize] = buffer[i];
        	m_messageSize++;
			
			if (buffer[i] == Constants.STOP) 
			{
				// The string spans all 128 bytes, including unused ones past STOP. Later steps
				// read only up to the first STOP, so those bytes are ignored.
				String command = new String(m_readBuffer);				
				m_readBuffer = new byte[128];
				m_messageSize = 0;
				// A frame that fails the check is dropped without any reply to the board.
				if (checkCommand(command)) 
				{
					handleCommand(command);	
				}
			}
		}	
	}

	/**
	 * Accepts a frame only when it starts with START and the number between CHECKSUM and the first
	 * STOP equals the index of CHECKSUM. Example: "$2;21.5#7*" has '#' at index 7, so it passes.
	 */
	private boolean checkCommand(String _command) 
	{
		try 
		{
			// Removes CR/LF anywhere in the frame. A line ending sent after the previous STOP
			// lands at the start of this buffer; without this it would push START off index 0 and
			// shift the checksum position.
			_command = _command.replaceAll("(\\r|\\n)", "");

			if (_command.indexOf(Constants.START) != 0 || 
					!_command.contains("" + Constants.CHECKSUM)) 
			{
				return false;
			}

			int idxChksm = _command.indexOf(Constants.CHECKSUM);
			int idxEnd = _command.indexOf(Constants.STOP);
			// An empty or non-numeric checksum, or a missing STOP, throws here; the catch turns
			// that into a rejection.
			int checkSum = Integer.parseInt(_command.substring(idxChksm + 1, idxEnd));

			if (idxChksm == checkSum) 
			{
				return true;
			} else 
			{
				return false;
			}
		} 
		catch (Exception e) 
		{
			System.out.println(e.toString());	
			return false;
		}
	}
	
	/**
	 * Handles a command send by the Arduino.
	 * @param _command The command that should get handled.
	 */
	private void handleCommand(String _command) 
	{
		// Payload between START and CHECKSUM, e.g. "2;21.5" for "$2;21.5#7*".
		String trimmedCommand = _command.substring(_command.indexOf(Constants.START) + 1, _command.indexOf(Constants.CHECKSUM));

		// With a separator the payload is "code;value"; without one it is a bare ACK or NACK code.
		if (trimmedCommand.contains("" + Constants.SEPERATOR)) 
		{
			String[] params = trimmedCommand.split("" + Constants.SEPERATOR);
			
			// Only payloads of one or two fields are dispatched; longer ones are ignored.
			if (params.length <= 2) 
			{
				// The threshold and interval cases are keyed by parameter codes, so replies to
				// requestParam() must carry the parameter code as their first field.
				switch (Integer.parseInt(params[0])) 
				{
				case Constants.RESP_TEMP:
					this.m_model.setCurrentTemperature(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_MAX_TEMP:
					this.m_model.setMaxTemperature(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_MIN_TEMP:
					this.m_model.setMinTemperature(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_CURR_X:
					this.m_model.setCurrentAccelerationX(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_CURR_Y:
					this.m_model.setCurrentAccelerationY(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_CURR_Z:
					this.m_model.setCurrentAccelerationZ(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_MAX_X:
					this.m_model.setMaxAccelerationX(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_MAX_Y:
					this.m_model.setMaxAccelerationY(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_MAX_Z:
					this.m_model.setMaxAccelerationZ(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_TILT:
					this.m_model.setTilt(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_PITCH:
					this.m_model.setPitch(Double.parseDouble(params[1]));
					break;
				case Constants.RESP_ROLL:
					this.m_model.setRoll(Double.parseDouble(params[1]));
					break;

				case Constants.MAX_TEMP_TRESHOLD:
					this.m_model.setMaxTempTreshold(Double.parseDouble(params[1]));
					break;
				case Constants.DELTA_TEMP_TRESHOLD:
					this.m_model.setDeltaTempTreshold(Double.parseDouble(params[1]));
					break;
				case Constants.MAX_ACC_TRESHOLD:
					this.m_model.setMaxAccTreshold(Double.parseDouble(params[1]));
					break;					
				case Constants.AUTOMATIC_DATA_TRANSMISSION:
					// The interval arrives as a decimal and is truncated, e.g. "500.0" becomes
					// 500.
					this.m_model.setUpdateFrequency((int) Double.parseDouble(params[1]));
					break;	
				default:
					break;
				}
			} 
		} 
		else 
		{
			// Codes other than ACK and NACK are ignored. A non-numeric payload throws here and is
			// logged by serialEvent().
			if (Integer.parseInt(trimmedCommand) == Constants.ACK) 
			{
				// all commands received by Arduino 
				m_retryCount = 0;				
			} 
			else if (Integer.parseInt(trimmedCommand) == Constants.NACK) 
			{
				// something went wrong during transfer, resend last command
				if (m_retryCount < 3) 
				{
					// command should get resent			
					resend();
				} else 
				{
					// too many retries, command is probably corrupt
					m_retryCount = 0;
				}
			}
		}
	}

	/**
	 * Resend the last command.
	 */
	private void resend() 
	{
		try 
		{									
			// The counter rises before the write, so the log shows 1, 2, 3. With the limit in
			// handleCommand() at most three resends follow one another; the fourth NACK clears the
			// counter.
			m_retryCount++;

			Logger.logInfo("Retry " + m_retryCount, this.m_view.getLogList());

			// Resends the stored frame unchanged, original checksum included.
			m_output.write(m_lastCommand.getBytes());
			m_output.flush();
		} 
		catch (Exception e) 
		{
			Logger.logInfo("Error while retrying: " + e.toString(), this.m_view.getLogList());
		}
	}

	/**
	 * Gets the default tresholds from the Arduino.
	 */
	private void getDefaultTresholds() 
	{
		try 
		{
			// If one write fails, the requests after it are skipped.
			requestParam(Constants.MAX_TEMP_TRESHOLD);
			requestParam(Constants.DELTA_TEMP_TRESHOLD);
			requestParam(Constants.MAX_ACC_TRESHOLD);
		}
		catch (IOException e) 
		{
			Logger.logInfo("Error while retrieving default tresholds: " + e.toString(), this.m_view.getLogList());		
		}		
	}

	/**
	 * Requests the current temperature from the Arduino.
	 * @throws IOException
	 */
	public void requestCurrentTemperature() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_TEMP);
		command.append(Constants.CHECKSUM);
		// The checksum is the byte length of everything built so far, CHECKSUM included: "$1#" is
		// 3 bytes, so the frame is "$1#3*".
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);		

		// Stored before writing so a NACK resends this frame.
		m_lastCommand = command.toString();

		// Needs a completed connect(); m_output is set only in initialize().
		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the maximal temperature from the Arduino.
	 * @throws IOException
	 */
	public void requestMaxTemperature() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_MAX_TEMP);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the minimal temperature from the Arduino.
	 * @throws IOException
	 */
	public void requestMinTemperature() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_MIN_TEMP);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the current acceleration for the x axis from the Arduino.
	 * @throws IOException
	 */
	public void requestCurrentAccelerationX() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_CURR_X);
		command.append(Constants.CHECKSUM);
		// A two-digit code gives a 4-byte prefix, e.g. "$10#4*".
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the current acceleration for the y axis from the Arduino.
	 * @throws IOException
	 */
	public void requestCurrentAccelerationY() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_CURR_Y);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the current acceleration for the z axis from the Arduino.
	 */
	public void requestCurrentAccelerationZ() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_CURR_Z);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the maximal acceleration for the x axis from the Arduino.
	 */
	public void requestMaxAccelerationX() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_MAX_X);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the maximal acceleration for the y axis from the Arduino.
	 */
	public void requestMaxAccelerationY() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_MAX_Y);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the maximal acceleration for the z axis from the Arduino.
	 */
	public void requestMaxAccelerationZ() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_MAX_Z);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the tilt from the Arduino.
	 * @throws IOException
	 */
	public void requestTilt() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_TILT);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the pitch from the Arduino.
	 */
	public void requestPitch() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_PITCH);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests the roll from the Arduino.
	 * @throws IOException
	 */
	public void requestRoll() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_ROLL);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Requests a specific parameter from the Arduino.
	 * @param _param The parameter that should get requested.
	 * @throws IOException
	 */
	public void requestParam(int _param) throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.REQ_PARA);
		command.append(Constants.SEPERATOR);
		command.append(_param);
		command.append(Constants.CHECKSUM);
		// For example, requestParam(90) builds "$30;90#", which is 7 bytes, giving "$30;90#7*".
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);
		
		// With no stream the frame is discarded and m_lastCommand keeps the previous frame; this
		// lets connect() run even when no board was found.
		if (m_output != null) 
		{
			m_lastCommand = command.toString();
			
			m_output.write(command.toString().getBytes());
			m_output.flush();			
		}
	}

	/**
	 * Sets a specific parameter on the Arduino.
	 * @param _param The parameter that should get set.
	 * @param _val The value that the parameter should get set to.
	 * @throws IOException
	 */
	public void setParam(int _param, double _val) throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.SET_PARA);
		command.append(Constants.SEPERATOR);
		command.append(_param);
		command.append(Constants.SEPERATOR);
		// The double is appended in Double.toString form, so 25 is sent as "25.0".
		command.append(_val);
		command.append(Constants.CHECKSUM);
		// For example, setParam(52, 25.0) builds "$32;52;25.0#", which is 12 bytes, giving
		// "$32;52;25.0#12*".
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);

		m_lastCommand = command.toString();

		m_output.write(m_lastCommand.getBytes());
		m_output.flush();
	}
	
	/**
	 * Resets the minimum and maximum value on the Arduino.
	 * @throws IOException
	 */
	public void resetMinMax() throws IOException 
	{
		StringBuilder command = new StringBuilder();
		command.append(Constants.START);
		command.append(Constants.RESET_MIN_MAX);
		command.append(Constants.CHECKSUM);
		command.append(command.toString().getBytes().length);
		command.append(Constants.STOP);		

		m_lastCommand = command.toString();

		m_output.write(command.toString().getBytes());
		m_output.flush();
	}

	/**
	 * Calibrates the temperature on the sensor.
	 * @param _temperature The temperature the sensors temperature should be calibrated to.
	 * @throws IOException
	 */
	public void calibrateTemperture(double _temperature) throws IOException 
	{
		// Sent as a SET_PARA frame for CALIBRATION_TEMPERATURE; handleCommand() has no case for a
		// reply with that code.
		setParam(Constants.CALIBRATION_TEMPERATURE, _temperature);
	}
	
	/**
	 * Sets the update frequency of the current values on the sensor.
	 * @param _interval The interval in which the sensor should automatically send the current values of the sensor.
	 * @throws IOException
	 */
	public void setUpdateInterval(double _interval) throws IOException 
	{
		// Uses the same parameter code that handleCommand() maps to setUpdateFrequency().
		setParam(Constants.AUTOMATIC_DATA_TRANSMISSION, _interval);	
	}
	
	/**
	 * Sets the maximum temperature treshold on the sensor.
	 * @param _max The maximum temperature treshold.
	 */
	public void setMaxTemperatureTreshold(double _max) throws IOException 
	{
		setParam(Constants.MAX_TEMP_TRESHOLD, _max);		
	}
	
	/**
	 * Sets the delta temperature treshold on the sensor.
	 * @param _delta The delta temperature treshold.
	 */
	public void setDeltaTemperatureTreshold(double _delta) throws IOException 
	{
		setParam(Constants.DELTA_TEMP_TRESHOLD, _delta);		
	}
	
	/**
	 * Sets the treshold for the acceleration.
	 * @param _max The maximum acceleration treshold.
	 * @throws IOException
	 */
	public void setMaxAccelerationTreshold(double _max) throws IOException 
	{
		setParam(Constants.MAX_ACC_TRESHOLD, _max);
	}
	
	public ClientModel getModel() 
	{
		return m_model;
	}
}
