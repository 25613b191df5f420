package sk.tools.connect;

/**
 * Takes in another object, which then answers queryInterface for the given class.
 */
public interface IAggregateInterface {
	void Aggregate(IUnknown aggregated, Class asClass);
}
