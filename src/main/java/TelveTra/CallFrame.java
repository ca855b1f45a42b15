package TelveTra;

import java.util.Stack;
import java.util.Vector;

/**
 * What nested template renders of one script run share: the stack of the templates being
 * rendered (its depth stops runaway recursion) and the names of the declared parameters that are
 * passed on to each nested render.
 */
class CallFrame
{
	/**
	 * Both fields are public and raw; callers decide what they hold.
	 */
	public Stack callStack = new Stack();
	public Vector paramNames = new Vector();
}
