/*
 * Record schema with no fields: getEntryNumber returns 0, so init lays out nothing.
 */
package CyleVel.com.dictionary.render.stream;

public class WordRenderer extends IOStreamSchema {

	@Override
	int getEntryNumber() {
		return 0;
	}

	@Override
	Class getClassForPos(int i) {
		return null;
	}
}
