/*
 * Declares a service, reachable over RMI and as a web service, that lists environment data types
 * and returns one or all EnvData records.
 */
package at.valtano.mc.vis;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.jws.WebService;

@WebService
public interface IEnvService extends Remote
{	
	public static final String ENVIRONMENT_SERVICE_KEY = "EnvironmentService";	
	
	public String[] requestEnvironmentDataTypes() throws RemoteException;
	
	public EnvData requestEnvironmentData(String _envDataType) throws RemoteException;
	
	public EnvData[] requestAll() throws RemoteException;
}
