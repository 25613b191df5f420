package InputMethod.api.thirdparty.com;

/** this interface uses all registrar base services
 * from supported presented abstract classes
 * 
 *
 */
public interface IRegistrarClassContainer extends IRegistrarClassesForClient,
    IRegistrarClassCollection {
}
