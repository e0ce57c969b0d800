package ilog.cplex;

/**
 * A destination of an engine message channel: the engine calls callIt with the handle given when
 * the function was added to the channel and the bytes of one message.
 */
interface MsgFunction {
	/**
	 * The handle tells apart channels that share one function.
	 */
	void callIt(Object handle, byte[] msg);
}
