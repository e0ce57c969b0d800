package ilog.cplex;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
class NullOutput extends OutputStream {
	NullOutput() {}

	@Override
	public void write(int b) {}

	/**
	 * Overridden so bulk writes return at once, skipping a byte-by-byte write(int) loop.
	 */
	@Override
	public void write(byte[] b, int off, int len) {}
}
