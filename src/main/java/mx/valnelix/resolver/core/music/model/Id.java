package mx.valnelix.resolver.core.music.model;

/** Gson model of a search result's "id" object; no field of it is read. */
public class Id {
}
