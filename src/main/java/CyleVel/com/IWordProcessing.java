package CyleVel.com;

public interface IWordProcessing extends ISearchEngine{
	void Init(ISearchEngine Data, IMap amap);
	String LastResultWord();
	void	setCurrentWord(String aWord, boolean bSelectFirst );

	//access to data with costructed pattern
	//Values of characters for iteration termination condition
	byte[] Values();
	//mask for value symbols
	byte[] PatternMask();
	char[] PrecisePattern();
	Boolean Result();
	void ForseAddWord(String word);

}
