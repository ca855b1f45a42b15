package TelveTra;

import java.util.ArrayList;

/**
 * The outputs of a compression coder by index; setSize makes the slots, empty until set.
 */
class CoderOutputList extends ArrayList<CoderOutput>
{
	void setSize(int size)
	{
		// Clearing first means setSize drops any earlier outputs. The slots stay null until they
		// are set.
		clear();
		for (int i = 0; i < size; i++)
		{
			add(null);
		}
	}
}
