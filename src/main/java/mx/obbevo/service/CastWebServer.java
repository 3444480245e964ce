package mx.obbevo.service;

/**
 * The local HTTP server used for casting. The app only declares a field of this type.
 */
public class CastWebServer {
}
