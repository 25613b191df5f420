package CyleVel.com;

import java.util.List;

/**
 * Reorders search candidates. The setters supply comparator, advisor and input length.
 */
public interface IArrangeCandidatesInfoList {

	/**
	 * Arrange candidates list
	 * 
	 * @param list
	 *            candidates
	 * @return arranged list
	 */

	List<ExtendedWordSearchInfo> arrange(List<ExtendedWordSearchInfo> list);

	void setComparator(CoreFacade.IExtendedSearchInfoComparator comp);

	void setAdvisor(CoreFacade.IAdviseSearch advisorInput);

	void setInputLen(int lenInput);

}
