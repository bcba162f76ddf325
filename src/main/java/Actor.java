/**
 * Base type of the entities on the map (see ActiveTask).
 */
public class Actor {
}
