/*
 * Runs SatelliteListLoader.parse for one loader on its own thread, printing any exception it
 * throws.
 */
package satellites;

public final class LoadThread extends Thread {

	public final SatelliteListLoader loader;

	public LoadThread(final SatelliteListLoader loader) {

		super();
		this.loader = loader;
	}

	@Override
	public final void run() {

		try {
			SatelliteListLoader.parse(loader);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
