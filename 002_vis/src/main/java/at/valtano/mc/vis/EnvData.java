/*
 * Holds one sensor reading (sensor name, timestamp and integer values) as a serializable,
 * XML-mapped record that prints itself on one line.
 */
package at.valtano.mc.vis;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EnvData implements Serializable
{
	@XmlElement 	private String mSensorName = null;
	@XmlElement 	private long mTimestamp = -1;
	@XmlElement 	private int[] mValues = null;
	
	/**
	 * JAXB needs this no-argument constructor to unmarshal.
	 */
	public EnvData()
	{
	}
	
	public EnvData(String _sensorName, long _timestamp, int[] _values)
	{
		this.mSensorName = _sensorName;
		this.mTimestamp = _timestamp;
		this.mValues = _values;
	}
	
	@Override
	public String toString() 
	{
		// Name "t", timestamp 10 and values {3,5} give "ENVIRONMENT DATA: (10 t[3;5])"; null or
		// empty values give empty brackets.
		StringBuffer sb = new StringBuffer("ENVIRONMENT DATA: ("+mTimestamp+" "+mSensorName+"[");
		if(mValues!=null && mValues.length>0)
		{
			sb.append(mValues[0]);
			for(int i=1; i<mValues.length; i++)
			{
				sb.append(";");
				sb.append(mValues[i]);
			}
		}
		sb.append("])");
		return sb.toString();
	}
	
	public String getName()
	{
		return this.mSensorName;
	}
	
	public long getTimestamp()
	{
		return this.mTimestamp;
	}
	
	public int[] getValues()
	{
		// Returns the held array itself, so changes by callers alter this record.
		return this.mValues;
	}
}
