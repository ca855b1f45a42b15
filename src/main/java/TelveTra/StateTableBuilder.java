/*
 * Builds a table of states from a naming policy's patterns, one state per pattern in policy order.
 * For each pattern position up to the minimum length, it chooses a next state and a segment
 * offset, and checks that offset against the pattern's segment count. Each State is then given a
 * part index for every position up to its maximum length. Finally each State is linked to its next
 * states, with null beyond the last pattern.
 */
package TelveTra;

import java.util.ArrayList;

public class StateTableBuilder
{
	private final State [] states;

	private NamePattern[] toLafArray(ArrayList<NamePattern> list) {
		NamePattern [] rtn = new NamePattern[list.size()];
		for (int i = 0; i < list.size(); ++i)
			rtn[i] = list.get(i);

		return rtn;
	}

	public StateTableBuilder(NamingPolicy policy, ConverterFactory assister) throws Exception
	{
		NamePattern [] patterns = toLafArray(policy.getPatterns());
		ColumnValueReader [] converters = new ColumnValueReader[patterns.length];
		int [][] transitions = new int[patterns.length][];
		int [][] offsets = new int[patterns.length][];
		// Indexed by position, so minimum lengths must stay below 256. Entry j holds the latest
		// pattern seen with a boundary at j, or 0 if none has been seen yet.
		int [] lastBounds = new int[256];

		for (int i = 0; i < patterns.length; ++i)
		{
			NamePattern pattern = patterns[i];
			converters[i] = assister.getConverter(pattern.getConverterName());
			transitions[i] = new int[pattern.getMinLength() + 1];
			offsets[i] = new int[pattern.getMinLength() + 1];

			for (int j = 0; j <= pattern.getMinLength(); ++j)
			{
				if (pattern.isBoundary(j))
					lastBounds[j] = i;

				int next;
				// Position 0 and required positions go to the following pattern. An optional
				// position jumps back to the latest pattern with a boundary there.
				if (j == 0)
					next = i + 1;
				else if (pattern.isOptional(j))
					next = lastBounds[j];
				else
					next = i + 1;

				// The offset is 0 past the last pattern. For an optional position it is the part's
				// segment count minus one. Otherwise it is the number of leading segments shared
				// with the next pattern.
				if (next == patterns.length)
					offsets[i][j] = 0;
				else if (pattern.isOptional(j))
					offsets[i][j] = pattern.getPart(j).getSegments().length - 1;
				else
					offsets[i][j] = ArrayUtils.commonPrefixLength(pattern.getSegments(), patterns[next].getSegments());

				// Rejects an offset beyond this pattern's last segment and reports the segments,
				// the position and the offset.
				if (offsets[i][j] > patterns[i].getSegments().length - 1)
					throw new Exception(ArrayUtils.arrayToString(patterns[i].getSegments()) + " -("+j+")-> " + offsets[i][j]);

				transitions[i][j] = next;
			}
		}

		states = new State[patterns.length];

		for (int i = 0; i < patterns.length; ++i)
		{
			states[i] = new State(i, patterns[i], converters[i], offsets[i]);

			int [] part = new int[states[i].pattern.getMaxLength() + 1];

			ArrayList parts = states[i].pattern.getParts();

			// With part starts 0, 3 and 6, positions 0 to 2 get -1, positions 3 to 5 get 0 and
			// position 6 gets 1.
			for (int p = 0, j = 0; p < part.length; ++p)
			{
				while (j < states[i].segments.length - 1)
				{
					if (p >= ((PatternPart)parts.get(j + 1)).getStart())
						j++;
					else
						break;
				}

				part[p] = j - 1;
			}

			states[i].offsets = part;
		}

		for (int i = 0; i < patterns.length; ++i)
		{
			State state = states[i];
			int [] map = transitions[i];

			state.transitions = new State[map.length];

			// A next index equal to the state count marks the end and becomes null.
			for (int j = 0; j < map.length; ++j)
				state.transitions[j] = map[j] == states.length ? null : states[map[j]];
		}
	}

	public State[] getStates() {
		return states;
	}

	public static class State
	{
		public int index;
		public NamePattern pattern;
		public int maxLength;
		public int minLength;
		public String tableName;
		public ColumnValueReader converter;
		public String [] segments;
		public int [] segmentBounds;
		public String lastSegment;
		// index of the char of the last segment
		public int lastBound;

		public int [] nextStates;
		public int [] offsets;
		// states to move to; null past the last state
		public State [] transitions;

		/**
		 * nextStates receives the per-position offsets from the builder. segments and
		 * segmentBounds must be non-empty, because their last elements are read.
		 */
		public State(int index, NamePattern pattern, ColumnValueReader converter, int [] nextStates) throws Exception
		{
			this.index = index;

			this.pattern = pattern;
			maxLength = pattern.getMaxLength();
			minLength = pattern.getMinLength();
			this.converter = converter;
			this.nextStates = nextStates;

			tableName = pattern.getSource().getTable().getName();

			segments = pattern.getSegments();
			lastSegment = segments[segments.length - 1];

			segmentBounds = pattern.getSegmentBounds();
			lastBound = segmentBounds[segmentBounds.length - 1];
		}
	}
}
