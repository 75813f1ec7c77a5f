package at.valtano.mc.sn.smartsensor;

import java.awt.List;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logger which handles log messages.
 */
public class Logger 
{
	/**
	 * Logs an info message in a list containing the date, time and information message.
	 * @param _infoMessage The information message that should get logged.
	 * @param _list The list in which the information message should get stored.
	 */
	public static void logInfo(String _infoMessage, List _list) 
	{
		StringBuilder sb = new StringBuilder();
		Date dt = new Date();
		// SimpleDateFormat is not thread-safe; one instance per call avoids sharing it between the
		// serial event thread and other callers.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

		sb.append(dateFormat.format(dt));
		sb.append(": ");
		sb.append(_infoMessage);
		_list.add(sb.toString());
		// Selects the entry just added, which is always the last one.
		_list.select(_list.getItemCount() - 1);
	}
}
