package TelveTra;

import java.util.ArrayList;

/**
 * The inputs of a compression coder by index; setSize makes the slots, empty until set.
 */
class CoderInputList extends ArrayList<CoderInput>
{
	void setSize(int size)
	{
		// Clearing first means setSize drops any earlier inputs. The slots stay null until they
		// are set.
		clear();
		for (int i = 0; i < size; i++)
		{
			add(null);
		}
	}
}
