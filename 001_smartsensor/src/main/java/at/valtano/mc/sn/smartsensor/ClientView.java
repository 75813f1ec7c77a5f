/*
 * Builds a fixed-size Swing window through which the user drives a sensor client. Each button
 * hands a request or setting to ClientController and reports the outcome, or the caught
 * exception's text, through Logger into an AWT List. Readings travel the other way, as
 * update(ClientModel) copies every model value that differs from UNSET into its label or text
 * field. Handlers that change a setting also store the sent value in the controller's model, so
 * the next update writes it back into its field. The constructor ends with
 * enableUIControls(false), so the remote-control buttons and input fields stay inactive and blank
 * until enableUIControls(true) is called.
 */
package at.valtano.mc.sn.smartsensor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Holds no readings of its own: what the user sees lives in the labels and text fields, which the
 * constructor creates and which update and enableUIControls later rewrite.
 */
public class ClientView extends JFrame
{
	// //////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// //////////////////////////////////////////////////////////////////////////

	/** Controller containing logic functions. */
	private ClientController m_controller;

	/** Logging list. */
	private List m_logList;

	/** Buttons etc. ... */

	private JTextField txtTemp;
	/**
	 * Sixteen of these buttons, every one except btnClearLog, are switched together by
	 * enableUIControls. The value labels and the threshold and interval fields are rewritten by
	 * update and blanked on disconnect.
	 */
	private JButton btnCalTemp;
	private JButton btnResetMinMax;
	private JLabel lblCurrentTemp;
	private JLabel lblMaxTemp;
	private JLabel lblMinTemp;
	private JLabel lblCurrentX;
	private JLabel lblCurrentY;
	private JLabel lblCurrentZ;
	private JLabel lblMaxX;
	private JLabel lblMaxY;
	private JLabel lblMaxZ;
	private JLabel lblTilt;
	private JLabel lblRoll;
	private JLabel lblPitch;
	private JTextField txtAutoUpdate;
	private JButton btnAutoUpdate;
	private JTextField txtMaxTreshold;
	private JTextField txtDeltaTreshold;
	private JTextField txtAccTreshold;
	private JButton btnSetMaxTreshold;
	private JButton btnSetDeltaTreshold;
	private JButton btnSetAccTreshold;
	private JButton btnGetCurrentTemp;
	private JButton btnGetMinTemperature;
	private JButton btnGetMaximumTemperature;
	private JButton btnCurrentX;
	private JButton btnCurrentY;
	private JButton btnCurrentZ;
	private JButton btnMaxX;
	private JButton btnMaxY;
	private JButton btnMaxZ;
	private JButton btnTilt;
	private JButton btnClearLog;

