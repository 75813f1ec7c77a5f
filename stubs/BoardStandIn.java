/**
 * Stand-in for the Arduino sensor board, not its firmware: the board is a device and is not
 * rebuilt here. It plays the board's side of the serial protocol (see Constants and
 * ClientController) on standard input and output; stubs/board.sh puts it behind a pty linked at
 * /dev/ttyUSB0, where the Arduino Client finds it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BoardStandIn
{
	private final Random m_random = new Random();
	/** Parameter values by parameter code: thresholds 52, 53, 67 and the interval 90 in seconds. */
	private final Map<Integer, Double> m_params = new HashMap<>(Map.of(52, 30.0, 53, 2.0, 67, 2.0, 90, 0.0));
	private double m_temperature = 21.5;
	private double m_maxTemperature = m_temperature;
	private double m_minTemperature = m_temperature;
	/** Acceleration in g for x, y and z, and the maximum of each axis. */
	private final double[] m_acceleration = {0.0, 0.0, 1.0};
	private final double[] m_maxAcceleration = m_acceleration.clone();
	private Timer m_timer;

	public static void main(String[] _args) throws IOException
	{
		new BoardStandIn().run(System.in);
	}

	/**
	 * Reads frames from "$" to "*" and handles each; bytes outside a frame (CR/LF) are skipped.
	 */
	private void run(InputStream _in) throws IOException
	{
		StringBuilder frame = null;
		int b;
		while ((b = _in.read()) != -1)
		{
			if (b == '$')
				frame = new StringBuilder();
			if (frame == null)
				continue;
			frame.append((char) b);
			if (b == '*')
			{
				System.err.println("board got " + frame);
				handle(frame.toString());
				frame = null;
			}
		}
	}

	/**
	 * Checks a client frame, whose number is its byte length up to and including '#', answers ACK
	 * or NACK, and then the request.
	 */
	private synchronized void handle(String _frame)
	{
		int idx = _frame.indexOf('#');
		String[] fields = idx < 0 ? null : _frame.substring(1, idx).split(";");
		try
		{
			if (fields == null || Integer.parseInt(_frame.substring(idx + 1, _frame.length() - 1)) != idx + 1)
			{
				send("101");
				return;
			}
			int code = Integer.parseInt(fields[0]);
			send("100");
			if (code == 30)
				send(fields[1] + ";" + m_params.getOrDefault(Integer.parseInt(fields[1]), 0.0));
			else if (code == 32)
				setParam(Integer.parseInt(fields[1]), Double.parseDouble(fields[2]));
			else if (code == 43)
				resetMinMax();
			else if (code <= 26)
			{
				move();
				send((code + 1) + ";" + value(code));
			}
		}
		catch (RuntimeException e)
		{
			send("101");
		}
	}

	/**
	 * The value a request code asks for.
	 */
	private double value(int _code)
	{
		double[] a = m_acceleration;
		switch (_code)
		{
		case 1: return m_temperature;
		case 3: return m_maxTemperature;
		case 5: return m_minTemperature;
		case 10: case 12: case 14: return a[(_code - 10) / 2];
		case 16: case 18: case 20: return m_maxAcceleration[(_code - 16) / 2];
		case 22: return Math.toDegrees(Math.acos(a[2] / Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2])));
		case 24: return Math.toDegrees(Math.atan2(a[0], Math.hypot(a[1], a[2])));
		case 26: return Math.toDegrees(Math.atan2(a[1], Math.hypot(a[0], a[2])));
		default: throw new IllegalArgumentException("unknown request " + _code);
		}
	}

	/**
	 * Stores a parameter; calibration (83) sets the temperature, the interval (90) restarts the
	 * automatic transmission.
	 */
	private void setParam(int _code, double _value)
	{
		m_params.put(_code, _value);
		if (_code == 83)
		{
			m_temperature = _value;
			track();
		}
		if (_code == 90)
		{
			if (m_timer != null)
				m_timer.cancel();
			m_timer = null;
			if (_value > 0)
			{
				m_timer = new Timer(true);
				m_timer.scheduleAtFixedRate(new TimerTask()
				{
					public void run()
					{
						transmit();
					}
				}, (long) (_value * 1000), (long) (_value * 1000));
			}
		}
	}

	/**
	 * Sends the current temperature and acceleration, as the board does at each interval.
	 */
	private synchronized void transmit()
	{
		move();
		for (int code : new int[] {1, 10, 12, 14})
			send((code + 1) + ";" + value(code));
	}

	/**
	 * Lets the temperature and the acceleration drift a little, as a reading would.
	 */
	private void move()
	{
		m_temperature += (m_random.nextDouble() - 0.5) * 0.2;
		for (int i = 0; i < 3; i++)
			m_acceleration[i] += (m_random.nextDouble() - 0.5) * 0.02;
		track();
	}

	private void track()
	{
		m_maxTemperature = Math.max(m_maxTemperature, m_temperature);
		m_minTemperature = Math.min(m_minTemperature, m_temperature);
		for (int i = 0; i < 3; i++)
			m_maxAcceleration[i] = Math.max(m_maxAcceleration[i], m_acceleration[i]);
	}

	private void resetMinMax()
	{
		m_maxTemperature = m_temperature;
		m_minTemperature = m_temperature;
		System.arraycopy(m_acceleration, 0, m_maxAcceleration, 0, 3);
	}

	/**
	 * Sends a board frame, whose number is the index of '#': "$2;21.5#7*".
	 */
	private void send(String _payload)
	{
		System.out.print("$" + _payload + "#" + (_payload.length() + 1) + "*");
		System.out.flush();
	}
}
