package utils.resources;

import utils.reflected.IUnknown;

	/**
	 * Ignores both classes; callers must handle a null interface.
	 */
	public class TemplateUnknownAggredator {
		static IUnknown queryInterface(Class cOwner, Class cQuery){	// no aggregation yet, always null
			return null;
		}
	}