	// //////////////////////////////////////////////////////////////////////////
	// OPERATIONS
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new view instance.
	 */
	public ClientView(ClientController _controller)
	{
		// Handlers below read this field when they fire, not when they are created. It is set
		// first because the window-closing listener and every button depend on it.
		m_controller = _controller;

		setResizable(false);
		setSize(new Dimension(600, 700));
		setTitle("Arduino Client");
		// With the layout set to null nothing is arranged automatically, so each component added
		// below needs an explicit setBounds call or it keeps zero size and does not show.
		getContentPane().setLayout(null);

		JPanel panel = new JPanel();
		panel
				.setBorder(new TitledBorder(null, "Temperature", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		// y = 78 places the temperature panel just below the Connect and Disconnect buttons, which
		// occupy y 22 to 57 of the content pane.
		panel.setBounds(10, 78, 574, 104);
		getContentPane().add(panel);
		panel.setLayout(null);

		JLabel lblNewLabel = new JLabel("Current temp.");
		lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblNewLabel.setBounds(21, 41, 87, 23);
		panel.add(lblNewLabel);

		JLabel lblMaxTemperature = new JLabel("Max. temp.");
		lblMaxTemperature.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMaxTemperature.setBounds(203, 24, 68, 23);
		panel.add(lblMaxTemperature);

		JLabel lblMinTemperature = new JLabel("Min. temp.");
		lblMinTemperature.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMinTemperature.setBounds(203, 58, 68, 23);
		panel.add(lblMinTemperature);

		// The constructor's final enableUIControls(false) call replaces this initial text, and the
		// initial text of every other value label, with a dash such as "- °C".
		lblCurrentTemp = new JLabel("10 \u00B0C");
		lblCurrentTemp.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentTemp.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblCurrentTemp.setBounds(108, 45, 85, 14);
		panel.add(lblCurrentTemp);

		lblMaxTemp = new JLabel("10 \u00B0C");
		// Maximum is drawn in red (220, 20, 60) and minimum, below it, in green (60, 179, 113);
		// the current value keeps the default label color.
		lblMaxTemp.setForeground(new Color(220, 20, 60));
		lblMaxTemp.setHorizontalAlignment(SwingConstants.CENTER);
		lblMaxTemp.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblMaxTemp.setBounds(271, 28, 87, 14);
		panel.add(lblMaxTemp);

		lblMinTemp = new JLabel("10 \u00B0C");
		lblMinTemp.setForeground(new Color(60, 179, 113));
		lblMinTemp.setHorizontalAlignment(SwingConstants.CENTER);
		lblMinTemp.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblMinTemp.setBounds(271, 62, 87, 14);
		panel.add(lblMinTemp);

		// Request handlers share one pattern: the controller call comes first, and the "Requested
		// ..." line is logged only if it returns. An IOException instead logs its toString(), the
		// exception's class name and message. The value itself is not shown here; it reaches the
		// label later through update.
		btnGetCurrentTemp = new JButton("Get curr. temperature");
		btnGetCurrentTemp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestCurrentTemperature();
					Logger.logInfo("Requested current temperature", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnGetCurrentTemp.setFont(new Font("Tahoma", Font.BOLD, 11));
		// enableUIControls(false) at the end of the constructor disables this button again, and it
		// becomes usable only once enableUIControls(true) runs.
		btnGetCurrentTemp.setEnabled(false);
		btnGetCurrentTemp.setBounds(391, 11, 173, 23);
		panel.add(btnGetCurrentTemp);

		btnGetMinTemperature = new JButton("Get min. temperature");
		btnGetMinTemperature.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestMinTemperature();
					Logger.logInfo("Requested minimum temperature", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnGetMinTemperature.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnGetMinTemperature.setEnabled(false);
		btnGetMinTemperature.setBounds(391, 71, 173, 23);
		panel.add(btnGetMinTemperature);

		btnGetMaximumTemperature = new JButton("Get max. temperature");
		btnGetMaximumTemperature.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestMaxTemperature();
					Logger.logInfo("Requested maximum temperature", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnGetMaximumTemperature.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnGetMaximumTemperature.setEnabled(false);
		// The buttons stack as current (y 11), max (y 41), min (y 71), so the max button is
		// created after the min one but placed between them.
		btnGetMaximumTemperature.setBounds(391, 41, 173, 23);
		panel.add(btnGetMaximumTemperature);

		// A TitledBorder given a null border, as the temperature panel uses, falls back to the
		// look-and-feel's "TitledBorder.border", so all panels end up framed alike.
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Accelerometer", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBounds(10, 186, 574, 151);
		getContentPane().add(panel_1);
		panel_1.setLayout(null);

		// The accelerometer panel has three value columns: current at x 76, maximum at x 221, and
		// tilt, pitch and roll at x 306. The axis row labels at y 63, 90 and 115 sit beside the
		// first two columns.
		JLabel lblCurrent = new JLabel("Current");
		lblCurrent.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblCurrent.setBounds(21, 26, 58, 14);
		panel_1.add(lblCurrent);

		JLabel lblMaxima = new JLabel("Maximum");
		lblMaxima.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMaxima.setBounds(166, 26, 58, 14);
		panel_1.add(lblMaxima);

		JLabel lblTiltPitchRoll = new JLabel("T / P / R");
		lblTiltPitchRoll.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTiltPitchRoll.setBounds(306, 26, 58, 14);
		panel_1.add(lblTiltPitchRoll);

		JLabel lblXaxis = new JLabel("x-Axis:");
		lblXaxis.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblXaxis.setBounds(21, 63, 58, 14);
		panel_1.add(lblXaxis);

		JLabel lblYaxis = new JLabel("y-Axis:");
		lblYaxis.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblYaxis.setBounds(21, 90, 58, 14);
		panel_1.add(lblYaxis);

		JLabel lblZaxis = new JLabel("z-Axis:");
		lblZaxis.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblZaxis.setBounds(21, 115, 58, 14);
		panel_1.add(lblZaxis);

		JLabel label = new JLabel("x-Axis:");
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(166, 63, 58, 14);
		panel_1.add(label);

		JLabel label_1 = new JLabel("y-Axis:");
		label_1.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_1.setBounds(166, 90, 58, 14);
		panel_1.add(label_1);

		JLabel label_2 = new JLabel("z-Axis:");
		label_2.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_2.setBounds(166, 115, 58, 14);
		panel_1.add(label_2);

		lblCurrentX = new JLabel("1 g");
		lblCurrentX.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentX.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblCurrentX.setBounds(76, 56, 80, 24);
		panel_1.add(lblCurrentX);

		lblCurrentY = new JLabel("1 g");
		lblCurrentY.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentY.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblCurrentY.setBounds(76, 83, 80, 24);
		panel_1.add(lblCurrentY);

		lblCurrentZ = new JLabel("1 g");
		lblCurrentZ.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentZ.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblCurrentZ.setBounds(76, 108, 80, 24);
		panel_1.add(lblCurrentZ);

		lblMaxX = new JLabel("1 g");
		lblMaxX.setHorizontalAlignment(SwingConstants.CENTER);
		lblMaxX.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblMaxX.setBounds(221, 56, 80, 24);
		panel_1.add(lblMaxX);

		lblMaxY = new JLabel("1 g");
		lblMaxY.setHorizontalAlignment(SwingConstants.CENTER);
		lblMaxY.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblMaxY.setBounds(221, 83, 80, 24);
		panel_1.add(lblMaxY);

		lblMaxZ = new JLabel("1 g");
		lblMaxZ.setHorizontalAlignment(SwingConstants.CENTER);
		lblMaxZ.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblMaxZ.setBounds(221, 108, 80, 24);
		panel_1.add(lblMaxZ);

		lblTilt = new JLabel("230 \u00B0");
		lblTilt.setHorizontalAlignment(SwingConstants.CENTER);
		lblTilt.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblTilt.setBounds(306, 56, 58, 24);
		panel_1.add(lblTilt);

		// The seven request buttons form a two-column grid read row by row: Current x and Current
		// y at y 15, Current z and Max x at y 49, Max y and Max z at y 83, and T / P / R alone at
		// y 117.
		btnCurrentX = new JButton("Current x");
		btnCurrentX.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestCurrentAccelerationX();
					Logger.logInfo("Requested current x-Axis acc.", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnCurrentX.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnCurrentX.setEnabled(false);
		btnCurrentX.setBounds(374, 15, 93, 23);
		panel_1.add(btnCurrentX);

		btnCurrentZ = new JButton("Current z");
		btnCurrentZ.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestCurrentAccelerationZ();
					Logger.logInfo("Requested current z-Axis acc.", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnCurrentZ.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnCurrentZ.setEnabled(false);
		btnCurrentZ.setBounds(374, 49, 93, 23);
		panel_1.add(btnCurrentZ);

		btnMaxY = new JButton("Max. y");
		btnMaxY.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestMaxAccelerationY();
					Logger.logInfo("Requested maximum y-Axis acc.", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnMaxY.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnMaxY.setEnabled(false);
		btnMaxY.setBounds(374, 83, 93, 23);
		panel_1.add(btnMaxY);

		btnTilt = new JButton("T / P / R");
		btnTilt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The three requests go out in this order inside one try block. If
					// requestPitch throws, the tilt request has already been sent, requestRoll is
					// skipped, and only the exception text is logged.
					m_controller.requestTilt();
					m_controller.requestPitch();
					m_controller.requestRoll();
					Logger.logInfo("Requested tilt, pitch and row", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnTilt.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnTilt.setEnabled(false);
		btnTilt.setBounds(374, 117, 93, 23);
		panel_1.add(btnTilt);

		btnCurrentY = new JButton("Current y");
		btnCurrentY.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestCurrentAccelerationY();
					Logger.logInfo("Requested current y-Axis acc.", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnCurrentY.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnCurrentY.setEnabled(false);
		btnCurrentY.setBounds(471, 15, 93, 23);
		panel_1.add(btnCurrentY);

		btnMaxX = new JButton("Max. x");
		btnMaxX.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestMaxAccelerationX();
					Logger.logInfo("Requested maximum x-Axis acc.", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnMaxX.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnMaxX.setEnabled(false);
		btnMaxX.setBounds(471, 49, 93, 23);
		panel_1.add(btnMaxX);

		btnMaxZ = new JButton("Max. z");
		btnMaxZ.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_controller.requestMaxAccelerationZ();
					Logger.logInfo("Requested maximum z-Axis acc.", getLogList());
				}
				catch (IOException exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnMaxZ.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnMaxZ.setEnabled(false);
		btnMaxZ.setBounds(471, 83, 93, 23);
		panel_1.add(btnMaxZ);

		// Creation order does not matter under a null layout: pitch and roll are built after the
		// buttons but sit in the T / P / R column under lblTilt, at y 83 and 108.
		lblPitch = new JLabel("230 \u00B0");
		lblPitch.setHorizontalAlignment(SwingConstants.CENTER);
		lblPitch.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblPitch.setBounds(306, 83, 58, 24);
		panel_1.add(lblPitch);

		lblRoll = new JLabel("230 \u00B0");
		lblRoll.setHorizontalAlignment(SwingConstants.CENTER);
		lblRoll.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblRoll.setBounds(306, 108, 58, 24);
		panel_1.add(lblRoll);

		JPanel panel_2 = new JPanel();
		panel_2
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Log",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The log panel takes the lower left of the frame, x 10 to 375 and y 500 to 672, leaving
		// the right side to the thresholds panel starting at x 378.
		panel_2.setBounds(10, 500, 365, 172);
		getContentPane().add(panel_2);
		panel_2.setLayout(null);

		// java.awt.List, imported here in place of java.util.List, is a scrolling AWT list widget
		// and not a collection. Logger receives it through getLogList, and Clear log empties it.
		m_logList = new List();
		m_logList.setBounds(10, 22, 345, 140);
		panel_2.add(m_logList);

		JButton btnConnect = new JButton("Connect");
		btnConnect.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnConnect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Unlike the request handlers, this call is not wrapped in a try block and logs
				// nothing here. Connect, Disconnect and Clear log are not part of
				// enableUIControls, so they stay clickable in every state.
				m_controller.connect();
			}
		});
		btnConnect.setBounds(175, 22, 116, 35);
		getContentPane().add(btnConnect);

		JButton btnDisconnect = new JButton("Disconnect");
		btnDisconnect.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnDisconnect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_controller.disconnect();
			}
		});
		btnDisconnect.setBounds(302, 22, 116, 35);
		getContentPane().add(btnDisconnect);

		JPanel panel_3 = new JPanel();
		panel_3.setLayout(null);
		panel_3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Calibration", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.setBounds(10, 348, 574, 104);
		getContentPane().add(panel_3);

		JLabel lblTemperature = new JLabel("Temperature:");
		lblTemperature.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTemperature.setBounds(10, 49, 96, 14);
		panel_3.add(lblTemperature);

		txtTemp = new JTextField();
		txtTemp.setHorizontalAlignment(SwingConstants.CENTER);
		txtTemp.setColumns(10);
		txtTemp.setBounds(116, 46, 92, 20);
		panel_3.add(txtTemp);

		JLabel lblc = new JLabel("[\u00B0C]");
		lblc.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblc.setBounds(218, 50, 36, 14);
		panel_3.add(lblc);

		btnCalTemp = new JButton("calibrate");
		btnCalTemp.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnCalTemp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The text is parsed twice, once for the controller and once for the log line.
					// Double.parseDouble ignores leading and trailing whitespace, so " 21.5 "
					// calibrates to 21.5 and logs "21.5 °C".
					m_controller.calibrateTemperture(Double.parseDouble(txtTemp.getText()));
					Logger.logInfo("Thermister calibrated ("
							+ Double.parseDouble(txtTemp.getText()) + " \u00B0C)", getLogList());
				}
				catch (NumberFormatException ne)
				{
					// An empty or non-numeric field lands here because parseDouble throws
					// NumberFormatException; nothing is sent, and the field is cleared. Java
					// requires this catch to come before catch (Exception), which takes every
					// other failure, including runtime exceptions from the controller, and logs
					// its toString().
					Logger.logInfo("No valid temperature", getLogList());
					txtTemp.setText("");
				}
				catch (Exception exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnCalTemp.setBounds(257, 46, 92, 23);
		panel_3.add(btnCalTemp);

		JLabel lblAutoupdate = new JLabel("Auto-Update");
		lblAutoupdate.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblAutoupdate.setBounds(468, 21, 96, 14);
		panel_3.add(lblAutoupdate);

		txtAutoUpdate = new JTextField();
		txtAutoUpdate.setHorizontalAlignment(SwingConstants.CENTER);
		// Starts disabled like the other input fields; enableUIControls toggles all five text
		// fields together with the buttons.
		txtAutoUpdate.setEnabled(false);
		txtAutoUpdate.setColumns(10);
		txtAutoUpdate.setBounds(457, 35, 92, 20);
		panel_3.add(txtAutoUpdate);

		JLabel lbls = new JLabel("[s]");
		lbls.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbls.setBounds(553, 38, 36, 14);
		panel_3.add(lbls);

		btnAutoUpdate = new JButton("update");
		btnAutoUpdate.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnAutoUpdate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					// Decimal input is accepted, but the value is cast to int before it is sent,
					// stored and logged. For example, "2.9" sends, stores and logs 2.
					int interval = (int) Double.parseDouble(txtAutoUpdate.getText());

					// The device setting is sent before the model is updated, so if setParam
					// throws, the model keeps its old interval and the exception text is logged
					// instead of the success line. The cast also decides the extremes: "-0.7"
					// becomes 0 and logs "disabled", "-3" is sent as -3 and logs "enabled
					// (interval = -3 s)", and "1e12" saturates to Integer.MAX_VALUE.
					m_controller.setParam(Constants.AUTOMATIC_DATA_TRANSMISSION, interval);
					m_controller.getModel().setUpdateFrequency(interval);

					// "0.5" therefore logs "disabled", as 0 was sent. Per the hint label, a value of
					// 0 means the feature is off.
					if (interval == 0)
						Logger.logInfo("Auto-update disabled", getLogList());
					else Logger.logInfo("Auto-update enabled (interval = " + interval + " s)",
							getLogList());
				}
				catch (NumberFormatException ne)
				{
					Logger.logInfo("No valid interval", getLogList());
					txtAutoUpdate.setText("");
				}
				catch (Exception exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnAutoUpdate.setEnabled(false);
		btnAutoUpdate.setBounds(457, 59, 92, 23);
		panel_3.add(btnAutoUpdate);

		btnResetMinMax = new JButton("Reset min/max");
		btnResetMinMax.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnResetMinMax.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					m_controller.resetMinMax();
					// This handler does not touch the model or the labels, so the displayed min
					// and max stay as they are until update writes new values.
					Logger.logInfo("Min. and max. values reseted", getLogList());
				}
				catch (IOException e)
				{
					Logger.logInfo(e.toString(), getLogList());
				}
			}
		});
		// Placed directly on the content pane, between Clear log at x 20 and the thresholds panel
		// at x 378, all at y 463.
		btnResetMinMax.setBounds(224, 463, 144, 23);
		getContentPane().add(btnResetMinMax);

		JPanel panel_4 = new JPanel();
		panel_4.setLayout(null);
		panel_4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Tresholds", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_4.setBounds(378, 463, 206, 209);
		getContentPane().add(panel_4);

		JLabel label_3 = new JLabel("Temperature:");
		label_3.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_3.setBounds(10, 21, 96, 14);
		panel_4.add(label_3);

		JLabel label_4 = new JLabel("Accelerometer:");
		label_4.setFont(new Font("Tahoma", Font.BOLD, 11));
		label_4.setBounds(10, 99, 96, 14);
		panel_4.add(label_4);

		JLabel lblMax = new JLabel("Max. [\u00B0C]");
		lblMax.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMax.setBounds(10, 46, 60, 14);
		panel_4.add(lblMax);

		JLabel lblDelta = new JLabel("Delta [\u00B0C/s]");
		lblDelta.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblDelta.setBounds(10, 71, 68, 14);
		panel_4.add(lblDelta);

		txtMaxTreshold = new JTextField();
		txtMaxTreshold.setHorizontalAlignment(SwingConstants.CENTER);
		txtMaxTreshold.setEnabled(false);
		txtMaxTreshold.setColumns(10);
		txtMaxTreshold.setBounds(97, 43, 36, 20);
		panel_4.add(txtMaxTreshold);

		txtDeltaTreshold = new JTextField();
		txtDeltaTreshold.setHorizontalAlignment(SwingConstants.CENTER);
		txtDeltaTreshold.setEnabled(false);
		txtDeltaTreshold.setColumns(10);
		txtDeltaTreshold.setBounds(97, 68, 36, 20);
		panel_4.add(txtDeltaTreshold);

		btnSetMaxTreshold = new JButton("set");
		btnSetMaxTreshold.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					// All three threshold handlers keep this order: parse, send to the controller,
					// store in the model, then log. The value stays a double, so "1.5" is sent and
					// stored as 1.5.
					double maxTreshold = Double.parseDouble(txtMaxTreshold.getText());
					m_controller.setMaxTemperatureTreshold(maxTreshold);
					m_controller.getModel().setMaxTempTreshold(maxTreshold);

					// The comparison with 0 is exact. "0", "0.0" and "-0" all count as disabled,
					// since -0.0 == 0 is true in Java. "NaN" parses, is not equal to 0, and logs
					// "set to NaN °C".
					if (maxTreshold == 0)
						Logger.logInfo("Max. temperature treshold disabled", getLogList());
					else Logger.logInfo("Max. temperature treshold set to " + maxTreshold + " \u00B0C",
							getLogList());
				}
				catch (NumberFormatException ne)
				{
					Logger.logInfo("No valid max. temperature treshold", getLogList());
					// Only the rejected text is discarded. The previous threshold stays in the
					// model, because parsing fails before either the send or the store.
					txtMaxTreshold.setText("");
				}
				catch (Exception exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnSetMaxTreshold.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnSetMaxTreshold.setEnabled(false);
		btnSetMaxTreshold.setBounds(144, 42, 52, 23);
		panel_4.add(btnSetMaxTreshold);

		btnSetDeltaTreshold = new JButton("set");
		btnSetDeltaTreshold.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					double deltaTreshold = Double.parseDouble(txtDeltaTreshold.getText());
					m_controller.setDeltaTemperatureTreshold(deltaTreshold);
					m_controller.getModel().setDeltaTempTreshold(deltaTreshold);

					// Uses the same zero check as the max threshold: "0.25" logs "set to 0.25
					// °C/s", and "0" logs "disabled".
					if (deltaTreshold == 0)
						Logger.logInfo("Differential temperature treshold disabled", getLogList());
					else Logger.logInfo("Differential temperature treshold set to "
							+ deltaTreshold + " \u00B0C/s", getLogList());
				}
				catch (NumberFormatException ne)
				{
					Logger.logInfo("No valid differential temperature treshold", getLogList());
					txtDeltaTreshold.setText("");
				}
				catch (Exception exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnSetDeltaTreshold.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnSetDeltaTreshold.setEnabled(false);
		btnSetDeltaTreshold.setBounds(144, 67, 52, 23);
		panel_4.add(btnSetDeltaTreshold);

		JLabel lblMaxg = new JLabel("Max. [g]");
		lblMaxg.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMaxg.setBounds(10, 128, 60, 14);
		panel_4.add(lblMaxg);

		txtAccTreshold = new JTextField();
		txtAccTreshold.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccTreshold.setEnabled(false);
		txtAccTreshold.setColumns(10);
		txtAccTreshold.setBounds(97, 125, 36, 20);
		panel_4.add(txtAccTreshold);

		btnSetAccTreshold = new JButton("set");
		btnSetAccTreshold.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					double accTreshold = Double.parseDouble(txtAccTreshold.getText());
					m_controller.setMaxAccelerationTreshold(accTreshold);
					m_controller.getModel().setMaxAccTreshold(accTreshold);

					// The logged unit here is g. Because the parsed double is concatenated, a
					// typed "2" logs "set to 2.0 g", and the other threshold logs behave the same
					// way.
					if (accTreshold == 0)
						Logger.logInfo("Max. total acceleration treshold disabled", getLogList());
					else Logger.logInfo("Max. total acceleration treshold set to " + accTreshold
							+ " g", getLogList());
				}
				catch (NumberFormatException ne)
				{
					Logger.logInfo("No valid max. total acceleration treshold", getLogList());
					txtAccTreshold.setText("");
				}
				catch (Exception exc)
				{
					Logger.logInfo(exc.toString(), getLogList());
				}
			}
		});
		btnSetAccTreshold.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnSetAccTreshold.setEnabled(false);
		btnSetAccTreshold.setBounds(144, 124, 52, 23);
		panel_4.add(btnSetAccTreshold);

		// This hint states the zero rule that each threshold handler, and the auto-update handler,
		// reflects in its "disabled" log line.
		JLabel lblNewLabel_1 = new JLabel("Hint: 0 by means of no treshold.");
		lblNewLabel_1.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		lblNewLabel_1.setBounds(10, 184, 186, 14);
		panel_4.add(lblNewLabel_1);

		btnClearLog = new JButton("Clear log");
		btnClearLog.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// removeAll empties the AWT List only; readings, model values and control states
				// are unchanged.
				m_logList.removeAll();
			}
		});
		btnClearLog.setFont(new Font("Tahoma", Font.BOLD, 11));
		btnClearLog.setBounds(20, 463, 144, 23);
		getContentPane().add(btnClearLog);

		// window management
		setVisible(true);
		// JFrame's default close operation only hides the window. This listener first disconnects
		// through the controller and then calls System.exit(0), which ends the whole JVM.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent _we)
			{
				m_controller.disconnect();
				System.exit(0);
			}
		});

		// disable UI controls
		enableUIControls(false);
	}

	/**
	 * Class Accessor
	 */
	public List getLogList()
	{
		// Returns the live widget rather than a copy, so whatever Logger does with it acts on the
		// displayed list. Each handler fetches it again when it fires.
		return m_logList;
	}

	/**
	 * Enables or disables all UI controls containing functions to remote control
	 * the server.
	 * 
	 * @param _enable
	 *          true if controls should be enabled
	 */
	public void enableUIControls(boolean _enable)
	{
		// The buttons switched here are the sixteen that talk to the controller; Connect,
		// Disconnect and Clear log are left alone.
		btnCalTemp.setEnabled(_enable);
		btnResetMinMax.setEnabled(_enable);
		btnAutoUpdate.setEnabled(_enable);
		btnSetAccTreshold.setEnabled(_enable);
		btnSetMaxTreshold.setEnabled(_enable);
		btnSetDeltaTreshold.setEnabled(_enable);
		btnGetCurrentTemp.setEnabled(_enable);
		btnGetMinTemperature.setEnabled(_enable);
		btnGetMaximumTemperature.setEnabled(_enable);
		btnCurrentX.setEnabled(_enable);
		btnCurrentY.setEnabled(_enable);
		btnCurrentZ.setEnabled(_enable);
		btnMaxX.setEnabled(_enable);
		btnMaxY.setEnabled(_enable);
		btnMaxZ.setEnabled(_enable);
		btnTilt.setEnabled(_enable);

		// reset texts if disconnected
		if (!_enable)
		{
			// Blanking happens only on disable, and enabling leaves the dashes in place. Because
			// update skips values equal to UNSET, each label keeps its dash until the model holds
			// a value for it.
			txtTemp.setText("");

			lblCurrentTemp.setText("- \u00B0C");
			lblMaxTemp.setText("- \u00B0C");
			lblMinTemp.setText("- \u00B0C");

			lblCurrentX.setText("- g");
			lblCurrentY.setText("- g");
			lblCurrentZ.setText("- g");
			lblMaxX.setText("- g");
			lblMaxY.setText("- g");
			lblMaxZ.setText("- g");

			lblTilt.setText("- \u00B0");
			lblPitch.setText("- \u00B0");
			lblRoll.setText("- \u00B0");

			txtAutoUpdate.setText("");
			txtMaxTreshold.setText("");
			txtDeltaTreshold.setText("");
			txtAccTreshold.setText("");
		}

		// The fields are cleared before they are disabled. txtTemp is enabled again but never
		// refilled, since update does not write to it.
		txtTemp.setEnabled(_enable);
		txtAutoUpdate.setEnabled(_enable);
		txtMaxTreshold.setEnabled(_enable);
		txtDeltaTreshold.setEnabled(_enable);
		txtAccTreshold.setEnabled(_enable);
	}

	/**
	 * Update view with appropriate data.
	 * A value of UNSET means the model has no value for that attribute.
	 */
	public void update(ClientModel _model)
	{
		// update temperature displays
		if (_model.getCurrentTemperature() != _model.UNSET)
			lblCurrentTemp.setText(((int)(_model.getCurrentTemperature() * 100.0) / 100.0)
					+ " \u00B0C");
		// Values are truncated, not rounded, to two decimals by scaling, casting to int and
		// dividing. For example, 23.456 becomes 2345 and then 23.45, and -1.239 becomes -123 and
		// then -1.23. A model value of UNSET leaves the label's previous text untouched.
		if (_model.getMaxTemperature() != _model.UNSET)
			lblMaxTemp
					.setText(((int)(_model.getMaxTemperature() * 100.0) / 100.0) + " \u00B0C");
		// The min temperature uses the same truncation: 18.999 gives 1899 and shows "18.99 °C".
		if (_model.getMinTemperature() != _model.UNSET)
			lblMinTemp
					.setText(((int)(_model.getMinTemperature() * 100.0) / 100.0) + " \u00B0C");

		// update acceleration displays
		if (_model.getCurrentAccelerationX() != _model.UNSET)
			lblCurrentX.setText(((int)(_model.getCurrentAccelerationX() * 100.0) / 100.0)
					+ " g");
		// The acceleration labels use the same two-decimal truncation. A small negative such as
		// -0.004 becomes int 0, which divides to 0.0 and shows "0.0 g" without a sign, and 1 shows
		// "1.0 g".
		if (_model.getCurrentAccelerationY() != _model.UNSET)
			lblCurrentY.setText(((int)(_model.getCurrentAccelerationY() * 100.0) / 100.0)
					+ " g");
		if (_model.getCurrentAccelerationZ() != _model.UNSET)
			lblCurrentZ.setText(((int)(_model.getCurrentAccelerationZ() * 100.0) / 100.0)
					+ " g");
		if (_model.getMaxAccelerationX() != _model.UNSET)
			lblMaxX
					.setText(((int)(_model.getMaxAccelerationX() * 100.0) / 100.0) + " g");
		if (_model.getMaxAccelerationY() != _model.UNSET)
			lblMaxY
					.setText(((int)(_model.getMaxAccelerationY() * 100.0) / 100.0) + " g");
		// The int cast limits what can be displayed. Any value above 21474836.47 scales past
		// Integer.MAX_VALUE, saturates, and shows as "2.147483647E7 g".
		if (_model.getMaxAccelerationZ() != _model.UNSET)
			lblMaxZ
					.setText(((int)(_model.getMaxAccelerationZ() * 100.0) / 100.0) + " g");

		// update tilt, pitch and roll displays
		if (_model.getTilt() != _model.UNSET)
			lblTilt.setText(((int)(_model.getTilt() * 10.0) / 10.0) + " \u00B0");
		// Like tilt, pitch and roll keep one decimal by scaling with 10 instead of 100: 45.67
		// becomes 456 and shows "45.6 °", and -12.38 becomes -123 and shows "-12.3 °".
		if (_model.getPitch() != _model.UNSET)
			lblPitch.setText(((int)(_model.getPitch() * 10.0) / 10.0) + " \u00B0");
		if (_model.getRoll() != _model.UNSET)
			lblRoll.setText(((int)(_model.getRoll() * 10.0) / 10.0) + " \u00B0");

		// update tresholds
		if (_model.getMaxAccTreshold() != _model.UNSET)
			txtAccTreshold.setText(String.valueOf(_model.getMaxAccTreshold()));
		// Thresholds are shown in full, e.g. "1.5", so pressing "set" again sends the same value.
		if (_model.getMaxTempTreshold() != _model.UNSET)
			txtMaxTreshold.setText(String.valueOf(_model.getMaxTempTreshold()));
		// Each set handler stores its parsed double in the model, so this refill shows the value
		// as String.valueOf renders a double: a typed "2" returns as "2.0".
		if (_model.getDeltaTempTreshold() != _model.UNSET)
			txtDeltaTreshold.setText(String.valueOf(_model.getDeltaTempTreshold()));

		// update interval field
		if (_model.getUpdateFrequency() != _model.UNSET)
			txtAutoUpdate.setText(String.valueOf(_model.getUpdateFrequency()));
	}
}
