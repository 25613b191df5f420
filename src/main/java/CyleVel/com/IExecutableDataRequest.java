package CyleVel.com;

/**
 * Supplies the comparator that applies to a given search engine session.
 */
public interface IExecutableDataRequest {
	/**
	 * Get final comparator
	 * 
	 * @param searchEngine
	 *            session
	 * @return
	 */
	CoreFacade.IExtendedSearchInfoComparator getFinalComparator(ISearchEngine searchEngine);

}
