/*
 * Runs SatelliteListWriter.export for one writer on its own thread, printing any exception it
 * throws.
 */
package satellites;

public final class ExportThread extends Thread {

	public final SatelliteListWriter writer;

	public ExportThread(final SatelliteListWriter writer) {

		super();
		this.writer = writer;
	}

	@Override
	public final void run() {

		try {
			SatelliteListWriter.export(writer);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
