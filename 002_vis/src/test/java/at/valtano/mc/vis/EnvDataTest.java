/*
 * Checks EnvData's text form, that it survives a JAXB XML round trip, and that an IEnvService
 * exported over RMI is found under ENVIRONMENT_SERVICE_KEY and returns its data intact. The RMI
 * test exports a small Service in a registry on a free port and looks it up again through a
 * registry stub, so the calls pass through RMI serialization rather than going directly.
 */
package at.valtano.mc.vis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

public class EnvDataTest
{
	@Test
	public void textFormJoinsValues()
	{
		assertEquals("ENVIRONMENT DATA: (12 light[3;7;-1])", new EnvData("light", 12, new int[] {3, 7, -1}).toString());
		// A null array and an empty one give the same "[]".
		assertEquals("ENVIRONMENT DATA: (5 t[])", new EnvData("t", 5, null).toString());
		assertEquals("ENVIRONMENT DATA: (5 t[])", new EnvData("t", 5, new int[0]).toString());
	}

	@Test
	public void xmlRoundTripKeepsFields() throws Exception
	{
		JAXBContext context = JAXBContext.newInstance(EnvData.class);
		StringWriter xml = new StringWriter();
		// A timestamp beyond the int range checks that the full long survives.
		context.createMarshaller().marshal(new EnvData("temp", 1234567890123L, new int[] {21, 22}), xml);
		EnvData back = (EnvData) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
		assertEquals("temp", back.getName());
		assertEquals(1234567890123L, back.getTimestamp());
		assertArrayEquals(new int[] {21, 22}, back.getValues());
	}

	/**
	 * The library's caller implements the service; this small one stands for it.
	 */
	static class Service implements IEnvService
	{
		public String[] requestEnvironmentDataTypes()
		{
			return new String[] {"temp"};
		}

		public EnvData requestEnvironmentData(String _envDataType)
		{
			return new EnvData(_envDataType, 42, new int[] {1, 2});
		}

		public EnvData[] requestAll()
		{
			return new EnvData[] {requestEnvironmentData("temp")};
		}
	}

	@Test
	public void serviceIsFoundUnderKeyAndDataArriveIntact() throws Exception
	{
		// Makes exported stubs point at the loopback address.
		System.setProperty("java.rmi.server.hostname", "localhost");
		Service service = new Service();
		// Port 0 lets the system pick a free port.
		Registry registry = LocateRegistry.createRegistry(0);
		try
		{
			registry.bind(IEnvService.ENVIRONMENT_SERVICE_KEY, UnicastRemoteObject.exportObject(service, 0));
			// A stub of the registry makes the lookup and the service calls go over RMI, as a
			// remote client's would.
			Registry remote = (Registry) RemoteObject.toStub(registry);
			IEnvService client = (IEnvService) remote.lookup(IEnvService.ENVIRONMENT_SERVICE_KEY);
			assertArrayEquals(new String[] {"temp"}, client.requestEnvironmentDataTypes());
			EnvData data = client.requestAll()[0];
			assertEquals("ENVIRONMENT DATA: (42 temp[1;2])", data.toString());
		}
		finally
		{
			// A forced unexport in finally frees the service and the registry even when an
			// assertion fails.
			UnicastRemoteObject.unexportObject(service, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
