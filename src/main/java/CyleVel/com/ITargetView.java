package CyleVel.com;

/*Members present in all views that can be targeted*/
public interface ITargetView extends IFiresEvent {
IHasProperties getPropertySet();
Object Command(int argCommand, Object[] com);
}
