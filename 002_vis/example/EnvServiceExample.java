/**
 * Example of the 002_vis library in use, kept out of its sources: the caller's part implements
 * IEnvService over a few readings and exports it in an RMI registry on a free port of this
 * machine; a client then looks it up under ENVIRONMENT_SERVICE_KEY and prints what it gets, and
 * one reading as XML. Run: mvn -q -pl 002_vis compile exec:exec
 */
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXB;

import at.valtano.mc.vis.EnvData;
import at.valtano.mc.vis.IEnvService;

public class EnvServiceExample implements IEnvService
{
	private final Map<String, EnvData> m_readings = new LinkedHashMap<>();

	public EnvServiceExample()
	{
		long now = System.currentTimeMillis();
		m_readings.put("temperature", new EnvData("temperature", now, new int[] {21, 22}));
		m_readings.put("acceleration", new EnvData("acceleration", now, new int[] {0, 0, 1}));
		m_readings.put("light", new EnvData("light", now, new int[0]));
	}

	public String[] requestEnvironmentDataTypes()
	{
		return m_readings.keySet().toArray(new String[0]);
	}

	public EnvData requestEnvironmentData(String _envDataType)
	{
		return m_readings.get(_envDataType);
	}

	public EnvData[] requestAll()
	{
		return m_readings.values().toArray(new EnvData[0]);
	}

	public static void main(String[] _args) throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "localhost");
		EnvServiceExample service = new EnvServiceExample();
		Registry registry = LocateRegistry.createRegistry(0);
		registry.bind(IEnvService.ENVIRONMENT_SERVICE_KEY, UnicastRemoteObject.exportObject(service, 0));

		// the client's part
		Registry remote = (Registry) RemoteObject.toStub(registry);
		IEnvService client = (IEnvService) remote.lookup(IEnvService.ENVIRONMENT_SERVICE_KEY);
		for (String type : client.requestEnvironmentDataTypes())
			System.out.println(type + ": " + client.requestEnvironmentData(type));
		EnvData[] all = client.requestAll();
		for (EnvData data : all)
			System.out.println(data);
		JAXB.marshal(all[0], System.out);

		UnicastRemoteObject.unexportObject(service, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}
}
