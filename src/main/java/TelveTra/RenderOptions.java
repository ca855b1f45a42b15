package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the validation errors found while an EDI document is checked against its schema.
 * Each error keeps its code, message, row and segment tag, the element position, the
 * acknowledgement codes and the read and write offsets.
 */
class RenderOptions {

	private final List<Object[]> errors = new ArrayList<>();

	void addError(int code, String message, int row, String tag, String elementPosition,
			String segmentCode, String elementCode, int componentPosition, int readOffset, int writeOffset) {
		// The values are boxed into one Object[] in parameter order, from 0 (code) to 9
		// (writeOffset), so readers must index by that order.
		errors.add(new Object[] { code, message, row, tag, elementPosition, segmentCode, elementCode,
				componentPosition, readOffset, writeOffset });
	}
}
