/*
 * Subscription and firing contract; FiresEvents implements it and returns sink replies from Fire.
 */
package CyleVel.com;

public interface IFiresEvent {

	 void Subscribe(IGPSink pSink);
	 void Unsubscribe(IGPSink pSink);
	 Object Fire( Object ID );
}
