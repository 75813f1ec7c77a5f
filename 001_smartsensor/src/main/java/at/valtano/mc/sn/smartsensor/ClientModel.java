/*
 * Holds the latest sensor readings and thresholds for the client, and creating a model builds the
 * rest of the client: its ClientController and ClientView, linked together. The controller parses
 * frames from the serial port and calls the setters here. Each setter stores one value and pushes
 * the whole model to the view through updateUI(). reset() puts every value back to UNSET, and the
 * controller calls it on disconnect.
 */
package at.valtano.mc.sn.smartsensor;

/**
 * The model of the client side, This class encapsulates the data from the sensor.
 */
public class ClientModel {

	/**
	 * Sentinel that reset() writes into every reading and setting, so a value the sensor has not
	 * reported yet reads 9999.
	 */
	public final int UNSET = 9999;

	/**
	 * Field initializers run in declaration order, so the controller exists before the view that
	 * receives it; swapping these two lines would hand the view a null controller.
	 */
	private ClientController m_controller = new ClientController(this);
	private ClientView m_view = new ClientView(m_controller);

	// acceleration values
	private double m_currentAccelerationX;
	private double m_currentAccelerationY;
	private double m_currentAccelerationZ;
	private double m_maxAccelerationX;
	private double m_maxAccelerationY;
	private double m_maxAccelerationZ;
	private double m_tilt;
	private double m_pitch;
	private double m_roll;

	// temperature values
	private double m_currentTemperature;
	private double m_maxTemperature;
	private double m_minTemperature;
	
	//configuration values
	private int m_updateFrequency;
	private double m_maxTempTreshold;
	private double m_deltaTempTreshold;
	private double m_maxAccTreshold;

	/**
	 * setView() must run before anything the controller logs, because its logging and connect path
	 * read the view's log list.
	 */
	public ClientModel() {
		m_controller.setView(this.m_view);
		reset();
	}
	
	public double getCurrentAccelerationX() {
		return m_currentAccelerationX;
	}

	/**
	 * Every setter here stores the value and then redraws, so a burst of replies redraws the view
	 * once per value.
	 */
	public void setCurrentAccelerationX(double _currentAccX) {
		this.m_currentAccelerationX = _currentAccX;
		updateUI();
	}

	public double getCurrentAccelerationY() {
		return m_currentAccelerationY;
	}

	public void setCurrentAccelerationY(double _currentAccY) {
		this.m_currentAccelerationY = _currentAccY;
		updateUI();
	}

	public double getCurrentAccelerationZ() {
		return m_currentAccelerationZ;
	}

	public void setCurrentAccelerationZ(double _currentAccZ) {
		this.m_currentAccelerationZ = _currentAccZ;
		updateUI();
	}

	public double getMaxAccelerationX() {
		return m_maxAccelerationX;
	}

	public void setMaxAccelerationX(double _maxAccX) {
		this.m_maxAccelerationX = _maxAccX;
		updateUI();
	}

	public double getMaxAccelerationY() {
		return m_maxAccelerationY;
	}

	public void setMaxAccelerationY(double _maxAccY) {
		this.m_maxAccelerationY = _maxAccY;
		updateUI();
	}

	public double getMaxAccelerationZ() {
		return m_maxAccelerationZ;
	}

	public void setMaxAccelerationZ(double _maxAccZ) {
		this.m_maxAccelerationZ = _maxAccZ;
		updateUI();
	}

	public double getTilt() {
		return m_tilt;
	}

	public void setTilt(double _tilt) {
		this.m_tilt = _tilt;
		updateUI();
	}

	public double getPitch() {
		return m_pitch;
	}

	public void setPitch(double _pitch) {
		this.m_pitch = _pitch;
		updateUI();
	}

	public double getRoll() {
		return m_roll;
	}

	public void setRoll(double _roll) {
		this.m_roll = _roll;
		updateUI();
	}

	public double getCurrentTemperature() {
		return m_currentTemperature;
	}

	public void setCurrentTemperature(double _curTemp) {
		this.m_currentTemperature = _curTemp;
		updateUI();
	}

	public double getMaxTemperature() {
		return m_maxTemperature;
	}

	public void setMaxTemperature(double _maxTemp) {
		this.m_maxTemperature = _maxTemp;
		updateUI();
	}

	public double getMinTemperature() {
		return m_minTemperature;
	}

	public void setMinTemperature(double _minTemp) {
		this.m_minTemperature = _minTemp;
		updateUI();
	}
	
	public double getMaxTempTreshold()
	{
		return m_maxTempTreshold;
	}
	
	public void setMaxTempTreshold(double _maxTempTreshold)
	{
		this.m_maxTempTreshold = _maxTempTreshold;
		updateUI();
	}
	
	public double getDeltaTempTreshold()
	{
		return m_deltaTempTreshold;
	}
	
	public void setDeltaTempTreshold(double _deltaTempTreshold)
	{
		this.m_deltaTempTreshold = _deltaTempTreshold;
		updateUI();
	}
	
	public double getMaxAccTreshold() 
	{
		return m_maxAccTreshold;
	}
	
	public void setMaxAccTreshold(double _maxAccTreshold)
	{
		this.m_maxAccTreshold = _maxAccTreshold;
		updateUI();
	}
	
	public int getUpdateFrequency()
	{
		return m_updateFrequency;
	}
	
	/**
	 * The controller truncates the received number with an int cast before calling this, so a
	 * reply of 2.7 is stored as 2.
	 */
	public void setUpdateFrequency(int _updateFrequency)
	{
		this.m_updateFrequency = _updateFrequency;
		updateUI();
	}

	/**
	 * Resets the model.
	 */
	public void reset() {
		// reset() does not call updateUI(), so the view keeps showing the old values until the
		// next setter runs.
		this.m_currentAccelerationX = UNSET;
		this.m_currentAccelerationY = UNSET;
		this.m_currentAccelerationZ = UNSET;
		this.m_maxAccelerationX = UNSET;
		this.m_maxAccelerationY = UNSET;
		this.m_maxAccelerationZ = UNSET;
		this.m_tilt = UNSET;
		this.m_pitch = UNSET;
		this.m_roll = UNSET;
		this.m_currentTemperature = UNSET;
		this.m_maxTemperature = UNSET;
		this.m_minTemperature = UNSET;
		this.m_updateFrequency = UNSET;
		this.m_maxTempTreshold = UNSET;
		this.m_deltaTempTreshold = UNSET;
		this.m_maxAccTreshold = UNSET;
	}

	/**
	 * Passes the whole model rather than the changed value, so the view receives all current
	 * values on each call.
	 */
	private void updateUI() {
		this.m_view.update(this);
	}	
}
