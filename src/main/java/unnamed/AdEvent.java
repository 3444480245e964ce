package unnamed;

/**
 * Posted on EventHub to ask the registered ad views to try loading again (e.g. once the remote
 * configuration has arrived).
 */
public class AdEvent {
}
