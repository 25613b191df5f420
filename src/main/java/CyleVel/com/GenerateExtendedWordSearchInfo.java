/*
 * Creates one comparator per class by reflection and caches it, injects the search engine's
 * dictionary advisor into it on every request, then installs it either into each candidate's
 * comparator field or as the engine's default. The constructor resolves the two target fields
 * once: the advisor field of GenericExtendedSearchInfoComparator and the comparator field of
 * ExtendedWordSearchInfo. getDataEntryForComparator only finds classes that generate has already
 * cached.
 */
package CyleVel.com;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerateExtendedWordSearchInfo {

	public GenerateExtendedWordSearchInfo() {
		Field fld = null;

		fld = getAdviceField(GenericExtendedSearchInfoComparator.class);
		m_advice = fld;

		m_comparatorInESI = getGenericCompField(ExtendedWordSearchInfo.class);

	}

	Field m_advice;
	Map<Class, CoreFacade.IExtendedSearchInfoComparator> m_mapinstances = new HashMap();
	Field m_comparatorInESI;

	/**
	 * Searches only the fields the class itself declares, not inherited ones, and returns the
	 * first whose type is exactly IAdviseSearch, made accessible; null when there is none.
	 */
	public Field getAdviceField(Class c) {
		Field[] flds = c.getDeclaredFields();
		Field fld = null;
		for (Field f : flds) {
			if (f.getType().equals(CoreFacade.IAdviseSearch.class)) {
				fld = f;
				fld.setAccessible(true);
				break;
			}
		}
		return fld;
	}

	public Field getGenericCompField(Class c) {
		Field[] flds = c.getDeclaredFields();
		Field fld = null;
		for (Field f : flds) {
			if (f.getType().equals(CoreFacade.IExtendedSearchInfoComparator.class)) {
				fld = f;
				fld.setAccessible(true);
				break;
			}
		}
		return fld;
	}

	CoreFacade.IExtendedSearchInfoComparator generate(Class c, WordProcessing wp) throws Exception {
		return generate(c, wp.m_ISearch);
	}

	CoreFacade.IExtendedSearchInfoComparator generate(Class c, ISearchEngine se) throws Exception {
		// one cached instance per comparator class
		CoreFacade.IExtendedSearchInfoComparator comp;
		if (m_mapinstances.containsKey(c) == false) {
			boolean bFound = false;
			// Checks the interfaces each class in the superclass chain declares directly; an
			// interface that merely extends IExtendedSearchInfoComparator is not matched.
			for (Class cur = c; cur != null && cur.equals(Object.class) == false && !bFound; cur = cur.getSuperclass()) {
				Class[] in_faces = cur.getInterfaces();
				for (Class cInter : in_faces) {
					if (cInter.equals(CoreFacade.IExtendedSearchInfoComparator.class)) {
						bFound = true;
						break;
					}
				}
			}
			if (bFound == false)
				throw new Exception("comparator must implement the " + CoreFacade.IExtendedSearchInfoComparator.class);

			// Needs a no-argument constructor; it may be private because it is made accessible
			// before use.
			Constructor ctor = c.getDeclaredConstructor();
			if (ctor != null) {
				ctor.setAccessible(true);
				comp = (CoreFacade.IExtendedSearchInfoComparator) ctor.newInstance(new Object[] {

				});
			} else {
				comp = (CoreFacade.IExtendedSearchInfoComparator) c.newInstance();
			}

			m_mapinstances.put(c, comp);
		} else
			comp = m_mapinstances.get(c);

		// The advisor is re-injected even for a cached instance, so it follows the engine passed
		// most recently. Classes not derived from GenericExtendedSearchInfoComparator fail the
		// cast and fall back to their own IAdviseSearch field, if they declare one.
		try {
			GenericExtendedSearchInfoComparator comparator = (GenericExtendedSearchInfoComparator) comp;
			m_advice.set(comp, null);

			m_advice.set(comp, se.getDictioanrySearchAdvisor());
		} catch (Exception e) {
			Field f = getAdviceField(c);
			if (f != null) {
				f.set(comp, null);

				f.set(comp, se.getDictioanrySearchAdvisor());
			}
		}

		return comp;

	}

	/**
	 * Writes the comparator into each candidate's comparator field, so their compareTo calls
	 * delegate to it.
	 */
	void setComparatorToList(List<ExtendedWordSearchInfo> list, CoreFacade.IExtendedSearchInfoComparator comp) throws Exception {
		for (ExtendedWordSearchInfo esi : list) {
			m_comparatorInESI.set(esi, comp);
		}
	}

	void setComparatorToList(Class cComparator, List<ExtendedWordSearchInfo> list, WordProcessing wp) throws Exception {
		setComparatorToList(list, generate(cComparator, wp));
	}

	void setDefaultComparatorToSearchEngine(Class c, ISearchEngine se) throws Exception {
		se.setSelectExtendedInfoComparator(generate(c, se));
	}

	CoreFacade.IUpdateComparator getDataEntryForComparator(Class c) {
		CoreFacade.IUpdateComparator comparator = null;
		try {
			// Null for classes never generated, and also when getUpdateEntry throws.
			comparator = m_mapinstances.containsKey(c) == false ? null : m_mapinstances.get(c).getUpdateEntry();
		} catch (Exception e) {

		}

		return comparator;

	}

}
