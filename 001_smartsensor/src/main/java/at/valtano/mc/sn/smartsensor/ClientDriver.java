package at.valtano.mc.sn.smartsensor;

/**
 * The main entry point of the client side application.
 */
public class ClientDriver {

	public static void main(String[] args) {
		// Constructing the model also builds the controller and view, so nothing else needs
		// starting here.
		new ClientModel();
	}

}
